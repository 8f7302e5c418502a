/* Stand-in for the host platform's API: a form's view as plug-ins see it. */
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    Control getControl(String key);

    void addListeners(String... keys);

    void showErrorNotification(String message);

    void showTipNotification(String message);

    void download(String url);

    void updateView(String key, int row);
}

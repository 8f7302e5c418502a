/* Stand-in for the host platform's API: the base of form plug-ins; the host binds the view and fires the events. */
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;

public abstract class AbstractFormPlugin {
    private IFormView view;

    /**
     * Binds the view here, whereas on the platform the host binds it and initialize takes no
     * argument.
     */
    public void initialize(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) view.getControl(key);
    }

    public void addClickListeners(String... keys) {
        view.addListeners(keys);
    }

    public void addItemClickListeners(String... keys) {
        view.addListeners(keys);
    }

    public void registerListener(EventObject e) {
    }

    public void preOpenForm(PreOpenFormEventArgs e) {
    }

    public void afterCreateNewData(EventObject e) {
    }

    public void afterBindData(EventObject e) {
    }

    public void afterCopyData(EventObject e) {
    }

    public void click(EventObject evt) {
    }

    public void itemClick(ItemClickEvent evt) {
    }

    public void customEvent(CustomEventArgs e) {
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    }

    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
    }
}

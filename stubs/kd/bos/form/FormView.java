/* Stand-in for the host platform's API: the host's form. It opens a form with its plug-in, fires
 * the host's events at it and keeps what the plug-in set: notifications, downloads, redrawn cells. */
package kd.bos.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class FormView implements IFormView {
    public final List<String> notifications = new ArrayList<>();
    public final List<String> downloads = new ArrayList<>();
    public final List<String> updatedViews = new ArrayList<>();
    public String cancelMessage;
    private final AbstractFormPlugin plugin;
    private final FormShowParameter showParameter;
    private final Map<String, Control> controls = new HashMap<>();
    private final Set<String> listeners = new HashSet<>();
    private final IPageCache pageCache = new IPageCache();
    private IDataModel model;

    private FormView(AbstractFormPlugin plugin, FormShowParameter showParameter, Control... controls) {
        this.plugin = plugin;
        this.showParameter = showParameter;
        for (Control control : controls) {
            this.controls.put(control.getKey(), control);
        }
    }

    /**
     * Fires preOpenForm; unless cancelled, binds the given data, or the bill record of the pk the
     * show parameter holds, and fires afterBindData; with neither it creates new data.
     */
    public static FormView open(AbstractFormPlugin plugin, FormShowParameter fsp, DynamicObject data, Control... controls) {
        FormView view = new FormView(plugin, fsp, controls);
        PreOpenFormEventArgs args = new PreOpenFormEventArgs(fsp);
        plugin.preOpenForm(args);
        if (args.isCancel()) {
            view.cancelMessage = args.getCancelMessage();
            return view;
        }
        if (data == null && fsp instanceof BillShowParameter && ((BillShowParameter) fsp).getPkId() != null) {
            data = BusinessDataServiceHelper.loadSingle(((BillShowParameter) fsp).getPkId(), fsp.getFormId());
        }
        view.model = new IDataModel(data != null ? data : new DynamicObject(fsp.getFormId()));
        plugin.initialize(view);
        plugin.registerListener(new EventObject(view));
        // Only one of these fires here, whereas the platform fires afterBindData on every open,
        // after afterCreateNewData when the data is new.
        if (data != null) {
            plugin.afterBindData(new EventObject(view.model));
        } else {
            plugin.afterCreateNewData(new EventObject(view.model));
        }
        return view;
    }

    public void click(String key) {
        if (listeners.contains(key)) {
            plugin.click(new EventObject(controls.get(key)));
        }
    }

    public void itemClick(String toolbarKey, String itemKey) {
        if (listeners.contains(toolbarKey)) {
            plugin.itemClick(new ItemClickEvent(controls.get(toolbarKey), itemKey));
        }
    }

    public void customEvent(String key, String eventName, String eventArgs) {
        plugin.customEvent(new CustomEventArgs(controls.get(key), key, eventName, eventArgs));
    }

    public void doOperation(String operateKey) {
        // Only the before-event fires here: the operation itself never runs and afterDoOperation
        // never fires, unlike the platform.
        plugin.beforeDoOperation(new BeforeDoOperationEventArgs(new FormOperate(operateKey)));
    }

    /** A new copy of the current data: the id is cleared and afterCopyData fired. */
    public void copyData() {
        model.setValue("id", null);
        plugin.afterCopyData(new EventObject(model));
    }

    /** Posts an entry cell's new value back, unless the plug-in cancels it. */
    public boolean postBack(String entryKey, String fieldKey, int row, Object value) {
        BeforeFieldPostBackEvent event = new BeforeFieldPostBackEvent(new FieldEdit(fieldKey), value, row);
        plugin.beforeFieldPostBack(event);
        if (!event.isCancel()) {
            // The value goes straight into the row, so no propertyChanged event reaches the
            // plug-in as it would on the platform.
            model.getEntryEntity(entryKey).get(row).set(fieldKey, value);
        }
        return !event.isCancel();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public Control getControl(String key) {
        return controls.get(key);
    }

    @Override
    public void addListeners(String... keys) {
        listeners.addAll(List.of(keys));
    }

    @Override
    public void showErrorNotification(String message) {
        // Notifications are recorded with a level prefix here instead of being shown.
        notifications.add("error: " + message);
    }

    @Override
    public void showTipNotification(String message) {
        notifications.add("tip: " + message);
    }

    @Override
    public void download(String url) {
        downloads.add(url);
    }

    @Override
    public void updateView(String key, int row) {
        // The cell is recorded here, not redrawn.
        updatedViews.add(key + "[" + row + "]");
    }
}

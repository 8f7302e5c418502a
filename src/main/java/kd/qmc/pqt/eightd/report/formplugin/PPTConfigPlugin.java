/*
 * Configures PPT templates on one fixed bill record. Opening always loads that record in edit
 * mode, and the toolbar's downfile item downloads the default PPT file given by
 * EightDReportHelper. The checkmain entry field is limited to a single checked row. The limit is
 * enforced before the value posts back, so a check that would create a second default is cancelled
 * and the cell is redrawn to its previous state.
 */
package kd.qmc.pqt.eightd.report.formplugin;

import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.qmc.pqt.core.helper.EightDReportHelper;

public class PPTConfigPlugin extends AbstractBasePlugIn {

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);

        BillShowParameter billShowParameter = (BillShowParameter) e.getFormShowParameter();
        billShowParameter.setPkId(2356775355166016512L);
        billShowParameter.setStatus(OperationStatus.EDIT);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        addItemClickListeners("advcontoolbarap");
    }

    /**
     * 工具条单击事件
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);

        String key = evt.getItemKey();
        if ("downfile".equals(key)) {
            getView().download(EightDReportHelper.getDefaultPPTFilePath());
        }
    }

    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        super.beforeFieldPostBack(e);

        Object source = e.getSource();
        if (source instanceof FieldEdit) {
            FieldEdit fieldEdit = (FieldEdit) source;
            String fieldKey = fieldEdit.getFieldKey();
            if ("checkmain".equals(fieldKey)) {
                boolean pvalue = (Boolean) e.getValue();
                // Unchecking always passes; only a change to true is tested.
                if (!pvalue) {
                    return;
                }
                int rowIndex = e.getRowIndex();
                DynamicObjectCollection entryDC = getModel().getEntryEntity("entryentity");
                // The model still holds the values from before this post-back, so any checked row
                // means another default already exists. For example, with row 0 checked, checking
                // row 2 is cancelled and row 2 is redrawn unchecked.
                boolean exists = entryDC.stream().anyMatch(entry -> entry.getBoolean("checkmain"));
                if (exists) {
                    getView().showTipNotification(
                            ResManager.loadKDString("只能设置一个默认模板。", "PPTConfigPlugin_0", "qmc-pqt-8dreport", new Object[0]));
                    e.setCancel(true);
                    getView().updateView(fieldKey, rowIndex);
                }
            }
        }
    }
}

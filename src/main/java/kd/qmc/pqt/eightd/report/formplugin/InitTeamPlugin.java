/*
 * Forces this bill form to open one fixed record in edit mode, replacing whatever primary key and
 * status the caller passed. The cast requires the form to be shown with bill show parameters.
 */
package kd.qmc.pqt.eightd.report.formplugin;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.events.PreOpenFormEventArgs;

public class InitTeamPlugin extends AbstractBasePlugIn {

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);

        BillShowParameter billShowParameter = (BillShowParameter) e.getFormShowParameter();
        billShowParameter.setPkId(2356165913952774144L);
        billShowParameter.setStatus(OperationStatus.EDIT);
    }
}

/* Stand-in for the host platform's API: how a bill form is opened (record pk and status). */
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
    private Object pkId;
    private OperationStatus status = OperationStatus.ADDNEW;

    public BillShowParameter(String formId) {
        super(formId);
    }

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }
}

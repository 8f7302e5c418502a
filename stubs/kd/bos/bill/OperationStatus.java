/* Stand-in for the host platform's API: a form's status. */
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, VIEW, EDIT
}

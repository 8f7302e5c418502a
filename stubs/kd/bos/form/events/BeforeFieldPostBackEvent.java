/* Stand-in for the host platform's API: the event fired before a field's new value posts back; a plug-in may cancel it. */
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.field.FieldEdit;

public class BeforeFieldPostBackEvent extends EventObject {
    private final Object value;
    private final int rowIndex;
    private boolean cancel;

    public BeforeFieldPostBackEvent(FieldEdit source, Object value, int rowIndex) {
        super(source);
        this.value = value;
        this.rowIndex = rowIndex;
    }

    public Object getValue() {
        return value;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}

/* Stand-in for the host platform's API: a custom control; it holds the last data the form sent it. */
package kd.bos.ext.form.control;

import kd.bos.form.control.Control;

public class CustomControl extends Control {
    private Object data;

    public CustomControl(String key) {
        super(key);
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}

/* Stand-in for the host platform's API: a Markdown editor control. */
package kd.bos.ext.form.control;

import kd.bos.form.control.Control;

public class Markdown extends Control {
    private String text;

    public Markdown(String key) {
        super(key);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}

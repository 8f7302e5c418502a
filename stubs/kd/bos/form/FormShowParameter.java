/* Stand-in for the host platform's API: how a form is opened (form id, caption, custom parameters). */
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class FormShowParameter {
    private final String formId;
    private final Map<String, Object> customParams = new HashMap<>();
    private String caption;

    public FormShowParameter(String formId) {
        this.formId = formId;
    }

    public String getFormId() {
        return formId;
    }

    public Object getCustomParam(String key) {
        return customParams.get(key);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}

/*
 * Tests a remote AI service call from a form. Clicking btnok gathers sourcecode, scene, prompt_tag
 * and modelnumber from the model, generates a fresh scene session id, and calls
 * AiccService.syncService through DispatchServiceHelper. The new id is written to the
 * sceneSessionId field and the returned map is stored as JSON in the result field, so each click
 * overwrites both fields.
 */
package kd.qmc.pqt.eightd.report.formplugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.DispatchServiceHelper;

public class MAASConnectionTestPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners("btnok");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Control button = (Control) evt.getSource();
        if ("btnok".equals(button.getKey())) {
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("sourceCode", (String) getModel().getValue("sourcecode"));
            paramMap.put("scene", (String) getModel().getValue("scene"));
            String sessionId = getSessionId();
            getModel().setValue("sceneSessionId", sessionId);
            paramMap.put("sceneSessionId", sessionId);

            String prompt = (String) getModel().getValue("prompt_tag");
            String modelNumber = (String) getModel().getValue("modelnumber");
            Map<String, String> result = (Map<String, String>) DispatchServiceHelper.invokeBizService(
                    "ai", "aicc", "AiccService", "syncService",
                    new Object[]{paramMap, modelNumber, prompt});

            getModel().setValue("result", SerializationUtils.toJsonString(result));
        }
    }

    /**
     * Builds the id from "001|", then the current epoch seconds, then a random UUID with its
     * dashes removed (32 hex characters). With a 10-digit seconds value the id is 46 characters
     * long, and it differs on every call.
     */
    public static String getSessionId() {
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String nonce = timestamp + UUID.randomUUID().toString().replace("-", "");
        return "001|" + nonce;
    }
}

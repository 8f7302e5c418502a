/* Stand-in for the host platform's API: the AI app's language model. Not a model: its
 * answer is worked out from the prompt it is given (its size, and its last line echoed). */
package kd.ai.aicc;

import java.util.HashMap;
import java.util.Map;

public class AiccService {

    public static Map<String, String> syncService(Map<String, String> paramMap, String modelNumber, String prompt) {
        if (prompt == null || prompt.isBlank()) {
            throw new IllegalArgumentException("prompt is empty");
        }
        String[] lines = prompt.strip().split("\n");
        Map<String, String> result = new HashMap<>();
        result.put("sceneSessionId", paramMap.get("sceneSessionId"));
        result.put("modelNumber", modelNumber);
        result.put("content", "[" + modelNumber + "] " + lines.length + " lines, " + prompt.length()
                + " chars read. Last line: " + lines[lines.length - 1].strip());
        return result;
    }
}

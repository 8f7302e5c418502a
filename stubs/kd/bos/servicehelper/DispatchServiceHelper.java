/* Stand-in for the host platform's API: calls another application's service by name; it
 * reaches the stand-ins of the AI apps (aicc's language model and gai's assistant platform). */
package kd.bos.servicehelper;

import java.util.Map;

import kd.ai.aicc.AiccService;
import kd.ai.gai.GaiService;

public class DispatchServiceHelper {

    @SuppressWarnings("unchecked")
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
                                         Object... params) {
        switch (appId + "/" + serviceName + "/" + methodName) {
            case "aicc/AiccService/syncService":
                return AiccService.syncService((Map<String, String>) params[0], (String) params[1], (String) params[2]);
            case "gai/GaiService/createChatSession":
                return GaiService.createChatSession(((Number) params[0]).longValue());
            case "gai/GaiService/stopSessionRequest":
                return GaiService.stopSessionRequest((String) params[0]);
            default:
                throw new IllegalArgumentException("no such service: " + cloudId + "/" + appId + "/"
                        + serviceName + "/" + methodName);
        }
    }
}

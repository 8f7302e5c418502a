/* Stand-in for the host platform's API: the assistant platform. It keeps the skills of each
 * registered assistant, creates chat sessions as gai_chat_session records in the ORM, and stops a
 * session's running request. */
package kd.ai.gai;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class GaiService {
    private static final Map<Long, List<String>> ASSISTANT_SKILLS = new ConcurrentHashMap<>();

    public static void registerAssistant(long assistantId, String... skillIds) {
        ASSISTANT_SKILLS.put(assistantId, List.of(skillIds));
    }

    /** Answers chatSessionId and skillList (each skill an id). */
    public static Map<String, Object> createChatSession(long assistantId) {
        List<String> skillIds = ASSISTANT_SKILLS.get(assistantId);
        if (skillIds == null) {
            throw new IllegalArgumentException("assistant not found: " + assistantId);
        }
        DynamicObject session = new DynamicObject("gai_chat_session");
        session.set("chatsessionid", UUID.randomUUID().toString().replace("-", ""));
        session.set("assistantid", assistantId);
        session.set("userid", RequestContext.get().getCurrUserId());
        session.set("createtime", new java.util.Date());
        SaveServiceHelper.save(new DynamicObject[]{session});
        List<Map<String, String>> skillList = new ArrayList<>();
        skillIds.forEach(id -> skillList.add(Map.of("id", id)));
        Map<String, Object> info = new HashMap<>();
        info.put("chatSessionId", session.get("chatsessionid"));
        info.put("skillList", skillList);
        return info;
    }

    /** Marks the session's running request stopped; false when there is no such session. */
    public static boolean stopSessionRequest(String chatSessionId) {
        DynamicObject session = BusinessDataServiceHelper.loadSingle("gai_chat_session",
                new QFilter("chatsessionid", "=", chatSessionId).toArray());
        if (session == null) {
            return false;
        }
        session.set("requeststatus", "stopped");
        return true;
    }
}

/*
 * Tests EightDSseService by calling it with a JSON parameter string and draining the returned
 * iterator, parsing each message into JSON; action picks the first entry of a message's
 * actionList. The cases cover the refusal stream without a licence, generated ids for empty
 * parameters, and attachment id parsing reached by reflection.
 */
package kd.qmc.pqt.kwc.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import kd.ai.httpsse.core.KIterator;
import kd.qmc.pqt.new8d.repository.SessionRepository;
import org.junit.jupiter.api.Test;

class EightDSseServiceTest {

    /**
     * Reads until the iterator ends, so it only returns once the service has closed the stream.
     */
    private static List<JSONObject> drain(String params) {
        KIterator<String> stream = new EightDSseService().call(params);
        List<JSONObject> messages = new ArrayList<>();
        stream.forEachRemaining(m -> messages.add(JSON.parseObject(m)));
        return messages;
    }

    private static JSONObject action(JSONObject message) {
        return message.getJSONArray("actionList").getJSONObject(0);
    }

    @Test
    void withoutLicenceANewSessionGetsTheRefusalStreamAndNoSession() {
        List<JSONObject> messages = drain("{\"sessionId\":\"s-refused\",\"chatTraceId\":\"t-1\","
                + "\"message\":{\"query\":\"q\",\"skillId\":\"light-analysis\"}}");

        // Without a licence the stream is chat, streamDone and endOutput in that order, with the
        // requested skillId as flowId in each.
        assertEquals(List.of("chat", "streamDone", "endOutput"),
                messages.stream().map(m -> action(m).getString("type")).toList());
        for (JSONObject message : messages) {
            assertEquals("s-refused", message.getString("chatSessionId"));
            assertEquals("t-1", message.getString("chatTraceId"));
            assertEquals("light-analysis", action(message).getJSONObject("data").getString("flowId"));
        }
        assertEquals("暂无可用的 8D AI 许可，请联系管理员。",
                action(messages.get(0)).getJSONObject("data").getString("message"));
        // The refused request leaves no session behind.
        assertFalse(new SessionRepository().findByChatSessionId("s-refused").isPresent());
    }

    @Test
    void missingSessionAndTraceIdsAreGenerated() {
        JSONObject first = drain("{}").get(0);
        String sessionId = first.getString("chatSessionId");
        String traceId = first.getString("chatTraceId");
        // With empty parameters both ids are generated as digit strings that differ, and the flow
        // falls back to 8d-analysis.
        assertTrue(sessionId.matches("\\d+") && traceId.matches("\\d+"));
        assertNotEquals(sessionId, traceId);
        assertEquals("8d-analysis", action(first).getJSONObject("data").getString("flowId"));
    }

    @Test
    void attachmentIdsAreParsedAndBadOnesSkipped() throws Exception {
        Method extract = EightDSseService.class.getDeclaredMethod("extractAttachmentIds", JSONObject.class);
        extract.setAccessible(true);
        EightDSseService service = new EightDSseService();
        // Entries with a non-numeric or missing fileId are skipped, so 12 and 14 remain in order.
        assertEquals(List.of(12L, 14L), extract.invoke(service, JSON.parseObject(
                "{\"attachments\":[{\"fileId\":\"12\"},{\"fileId\":\"x1\"},{},{\"fileId\":\"14\"}]}")));
        // When no entry yields an id the result is null, not an empty list.
        assertNull(extract.invoke(service, JSON.parseObject("{\"attachments\":[{\"fileId\":\"bad\"}]}")));
    }
}

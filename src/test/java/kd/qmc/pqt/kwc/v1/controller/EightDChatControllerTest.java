/*
 * Calls EightDChatController through KwcServer on routes under /kd/pqt/eightd as a user holding
 * the ai_8d permission, checking a plain GET answer and the licence refusal of the knowledge
 * query.
 */
package kd.qmc.pqt.kwc.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.kwc.v1.KwcServer;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import org.junit.jupiter.api.Test;

class EightDChatControllerTest {

    private final EightDChatController controller = new EightDChatController();

    /**
     * The current user is set before each call; a GET passes a null body.
     */
    private String call(long userId, String method, String route, Map<String, Object> body) {
        RequestContext.get().setCurrUserId(userId);
        return KwcServer.call(controller, method, "/kd/pqt/eightd" + route, body);
    }

    @Test
    void getAnswersAGrantedUser() {
        PermissionServiceHelper.grant(2001L, "ai_8d", "47150e89000000ac");
        assertEquals("get请求完成！可以发送请求！", call(2001L, "GET", "/get", null));
    }

    @Test
    void knowledgeQueryIsRefusedByTheLicence() {
        PermissionServiceHelper.grant(2001L, "ai_8d", "47150e89000000ac");
        String answer = call(2001L, "POST", "/kb/query", Map.of("datasetId", "ds", "question", "虚焊原因"));
        // The refusal is a JSON object, parsed so that it can be compared as a map.
        assertEquals(Map.of("success", false, "error", "知识库功能需要 8D_L 许可"), JSON.parseObject(answer));
    }
}

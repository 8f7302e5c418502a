/*
 * Tests EightDFormPlugin through its gpt_gai custom control. open sets the current user, grants
 * the ai_8d permission when asked, registers the user id as an assistant with skills skill-1 and
 * skill-2, and passes the entry flag, the assistant id and the number 8D-<user> as custom
 * parameters. send fires an event and returns the control data as JSON. session reads the chat
 * session id cached on opening, and record loads the gai_chat_session or gai_chat_message row for
 * a chat session id.
 */
package kd.qmc.pqt.eightd.report.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.ai.gai.GaiService;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.qmc.pqt.core.helper.EightDFileHelper;
import org.junit.jupiter.api.Test;

class EightDFormPluginTest {
    /** As 小K opens it, for a user of the assistant with the same id. */
    private static FormView open(long user) {
        // Default opening: entry flag Boolean true, permission granted, and the assistant
        // parameter equal to the user.
        return open(user, true, true, user);
    }

    private static FormView open(long user, Object entryFlag, boolean granted, Object assistant) {
        RequestContext.get().setCurrUserId(user);
        // Without this grant the user holds no permission at all, which is how the permission
        // refusal is reached.
        if (granted) {
            PermissionServiceHelper.grant(user, "ai_8d", "47150e89000000ac");
        }
        // The assistant is registered under the user id even when the assistant parameter below is
        // null.
        GaiService.registerAssistant(user, "skill-1", "skill-2");
        FormShowParameter fsp = new FormShowParameter("pqt_8d_assistant");
        fsp.setCustomParam("XkAiAssigent", entryFlag);
        fsp.setCustomParam("assistant", assistant);
        fsp.setCustomParam("number", "8D-" + user);
        return FormView.open(new EightDFormPlugin(), fsp, null, new CustomControl("gpt_gai"));
    }

    private static JSONObject send(FormView view, String event, String args) {
        view.customEvent("gpt_gai", event, args);
        return data(view);
    }

    private static JSONObject data(FormView view) {
        return (JSONObject) JSON.toJSON(((CustomControl) view.getControl("gpt_gai")).getData());
    }

    private static List<String> list(JSONObject result, String field) {
        List<String> values = new ArrayList<>();
        // Collects one field from each item of data.list, in the order the plugin answered.
        result.getJSONObject("data").getJSONArray("list").forEach(o -> values.add(((JSONObject) o).getString(field)));
        return values;
    }

    private static String session(FormView view) {
        // Null when opening stopped before a session was created.
        return view.getPageCache().get("chatSessionId");
    }

    private static DynamicObject record(String entity, String chatSessionId) {
        // Returns null when no row has that chat session id; the delete test relies on this.
        return BusinessDataServiceHelper.loadSingle(entity, new QFilter("chatsessionid", "=", chatSessionId).toArray());
    }

    private static DynamicObject record(String chatSessionId) {
        return record("gai_chat_session", chatSessionId);
    }

    private static void message(String chatSessionId, long user, String content) {
        DynamicObject message = new DynamicObject("gai_chat_message");
        message.set("chatsessionid", chatSessionId);
        message.set("userid", user);
        message.set("content", content);
        SaveServiceHelper.save(new DynamicObject[]{message});
    }

    @Test
    void entryFlagThenPermissionGateTheOpening() {
        String entry = "请从金蝶小K进入，否则无法正常使用。";
        assertEquals(entry, open(2001, null, true, 2001).cancelMessage);
        // The string "TRUE" is refused just like a missing flag, so the entry check does not take
        // it in place of the Boolean true of the default opening.
        assertEquals(entry, open(2001, "TRUE", true, 2001).cancelMessage);
        // With the flag missing and no grant, the permission message is the one shown, so
        // permission is checked before the entry flag.
        assertEquals("您没有质量8D智能体此操作的功能权限，请联系管理员。", open(2002, null, false, 2002).cancelMessage);
    }

    @Test
    void openCachesANewSessionAndInitialisesTheControl() {
        FormView view = open(2101);
        JSONObject init = data(view);
        JSONObject config = init.getJSONObject("data");
        assertEquals("initial", init.getString("type"));
        // The initial payload carries the cached session id, the assistant parameter, the first
        // registered skill as the selected process, the number inside systemArgument, and consent
        // already given with its icon hidden.
        assertEquals(session(view), config.getString("chatSessionId"));
        assertEquals("2101", config.getString("assistantId"));
        assertEquals("skill-1", config.getString("selectedProcessId"));
        assertEquals("8D-2101", config.getJSONObject("systemArgument").getString("number"));
        assertTrue(config.getBoolean("userAgree") && !config.getBoolean("showAgreeIcon"));
    }

    @Test
    void missingAssistantShowsAnErrorAndOpensNoSession() {
        FormView view = open(2201, true, true, null);
        // Notifications are recorded as level-prefixed strings; here there is one error and no
        // cached session.
        assertEquals(List.of("error: 请先配置助手。"), view.notifications);
        assertNull(session(view));
    }

    @Test
    void newChatAnswersAnotherSessionAndEchoesTheTimestamp() {
        FormView view = open(2301);
        JSONObject result = send(view, "newChat", "{\"timestamp\":\"42\"}");
        String id = result.getJSONObject("data").getString("id");
        assertEquals("newChat", result.getString("type"));
        assertEquals("42", result.getJSONObject("data").getString("timestamp"));
        // newChat creates a separate session for the same assistant instead of returning the
        // cached one, and echoes the timestamp from its arguments.
        assertNotEquals(session(view), id);
        assertEquals(2301L, record(id).get("assistantid"));
    }

    @Test
    void chatInfoListFiltersTheAssistantsSessionsByNameAndTag() {
        FormView view = open(2401);
        // Three sessions take part: the cached and weld sessions of assistant 2401, and one of
        // assistant 2402 that also gets the name "bolt torque".
        String weld = send(view, "newChat", "").getJSONObject("data").getString("id");
        GaiService.registerAssistant(2402, "skill-1");
        String otherAssistant = (String) GaiService.createChatSession(2402).get("chatSessionId");
        for (String id : List.of(session(view), otherAssistant)) {
            record(id).set("name", "bolt torque");
        }
        record(weld).set("tag", "manual");
        // The name search returns only the cached session, leaving out the other assistant's
        // session with the same name and the unnamed weld session; the tag filter returns only
        // weld.
        assertEquals(List.of(session(view)), list(send(view, "getChatInfoList", "{\"searchKey\":\"bolt\"}"), "id"));
        assertEquals(List.of(weld), list(send(view, "getChatInfoList", "{\"tagList\":[\"manual\"]}"), "id"));
    }

    @Test
    void chatInfoListPagesNewestFirstBelowLastIdTwentyByDefault() {
        FormView view = open(2501);
        // Ids are kept newest first by inserting each new one at index 0, ending with 22: the
        // opening session plus 21 new ones.
        List<String> ids = new ArrayList<>(List.of(session(view)));
        for (int i = 0; i < 21; i++) {
            ids.add(0, send(view, "newChat", "").getJSONObject("data").getString("id"));
        }
        JSONObject first = send(view, "getChatInfoList", "");
        // Without arguments a page holds 20 sessions, newest first, and hasMore is true because 2
        // remain.
        assertEquals(ids.subList(0, 20), list(first, "id"));
        assertTrue(first.getJSONObject("data").getBoolean("hasMore"));

        String lastId = first.getJSONObject("data").getString("lastId");
        JSONObject next = send(view, "getChatInfoList", "{\"pageSize\":5,\"lastId\":\"" + lastId + "\"}");
        // Paging below lastId with pageSize 5 yields just the remaining two, ids 20 and 21.
        assertEquals(ids.subList(20, 22), list(next, "id"));
    }

    @Test
    void renameChatRenamesAnExistingSession() {
        FormView view = open(2601);
        String args = "{\"id\":\"" + session(view) + "\",\"name\":\"bolt\"}";
        // A successful rename answers true; the following call on an unknown id changes nothing
        // and only adds the error notification.
        assertEquals(true, send(view, "renameChat", args).get("data"));
        send(view, "renameChat", args.replace(session(view), "missing"));
        assertEquals("bolt", record(session(view)).get("name"));
        assertEquals(List.of("error: 会话不存在。"), view.notifications);
    }

    @Test
    void chatItemListPagesTheCachedSessionsMessagesOfTheUser() {
        FormView view = open(2701);
        message(session(view), 2701, "D1");
        message(session(view), 2701, "D2");
        message(session(view), 2799, "D3 of another user");
        message("other", 2701, "D4 of another session");
        // Empty arguments fall back to the cached session, and only that session's messages by the
        // current user are listed, newest first, so D3 and D4 are left out.
        assertEquals(List.of("D2", "D1"), list(send(view, "getChatItemList", ""), "content"));
        assertEquals(List.of("D1"), list(send(view, "getChatItemList", "{\"searchKey\":\"D1\"}"), "content"));
    }

    @Test
    void saveFileStoresTheFileAndAnswersItsId() {
        FormView view = open(2801);
        JSONObject result = send(view, "saveFile", "{\"name\":\"a.pdf\",\"fileSize\":1024,\"url\":\"/f/a.pdf\"}");
        assertEquals("saveFileResult", result.getString("type"));
        DynamicObject file = ORM.table(EightDFileHelper.FILE_ENTITY).get(result.getJSONObject("data").getLong("fileId"));
        assertEquals("a.pdf", file.get("name"));
        assertEquals(1024L, file.get("size"));
        assertTrue(view.notifications.isEmpty());
    }

    @Test
    void imagesOver10MbAndOtherFilesOver150MbGetATip() {
        FormView view = open(2901);
        // Each string closes the name and adds fileSize inside the JSON built below; the
        // upper-case JPG still counts as an image, and 11,000,000 bytes is over 10M whether M is
        // 10^6 or 2^20.
        for (String file : new String[]{"a.JPG\",\"fileSize\":11000000", "a.png\",\"fileSize\":200000000",
                "a.pdf\",\"fileSize\":200000000"}) {
            send(view, "saveFile", "{\"name\":\"" + file + "}");
        }
        String image = "tip: 图片文件大小不允许超过10M。";
        // The PNG gets the image tip although it is also over 150M; only the PDF gets the
        // ordinary-file tip.
        assertEquals(List.of(image, image, "tip: 普通文件大小不允许超过150M。"), view.notifications);
    }

    @Test
    void stopStreamStopsTheRequestAndTagsTheSession() {
        FormView view = open(3001);
        JSONObject result = send(view, "stopStream", "");
        // Stopping answers a tag update with 手工终止 and stores that tag, while requeststatus stopped
        // is what GaiService.stopSessionRequest writes.
        assertEquals("updateChatSessionTag", result.getString("type"));
        assertEquals("手工终止", result.get("data"));
        assertEquals("手工终止", record(session(view)).get("tag"));
        assertEquals("stopped", record(session(view)).get("requeststatus"));
    }

    @Test
    void deleteChatRemovesTheSessionWithItsMessages() {
        FormView view = open(3101);
        message(session(view), 3101, "D1");
        String args = "{\"id\":\"" + session(view) + "\"}";
        // The first delete answers true and removes the session and its message; deleting the same
        // id again answers false.
        assertEquals(true, send(view, "deleteChat", args).get("data"));
        assertNull(record(session(view)));
        assertNull(record("gai_chat_message", session(view)));
        assertEquals(false, send(view, "deleteChat", args).get("data"));
    }

    @Test
    void unknownEventNotifiesAndSendsAnErrorPayload() {
        FormView view = open(3201);
        JSONObject result = send(view, "summarize", "");
        assertEquals("error", result.getString("type"));
        assertEquals(session(view), result.getJSONObject("data").getString("id"));
        // An unknown event sends an error payload with the cached session id and a notification
        // whose text ends with the event name.
        assertTrue(view.notifications.get(0).matches("error: .*summarize"));
    }
}

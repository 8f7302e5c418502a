/*
 * Tests EightDFormNewPlugin through its gpt_8d custom control: open sets the current user and
 * opens the form, and send fires one custom event and returns the data the plugin left on the
 * control, converted to JSON. The cases cover saving a file record, listing a user's sessions and
 * one session's messages, and an event the plugin does not handle.
 */
package kd.qmc.pqt.eightd.report.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.orm.ORM;
import kd.qmc.pqt.core.helper.EightDFileHelper;
import kd.qmc.pqt.new8d.model.MessageRecord;
import kd.qmc.pqt.new8d.model.SessionRecord;
import kd.qmc.pqt.new8d.persistence.MessagePersistenceFactory;
import kd.qmc.pqt.new8d.repository.SessionRepository;
import org.junit.jupiter.api.Test;

class EightDFormNewPluginTest {

    /**
     * Returns null when the plugin set no data for the event, which the unknown-event test relies
     * on.
     */
    private static JSONObject send(FormView view, String eventName, String args) {
        view.customEvent("gpt_8d", eventName, args);
        return (JSONObject) JSON.toJSON(((CustomControl) view.getControl("gpt_8d")).getData());
    }

    private static FormView open(long userId) {
        // The user id must be set before opening, since session lists are scoped to the current
        // user.
        RequestContext.get().setCurrUserId(userId);
        return FormView.open(new EightDFormNewPlugin(), new FormShowParameter("pqt_8d_new"), null,
                new CustomControl("gpt_8d"));
    }

    @Test
    void saveFileStoresTheFileAndAnswersItsId() {
        JSONObject result = send(open(5001), "saveFile", "{\"name\":\"a.png\",\"fileSize\":10,\"url\":\"/a.png\"}");
        assertEquals("saveFileResult", result.getString("type"));
        long fileId = result.getJSONObject("data").getLongValue("fileId");
        assertEquals("/a.png", ORM.table(EightDFileHelper.FILE_ENTITY).get(fileId).get("url"));
    }

    @Test
    void chatListsAnswerTheUsersSessionsLatestFirstAndASessionsMessagesInOrder() throws Exception {
        SessionRepository sessions = new SessionRepository();
        FormView view = open(5002);
        SessionRecord older = sessions.getOrCreate("list-older", "8d-analysis", "eightd");
        SessionRecord newer = sessions.getOrCreate("list-newer", "light-analysis", "light");
        // The pause gives the older session a last-message time strictly after the newer one's
        // creation, which moves it to the front of the list.
        Thread.sleep(5);
        sessions.updateLastMessageTime(Long.parseLong(older.getId()));
        // Two messages are saved one after the other, and the item list must return them in that
        // saved order, oldest first.
        for (String text : new String[]{"question", "answer"}) {
            MessageRecord record = new MessageRecord();
            record.setSessionId(Long.parseLong(older.getId()));
            record.setContentTag(text);
            record.setCreateTime(new Date());
            MessagePersistenceFactory.getInstance().save(record);
        }

        assertEquals(List.of("list-older", "list-newer"), send(view, "getChatInfoList", "")
                .getJSONArray("data").stream().map(s -> ((JSONObject) s).getString("chatSessionId")).toList());
        // The session is addressed by its chat session id string, not by the numeric record id
        // used when saving.
        assertEquals(List.of("question", "answer"), send(view, "getChatItemList", "{\"sessionId\":\"list-older\"}")
                .getJSONArray("data").stream().map(m -> ((JSONObject) m).getString("contentTag")).toList());
        // A different user gets an empty list rather than the sessions made above.
        assertTrue(send(open(5003), "getChatInfoList", "").getJSONArray("data").isEmpty());
    }

    @Test
    void unknownEventSendsNoDataAndNoNotification() {
        FormView view = open(5004);
        // An event the plugin ignores leaves the control data null and raises no notification.
        assertNull(send(view, "exportReport", "{}"));
        assertTrue(view.notifications.isEmpty());
    }
}

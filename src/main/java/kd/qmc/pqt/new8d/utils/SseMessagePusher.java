/*
 * Turns each chat event into a JSON envelope with one action and puts it on the BlockingIterator
 * behind an SSE stream. pushChat streams a chunk and also appends it to the answer buffer.
 * pushStreamDone sends the done action and then, if sessionIdForPersistence was called with a
 * non-null id and the buffer holds text, saves the buffer as a MessageRecord through
 * MessagePersistenceFactory. pushError sends its text as one non-streamed chat, then calls
 * pushStreamDone and pushEndOutput in that order.
 */
package kd.qmc.pqt.new8d.utils;

import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ai.httpsse.core.BlockingIterator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.qmc.pqt.new8d.model.MessageRecord;
import kd.qmc.pqt.new8d.persistence.MessagePersistenceFactory;

/**
 * 写入 BlockingIterator 的推送器，消息格式同 EightDSseService 的许可错误消息。
 * 设置 sessionIdForPersistence 后，streamDone 时把推送的回答保存为助手消息。
 */
public class SseMessagePusher implements MessagePusher {
    private static final Log logger = LogFactory.getLog(SseMessagePusher.class);

    private final BlockingIterator<String> iterator;
    private final String chatSessionId;
    private final String chatTraceId;
    private final String capabilityId;
    /**
     * Holds only text given to pushChat; error text from pushError is never added, so an error
     * with no earlier chunks saves nothing.
     */
    private final StringBuilder answer = new StringBuilder();
    /**
     * Counts every chat action from 0, error ones included; concatLast reads it before the
     * post-increment in pushChatData.
     */
    private int index;
    /**
     * Stays null unless sessionIdForPersistence is called, and while it is null pushStreamDone
     * saves nothing, so that call has to come before the done event.
     */
    private Long sessionId;

    public SseMessagePusher(BlockingIterator<String> iterator, String chatSessionId, String chatTraceId,
                            String capabilityId) {
        this.iterator = iterator;
        this.chatSessionId = chatSessionId;
        this.chatTraceId = chatTraceId;
        this.capabilityId = capabilityId;
    }

    public void sessionIdForPersistence(Long sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public void pushChat(String message) {
        answer.append(message);
        pushChatData(message, true);
    }

    private void pushChatData(String message, boolean stream) {
        Map<String, Object> data = new HashMap<>(16);
        data.put("chatTraceId", chatTraceId);
        // Only a streamed chunk after the first sets concatLast: chunks "ab" then "cd" go out as
        // index 0 with false and index 1 with true, while a non-streamed error message gets false.
        data.put("concatLast", stream && index > 0);
        data.put("flowId", capabilityId);
        data.put("id", chatTraceId);
        data.put("index", index++);
        data.put("message", message);
        data.put("replaceLast", false);
        data.put("stream", stream);
        data.put("taskId", chatSessionId);
        data.put("targetArea", "left");
        push("chat", data);
    }

    @Override
    public void pushStreamDone() {
        Map<String, Object> data = new HashMap<>(8);
        data.put("messageId", chatSessionId);
        data.put("id", chatTraceId);
        data.put("runId", "0");
        data.put("flowId", capabilityId);
        data.put("taskId", chatSessionId);
        data.put("chatTraceId", chatTraceId);
        push("streamDone", data);
        // The record is built after the done action is pushed, so it is saved even when the
        // iterator is null and the event itself was dropped.
        if (sessionId != null && answer.length() > 0) {
            MessageRecord record = new MessageRecord();
            record.setSessionId(sessionId);
            record.setChatTraceId(chatTraceId);
            record.setType(1L);
            record.setContentTag(answer.toString());
            record.setMsgStatus("sent");
            record.setEnable("1");
            record.setTargetArea("left");
            record.setCreateTime(new Date());
            record.setModifyTime(new Date());
            MessagePersistenceFactory.getInstance().save(record);
        }
    }

    @Override
    public void pushEndOutput() {
        Map<String, Object> data = new HashMap<>(4);
        data.put("output", new HashMap<String, Object>());
        data.put("id", chatTraceId);
        data.put("flowId", capabilityId);
        data.put("chatTraceId", chatTraceId);
        push("endOutput", data);
    }

    @Override
    public void pushError(String errorMessage) {
        pushChatData(errorMessage, false);
        pushStreamDone();
        pushEndOutput();
    }

    private void push(String type, Map<String, Object> data) {
        // A null iterator means there is no stream to write to: the event is logged with its type
        // and dropped instead of throwing.
        if (iterator == null) {
            logger.warn("SseMessagePusher: stream closed, {} dropped, chatSessionId={}", type, chatSessionId);
            return;
        }
        Map<String, Object> action = new HashMap<>(4);
        action.put("data", data);
        action.put("type", type);
        Map<String, Object> message = new HashMap<>(4);
        // Every envelope carries exactly one action, the send time as a millisecond string, and
        // both ids repeated at the top level.
        message.put("actionList", List.of(action));
        message.put("time", String.valueOf(System.currentTimeMillis()));
        message.put("chatSessionId", chatSessionId);
        message.put("chatTraceId", chatTraceId);
        iterator.put(JSON.toJSONString(message));
    }
}

/*
 * An immutable message that ChatService.getChatMessagePage builds from a gai_chat_message row. id
 * is the row id as a string, and the other fields are copied as stored.
 */
package kd.qmc.pqt.core.model.agent;

import java.util.Date;

/** 会话中的一条消息，role 为 user 或 assistant */
public class ChatMessage {
    private final String id;
    private final String role;
    private final String content;
    private final Date createTime;

    public ChatMessage(String id, String role, String content, Date createTime) {
        this.id = id;
        this.role = role;
        this.content = content;
        this.createTime = createTime;
    }

    public String getId() {
        return id;
    }

    public String getRole() {
        return role;
    }

    public String getContent() {
        return content;
    }

    public Date getCreateTime() {
        return createTime;
    }
}

/*
 * An immutable list item that ChatService builds from a gai_chat_session row. id holds
 * chatsessionid, not the row id that paging uses as its cursor.
 */
package kd.qmc.pqt.core.model.agent;

import java.util.Date;

/** 会话列表项，id 为助手平台的会话 id */
public class ChatSession {
    private final String id;
    private final String name;
    private final String tag;
    private final Date createTime;

    public ChatSession(String id, String name, String tag, Date createTime) {
        this.id = id;
        this.name = name;
        this.tag = tag;
        this.createTime = createTime;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public Date getCreateTime() {
        return createTime;
    }
}

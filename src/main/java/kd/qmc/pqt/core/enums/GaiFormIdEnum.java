/*
 * Entity ids of the assistant platform's session and message records, which queries, saves and
 * deletes read through getId.
 */
package kd.qmc.pqt.core.enums;

/** 助手平台的实体标识 */
public enum GaiFormIdEnum {
    GAI_CHAT_SESSION("gai_chat_session"),
    GAI_CHAT_MESSAGE("gai_chat_message");

    private final String id;

    GaiFormIdEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

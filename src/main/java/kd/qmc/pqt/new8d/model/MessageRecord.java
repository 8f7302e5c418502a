/*
 * Wraps one pqt_8d_message DynamicObject with typed accessors. Every setter writes straight into
 * the wrapped object, and toDynamicObject returns that same object, which MessagePersistence.save
 * stores. A record made with the no-argument constructor starts without an id, which save assigns
 * on first save.
 */
package kd.qmc.pqt.new8d.model;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 8D 会话消息记录（type: 0 = 用户消息, 1 = 助手消息）
 */
public class MessageRecord {
    public static final String ENTITY = "pqt_8d_message";

    private final DynamicObject record;

    /**
     * Creates an empty entity object whose fields stay unset until the setters fill them.
     */
    public MessageRecord() {
        this(new DynamicObject(ENTITY));
    }

    /**
     * Used when loading; the record then reads and writes the loaded object directly rather than a
     * copy.
     */
    public MessageRecord(DynamicObject record) {
        this.record = record;
    }

    public DynamicObject toDynamicObject() {
        return record;
    }

    public Long getId() {
        // The cast requires the stored id to be a Long or null, and null means the record has not
        // been saved yet.
        return (Long) record.get("id");
    }

    public void setId(Long id) {
        record.set("id", id);
    }

    public void setSessionId(Long sessionId) {
        record.set("sessionid", sessionId);
    }

    public String getChatTraceId() {
        return record.getString("chattraceid");
    }

    public void setChatTraceId(String chatTraceId) {
        record.set("chattraceid", chatTraceId);
    }

    /**
     * Also cast to Long, so the field must hold a Long or null.
     */
    public Long getType() {
        return (Long) record.get("type");
    }

    public void setType(Long type) {
        record.set("type", type);
    }

    public String getContentTag() {
        return record.getString("contenttag");
    }

    public void setContentTag(String contentTag) {
        record.set("contenttag", contentTag);
    }

    public void setMsgStatus(String msgStatus) {
        record.set("msgstatus", msgStatus);
    }

    public void setEnable(String enable) {
        record.set("enable", enable);
    }

    public String getTargetArea() {
        return record.getString("targetarea");
    }

    public void setTargetArea(String targetArea) {
        record.set("targetarea", targetArea);
    }

    public void setAttachmentCount(int attachmentCount) {
        record.set("attachmentcount", attachmentCount);
    }

    public String getAttachmentTypes() {
        return record.getString("attachmenttypes");
    }

    public void setAttachmentTypes(String attachmentTypes) {
        record.set("attachmenttypes", attachmentTypes);
    }

    public Date getCreateTime() {
        return (Date) record.get("createtime");
    }

    public void setCreateTime(Date createTime) {
        record.set("createtime", createTime);
    }

    public void setModifyTime(Date modifyTime) {
        record.set("modifytime", modifyTime);
    }
}

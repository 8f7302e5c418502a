/*
 * Read-only snapshot of one pqt_8d_session row. All fields are copied out of the DynamicObject at
 * construction, so later changes to that object, or saves through SessionRepository's update
 * methods, do not reach an existing instance. The id is kept as a string and parsed back to Long
 * where messages are queried.
 */
package kd.qmc.pqt.new8d.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 8D 会话记录
 */
public class SessionRecord {
    private final String id;
    private final String chatSessionId;
    private final String capabilityId;
    private final String capabilityType;
    private final String licenseType;
    private final String maasApiKey;
    private final String maasSceneSessionId;
    private final Date lastMessageTime;

    public SessionRecord(DynamicObject record) {
        this.id = record.getString("id");
        this.chatSessionId = record.getString("chatsessionid");
        this.capabilityId = record.getString("capabilityid");
        this.capabilityType = record.getString("capabilitytype");
        this.licenseType = record.getString("licensetype");
        this.maasApiKey = record.getString("maasapikey");
        this.maasSceneSessionId = record.getString("maasscenesessionid");
        this.lastMessageTime = (Date) record.get("lastmessagetime");
    }

    public String getId() {
        return id;
    }

    public String getChatSessionId() {
        return chatSessionId;
    }

    public String getCapabilityId() {
        return capabilityId;
    }

    public String getCapabilityType() {
        return capabilityType;
    }

    public String getLicenseType() {
        return licenseType;
    }

    /**
     * This getter and the scene session id getter below are excluded from fastjson serialization,
     * so the MAAS key and scene session id stay out of JSON built from this object by fastjson.
     */
    @JSONField(serialize = false)
    public String getMaasApiKey() {
        return maasApiKey;
    }

    @JSONField(serialize = false)
    public String getMaasSceneSessionId() {
        return maasSceneSessionId;
    }

    public Date getLastMessageTime() {
        return lastMessageTime;
    }
}

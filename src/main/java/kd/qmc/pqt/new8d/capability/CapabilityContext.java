/*
 * Holds the inputs of one capability run. A Builder writes straight into the single context it
 * owns, and build returns that same object, so setter calls made after build still change the
 * returned context. Fields never set stay null. Only query, attachmentIds, messageHelper and
 * licenseType can be read back.
 */
package kd.qmc.pqt.new8d.capability;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.qmc.pqt.new8d.utils.MessagePusher;
import kd.qmc.pqt.new8d.utils.StreamingMessageHelper;

/**
 * 能力执行上下文
 */
public class CapabilityContext {
    /**
     * A numeric session id, kept apart from the platform's string chatSessionId below.
     */
    private Long sessionId;
    private String chatSessionId;
    private String chatTraceId;
    private String capabilityId;
    private String capabilityType;
    private String query;
    private List<Long> attachmentIds;
    private JSONObject rawParams;
    private MessagePusher messagePusher;
    private StreamingMessageHelper messageHelper;
    private Long userMessageId;
    private String licenseType;

    public static Builder builder() {
        return new Builder();
    }

    public String getQuery() {
        return query;
    }

    public List<Long> getAttachmentIds() {
        return attachmentIds;
    }

    public StreamingMessageHelper getMessageHelper() {
        return messageHelper;
    }

    public String getLicenseType() {
        return licenseType;
    }

    public static class Builder {
        /**
         * Each builder owns exactly one context, created with the builder.
         */
        private final CapabilityContext context = new CapabilityContext();

        public Builder sessionId(Long sessionId) {
            context.sessionId = sessionId;
            return this;
        }

        public Builder chatSessionId(String chatSessionId) {
            context.chatSessionId = chatSessionId;
            return this;
        }

        public Builder chatTraceId(String chatTraceId) {
            context.chatTraceId = chatTraceId;
            return this;
        }

        public Builder capabilityId(String capabilityId) {
            context.capabilityId = capabilityId;
            return this;
        }

        public Builder capabilityType(String capabilityType) {
            context.capabilityType = capabilityType;
            return this;
        }

        public Builder query(String query) {
            context.query = query;
            return this;
        }

        public Builder attachmentIds(List<Long> attachmentIds) {
            context.attachmentIds = attachmentIds;
            return this;
        }

        public Builder rawParams(JSONObject rawParams) {
            context.rawParams = rawParams;
            return this;
        }

        public Builder messagePusher(MessagePusher messagePusher) {
            context.messagePusher = messagePusher;
            return this;
        }

        public Builder messageHelper(StreamingMessageHelper messageHelper) {
            context.messageHelper = messageHelper;
            return this;
        }

        public Builder userMessageId(Long userMessageId) {
            context.userMessageId = userMessageId;
            return this;
        }

        public Builder licenseType(String licenseType) {
            context.licenseType = licenseType;
            return this;
        }

        /**
         * Returns the shared instance, not a copy.
         */
        public CapabilityContext build() {
            return context;
        }
    }
}

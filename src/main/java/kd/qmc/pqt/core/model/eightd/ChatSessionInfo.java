/*
 * An immutable pair of a newly created platform chat session id and the assistant's skills.
 */
package kd.qmc.pqt.core.model.eightd;

import java.util.List;

import kd.qmc.pqt.core.model.domain.AssistantSkill;

/** 助手平台新建的会话及助手的技能 */
public class ChatSessionInfo {
    private final String chatSessionId;
    private final List<AssistantSkill> skillList;

    public ChatSessionInfo(String chatSessionId, List<AssistantSkill> skillList) {
        this.chatSessionId = chatSessionId;
        this.skillList = skillList;
    }

    public String getChatSessionId() {
        return chatSessionId;
    }

    public List<AssistantSkill> getSkillList() {
        return skillList;
    }
}

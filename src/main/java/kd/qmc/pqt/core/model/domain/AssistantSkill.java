/*
 * A skill of an assistant, identified only by its id.
 */
package kd.qmc.pqt.core.model.domain;

/** 助手的技能（流程） */
public class AssistantSkill {
    private final String id;

    public AssistantSkill(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

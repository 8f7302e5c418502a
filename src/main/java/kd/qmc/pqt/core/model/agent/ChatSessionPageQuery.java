/*
 * A session page query; a non-empty tagList keeps only sessions whose tag is in it.
 */
package kd.qmc.pqt.core.model.agent;

import java.util.List;

/** 会话分页查询，可按标签过滤 */
public class ChatSessionPageQuery extends PageQuery {
    private List<String> tagList;

    public List<String> getTagList() {
        return tagList;
    }

    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
    }
}

/*
 * One page of rows. lastId is the row id of the last item, or null for an empty page, and hasMore
 * is true when rows remain past this page.
 */
package kd.qmc.pqt.core.model.agent;

import java.util.List;

/** 一页数据；lastId 是取下一页时传回的记录 id */
public class PageResult<T> {
    private final List<T> list;
    private final String lastId;
    private final boolean hasMore;

    public PageResult(List<T> list, String lastId, boolean hasMore) {
        this.list = list;
        this.lastId = lastId;
        this.hasMore = hasMore;
    }

    public List<T> getList() {
        return list;
    }

    public String getLastId() {
        return lastId;
    }

    public boolean isHasMore() {
        return hasMore;
    }
}

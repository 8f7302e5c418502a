/*
 * Paging input read by ChatService.page. A lastId of 0 or less fetches the first page, a negative
 * pageSize counts as 0, and searchKey is matched as a substring. userId is used only by the
 * message query.
 */
package kd.qmc.pqt.core.model.agent;

/** 分页查询：lastId 之前（更旧）的 pageSize 条 */
public class PageQuery {
    private int pageSize;
    private String searchKey;
    private long lastId;
    private long userId;

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public long getLastId() {
        return lastId;
    }

    public void setLastId(long lastId) {
        this.lastId = lastId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}

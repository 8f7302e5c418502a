package kd.qmc.pqt.core.model.agent;

/** 分页查询：lasId 之前（更旧）的 pageSize 条 */
public class PageQuery {
    private int pageSize;
    private String searchKey;
    private long lasId;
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

    public long getLasId() {
        return lasId;
    }

    public void setLasId(long lasId) {
        this.lasId = lasId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}

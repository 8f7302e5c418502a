/*
 * Pages assistant-platform chat sessions and messages, newest first. Each public method builds a
 * filter and passes it to page, which adds the cursor and search conditions. page then loads every
 * matching row by id descending and keeps the first pageSize. Sessions are limited to the
 * RequestContext user, while messages are limited to query.getUserId().
 */
package kd.qmc.pqt.core.service;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.qmc.pqt.core.enums.GaiFormIdEnum;
import kd.qmc.pqt.core.model.agent.ChatMessage;
import kd.qmc.pqt.core.model.agent.ChatSession;
import kd.qmc.pqt.core.model.agent.ChatSessionPageQuery;
import kd.qmc.pqt.core.model.agent.PageQuery;
import kd.qmc.pqt.core.model.agent.PageResult;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/** 助手平台会话与消息的分页查询，新的在前 */
public final class ChatService {

    private ChatService() {
    }

    public static PageResult<ChatSession> getChatSessionPage(ChatSessionPageQuery query, long assistantId) {
        QFilter filter = new QFilter("assistantid", "=", assistantId)
                .and(new QFilter("userid", "=", RequestContext.get().getCurrUserId()));
        if (CollectionUtils.isNotEmpty(query.getTagList())) {
            filter.and(new QFilter("tag", "in", query.getTagList()));
        }
        // The row id is loaded even though ChatSession doesn't keep it, because page reads it as
        // the cursor. The search runs on name.
        return page(GaiFormIdEnum.GAI_CHAT_SESSION, "id,chatsessionid,name,tag,createtime", "name", filter, query,
                o -> new ChatSession(o.getString("chatsessionid"), o.getString("name"), o.getString("tag"),
                        (Date) o.get("createtime")));
    }

    public static PageResult<ChatMessage> getChatMessagePage(String chatSessionId, PageQuery query) {
        QFilter filter = new QFilter("chatsessionid", "=", chatSessionId)
                .and(new QFilter("userid", "=", query.getUserId()));
        // For messages, the search runs on content.
        return page(GaiFormIdEnum.GAI_CHAT_MESSAGE, "id,role,content,createtime", "content", filter, query,
                o -> new ChatMessage(o.getString("id"), o.getString("role"), o.getString("content"),
                        (Date) o.get("createtime")));
    }

    private static <T> PageResult<T> page(GaiFormIdEnum entity, String fields, String searchField, QFilter filter,
                                          PageQuery query, Function<DynamicObject, T> mapper) {
        // The filter passed in is extended in place. A positive lastId keeps only rows with a
        // smaller id, which are strictly older than the previous page.
        if (query.getLastId() > 0) {
            filter.and(new QFilter("id", "<", query.getLastId()));
        }
        if (StringUtils.isNotEmpty(query.getSearchKey())) {
            // The key is wrapped in % so it matches anywhere in the field.
            filter.and(new QFilter(searchField, "like", "%" + query.getSearchKey() + "%"));
        }
        // All matching rows are loaded and the page is cut in memory.
        DynamicObject[] rows = BusinessDataServiceHelper.load(entity.getId(), fields, filter.toArray(), "id desc");
        // Example: 25 rows with pageSize 10 give size 10, lastId taken from the 10th row, and
        // hasMore true. With pageSize 0, or a negative size, the list is empty, lastId is null,
        // and hasMore is true if any row matched.
        int size = Math.min(rows.length, Math.max(query.getPageSize(), 0));
        List<T> list = Arrays.stream(rows, 0, size).map(mapper).collect(Collectors.toList());
        String lastId = size > 0 ? rows[size - 1].getString("id") : null;
        return new PageResult<>(list, lastId, rows.length > size);
    }
}

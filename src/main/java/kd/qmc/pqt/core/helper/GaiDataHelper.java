/*
 * Deletes and renames assistant-platform chat sessions named by the id field of a control request.
 * Both operations match records on chatsessionid through the same filter helper.
 */
package kd.qmc.pqt.core.helper;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.qmc.pqt.core.enums.GaiFormIdEnum;

import org.apache.commons.lang3.StringUtils;

/** 助手平台上的会话：删除、重命名 */
public final class GaiDataHelper {

    private GaiDataHelper() {
    }

    /** 删除 {id} 会话及其消息；没有这样的会话时返回 false */
    public static boolean deleteChat(JSONObject requestData) {
        String chatSessionId = requestData.getString("id");
        // An empty id stops here before any delete. The session row is deleted first, and a count
        // of 0 returns false without touching the messages.
        if (StringUtils.isEmpty(chatSessionId)
                || DeleteServiceHelper.delete(GaiFormIdEnum.GAI_CHAT_SESSION.getId(), session(chatSessionId)) == 0) {
            return false;
        }
        // Messages are removed only after their session was, and their count is not checked.
        DeleteServiceHelper.delete(GaiFormIdEnum.GAI_CHAT_MESSAGE.getId(), session(chatSessionId));
        return true;
    }

    /**
     * A missing id or an unknown session throws IllegalArgumentException with the localized text.
     * Otherwise the name is stored as given, even if it is null.
     */
    public static void renameChat(JSONObject requestData) {
        String chatSessionId = requestData.getString("id");
        DynamicObject session = StringUtils.isEmpty(chatSessionId) ? null
                : BusinessDataServiceHelper.loadSingle(GaiFormIdEnum.GAI_CHAT_SESSION.getId(), session(chatSessionId));
        if (session == null) {
            throw new IllegalArgumentException(ResManager.loadKDString(
                    "会话不存在。", "GaiDataHelper_0", "qmc-pqt-8dreport", new Object[0]));
        }
        session.set("name", requestData.getString("name"));
        SaveServiceHelper.save(new DynamicObject[]{session});
    }

    /**
     * Builds one filter array on chatsessionid, which delete, loadSingle and the message delete
     * all use.
     */
    private static QFilter[] session(String chatSessionId) {
        return new QFilter("chatsessionid", "=", chatSessionId).toArray();
    }
}

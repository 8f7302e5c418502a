/*
 * Drives a chat-assistant custom control. Opening is gated by an entry flag and a function
 * permission. A new form then fetches a chat session for the configured assistant, caches its id
 * in the page cache, and pushes an initial configuration to the gpt_gai control. After that, the
 * control sends custom events whose names must match RequestActionType constants.
 * invokeCustomEvent routes them to chat, session and file services and writes the response back to
 * the control with the same key. Requests without a session id fall back to the cached id, and any
 * failure becomes both an error notification and an error payload for the control.
 */
package kd.qmc.pqt.eightd.report.formplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.qmc.pqt.core.enums.GaiErrorCode;
import kd.qmc.pqt.core.enums.GaiFormIdEnum;
import kd.qmc.pqt.core.enums.RequestActionType;
import kd.qmc.pqt.core.enums.ResultActionType;
import kd.qmc.pqt.core.helper.EightDFileHelper;
import kd.qmc.pqt.core.helper.EightDReportHelper;
import kd.qmc.pqt.core.helper.GaiDataHelper;
import kd.qmc.pqt.core.helper.ResponseResultHelper;
import kd.qmc.pqt.core.model.agent.ChatMessage;
import kd.qmc.pqt.core.model.agent.ChatSession;
import kd.qmc.pqt.core.model.agent.ChatSessionPageQuery;
import kd.qmc.pqt.core.model.agent.PageQuery;
import kd.qmc.pqt.core.model.agent.PageResult;
import kd.qmc.pqt.core.model.domain.AssistantSkill;
import kd.qmc.pqt.core.model.domain.GaiInitConfig;
import kd.qmc.pqt.core.model.eightd.ChatSessionInfo;
import kd.qmc.pqt.core.service.ChatService;
import kd.qmc.pqt.core.service.api.IChatSdkService;
import kd.qmc.pqt.core.service.impl.ChatSdkServiceImpl;
import kd.qmc.pqt.core.util.GaiExceptionUtil;
import kd.qmc.pqt.core.util.GaiUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 基于 gai 框架的 8D 助手表单插件
 */
public class EightDFormPlugin extends AbstractFormPlugin {

    private static final Log log = LogFactory.getLog(EightDFormPlugin.class);

    /**
     * These custom show parameter keys are read through getCustomIdByKey. The cache key keeps the
     * session id between requests, and CONTROL_KEY names the control that receives the initial
     * configuration.
     */
    private static final String ASSISTANT_ID_KEY = "assistant";
    private static final String PROCESS_ID_KEY = "selectedProcessId";
    private static final String CACHE_KEY_CHAT_SESSION_ID = "chatSessionId";
    private static final String CONTROL_KEY = "gpt_gai";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);

        FormShowParameter fsp = (FormShowParameter) e.getSource();
        String formTitle = (String) fsp.getCustomParam("formTitle");
        // The caption is replaced only when a non-empty formTitle parameter is passed, so the
        // designed caption stays otherwise.
        if (StringUtils.isNotEmpty(formTitle)) {
            fsp.setCaption(formTitle);
        }

        Object xkAiAssistant = fsp.getCustomParam("XkAiAssigent");
        // The flag is compared by its string form, so a Boolean true or the string "true" passes,
        // while a missing value or "TRUE" cancels the opening.
        if (xkAiAssistant == null || !"true".equals(xkAiAssistant.toString())) {
            String content = ResManager.loadKDString(
                    "请从金蝶小K进入，否则无法正常使用。", "EightDFormPlugin_0", "qmc-pqt-8dreport", new Object[0]);
            e.setCancelMessage(content);
            e.setCancel(true);
        }

        // This check runs even when the entry check has already cancelled. If both fail, the
        // permission message is set last and replaces the first one.
        boolean checkPermission = PermissionServiceHelper.checkPermission(
                RequestContext.get().getCurrUserId(), "basedata", "ai_8d", "47150e89000000ac");
        if (!checkPermission) {
            String content = ResManager.loadKDString(
                    "您没有质量8D智能体此操作的功能权限，请联系管理员。",
                    "EightDFormPlugin_1", "qmc-pqt-8dreport", new Object[0]);
            e.setCancelMessage(content);
            e.setCancel(true);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        long assistantId = getCustomIdByKey(ASSISTANT_ID_KEY);
        // Zero means the assistant parameter is missing, non-positive or unparseable, so no
        // session is requested and only an error is shown.
        if (assistantId != 0L) {
            IChatSdkService chatSdkService = ChatSdkServiceImpl.getInstance();
            ChatSessionInfo chatSessionInfo = chatSdkService.getChatSessionInfo(assistantId);
            String sessionId = chatSessionInfo.getChatSessionId();
            // Caching the session id here lets later custom events that omit an id still target
            // this session.
            setChatSessionId(sessionId);
            assistantFormInit(chatSessionInfo, assistantId);
        } else {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("请先配置助手。", "EightDFormPlugin_2", "qmc-pqt-8dreport", new Object[0]));
        }
    }

    /**
     * 高级控件自定义事件，处理结果回传给 key 相同的控件
     */
    @Override
    public void customEvent(CustomEventArgs e) {
        String key = e.getKey();
        String eventArgs = e.getEventArgs();
        String eventName = e.getEventName();
        try {
            invokeCustomEvent(eventName, eventArgs, key);
        } catch (Exception ex) {
            log.error(ex);
            String message = ex.getMessage();
            this.getView().showErrorNotification(message);
            String chatSessionId = getChatSessionId();
            Map<String, Object> resultMap = ResponseResultHelper.buildErrMsg(
                    GaiExceptionUtil.buildExtMsgErr(GaiErrorCode.ERR_ASSISTANT, message), chatSessionId);
            CustomControl customControl = this.getControl(key);
            customControl.setData(resultMap);
        }
    }

    private void invokeCustomEvent(String eventName, String eventArgs, String controlKey) {
        log.info("customEventTime:{} {}", eventName, System.currentTimeMillis());
        // valueOf throws for any name that is not an enum constant, and the exception reaches
        // customEvent's handler.
        RequestActionType requestActionType = RequestActionType.valueOf(eventName);
        // Empty arguments give an empty object, so later getString calls return null rather than
        // failing on a parse.
        JSONObject requestData = kd.bos.dataentity.utils.StringUtils.isNotEmpty(eventArgs)
                ? JSON.parseObject(eventArgs) : new JSONObject();
        Map<String, Object> resultMap = new HashMap<>(128);
        String chatSessionId = requestData.getString("id");
        // When the request has no id, every action except newChat falls back to the cached
        // session. newChat ignores the id and asks for a fresh session instead.
        if (kd.bos.dataentity.utils.StringUtils.isEmpty(chatSessionId)
                && !kd.bos.dataentity.utils.StringUtils.equalsIgnoreCase(requestActionType.name(),
                RequestActionType.newChat.name())) {
            chatSessionId = getChatSessionId();
        }
        IChatSdkService chatSdkService = ChatSdkServiceImpl.getInstance();
        switch (requestActionType) {
            case newChat:
                // Returns the new session's id, and echoes the caller's timestamp only when one is
                // sent.
                ChatSessionInfo chatSessionInfo = chatSdkService.getChatSessionInfo(getCustomIdByKey(ASSISTANT_ID_KEY));
                chatSessionId = chatSessionInfo.getChatSessionId();
                JSONObject dataJo = new JSONObject();
                dataJo.put("id", chatSessionId);
                String timestamp = requestData.getString("timestamp");
                if (kd.bos.dataentity.utils.StringUtils.isNotEmpty(timestamp)) {
                    dataJo.put("timestamp", timestamp);
                }
                resultMap = ResponseResultHelper.buildResult(ResultActionType.newChat.name(), dataJo);
                break;
            // Both error and stopStream only retag the session with a localized label. stopStream
            // first stops the running request for that session.
            case error:
                resultMap = updateChatSessionTag(chatSessionId,
                        ResManager.loadKDString("异常终止", "EightDFormPlugin_3", "qmc-pqt-8dreport", new Object[0]));
                break;
            case stopStream:
                chatSdkService.stopSessionRequest(chatSessionId);
                resultMap = updateChatSessionTag(chatSessionId,
                        ResManager.loadKDString("手工终止", "EightDFormPlugin_4", "qmc-pqt-8dreport", new Object[0]));
                break;
            // Pages sessions of the configured assistant, starting from lastId, with pageSize
            // defaulting to 20, an optional searchKey and an optional tagList.
            case getChatInfoList:
                ChatSessionPageQuery chatSessionPageQuery = parseChatSessionPageQuery(requestData);
                PageResult<ChatSession> chatInfoPage = ChatService.getChatSessionPage(
                        chatSessionPageQuery, getCustomIdByKey(ASSISTANT_ID_KEY));
                resultMap = ResponseResultHelper.buildResult(ResultActionType.getChatInfoList.name(), chatInfoPage);
                break;
            case deleteChat:
                boolean success = GaiDataHelper.deleteChat(requestData);
                resultMap = ResponseResultHelper.buildResult("deleteChat", success);
                break;
            case renameChat:
                GaiDataHelper.renameChat(requestData);
                // Rename always reports true once the helper returns; a thrown exception goes to
                // customEvent's handler instead.
                resultMap = ResponseResultHelper.buildResult("renameChat", true);
                break;
            case getChatItemList:
                // Messages are paged for the resolved session id, and parsePageQuery adds the
                // current user's id.
                PageQuery pageQuery = parsePageQuery(requestData);
                PageResult<ChatMessage> chatMessagePage = ChatService.getChatMessagePage(chatSessionId, pageQuery);
                resultMap = ResponseResultHelper.buildResult(ResultActionType.getChatItemList.name(), chatMessagePage);
                break;
            case saveFile:
                String name = requestData.getString("name");
                long size = requestData.getLong("fileSize");
                // A file over its limit only shows a tip: it is not saved and no result is sent.
                // Because the name is lowercased, an extension such as .JPG also counts as an
                // image. Images are limited to 10485760 bytes and other files to 157286400. For
                // example, a 12 MB .png warns while a 12 MB .pdf does not, and a 200 MB .png shows
                // only the image warning because of the else-if.
                if ((name.toLowerCase().endsWith("jpg") || name.toLowerCase().endsWith("png")
                        || name.toLowerCase().endsWith("jpeg")) && size > 10L * 1024 * 1024) {
                    getView().showTipNotification(
                            ResManager.loadKDString("图片文件大小不允许超过10M。",
                                    "EightDFormPlugin_5", "qmc-pqt-8dreport", new Object[0]));
                    break;
                } else if (size > 150L * 1024 * 1024) {
                    getView().showTipNotification(
                            ResManager.loadKDString("普通文件大小不允许超过150M。",
                                    "EightDFormPlugin_6", "qmc-pqt-8dreport", new Object[0]));
                    break;
                }
                long fileId = EightDFileHelper.saveFile(requestData);
                // The id is added as a string to the echoed request data, which becomes the
                // payload of the saveFileResult response.
                requestData.put("fileId", String.valueOf(fileId));
                resultMap = ResponseResultHelper.buildResult(ResultActionType.saveFileResult.name(), requestData);
                break;
            default:
                // Enum constants without a branch yield an empty map, so nothing is pushed to the
                // control.
                resultMap = new HashMap<>(0);
                break;
        }

        // An empty map, for example from updateChatSessionTag when no session matched, skips
        // setData entirely.
        if (!ObjectUtils.isEmpty(resultMap)) {
            CustomControl customControl = this.getControl(controlKey);
            customControl.setData(resultMap);
        }
    }

    /**
     * Loads the chat session record whose chatsessionid matches, stores the tag and saves it. It
     * returns an updateChatSessionTag result carrying the tag, or an empty map when the record is
     * missing or the save returns no entries.
     */
    private Map<String, Object> updateChatSessionTag(String chatSessionId, String tag) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(
                GaiFormIdEnum.GAI_CHAT_SESSION.getId(),
                new QFilter("chatsessionid", "=", chatSessionId).toArray());
        if (dynamicObject != null) {
            dynamicObject.set("tag", tag);
            Object[] save = SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
            if (save.length > 0) {
                return ResponseResultHelper.buildResult(ResultActionType.updateChatSessionTag.name(), tag);
            }
        }
        return Collections.emptyMap();
    }

    /**
     * Builds the initial configuration from the session info and assistant id, adds the system
     * argument, the agreement flags and the selected process, and then sends it to the gpt_gai
     * control.
     */
    public void assistantFormInit(ChatSessionInfo chatSessionInfo, long assistantId) {
        CustomControl ctrl = this.getControl(CONTROL_KEY);
        GaiInitConfig gaiInitConfig = GaiUtils.getInitGaiConfig(chatSessionInfo, assistantId);

        FormShowParameter fsp = this.getView().getFormShowParameter();
        String number = (String) fsp.getCustomParam("number");
        // The system argument is derived from the number custom parameter, which may be absent.
        gaiInitConfig.setSystemArgument(EightDReportHelper.getSystemArgument(number));

        // The agreement prompt is suppressed: the icon is hidden and the user is already marked as
        // agreed.
        gaiInitConfig.setShowAgreeIcon(false);
        gaiInitConfig.setUserAgree(true);

        long selectedProcessId = getCustomIdByKey(PROCESS_ID_KEY);
        // A positive selectedProcessId parameter wins. Otherwise the first skill of the session is
        // selected, and with no skills no process is set.
        if (selectedProcessId > 0) {
            gaiInitConfig.setSelectedProcessId(String.valueOf(selectedProcessId));
        } else {
            List<AssistantSkill> skillList = chatSessionInfo.getSkillList();
            if (CollectionUtils.isNotEmpty(skillList)) {
                gaiInitConfig.setSelectedProcessId(skillList.get(0).getId());
            }
        }
        // When the form has no gpt_gai control, the configuration is built but not sent.
        if (ctrl != null) {
            ctrl.setData(ResponseResultHelper.buildInitial(gaiInitConfig));
        }
    }

    private String getChatSessionId() {
        return this.getView().getPageCache().get(CACHE_KEY_CHAT_SESSION_ID);
    }

    private void setChatSessionId(String chatSessionId) {
        this.getView().getPageCache().put(CACHE_KEY_CHAT_SESSION_ID, chatSessionId);
    }

    /**
     * Reads a custom show parameter as a positive long. Strings are parsed and numbers are
     * narrowed with longValue. Any other type is logged and ignored.
     */
    private long getCustomIdByKey(String keyString) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Long customId = null;
        if (customParams != null) {
            Object customParam = customParams.get(keyString);
            if (customParam != null) {
                try {
                    if (customParam instanceof String) {
                        customId = Long.parseLong((String) customParam);
                    } else if (customParam instanceof Number) {
                        customId = ((Number) customParam).longValue();
                    } else {
                        log.warn("assistant参数类型不支持: {}", customParam.getClass().getName());
                    }
                } catch (NumberFormatException ex) {
                    log.error("assistant参数转换为Long失败: {}", customParam, ex);
                }
            }
        }
        // Missing, non-positive and unconvertible values all collapse to 0. For example, "42"
        // gives 42, while "-5" or 0 gives 0, and "4x" logs a parse error and gives 0.
        return (customId != null && customId > 0) ? customId : 0L;
    }

    private ChatSessionPageQuery parseChatSessionPageQuery(JSONObject requestData) {
        ChatSessionPageQuery pageQuery = new ChatSessionPageQuery();
        // Concatenating with an empty string lets lastId arrive as either a number or a string.
        // Both 12 and "12" give 12, and a missing lastId gives 0.
        long lastId = Long.parseLong(requestData.getOrDefault("lastId", "0") + "");
        int pageSize = (Integer) requestData.getOrDefault("pageSize", 20);
        String searchKey = requestData.getString("searchKey");
        // tagList stays null when the request has none, so the session query is not narrowed by
        // tags.
        List<String> tagList = requestData.getJSONArray("tagList") != null
                ? requestData.getJSONArray("tagList").toJavaList(String.class) : null;
        pageQuery.setPageSize(pageSize);
        pageQuery.setSearchKey(searchKey);
        pageQuery.setLastId(lastId);
        pageQuery.setTagList(tagList);
        return pageQuery;
    }

    /**
     * Builds the message page query in the same way as the session query, but without tags and
     * with the current user's id attached.
     */
    private PageQuery parsePageQuery(JSONObject requestData) {
        PageQuery pageQuery = new PageQuery();
        long lastId = Long.parseLong(requestData.getOrDefault("lastId", "0") + "");
        int pageSize = (Integer) requestData.getOrDefault("pageSize", 20);
        String searchKey = requestData.getString("searchKey");
        long currUserId = RequestContext.get().getCurrUserId();
        pageQuery.setPageSize(pageSize);
        pageQuery.setSearchKey(searchKey);
        pageQuery.setLastId(lastId);
        pageQuery.setUserId(currUserId);
        return pageQuery;
    }

    private void saveFile(JSONObject requestData) {
        String chatSessionId = getChatSessionId();
        DispatchServiceHelper.invokeBizService("ai", "gai", "GaiService", "saveFile",
                new Object[]{chatSessionId, requestData.toJSONString()});
    }
}

/*
 * Dispatches custom-control events of the new 8D form by name to lambdas that build replies
 * through ResponseResultHelper. The map is immutable, and getHandler returns null for an unknown
 * event name, so callers must check for it.
 */
package kd.qmc.pqt.new8d.handler;

import java.util.Collections;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.qmc.pqt.core.enums.ResultActionType;
import kd.qmc.pqt.core.helper.EightDFileHelper;
import kd.qmc.pqt.core.helper.ResponseResultHelper;
import kd.qmc.pqt.new8d.persistence.MessagePersistenceFactory;
import kd.qmc.pqt.new8d.repository.SessionRepository;

/**
 * 按事件名登记新 8D 表单的事件处理器
 */
public class EventHandlerRegistry {
    private static final SessionRepository sessionRepository = new SessionRepository();

    /**
     * getChatInfoList lists the current user's sessions. For getChatItemList, an unknown sessionId
     * yields an empty list, and the cast to Object lets the message list and Collections.emptyList
     * share one Optional type; the session's string id is parsed back to Long for the message
     * query.
     */
    private static final Map<String, EventHandler> HANDLERS = Map.of(
            "getChatInfoList", requestData -> ResponseResultHelper.buildResult(ResultActionType.getChatInfoList.name(),
                    sessionRepository.listByUser(RequestContext.get().getCurrUserId())),
            "getChatItemList", requestData -> ResponseResultHelper.buildResult(ResultActionType.getChatItemList.name(),
                    sessionRepository.findByChatSessionId(requestData.getString("sessionId"))
                            .map(session -> (Object) MessagePersistenceFactory.getInstance()
                                    .listBySession(Long.parseLong(session.getId())))
                            .orElse(Collections.emptyList())),
            "saveFile", requestData -> {
                // The saved file id is written into the request object itself, and the whole
                // request, now carrying fileId as a string, is echoed back as the result.
                requestData.put("fileId", String.valueOf(EightDFileHelper.saveFile(requestData)));
                return ResponseResultHelper.buildResult(ResultActionType.saveFileResult.name(), requestData);
            });

    public static EventHandler getHandler(String eventName) {
        return HANDLERS.get(eventName);
    }
}

/*
 * Assistant-platform session calls: create a session with its skills, and stop a session's
 * request.
 */
package kd.qmc.pqt.core.service.api;

import kd.qmc.pqt.core.model.eightd.ChatSessionInfo;

/** 助手平台（gai）的会话服务 */
public interface IChatSdkService {

    ChatSessionInfo getChatSessionInfo(long assistantId);

    void stopSessionRequest(String chatSessionId);
}

/*
 * Turns a created session into the control's initial config, with the assistant id stored as a
 * decimal string.
 */
package kd.qmc.pqt.core.util;

import kd.qmc.pqt.core.model.domain.GaiInitConfig;
import kd.qmc.pqt.core.model.eightd.ChatSessionInfo;

/** 助手控件初始化配置 */
public final class GaiUtils {

    private GaiUtils() {
    }

    public static GaiInitConfig getInitGaiConfig(ChatSessionInfo info, long assistantId) {
        return new GaiInitConfig(String.valueOf(assistantId), info.getChatSessionId());
    }
}

package kd.qmc.pqt.new8d.utils;

/**
 * 能力处理器向 SSE 流推送消息：chat -> streamDone -> endOutput
 */
public interface MessagePusher {

    void pushChat(String message);

    void pushStreamDone();

    void pushEndOutput();

    /** 推送错误消息并结束本次输出 */
    void pushError(String errorMessage);
}

/*
 * Splits a full answer into pieces of at most CHUNK_SIZE characters, pushes them in order, then
 * sends stream-done and end-output even for an empty answer.
 */
package kd.qmc.pqt.new8d.utils;

/**
 * 把模型的完整回答分段流式推送，然后结束本次输出
 */
public class StreamingMessageHelper {
    private static final int CHUNK_SIZE = 50;

    private final MessagePusher messagePusher;

    public StreamingMessageHelper(MessagePusher messagePusher) {
        this.messagePusher = messagePusher;
    }

    public void streamAnswer(String answer) {
        // For example, 120 characters go out as pieces 0–50, 50–100 and 100–120.
        for (int start = 0; start < answer.length(); start += CHUNK_SIZE) {
            messagePusher.pushChat(answer.substring(start, Math.min(answer.length(), start + CHUNK_SIZE)));
        }
        messagePusher.pushStreamDone();
        messagePusher.pushEndOutput();
    }
}

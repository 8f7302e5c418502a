/*
 * Keeps SSE streams keyed by "chatSessionId/chatTraceId" in a static concurrent map so that a
 * handler can reach the stream for its request. register must precede createPusher for that pair,
 * and remove should follow once the stream ends, or entries accumulate.
 */
package kd.qmc.pqt.new8d.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ai.httpsse.core.BlockingIterator;

/**
 * 按 chatSessionId + chatTraceId 登记 SSE 流，为能力处理器创建推送器
 */
public class MessagePusherFactory {
    private static final Map<String, BlockingIterator<String>> STREAMS = new ConcurrentHashMap<>();

    public static void register(String chatSessionId, String chatTraceId, BlockingIterator<String> iterator) {
        STREAMS.put(chatSessionId + "/" + chatTraceId, iterator);
    }

    public static void remove(String chatSessionId, String chatTraceId) {
        STREAMS.remove(chatSessionId + "/" + chatTraceId);
    }

    public static MessagePusher createPusher(String chatSessionId, String chatTraceId, String capabilityId) {
        // An unregistered pair passes a null iterator to the pusher, since Map.get returns null.
        return new SseMessagePusher(STREAMS.get(chatSessionId + "/" + chatTraceId),
                chatSessionId, chatTraceId, capabilityId);
    }
}

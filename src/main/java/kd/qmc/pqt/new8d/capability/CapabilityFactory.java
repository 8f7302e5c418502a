/*
 * Maps a capability id and type to the handler that runs it, keyed as "id/type" in one static
 * concurrent map. CapabilityInitializer.initialize fills it, so it must run before getHandler,
 * which throws IllegalArgumentException for any pair never registered.
 */
package kd.qmc.pqt.new8d.capability;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 能力处理器注册表，按 capabilityId + capabilityType 定位
 */
public class CapabilityFactory {
    private static final Map<String, CapabilityHandler> HANDLERS = new ConcurrentHashMap<>();

    public static void register(String capabilityId, String capabilityType, CapabilityHandler handler) {
        // Registering the same pair again replaces the earlier handler, and ConcurrentHashMap
        // rejects a null handler with NullPointerException.
        HANDLERS.put(capabilityId + "/" + capabilityType, handler);
    }

    public static CapabilityHandler getHandler(String capabilityId, String capabilityType) {
        CapabilityHandler handler = HANDLERS.get(capabilityId + "/" + capabilityType);
        if (handler == null) {
            throw new IllegalArgumentException("No capability handler: " + capabilityId + "/" + capabilityType);
        }
        return handler;
    }
}

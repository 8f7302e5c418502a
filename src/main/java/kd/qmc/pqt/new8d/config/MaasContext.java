/*
 * Holds per-thread MAAS call state. Each thread lazily gets its own instance, and the static
 * setters and getters act on the calling thread's instance, which PromptCapabilityHandler reads
 * for scene, session and API key. Pooled threads keep their values between requests until clear is
 * called, after which the next access starts from an instance with every field null.
 */
package kd.qmc.pqt.new8d.config;

import kd.qmc.pqt.eightd.report.formplugin.MAASConnectionTestPlugin;

/**
 * 当前线程的 MAAS 调用上下文：场景ID、场景会话ID、许可类型、API Key
 */
public final class MaasContext {
    private static final ThreadLocal<MaasContext> CURRENT = ThreadLocal.withInitial(MaasContext::new);

    private String sceneId;
    private String sceneSessionId;
    private String licenseType;
    private String apiKey;

    private MaasContext() {
    }

    public static void set(String sceneId, String sceneSessionId) {
        CURRENT.get().sceneId = sceneId;
        CURRENT.get().sceneSessionId = sceneSessionId;
    }

    public static void setLicenseType(String licenseType) {
        CURRENT.get().licenseType = licenseType;
    }

    public static void cacheApiKey(String apiKey) {
        CURRENT.get().apiKey = apiKey;
    }

    public static String getSceneId() {
        return CURRENT.get().sceneId;
    }

    public static String getSceneSessionId() {
        return CURRENT.get().sceneSessionId;
    }

    public static String getApiKey() {
        return CURRENT.get().apiKey;
    }

    /** 与 MAAS 连接测试相同格式的场景会话ID */
    public static String generateSceneSessionId() {
        // Delegates to the connection test plugin, so session ids share its format.
        return MAASConnectionTestPlugin.getSessionId();
    }

    public static void clear() {
        CURRENT.remove();
    }
}

/*
 * Registers the two prompt handlers, of which only 8d-analysis/eightd may add knowledge-base
 * references; it must run before any CapabilityFactory.getHandler call.
 */
package kd.qmc.pqt.new8d.capability;

/**
 * 注册 8D 分析（8d-analysis/eightd）与轻量分析（light-analysis/light）
 */
public class CapabilityInitializer {

    public static void initialize() {
        CapabilityFactory.register("8d-analysis", "eightd", new PromptCapabilityHandler("8d-analysis", true));
        CapabilityFactory.register("light-analysis", "light", new PromptCapabilityHandler("light-analysis", false));
    }
}

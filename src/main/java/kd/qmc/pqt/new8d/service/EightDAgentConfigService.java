/*
 * Supplies 8D agent settings from system properties, read on every call; the licence check switch
 * has no property and always reports false.
 */
package kd.qmc.pqt.new8d.service;

/**
 * 8D 智能体配置，取自系统属性（见 README）
 */
public class EightDAgentConfigService {
    private static final EightDAgentConfigService INSTANCE = new EightDAgentConfigService();

    public static EightDAgentConfigService getInstance() {
        return INSTANCE;
    }

    /** 许可检查不可跳过，没有任何配置能关闭它 */
    public boolean isLicenseCheckSkipped() {
        return false;
    }

    public String getDefaultLicenseType() {
        return System.getProperty("pqt.8d.defaultLicenseType");
    }

    public boolean isMaasMode() {
        // Boolean.getBoolean is true only when the property equals "true", ignoring case; unset or
        // any other value means false.
        return Boolean.getBoolean("pqt.8d.maasMode");
    }

    public String getMaasApiKey() {
        return System.getProperty("pqt.8d.maasApiKey");
    }

    public String getModelNumber() {
        // Falls back to "default" when unset; PromptCapabilityHandler passes this value to the
        // model service.
        return System.getProperty("pqt.8d.modelNumber", "default");
    }
}

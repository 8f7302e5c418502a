/*
 * Supplies knowledge-base settings from system properties, read afresh on every call so changes
 * need no restart. The API key and default dataset id are required and throw IllegalStateException
 * when missing or blank.
 */
package kd.qmc.pqt.new8d.knowledge;

/**
 * The knowledge-base server's settings, read from system properties on each call.
 */
public class KnowledgeConfigService {

    private static final KnowledgeConfigService INSTANCE = new KnowledgeConfigService();

    public static KnowledgeConfigService getInstance() {
        return INSTANCE;
    }

    public boolean isKnowledgeBaseLicenseCheckSkipped() {
        // The licence check is never skipped.
        return false;
    }

    public String getBaseUrl() {
        // Trailing slashes are removed, so a value ending in "v1//" ends in "v1" and the slash
        // send adds is never doubled.
        return System.getProperty("pqt.kb.baseUrl", "http://localhost:5001/v1").replaceAll("/+$", "");
    }

    public String getApiKey() {
        return required("pqt.kb.apiKey");
    }

    public String getDefaultDatasetId() {
        return required("pqt.kb.datasetId");
    }

    private static String required(String key) {
        String value = System.getProperty(key);
        if (value == null || value.isBlank()) {
            throw new IllegalStateException("system property " + key + " is not set");
        }
        return value;
    }
}

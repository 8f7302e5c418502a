/*
 * Supplies the 8D assistant's system argument and picks the default PPT template from a single
 * fixed configuration record.
 */
package kd.qmc.pqt.core.helper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

/** 8D 报告：助手的系统参数、默认 PPT 模板 */
public final class EightDReportHelper {

    /**
     * This is the one configuration record that holds the template rows; nothing else is looked
     * up.
     */
    private static final long PPT_CONFIG_PK = 2356775355166016512L;
    private static final String PPT_CONFIG_ENTITY = "pqt_pptconfig";

    private EightDReportHelper() {
    }

    /** 带 8D 报告编号的系统参数；没有编号时为 null */
    public static Map<String, String> getSystemArgument(String number) {
        // A null or empty number gives null, not an empty map. Otherwise the result is an
        // immutable one-entry map.
        return StringUtils.isEmpty(number) ? null : Map.of("number", number);
    }

    /** PPT 模板配置中勾选 checkmain 的模板文件；没有时为 null */
    public static String getDefaultPPTFilePath() {
        DynamicObject config = BusinessDataServiceHelper.loadSingle(PPT_CONFIG_PK, PPT_CONFIG_ENTITY);
        if (config == null) {
            return null;
        }
        // Rows are scanned in stored order and the first checked row wins. Two checked rows give
        // the earlier file, and no checked row gives null.
        return config.getDynamicObjectCollection("entryentity").stream()
                .filter(row -> row.getBoolean("checkmain"))
                .map(row -> row.getString("pptfile"))
                .findFirst().orElse(null);
    }
}

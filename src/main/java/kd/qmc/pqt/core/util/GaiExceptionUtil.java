/*
 * Builds the ext part of an error reply as {errCode, errMsg} in that order; buildErrMsg places
 * these after the session id.
 */
package kd.qmc.pqt.core.util;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.qmc.pqt.core.enums.GaiErrorCode;

/** 助手控件错误信息的扩展部分 */
public final class GaiExceptionUtil {

    private GaiExceptionUtil() {
    }

    public static Map<String, Object> buildExtMsgErr(GaiErrorCode code, String message) {
        Map<String, Object> ext = new LinkedHashMap<>(4);
        ext.put("errCode", code.getCode());
        ext.put("errMsg", message);
        return ext;
    }
}

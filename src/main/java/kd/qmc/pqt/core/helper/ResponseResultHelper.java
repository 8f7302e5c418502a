/*
 * Builds the reply maps sent to the assistant control as {type, data}. The error and initial
 * replies are fixed cases of buildResult.
 */
package kd.qmc.pqt.core.helper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.qmc.pqt.core.enums.ResultActionType;
import kd.qmc.pqt.core.model.domain.GaiInitConfig;

/** 回传给助手控件的数据：{type, data} */
public final class ResponseResultHelper {

    private ResponseResultHelper() {
    }

    public static Map<String, Object> buildResult(String type, Object data) {
        // LinkedHashMap keeps type ahead of data in the serialized reply.
        Map<String, Object> result = new LinkedHashMap<>(4);
        result.put("type", type);
        result.put("data", data);
        return result;
    }

    /**
     * The id goes in first and the ext entries follow. For an ext from buildExtMsgErr the data is
     * {id, errCode, errMsg}, and an ext key "id" would replace the session id.
     */
    public static Map<String, Object> buildErrMsg(Map<String, Object> ext, String chatSessionId) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", chatSessionId);
        data.putAll(ext);
        return buildResult(ResultActionType.error.name(), data);
    }

    public static Map<String, Object> buildInitial(GaiInitConfig config) {
        return buildResult(ResultActionType.initial.name(), config);
    }
}

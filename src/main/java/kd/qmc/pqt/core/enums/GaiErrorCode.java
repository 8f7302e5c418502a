/*
 * Error codes for 8D assistant replies; getCode gives the string placed in errCode.
 */
package kd.qmc.pqt.core.enums;

/** 8D 助手错误码 */
public enum GaiErrorCode {
    ERR_ASSISTANT("GAI_ASSISTANT_ERROR");

    private final String code;

    GaiErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

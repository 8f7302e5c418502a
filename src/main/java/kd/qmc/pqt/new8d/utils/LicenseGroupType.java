/*
 * Maps each 8D licence group to its licence code; NONE has a null code, so code comparisons call
 * equals on another constant's code.
 */
package kd.qmc.pqt.new8d.utils;

/**
 * 8D AI 许可分组
 */
public enum LicenseGroupType {
    NONE(null),
    AI_8D("8D_L"),
    AI_8D_PRO("8D_L_PRO");

    private final String licenseCode;

    LicenseGroupType(String licenseCode) {
        this.licenseCode = licenseCode;
    }

    public String getLicenseCode() {
        return licenseCode;
    }
}

/*
 * Resolves the best available 8D licence group for the current context and deducts one use from
 * it.
 */
package kd.qmc.pqt.new8d.utils;

import kd.bos.license.LicenseServiceHelper;

/**
 * 8D AI 许可：查询可用许可分组（PRO 优先）并扣减
 */
public class LicenseUtils {

    public static LicenseGroupType getCurrentLicenseType() {
        // PRO is checked first, so when both groups are available PRO wins.
        if (LicenseServiceHelper.checkGroupAvailable(LicenseGroupType.AI_8D_PRO.getLicenseCode())) {
            return LicenseGroupType.AI_8D_PRO;
        }
        if (LicenseServiceHelper.checkGroupAvailable(LicenseGroupType.AI_8D.getLicenseCode())) {
            return LicenseGroupType.AI_8D;
        }
        return LicenseGroupType.NONE;
    }

    public static boolean deductLicense(LicenseGroupType licenseType) {
        // For NONE, && short-circuits and returns false without calling the licence service;
        // otherwise the result is what deductGroup reports.
        return licenseType != LicenseGroupType.NONE
                && LicenseServiceHelper.deductGroup(licenseType.getLicenseCode());
    }
}

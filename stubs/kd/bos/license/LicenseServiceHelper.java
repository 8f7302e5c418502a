/* Stand-in for the host platform's API: the licence service. This stand-in always refuses:
 * no licence group is available to anyone and no deduction succeeds. */
package kd.bos.license;

public class LicenseServiceHelper {
    public static boolean checkGroupAvailable(String groupCode) {
        return false;
    }

    public static boolean deductGroup(String groupCode) {
        return false;
    }
}

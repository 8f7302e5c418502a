/* Stand-in for the host platform's API: localized texts; here every text is its given Chinese source. */
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }
}

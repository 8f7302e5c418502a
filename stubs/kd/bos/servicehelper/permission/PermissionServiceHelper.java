/* Stand-in for the host platform's API: function permissions, from a table of grants. */
package kd.bos.servicehelper.permission;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionServiceHelper {
    private static final Set<String> GRANTS = ConcurrentHashMap.newKeySet();

    public static void grant(long userId, String entityNumber, String permissionItemId) {
        GRANTS.add(userId + "/" + entityNumber + "/" + permissionItemId);
    }

    public static boolean checkPermission(long userId, String appId, String entityNumber, String permissionItemId) {
        return GRANTS.contains(userId + "/" + entityNumber + "/" + permissionItemId);
    }
}

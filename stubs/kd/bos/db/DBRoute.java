/* Stand-in for the host platform's API: the database route of an application. */
package kd.bos.db;

public class DBRoute {
    private DBRoute() {
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute();
    }
}

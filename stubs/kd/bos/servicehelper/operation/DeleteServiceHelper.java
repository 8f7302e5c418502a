/* Stand-in for the host platform's API: deletes records from the in-memory ORM. */
package kd.bos.servicehelper.operation;

import java.util.Arrays;

import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static int delete(String entityName, QFilter[] filters) {
        int before = ORM.table(entityName).size();
        ORM.table(entityName).values().removeIf(o -> Arrays.stream(filters).allMatch(f -> f.test(o)));
        return before - ORM.table(entityName).size();
    }
}

/* Stand-in for the host platform's API: loads records from the in-memory ORM. */
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.Comparator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return ORM.table(entityName).get(((Number) pk).longValue());
    }

    public static DynamicObject loadSingle(String entityName, QFilter[] filters) {
        DynamicObject[] found = load(entityName, "id", filters, null);
        return found.length == 0 ? null : found[0];
    }

    /** orderBy is "field" or "field desc"; null keeps the order of ids. */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        // selectProperties is ignored and whole records come back, unlike the platform, which
        // loads only the listed fields.
        DynamicObject[] found = ORM.table(entityName).values().stream()
                .filter(o -> filters == null || Arrays.stream(filters).allMatch(f -> f.test(o)))
                .toArray(DynamicObject[]::new);
        if (orderBy != null) {
            String[] order = orderBy.trim().split("\\s+");
            Comparator<DynamicObject> comparator = Comparator.comparing(
                    o -> (Comparable) o.get(order[0]), Comparator.nullsFirst(Comparator.naturalOrder()));
            Arrays.sort(found, order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? comparator.reversed() : comparator);
        }
        return found;
    }
}

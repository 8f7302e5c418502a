/* Stand-in for the host platform's API: the ORM's storage, kept in memory, one table of records per entity name. */
package kd.bos.orm;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;

public final class ORM {
    private static final Map<String, Map<Long, DynamicObject>> TABLES = new ConcurrentHashMap<>();
    private static final AtomicLong SEQUENCE = new AtomicLong(System.currentTimeMillis() << 20);

    private ORM() {
    }

    public static Map<Long, DynamicObject> table(String entityName) {
        return TABLES.computeIfAbsent(entityName, k -> new ConcurrentSkipListMap<>());
    }

    public static long genLongId() {
        return SEQUENCE.incrementAndGet();
    }
}

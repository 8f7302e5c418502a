/* Stand-in for the host platform's API: a record of an entity, its fields kept by name. */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {
    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    /**
     * Reads the field named id here, whereas the platform's record reads whichever property its
     * type marks as the primary key.
     */
    public Object getPkValue() {
        return values.get("id");
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(values.get(key));
    }

    public long getLong(String key) {
        Object value = values.get(key);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        return (DynamicObjectCollection) values.computeIfAbsent(key, k -> new DynamicObjectCollection());
    }

    @Override
    public String toString() {
        return entityName + values;
    }
}

/* Stand-in for the host platform's API: a filter on record fields (=, <, >, in, like), joined with and. */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject record) {
        Object field = record.get(property);
        boolean match;
        switch (cp) {
            case "=":
                match = field instanceof Number && value instanceof Number
                        ? ((Number) field).longValue() == ((Number) value).longValue()
                        : Objects.equals(field, value);
                break;
            case "<":
                match = field != null && ((Number) field).longValue() < ((Number) value).longValue();
                break;
            case ">":
                match = field != null && ((Number) field).longValue() > ((Number) value).longValue();
                break;
            case "in":
                match = ((Collection<?>) value).contains(field);
                break;
            case "like":
                // A like pattern here only drops the % signs and checks for a substring, unlike
                // SQL LIKE, where % stands for any run of characters at its own place.
                match = field != null && field.toString().contains(value.toString().replace("%", ""));
                break;
            default:
                throw new IllegalArgumentException("unsupported compare: " + cp);
        }
        return match && ands.stream().allMatch(f -> f.test(record));
    }
}

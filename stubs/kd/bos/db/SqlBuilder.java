/* Stand-in for the host platform's API: SQL text with its parameters. */
package kd.bos.db;

import java.util.ArrayList;
import java.util.List;

public class SqlBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String text, Object... values) {
        sql.append(text);
        params.addAll(List.of(values));
        return this;
    }

    String getSql() {
        return sql.toString();
    }

    Object[] getParams() {
        return params.toArray();
    }
}

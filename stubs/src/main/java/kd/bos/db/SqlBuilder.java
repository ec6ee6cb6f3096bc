/* Stand-in for the platform's SQL builder: SQL text with its ? parameters, and "in" lists. */
package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class SqlBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String text, Object... values) {
        sql.append(sep()).append(text);
        if (values != null) {
            Collections.addAll(params, values);
        }
        return this;
    }

    /** Appends "field in (?,...)", or "field in (null)", which holds for no row, when there are no values. */
    public SqlBuilder appendIn(String field, Object[] values) {
        sql.append(sep());
        if (values == null || values.length == 0) {
            sql.append(field).append(" in (null) ");
            return this;
        }
        sql.append(field).append(" in (");
        for (int i = 0; i < values.length; i++) {
            sql.append(i == 0 ? "?" : ",?");
        }
        sql.append(") ");
        params.addAll(Arrays.asList(values));
        return this;
    }

    public SqlBuilder appendIn(String field, Collection<?> values) {
        return appendIn(field, values == null ? null : values.toArray());
    }

    public SqlBuilder appendSqlBuilder(SqlBuilder other) {
        sql.append(other.sql);
        params.addAll(other.params);
        return this;
    }

    /** Pieces are joined with a space, as the module's callers write them (e.g. "... from t" then "where ..."). */
    private String sep() {
        return sql.length() == 0 || Character.isWhitespace(sql.charAt(sql.length() - 1)) ? "" : " ";
    }

    /** Whether no SQL text has been appended. */
    public boolean isEmpty() {
        return sql.length() == 0;
    }

    public String getSQL() {
        return sql.toString();
    }

    public Object[] getParams() {
        return params.toArray();
    }

    @Override
    public String toString() {
        return getSQL();
    }
}

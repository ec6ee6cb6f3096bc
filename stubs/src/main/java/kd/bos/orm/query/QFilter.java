/*
 * Stand-in for the platform's query filter: a property path, an operator and a value (or another
 * property path), or a SQL expression with ? parameters (QFilter.of), with nested filters joined
 * by and/or. and/or add the nest to this filter and return it. A join filter (join, joinSQL) adds
 * a join to the query and holds no condition itself; its nests are conditions as usual. The SQL
 * is made over the metadata by kd.bos.orm.impl.OrmSql. toString gives the condition as text over the
 * property as named, a list of values as "(a,b)" as in SQL.
 */
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.orm.ORMHint;

public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    /** A nested filter and how it joins the filter it belongs to ("and" or "or"). */
    public static final class QFilterNest implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String op;
        private final QFilter filter;

        QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }

    /**
     * The join a join filter adds: the referenced table of property path "left" joined on its
     * column "right" (a path below left) and the "on" filter, or a SQL join text with parameters.
     */
    public static final class Join implements Serializable {

        private static final long serialVersionUID = 1L;

        public final String left;
        public final String right;
        public final QFilter on;
        public final ORMHint.JoinHint hint;
        public final String sql;
        public final Object[] params;

        Join(String left, String right, QFilter on, ORMHint.JoinHint hint, String sql, Object[] params) {
            this.left = left;
            this.right = right;
            this.on = on;
            this.hint = hint;
            this.sql = sql;
            this.params = params;
        }
    }

    private String property;
    private final String cp;
    private final Object value;
    private final boolean expression;
    private final boolean valueField;
    private final Join join;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this(property, cp, value, false);
    }

    /** With isField, value is a property path the property is compared with. */
    public QFilter(String property, String cp, Object value, boolean isField) {
        this(property, cp == null ? "=" : cp.trim().toLowerCase(), value, false, isField, null);
    }

    public QFilter(String property, String cp) {
        this(property, cp, null);
    }

    private QFilter(String property, String cp, Object value, boolean expression, boolean valueField, Join join) {
        this.property = property;
        this.cp = cp;
        this.value = value;
        this.expression = expression;
        this.valueField = valueField;
        this.join = join;
    }

    /** A SQL condition over property paths, with ? parameters. */
    public static QFilter of(String expression, Object... params) {
        return new QFilter(expression, null, params, true, false, null);
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, QCP.is_null, null);
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, QCP.is_notnull, null);
    }

    /**
     * A filter that joins the entity referenced by property path left on its column right (a path
     * below left, such as left.hg) and the on filter, as an inner or left join. flag is false at
     * every caller and is not read.
     */
    public static QFilter join(String left, String right, QFilter on, ORMHint.JoinHint hint, boolean flag) {
        return new QFilter(left, null, null, false, false, new Join(left, right, on, hint, null, null));
    }

    /** A filter that adds a SQL join to a query of the entity; the entity's table is named by the entity's name. */
    public static QFilter joinSQL(String entityName, String joinSql, Object... params) {
        return new QFilter(entityName, null, null, false, false, new Join(null, null, null, null, joinSql, params));
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("and", filter));
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("or", filter));
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public String getProperty() {
        return property;
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public boolean isExpression() {
        return expression;
    }

    /** Whether the value is a property path. */
    public boolean isValueField() {
        return valueField;
    }

    /** The join of a join filter, or null. */
    public Join getJoin() {
        return join;
    }

    public List<QFilterNest> getNests() {
        return nests;
    }

    /** The nests; with recursive also the nests of the nests, at any depth. */
    public List<QFilterNest> getNests(boolean recursive) {
        List<QFilterNest> result = new ArrayList<>();
        for (QFilterNest nest : nests) {
            result.add(nest);
            if (recursive) {
                result.addAll(nest.getFilter().getNests(true));
            }
        }
        return result;
    }

    /** A copy of this filter with its nests copied too. */
    public QFilter copy() {
        return __copy(true);
    }

    /** A copy of this filter; with deep its nests are copied too, else they are shared. */
    public QFilter __copy(boolean deep) {
        QFilter copy = new QFilter(property, cp, value, expression, valueField, join);
        for (QFilterNest nest : nests) {
            copy.nests.add(new QFilterNest(nest.getOp(), deep ? nest.getFilter().__copy(true) : nest.getFilter()));
        }
        return copy;
    }

    /**
     * The conditions that must all hold: this filter without its nests and each "and" nest, split
     * the same way. A filter with an "or" nest does not split and is given whole.
     */
    public QFilter[] recombine() {
        List<QFilter> parts = new ArrayList<>();
        if (nests.stream().anyMatch(n -> "or".equals(n.getOp()))) {
            parts.add(this);
        } else {
            parts.add(new QFilter(property, cp, value, expression, valueField, join));
            for (QFilterNest nest : nests) {
                parts.addAll(Arrays.asList(nest.getFilter().recombine()));
            }
        }
        return parts.toArray(new QFilter[0]);
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String toSerializedString() {
        return toJson().toJSONString();
    }

    public static QFilter fromSerializedString(String text) {
        return fromJson(JSON.parseObject(text));
    }

    private JSONObject toJson() {
        if (join != null) {
            throw new UnsupportedOperationException("a join filter is not serialized: " + this);
        }
        JSONObject json = new JSONObject(true);
        json.put("p", property);
        json.put("cp", cp);
        json.put("v", value);
        json.put("expr", expression);
        json.put("field", valueField);
        JSONArray array = new JSONArray();
        for (QFilterNest nest : nests) {
            JSONObject n = new JSONObject(true);
            n.put("op", nest.getOp());
            n.put("f", nest.getFilter().toJson());
            array.add(n);
        }
        json.put("nests", array);
        return json;
    }

    private static QFilter fromJson(JSONObject json) {
        Object v = json.get("v");
        QFilter filter = new QFilter(json.getString("p"), json.getString("cp"),
                v instanceof JSONArray ? ((JSONArray) v).toArray() : v, json.getBooleanValue("expr"),
                json.getBooleanValue("field"), null);
        for (Object n : json.getJSONArray("nests")) {
            JSONObject nest = (JSONObject) n;
            filter.nests.add(new QFilterNest(nest.getString("op"), fromJson(nest.getJSONObject("f"))));
        }
        return filter;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        if (join != null) {
            text.append(join.sql != null ? join.sql : join.hint + " " + join.left + " on " + join.right + " (" + join.on + ")");
        } else if (expression) {
            text.append(property);
        } else {
            Object shown = value instanceof Object[] ? Arrays.asList((Object[]) value) : value;
            text.append(property).append(' ').append(cp);
            if (value != null || !(cp.contains("null"))) {
                text.append(' ').append(shown instanceof Collection ? listText((Collection<?>) shown) : String.valueOf(shown));
            }
        }
        for (QFilterNest nest : nests) {
            text.append(' ').append(nest.getOp()).append(" (").append(nest.getFilter()).append(')');
        }
        return text.toString();
    }

    /** A list of values as "(a,b)"; "()" when empty. */
    private static String listText(Collection<?> values) {
        StringBuilder list = new StringBuilder("(");
        for (Object item : values) {
            list.append(list.length() > 1 ? "," : "").append(item);
        }
        return list.append(')').toString();
    }
}

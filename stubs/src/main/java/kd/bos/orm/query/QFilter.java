/*
 * Stand-in for the platform's query filter: a property path, an operator and a value, or a SQL
 * expression with ? parameters (QFilter.of), with nested filters joined by and/or. and/or add the
 * nest to this filter and return it. The SQL is made over the metadata by kd.bos.orm.impl.OrmSql.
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

public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String property;
    private final String cp;
    private final Object value;
    private final boolean expression;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this(property, cp == null ? "=" : cp.trim().toLowerCase(), value, false);
    }

    public QFilter(String property, String cp) {
        this(property, cp, null);
    }

    private QFilter(String property, String cp, Object value, boolean expression) {
        this.property = property;
        this.cp = cp;
        this.value = value;
        this.expression = expression;
    }

    /** A SQL condition over property paths, with ? parameters. */
    public static QFilter of(String expression, Object... params) {
        return new QFilter(expression, null, params, true);
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, QCP.is_null, null);
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, QCP.is_notnull, null);
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[]{"and", filter});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[]{"or", filter});
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public String getProperty() {
        return property;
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

    /** Each nest as {"and" or "or", QFilter}. */
    public List<Object[]> getNests() {
        return nests;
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
        JSONObject json = new JSONObject(true);
        json.put("p", property);
        json.put("cp", cp);
        json.put("v", value);
        json.put("expr", expression);
        JSONArray array = new JSONArray();
        for (Object[] nest : nests) {
            JSONObject n = new JSONObject(true);
            n.put("op", nest[0]);
            n.put("f", ((QFilter) nest[1]).toJson());
            array.add(n);
        }
        json.put("nests", array);
        return json;
    }

    private static QFilter fromJson(JSONObject json) {
        Object v = json.get("v");
        QFilter filter = new QFilter(json.getString("p"), json.getString("cp"),
                v instanceof JSONArray ? ((JSONArray) v).toArray() : v, json.getBooleanValue("expr"));
        for (Object n : json.getJSONArray("nests")) {
            JSONObject nest = (JSONObject) n;
            filter.nests.add(new Object[]{nest.getString("op"), fromJson(nest.getJSONObject("f"))});
        }
        return filter;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        if (expression) {
            text.append(property);
        } else {
            Object shown = value instanceof Object[] ? Arrays.asList((Object[]) value) : value;
            text.append(property).append(' ').append(cp);
            if (value != null || !(cp.contains("null"))) {
                text.append(' ').append(shown instanceof Collection || shown instanceof String ? shown : String.valueOf(shown));
            }
        }
        for (Object[] nest : nests) {
            text.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')');
        }
        return text.toString();
    }
}

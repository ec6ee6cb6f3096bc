/*
 * Stand-in for the platform's filter item of a report: a property name, its value (a plain value,
 * a DynamicObject, a collection of them or a set of ids) and a compare type. The typed getters
 * read the value: a DynamicObject gives its primary key, text is parsed, null gives the default.
 * The platform passes a filter between client and server as JSON; an item is bound from it with its
 * value as sent: {"entity": E, "id": N} is that object (loaded), an array of them a collection, an
 * array of plain values a set of them (a multi-selection of ids or texts), whole numbers longs.
 */
package kd.bos.entity.report;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class FilterItemInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String propName;
    private Object value;
    private final String compareType;

    @JSONCreator
    public FilterItemInfo(@JSONField(name = "propName") String propName, @JSONField(name = "value") Object value,
            @JSONField(name = "compareType") String compareType) {
        this.propName = propName;
        this.value = fromJson(value);
        this.compareType = compareType;
    }

    /** A value as bound from JSON (see the header); any other value is kept as it is. */
    private static Object fromJson(Object value) {
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        if (value instanceof JSONObject && ((JSONObject) value).containsKey("entity")) {
            JSONObject ref = (JSONObject) value;
            return BusinessDataServiceHelper.loadSingle(fromJson(ref.get("id")), ref.getString("entity"));
        }
        if (value instanceof JSONArray) {
            List<Object> values = ((JSONArray) value).stream().map(FilterItemInfo::fromJson).collect(Collectors.toList());
            if (!values.isEmpty() && values.stream().allMatch(DynamicObject.class::isInstance)) {
                DynamicObjectCollection objects = new DynamicObjectCollection();
                values.forEach(v -> objects.add((DynamicObject) v));
                return objects;
            }
            return values.stream().collect(Collectors.toSet());
        }
        return value;
    }

    public String getPropName() {
        return propName;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getCompareType() {
        return compareType;
    }

    private Object plain() {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    private String text() {
        Object plain = plain();
        return plain == null || plain.toString().trim().isEmpty() ? null : plain.toString().trim();
    }

    public String getString() {
        Object plain = plain();
        return plain == null ? null : plain.toString();
    }

    public long getLong() {
        Object plain = plain();
        if (plain instanceof Number) {
            return ((Number) plain).longValue();
        }
        return text() == null ? 0L : Long.parseLong(text());
    }

    public int getInt() {
        Object plain = plain();
        if (plain instanceof Number) {
            return ((Number) plain).intValue();
        }
        return text() == null ? 0 : Integer.parseInt(text());
    }

    public BigDecimal getBigDecimal() {
        Object plain = plain();
        if (plain instanceof BigDecimal) {
            return (BigDecimal) plain;
        }
        return text() == null ? null : new BigDecimal(text());
    }

    public boolean getBoolean() {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return "true".equalsIgnoreCase(text()) || "1".equals(text());
    }
}

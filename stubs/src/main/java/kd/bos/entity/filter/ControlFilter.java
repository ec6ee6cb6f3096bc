/* Stand-in for the platform's custom filter set on a list control: a field, a compare type and values. */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class ControlFilter {

    private final String fieldName;
    private final String compareType;
    private final List<Object> value;

    public ControlFilter(String fieldName, String compareType, List<Object> value) {
        this.fieldName = fieldName;
        this.compareType = compareType;
        this.value = value == null ? new ArrayList<>() : value;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getCompareType() {
        return compareType;
    }

    public List<Object> getValue() {
        return value;
    }
}

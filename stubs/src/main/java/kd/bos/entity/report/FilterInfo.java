/*
 * Stand-in for the platform's filter of a report: the filter items set on the report's filter
 * form, by property name, and the flex (assist dimension) filter items, each with its value and
 * compare type. The getters read the item of the name (the last added when several); a missing
 * item gives null, 0 or false.
 */
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class FilterInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<FilterItemInfo> filterItems = new ArrayList<>();
    private final List<FilterItemInfo> flexFilterItems = new ArrayList<>();

    public void addFilterItem(String propName, Object value) {
        addFilterItem(propName, value, "=");
    }

    public void addFilterItem(String propName, Object value, String compareType) {
        filterItems.add(new FilterItemInfo(propName, value, compareType));
    }

    /** Every item of that name, in the order added. */
    public List<FilterItemInfo> getFilterItems(String propName) {
        return filterItems.stream().filter(item -> item.getPropName().equals(propName)).collect(Collectors.toList());
    }

    public FilterItemInfo getFilterItem(String propName) {
        List<FilterItemInfo> items = getFilterItems(propName);
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    /** The flex filter items; the list is the filter's own. */
    public List<FilterItemInfo> getFlexFilterItems() {
        return flexFilterItems;
    }

    public boolean containProp(String propName) {
        return getFilterItem(propName) != null;
    }

    public Object getValue(String propName) {
        FilterItemInfo item = getFilterItem(propName);
        return item == null ? null : item.getValue();
    }

    public String getString(String propName) {
        FilterItemInfo item = getFilterItem(propName);
        return item == null ? null : item.getString();
    }

    public long getLong(String propName) {
        FilterItemInfo item = getFilterItem(propName);
        return item == null ? 0L : item.getLong();
    }

    public boolean getBoolean(String propName) {
        FilterItemInfo item = getFilterItem(propName);
        return item != null && item.getBoolean();
    }

    public DynamicObject getDynamicObject(String propName) {
        Object value = getValue(propName);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String propName) {
        Object value = getValue(propName);
        return value instanceof DynamicObjectCollection ? (DynamicObjectCollection) value : null;
    }
}

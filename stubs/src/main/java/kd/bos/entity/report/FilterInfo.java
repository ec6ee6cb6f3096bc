/*
 * Stand-in for the platform's filter of a report: the filter items set on the report's filter
 * form, by property name, and the flex (assist dimension) filter items, each with its value and
 * compare type. The getters read the item of the name (the last added when several); a missing
 * item gives null, 0 or false; a date may be given as a date, its text or its milliseconds. It is
 * bound from JSON as the platform passes it between client and server: {"filterItems": [ITEM...],
 * "flexFilterItems": [ITEM...], "commFilters": {ENTITY: CONDITION}}, each ITEM {"propName": P,
 * "value": V, "compareType": C} (see FilterItemInfo for the values), CONDITION the common filter
 * set for an entity, as a condition text (QFilter.of).
 */
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class FilterInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<FilterItemInfo> filterItems = new ArrayList<>();
    private final List<FilterItemInfo> flexFilterItems = new ArrayList<>();
    private final Map<String, QFilter> commFilters = new HashMap<>();

    public FilterInfo() {
    }

    /** Binds the items from JSON. */
    public void setFilterItems(List<FilterItemInfo> filterItems) {
        this.filterItems.addAll(filterItems);
    }

    /** Every item, in the order added (given back to JSON). */
    public List<FilterItemInfo> getFilterItems() {
        return filterItems;
    }

    /** Binds the common filters from JSON: entity → condition text. */
    public void setCommFilters(Map<String, String> commFilters) {
        commFilters.forEach((entity, condition) -> this.commFilters.put(entity, QFilter.of(condition)));
    }

    /** The common filter set for the entity, or null when none is. */
    public QFilter getCommFilter(String entity) {
        return commFilters.get(entity);
    }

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

    public int getInt(String propName) {
        FilterItemInfo item = getFilterItem(propName);
        return item == null ? 0 : item.getInt();
    }

    public long getLong(String propName) {
        FilterItemInfo item = getFilterItem(propName);
        return item == null ? 0L : item.getLong();
    }

    public boolean getBoolean(String propName) {
        FilterItemInfo item = getFilterItem(propName);
        return item != null && item.getBoolean();
    }

    public Date getDate(String propName) {
        Object value = getValue(propName);
        return value == null || value instanceof Date ? (Date) value : TypeUtils.castToDate(value);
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

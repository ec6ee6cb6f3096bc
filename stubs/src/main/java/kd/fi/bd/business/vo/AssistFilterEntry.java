/*
 * Replacement of the base-data module's assist-dimension filter entry: a flex field, the values
 * chosen for it, and its flex property. No value chosen means every value; a chosen 0 or empty
 * string means "no value"; a dimension without a value source takes typed text.
 */
package kd.fi.bd.business.vo;

import java.util.Set;

import kd.bos.entity.flex.FlexProperty;

public class AssistFilterEntry {

    private final String property;
    private final Set<Object> filterVals;
    private final FlexProperty flexProperty;

    public AssistFilterEntry(String property, Set<Object> filterVals, FlexProperty flexProperty) {
        this.property = property;
        this.filterVals = filterVals;
        this.flexProperty = flexProperty;
    }

    public String getProperty() {
        return property;
    }

    public Set<Object> getFilterVals() {
        return filterVals;
    }

    public FlexProperty getFlexProperty() {
        return flexProperty;
    }

    public boolean isManualAssist() {
        String valueSource = flexProperty.getValueSource();
        return valueSource == null || valueSource.isEmpty();
    }

    public boolean isQueryZero() {
        return filterVals != null && (filterVals.contains(0L) || filterVals.contains(0) || filterVals.contains(""));
    }

    public boolean isQueryAll() {
        return filterVals == null || filterVals.isEmpty();
    }
}

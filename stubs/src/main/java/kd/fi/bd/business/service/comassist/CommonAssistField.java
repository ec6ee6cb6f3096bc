/*
 * Replacement of the base-data module's common-assist field: one field of a group, that is the
 * field key (comassistN) and the assist property whose values it holds. Fields are equal when key
 * and property are, so lists of fields can be map keys.
 */
package kd.fi.bd.business.service.comassist;

import java.util.Objects;

import kd.fi.bd.business.vo.comassist.CommonAssistProperty;

public class CommonAssistField {

    private final String key;
    private final CommonAssistProperty property;

    public CommonAssistField(String key, CommonAssistProperty property) {
        this.key = key;
        this.property = property;
    }

    public String getKey() {
        return key;
    }

    public CommonAssistProperty getProperty() {
        return property;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CommonAssistField that = (CommonAssistField) o;
        return Objects.equals(key, that.key) && Objects.equals(property, that.property);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, property);
    }

    @Override
    public String toString() {
        return key + ":" + (property == null ? null : property.getId());
    }
}

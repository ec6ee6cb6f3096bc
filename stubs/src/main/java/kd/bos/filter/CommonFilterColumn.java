/* Stand-in for the platform's filter-bar column: caption, field, entity type and default values, held as set. */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.form.control.Control;

public class CommonFilterColumn extends Control {

    private LocaleString caption;
    private String fieldName;
    private MainEntityType entityType;
    private final List<Object> defaultValues = new ArrayList<>();

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(MainEntityType entityType) {
        this.entityType = entityType;
    }

    /** The values the column starts with; the list is the column's own. */
    public List<Object> getDefaultValues() {
        return defaultValues;
    }
}

/*
 * Stand-in for the platform's report column: the field it shows and its type ("text", "amount",
 * "basedata", ...), the base-data entity and displayed property, the currency or unit field that
 * formats it, whether it is frozen, and the property built for it, all held as set.
 */
package kd.bos.entity.report;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class ReportColumn extends AbstractReportColumn {

    private String fieldKey;
    private String fieldType;
    private String entityId;
    private String refBasedataFieldKey;
    private String displayProp;
    private String currencyField;
    private String measureUnitField;
    private boolean freeze;
    private Boolean hyperlink;
    private IDataEntityProperty fieldProperty;

    /** A column showing a base-data value of entityId. */
    public static ReportColumn createBaseDataColumn(String fieldKey, String entityId) {
        ReportColumn column = new ReportColumn();
        column.setFieldKey(fieldKey);
        column.setFieldType("basedata");
        column.setEntityId(entityId);
        return column;
    }

    /** A column showing property propName of the base data in column refBasedataFieldKey. */
    public static ReportColumn createBaseDataPropColumn(String fieldKey, String refBasedataFieldKey, String propName) {
        ReportColumn column = new ReportColumn();
        column.setFieldKey(fieldKey);
        column.setFieldType("basedataprop");
        column.refBasedataFieldKey = refBasedataFieldKey;
        column.setDisplayProp(propName);
        return column;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getRefBasedataFieldKey() {
        return refBasedataFieldKey;
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public String getCurrencyField() {
        return currencyField;
    }

    public void setCurrencyField(String currencyField) {
        this.currencyField = currencyField;
    }

    public String getMeasureUnitField() {
        return measureUnitField;
    }

    public void setMeasureUnitField(String measureUnitField) {
        this.measureUnitField = measureUnitField;
    }

    public boolean isFreeze() {
        return freeze;
    }

    public void setFreeze(boolean freeze) {
        this.freeze = freeze;
    }

    public Boolean getHyperlink() {
        return hyperlink;
    }

    public void setHyperlink(Boolean hyperlink) {
        this.hyperlink = hyperlink;
    }

    public IDataEntityProperty getFieldProperty() {
        return fieldProperty;
    }

    public void setFieldProperty(IDataEntityProperty fieldProperty) {
        this.fieldProperty = fieldProperty;
    }
}

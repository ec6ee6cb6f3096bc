/*
 * Stand-in for the platform's flex property: one dimension of a flex (here an assist type, a row
 * of bd_asstacttype): its id, flex field, name, value type ("1" base data, "2" assistant data,
 * "3" text), value source (entity), assistant group, org function and display setting (JSON
 * {"disp":{"dispprop":...}}).
 */
package kd.bos.entity.flex;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;

public class FlexProperty {

    /** How a dimension's value is shown. */
    public static class DisplayStyle {

        private final DisplayProperty displayProperty;

        DisplayStyle(String value) {
            this.displayProperty = new DisplayProperty(value);
        }

        public DisplayProperty getDisplayProperty() {
            return displayProperty;
        }
    }

    /** Which of the value's properties is shown ("1" number, "2" name, "3" number and name, ...). */
    public static class DisplayProperty {

        private final String value;

        DisplayProperty(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private final Long id;
    private final String flexField;
    private final LocaleString name;
    private final String valueType;
    private final String valueSource;
    private final Long assistantType;
    private final long orgFunc;
    private final String orgFuncNumber;
    private final String displayProp;

    public FlexProperty(Long id, String flexField, LocaleString name, String valueType, String valueSource,
            Long assistantType, long orgFunc, String orgFuncNumber, String displayProp) {
        this.id = id;
        this.flexField = flexField;
        this.name = name;
        this.valueType = valueType;
        this.valueSource = valueSource;
        this.assistantType = assistantType;
        this.orgFunc = orgFunc;
        this.orgFuncNumber = orgFuncNumber;
        this.displayProp = displayProp;
    }

    public Long getId() {
        return id;
    }

    public String getFlexField() {
        return flexField;
    }

    public LocaleString getName() {
        return name;
    }

    /** The name as plain text. */
    public String getGLName() {
        return name == null ? null : name.getLocaleValue();
    }

    public String getValueType() {
        return valueType;
    }

    public String getValueSource() {
        return valueSource;
    }

    /** The assistant-data group of an assistant-data dimension, or null. */
    public Long getAssistantType() {
        return assistantType;
    }

    public long getOrgFunc() {
        return orgFunc;
    }

    public String getOrgFuncNumber() {
        return orgFuncNumber;
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public DisplayStyle getDisplayStyle() {
        String value = null;
        if (displayProp != null && !displayProp.trim().isEmpty()) {
            JSONObject disp = JSONObject.parseObject(displayProp).getJSONObject("disp");
            value = disp == null ? null : disp.getString("dispprop");
        }
        return new DisplayStyle(value);
    }

    @Override
    public String toString() {
        return flexField;
    }
}

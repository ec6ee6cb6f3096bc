/*
 * Replacement of the base-data module's common-assist property: one row of bd_comassistproperty,
 * that is the assist's name, the base-data entity its values come from and, for assistant data
 * (bos_assistantdata_detail), the assistant-data type the values belong to.
 */
package kd.fi.bd.business.vo.comassist;

import java.util.Objects;

public class CommonAssistProperty {

    public static final String ASSISTANT_DATA = "bos_assistantdata_detail";

    private final Long id;
    private final String name;
    private final String valueSource;
    private final Long assistantType;

    public CommonAssistProperty(Long id, String name, String valueSource, Long assistantType) {
        this.id = id;
        this.name = name;
        this.valueSource = valueSource;
        this.assistantType = assistantType;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValueSource() {
        return valueSource;
    }

    public Long getAssistantType() {
        return assistantType;
    }

    public boolean isAssistantSource() {
        return ASSISTANT_DATA.equals(valueSource);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CommonAssistProperty that = (CommonAssistProperty) o;
        return Objects.equals(id, that.id) && Objects.equals(valueSource, that.valueSource)
                && Objects.equals(assistantType, that.assistantType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, valueSource, assistantType);
    }
}

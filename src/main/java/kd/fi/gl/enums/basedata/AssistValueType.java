/*
 * Maps assist value types to their stored codes, with a lookup from code to type and two shortcut
 * checks.
 */
package kd.fi.gl.enums.basedata;

/**
 * 核算维度的值类型：1 基础资料，2 辅助资料，3 手工录入文本
 */
public enum AssistValueType {

    baseData("1"),

    assistData("2"),

    manualText("3");

    private final String value;

    AssistValueType(String value) {
        this.value = value;
    }

    /**
     * The type of that value, null for none of them.
     */
    public static AssistValueType getTypeEnum(String valueType) {
        // Linear scan; a null or unmatched code returns null rather than failing.
        for (AssistValueType type : values()) {
            if (type.value.equals(valueType)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Compares from the constant's side, so a null valueType gives false instead of throwing;
     * isManualTxt works the same way.
     */
    public static boolean isBaseData(String valueType) {
        return baseData.value.equals(valueType);
    }

    public static boolean isManualTxt(String valueType) {
        return manualText.value.equals(valueType);
    }
}

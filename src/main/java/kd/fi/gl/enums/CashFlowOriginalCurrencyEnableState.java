/*
 * Converts the stored Boolean cash flow original currency parameter into a state, with each
 * constant also exposing the Boolean it corresponds to.
 */
package kd.fi.gl.enums;

/**
 * 现金流量原币是否启用
 */
public enum CashFlowOriginalCurrencyEnableState {

    /**
     * 未启用
     */
    DISABLED(Boolean.FALSE),

    /**
     * 启用，但不在保存时校验原币金额平衡
     */
    @Deprecated
    ENABLED_WITHOUT_BALANCE_CHECK(null),

    /**
     * 启用，且在保存时校验原币金额平衡
     */
    ENABLED_WITH_BALANCE_CHECK(Boolean.TRUE);

    private final Boolean value;

    CashFlowOriginalCurrencyEnableState(Boolean value) {
        this.value = value;
    }

    /**
     * 系统参数中存储的枚举值编码
     *
     * @return 系统参数中存储的枚举值编码
     */
    public Boolean getValue() {
        return value;
    }

    /**
     * 根据系统参数值转换为枚举值，非{@code true}的值均转换为未启用
     *
     * @param enabledValue 当前系统参数中存储的值
     * @return 系统参数转换的枚举值
     */
    public static CashFlowOriginalCurrencyEnableState fromSystemValue(Boolean enabledValue) {
        // Guards against null before unboxing. Only TRUE maps to ENABLED_WITH_BALANCE_CHECK, and
        // FALSE or null map to DISABLED, so ENABLED_WITHOUT_BALANCE_CHECK (value null) is never
        // returned here.
        if (enabledValue != null && enabledValue) {
            return ENABLED_WITH_BALANCE_CHECK;
        }

        return DISABLED;
    }
}

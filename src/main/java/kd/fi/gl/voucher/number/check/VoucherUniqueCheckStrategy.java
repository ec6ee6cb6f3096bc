/*
 * Maps the voucherUniqueCheckStrategy variable of an OperateOption onto one of three
 * duplicate-check modes, ignoring case, so that VoucherUniqueCheckerFactory can pick the checker
 * for that mode.
 */
package kd.fi.gl.voucher.number.check;

import java.util.Arrays;

import kd.bos.dataentity.OperateOption;

/**
 * 凭证编号唯一性校验策略枚举
 * 定义不同的校验模式以及对应的参数值解析
 */
public enum VoucherUniqueCheckStrategy {

    CODE_RULE("code_rule"),
    EXTERNAL_ID("external_id"),
    NONE("none");

    private final String optionValue;

    VoucherUniqueCheckStrategy(String optionValue) {
        this.optionValue = optionValue;
    }

    /**
     * 静态工厂方法：将 OperateOption 转换为枚举，如果找不到匹配值，默认返回 CODE_RULE
     *
     * @param option 操作选项
     * @return 对应的枚举策略
     */
    public static VoucherUniqueCheckStrategy fromOperateOption(OperateOption option) {
        // When the option lacks the variable, the default "code_rule" passed here is read instead.
        String numberCheckStrategy = option.getVariableValue("voucherUniqueCheckStrategy", "code_rule");
        // Text that matches no constant, such as "foo", yields CODE_RULE, while "EXTERNAL_ID"
        // matches external_id.
        return Arrays.stream(values())
                .filter(e -> e.optionValue.equalsIgnoreCase(numberCheckStrategy))
                .findAny()
                .orElse(CODE_RULE);
    }
}

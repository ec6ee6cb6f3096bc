/*
 * Maps the quantity and unit-price recalculation rule to its stored code and back.
 */
package kd.fi.gl.enums.voucher;

/**
 * 凭证选项“数量单价重算规则”（qtypricerecalrule）的取值
 */
public enum QtyPriceReCalRuleEnum {

    /**
     * 不重算：改动数量、单价或金额时不联动重算其余两项
     */
    NO_RE_CAL("0");

    private final String value;

    QtyPriceReCalRuleEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * 按存储值取规则；没有对应的规则时返回 null
     */
    public static QtyPriceReCalRuleEnum get(String value) {
        // Linear scan using equals on the stored code. A null or unknown value matches no rule and
        // returns null, so callers must handle the null.
        for (QtyPriceReCalRuleEnum rule : values()) {
            if (rule.value.equals(value)) {
                return rule;
            }
        }
        return null;
    }
}

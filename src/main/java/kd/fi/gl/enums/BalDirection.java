/*
 * Names the three sides a ledger balance can sit on. Each side carries a string code, "1", "-1" or
 * "0", whose sign matches the amount sign getByAmount uses. The static lookups resolve a constant
 * from a code, a display name or a signed amount. getName loads the display text through
 * ResManager on every call instead of storing it.
 */
package kd.fi.gl.enums;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;

/**
 * Ledger balance direction Enum
 */
public enum BalDirection {

    /**
     * 借方余额
     */
    DEBIT("1"),

    /**
     * 贷方余额
     */
    CREDIT("-1"),

    /**
     * 平衡
     */
    BALANCED("0");

    private final String code;

    BalDirection(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     *
     * @return multi-language information for direction
     */
    public String getName() {
        // Switches on the code string rather than on this. Every declared constant has one of the
        // three codes, so the default null branch is not reached by any of them.
        switch (this.code) {
            case "1":
                return getDebitName();
            case "-1":
                return getCreditName();
            case "0":
                return getBalancedName();
            default:
                return null;
        }
    }

    public static String getDebitName() {
        return ResManager.loadKDString("借", "BalanceDirectionEnum_0", "fi-gl-common");
    }

    public static String getCreditName() {
        return ResManager.loadKDString("贷", "BalanceDirectionEnum_1", "fi-gl-common");
    }

    public static String getBalancedName() {
        return ResManager.loadKDString("平", "BalanceDirectionEnum_2", "fi-gl-common");
    }

    /**
     * Obtain Enum By Code
     *
     * @param code ledger balance direction code
     * @return Enum
     */
    public static BalDirection getByCode(String code) {
        // A linear scan over the three constants. A null or unknown code matches nothing and
        // returns null, so callers must handle null.
        for (BalDirection item : values()) {
            if (item.getCode().equals(code)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Obtain Enum By Name
     *
     * @param name ledger balance direction Name
     * @return Enum
     */
    public static BalDirection getByName(String name) {
        for (BalDirection item : values()) {
            // The name is compared with whatever text getName returns at call time. A null name,
            // or text that differs from that loaded text, returns null.
            if (name != null && name.equals(item.getName())) {
                return item;
            }
        }
        return null;
    }

    /**
     * 根据金额大小判断归属于哪个方向，0/null归属于平衡，正数归属借方，负数归属贷方
     *
     * @param amount 金额
     * @return direction
     */
    public static BalDirection getByAmount(BigDecimal amount) {
        // Example: 5 gives DEBIT and -5 gives CREDIT. Both 0.00 and null give BALANCED, because
        // compareTo ignores scale.
        if (amount != null && amount.compareTo(BigDecimal.ZERO) > 0) {
            return DEBIT;
        } else if (amount != null && amount.compareTo(BigDecimal.ZERO) < 0) {
            return CREDIT;
        } else {
            return BALANCED;
        }
    }
}

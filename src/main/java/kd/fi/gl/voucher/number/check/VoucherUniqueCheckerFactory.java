/*
 * Holds one checker instance per strategy, built once when the class loads, and returns it by
 * strategy; the same instances are shared across all calls, so a checker must keep no per-call
 * state.
 */
package kd.fi.gl.voucher.number.check;

import java.util.EnumMap;
import java.util.Map;

import kd.fi.gl.voucher.number.check.impl.CodeRuleVoucherUniqueChecker;
import kd.fi.gl.voucher.number.check.impl.ExternalIdVoucherUniqueChecker;
import kd.fi.gl.voucher.number.check.impl.NoneUniqueChecker;

/**
 * 凭证编号查重策略校验工厂
 */
public class VoucherUniqueCheckerFactory {

    // 策略实例缓存
    private static final Map<VoucherUniqueCheckStrategy, VoucherUniqueChecker> CHECKER_MAP = new EnumMap<>(VoucherUniqueCheckStrategy.class);

    static {
        // Every VoucherUniqueCheckStrategy constant needs an entry here; a constant added without
        // one makes getChecker throw for it.
        CHECKER_MAP.put(VoucherUniqueCheckStrategy.CODE_RULE, new CodeRuleVoucherUniqueChecker());
        CHECKER_MAP.put(VoucherUniqueCheckStrategy.EXTERNAL_ID, new ExternalIdVoucherUniqueChecker());
        CHECKER_MAP.put(VoucherUniqueCheckStrategy.NONE, new NoneUniqueChecker());
    }

    public static VoucherUniqueChecker getChecker(VoucherUniqueCheckStrategy strategy) {
        VoucherUniqueChecker checker = CHECKER_MAP.get(strategy);
        // Reached for a null strategy, since EnumMap returns null for a null key, or for a
        // strategy with no registered checker.
        if (checker == null) {
            throw new IllegalArgumentException("Unsupported strategy: " + strategy);
        }
        return checker;
    }
}

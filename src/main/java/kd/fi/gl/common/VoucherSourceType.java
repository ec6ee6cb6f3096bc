/*
 * Where a voucher comes from (gl_voucher.sourcetype). The period-end processes (profit-and-loss
 * carry-over "1", automatic transfer "2", amortisation "5", accrual "6", and "e") make vouchers
 * that are tied to their process through gl_voucherrelation.
 */
package kd.fi.gl.common;

import java.util.Arrays;
import java.util.List;

/**
 * 凭证来源类型
 */
public class VoucherSourceType {

    private static final List<String> ENDING_PROCESS = Arrays.asList("1", "2", "5", "6", "e");

    private VoucherSourceType() {
    }

    /**
     * 是否期末处理生成的凭证
     */
    public static boolean fromEndingProcess(String sourceType) {
        return ENDING_PROCESS.contains(sourceType);
    }
}

/*
 * Maps each numeric sync status code to the ordered list of VoucherSynOption steps that bring a
 * voucher to that state. getVoucherSynStatus turns a stored code into a status, and getOperation
 * gives the steps to run.
 */
package kd.fi.gl.enums.voucher;

import kd.bos.exception.KDBizException;

public enum VoucherSynStatus {
    /**
     * 1 审核
     */
    AUDIT(1, new VoucherSynOption[]{VoucherSynOption.AUDIT}),
    /**
     * 2 出纳
     */
    CHECK(2, new VoucherSynOption[]{VoucherSynOption.CHECK}),
    /**
     * 3 已出纳已审核
     */
    AUDIT_AND_CHECK(3, new VoucherSynOption[]{VoucherSynOption.AUDIT, VoucherSynOption.CHECK}),
    /**
     * 4 过账
     */
    POST(4, new VoucherSynOption[]{VoucherSynOption.AUDIT, VoucherSynOption.CHECK, VoucherSynOption.POST}),
    /**
     * 5 删除
     */
    DELETE(5, new VoucherSynOption[]{VoucherSynOption.ANTI_POST, VoucherSynOption.ANTI_CHECK, VoucherSynOption.ANTI_AUDIT, VoucherSynOption.DELETE}),
    /**
     * 6 反出纳反审核
     */
    ANTI_CHECK_AND_AUDIT(6, new VoucherSynOption[]{VoucherSynOption.ANTI_POST, VoucherSynOption.ANTI_CHECK, VoucherSynOption.ANTI_AUDIT}),
    /**
     * 7 反审核
     */
    ANTI_AUDIT(7, new VoucherSynOption[]{VoucherSynOption.ANTI_POST, VoucherSynOption.ANTI_AUDIT}),
    /**
     * 8 反出纳
     */
    ANTI_CHECK(8, new VoucherSynOption[]{VoucherSynOption.ANTI_POST, VoucherSynOption.ANTI_CHECK}),
    /**
     * 9 反过账，只反过账
     */
    ANTI_POST(9, new VoucherSynOption[]{VoucherSynOption.ANTI_POST});

    private final int value;
    /**
     * Steps are listed in ascending executeOrder; DELETE, for example, runs anti-post, anti-check,
     * anti-audit, then delete, which are orders 4, 5, 6 and 7.
     */
    private final VoucherSynOption[] operation;

    VoucherSynStatus(int value, VoucherSynOption[] operation) {
        this.value = value;
        this.operation = operation;
    }

    public VoucherSynOption[] getOperation() {
        return operation;
    }

    /**
     * Scans all constants for a matching code, so 4 returns POST with the steps audit, check and
     * post; any code outside 1 to 9 throws KDBizException.
     */
    public static VoucherSynStatus getVoucherSynStatus(int value) {
        for (VoucherSynStatus voucherSynStatus : VoucherSynStatus.values()) {
            if (value == voucherSynStatus.value) {
                return voucherSynStatus;
            }
        }
        throw new KDBizException("value is illegal");
    }


}

/*
 * Lists the voucher operations that can be synchronized, each pairing a run-order number with an
 * operation name string.
 */
package kd.fi.gl.enums.voucher;

public enum VoucherSynOption {
    /**
     * 1
     */
    AUDIT(1, "audit"),
    /**
     * 2
     */
    CHECK(2, "vouchercheck"),
    /**
     * 3
     */
    POST(3, "post"),
    /**
     * 4
     */
    ANTI_POST(4, "antipost"),
    /**
     * 5
     */
    ANTI_CHECK(5, "voucheruncheck"),
    /**
     * 6
     */
    ANTI_AUDIT(6, "unaudit"),
    /**
     * 7
     */
    DELETE(7, "delete");

    /**
     * Orders run from 1 to 7: the forward steps audit, check and post come first, then their
     * reversals in the opposite order, then delete.
     */
    private final int executeOrder;

    /**
     * 操作名称
     */
    private final String optionName;

    VoucherSynOption(int executeOrder, String optionName) {
        this.executeOrder = executeOrder;
        this.optionName = optionName;
    }

    public int getExecuteOrder() {
        return executeOrder;
    }

    public String getOptionName() {
        return optionName;
    }

}

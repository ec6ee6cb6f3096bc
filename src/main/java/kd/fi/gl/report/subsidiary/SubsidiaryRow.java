/*
 * One row of the subsidiary ledger; a voucher row points at its voucher and voucher entry.
 */
package kd.fi.gl.report.subsidiary;

/**
 * 明细账行
 */
public class SubsidiaryRow {

    private Long voucherId;
    private Long voucherEntryId;

    public Long getVoucherId() {
        return voucherId;
    }

    public void setVoucherId(Long voucherId) {
        this.voucherId = voucherId;
    }

    public Long getVoucherEntryId() {
        return voucherEntryId;
    }

    public void setVoucherEntryId(Long voucherEntryId) {
        this.voucherEntryId = voucherEntryId;
    }
}

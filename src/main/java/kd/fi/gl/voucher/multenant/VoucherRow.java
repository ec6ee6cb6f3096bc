/*
 * A voucher as another tenant's voucher API lists it: its id, its number and whether it was made
 * in that tenant itself (no source tenant) rather than copied in.
 */
package kd.fi.gl.voucher.multenant;

/**
 * 租户凭证行
 */
public class VoucherRow {

    private final long id;
    private final String billNo;
    /** 是否本租户的凭证 */
    private final boolean mainCurSys;

    public VoucherRow(long id, String billNo, boolean mainCurSys) {
        this.id = id;
        this.billNo = billNo;
        this.mainCurSys = mainCurSys;
    }
}

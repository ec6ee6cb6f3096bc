/*
 * Plain holder linking a voucher id in this system, and the id of its source system, to the
 * voucher's id and number on the external side. Ids are primitive longs that default to 0, while
 * the external id and number are strings left null until set.
 */
package kd.fi.gl.business.vo.voucher;

public class ImrVoucherRelationVO {

    private long voucherId;
    private long sourceSystemId;
    private String externalVoucherId;
    private String externalVoucherNumber;

    public long getVoucherId() {
        return voucherId;
    }

    public void setVoucherId(long voucherId) {
        this.voucherId = voucherId;
    }

    public long getSourceSystemId() {
        return sourceSystemId;
    }

    public void setSourceSystemId(long sourceSystemId) {
        this.sourceSystemId = sourceSystemId;
    }

    public String getExternalVoucherId() {
        return externalVoucherId;
    }

    public void setExternalVoucherId(String externalVoucherId) {
        this.externalVoucherId = externalVoucherId;
    }

    public String getExternalVoucherNumber() {
        return externalVoucherNumber;
    }

    public void setExternalVoucherNumber(String externalVoucherNumber) {
        this.externalVoucherNumber = externalVoucherNumber;
    }
}

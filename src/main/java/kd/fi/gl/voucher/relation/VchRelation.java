/*
 * A related bill or voucher of a voucher as it is shown: its identity, its bill number and
 * creator, and the numbers of the vouchers made from it, joined with "、".
 */
package kd.fi.gl.voucher.relation;

/**
 * 凭证的业务关系单据信息
 */
public class VchRelation extends VchRelationId {

    /** 单据编号 */
    private String billNo;
    /** 创建人id */
    private long creatorId;
    /** 关联的凭证编号 */
    private String vchBillNo;

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public String getVchBillNo() {
        return vchBillNo;
    }

    public void setVchBillNo(String vchBillNo) {
        this.vchBillNo = vchBillNo;
    }
}

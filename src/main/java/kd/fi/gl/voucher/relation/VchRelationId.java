/*
 * One bill or voucher related to a voucher: its entity, its id, whether it is tied to the voucher
 * directly (through the accounting platform) and, for a bill tied only through the business flow,
 * the ids of the vouchers made from that bill.
 */
package kd.fi.gl.voucher.relation;

import java.util.Set;

/**
 * 凭证的业务关系单据标识
 */
public class VchRelationId {

    /** 单据实体编码 */
    private String entityId;
    /** 单据id */
    private Long billId;
    /** 是否直接关联单据 */
    private boolean directRelationBill;
    /** 间接关联单据所关联的凭证id */
    private Set<Long> vchIdSet;

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public Long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public boolean getDirectRelationBill() {
        return directRelationBill;
    }

    public void setDirectRelationBill(boolean directRelationBill) {
        this.directRelationBill = directRelationBill;
    }

    public Set<Long> getVchIdSet() {
        return vchIdSet;
    }

    public void setVchIdSet(Set<Long> vchIdSet) {
        this.vchIdSet = vchIdSet;
    }
}

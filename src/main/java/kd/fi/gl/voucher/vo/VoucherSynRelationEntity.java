/*
 * Holds one link between a voucher and a voucher in another tenant: the voucher ids of both sides,
 * both tenants, org, period and creation time. toVoucherSynRelationVO turns the pair into a view
 * seen from either voucher. toDynamicObject maps it onto a new gl_voucher_mtr record and resolves
 * each tenant to a primary key through MulTenantUtil. equals and hashCode cover all seven fields.
 */
package kd.fi.gl.voucher.vo;

import java.util.Date;
import java.util.Objects;

import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.gl.util.MulTenantUtil;

/**
 * 凭证互联关系
 */
public class VoucherSynRelationEntity {
    /**
     * Serves both as the gl_voucher_mtr record id and as the source-side voucher id that
     * toVoucherSynRelationVO compares against.
     */
    private long id;

    /**
     * 目标凭证id
     */
    private long targetVoucherId;
    /**
     * 源凭证租户
     */
    private CtsyTenant sourceTenant;
    /**
     * 目标凭证租户
     */
    private CtsyTenant targetTenant;

    /**
     * Org and period are kept as plain ids and written to org_id and period_id as they are.
     */
    private long orgId;
    private long periodId;
    /**
     * 创建时间
     */
    private Date createTime;

    /**
     * Tenants are stored as given, but toDynamicObject dereferences both, so they must be non-null
     * before that call.
     */
    public VoucherSynRelationEntity(long id, long targetVoucherId, CtsyTenant sourceTenant, CtsyTenant targetTenant, long orgId, long periodId, Date createTime) {
        this.id = id;
        this.targetVoucherId = targetVoucherId;
        this.sourceTenant = sourceTenant;
        this.targetTenant = targetTenant;
        this.orgId = orgId;
        this.periodId = periodId;
        this.createTime = createTime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTargetVoucherId() {
        return targetVoucherId;
    }

    public void setTargetVoucherId(long targetVoucherId) {
        this.targetVoucherId = targetVoucherId;
    }

    public CtsyTenant getSourceTenant() {
        return sourceTenant;
    }

    public void setSourceTenant(CtsyTenant sourceTenant) {
        this.sourceTenant = sourceTenant;
    }

    public CtsyTenant getTargetTenant() {
        return targetTenant;
    }

    public void setTargetTenant(CtsyTenant targetTenant) {
        this.targetTenant = targetTenant;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(long periodId) {
        this.periodId = periodId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    @Override
    public boolean equals(Object o) {
        // Uses getClass(), so an instance of a subclass never equals an instance of this class.
        if (o == null || getClass() != o.getClass()) return false;
        VoucherSynRelationEntity that = (VoucherSynRelationEntity) o;
        return id == that.id && targetVoucherId == that.targetVoucherId && orgId == that.orgId && periodId == that.periodId && Objects.equals(sourceTenant, that.sourceTenant) && Objects.equals(targetTenant, that.targetTenant) && Objects.equals(createTime, that.createTime);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal objects get equal hash
        // codes.
        return Objects.hash(id, targetVoucherId, sourceTenant, targetTenant, orgId, periodId, createTime);
    }

    @Override
    public String toString() {
        return "VoucherSynRelationEntity{" +
                "id=" + id +
                ", targetVoucherId=" + targetVoucherId +
                ", sourceTenant=" + sourceTenant +
                ", targetTenant=" + targetTenant +
                ", orgId=" + orgId +
                ", periodId=" + periodId +
                ", createTime=" + createTime +
                '}';
    }

    /**
     * 将VoucherSynRelationEntity转成VoucherSynRelationVO
     * @param voucherId 当前的凭证id
     */
    public VoucherSynRelationVO toVoucherSynRelationVO(long voucherId) {
        // Example: with id 100 and targetVoucherId 200, passing 100 yields VO(100, 200,
        // targetTenant), naming the target side as the counterpart.
        if (voucherId == id) {
            return new VoucherSynRelationVO(id, targetVoucherId, targetTenant);
        } else if (voucherId == targetVoucherId){
            // Passing 200 flips the pair to VO(200, 100, sourceTenant), so the view always names
            // the other voucher and that voucher's tenant.
            return new VoucherSynRelationVO(targetVoucherId, id, sourceTenant);
        }
        // Any other id is not part of this link and gives null, so callers must check the result.
        return null;
    }

    public DynamicObject toDynamicObject() {
        // Each call builds a new record, and nothing here saves it.
        DynamicObject voucherSynRelationDyn = BusinessDataServiceHelper.newDynamicObject("gl_voucher_mtr");
        voucherSynRelationDyn.set("id", id);
        voucherSynRelationDyn.set("targetvoucherid", targetVoucherId);
        // Tenant references are stored as primary keys resolved from the tenant id plus the
        // account id converted to a string.
        long sourceTenantPkValue = MulTenantUtil.getTenantPkValue(sourceTenant.getTenantId(), String.valueOf(sourceTenant.getAccountId()));
        voucherSynRelationDyn.set("sourcetenant_id", sourceTenantPkValue);
        long targetTenantPkValue = MulTenantUtil.getTenantPkValue(targetTenant.getTenantId(), String.valueOf(targetTenant.getAccountId()));
        voucherSynRelationDyn.set("targettenant_id", targetTenantPkValue);
        voucherSynRelationDyn.set("org_id", orgId);
        voucherSynRelationDyn.set("period_id", periodId);
        voucherSynRelationDyn.set("createtime", createTime);
        return voucherSynRelationDyn;
    }
}

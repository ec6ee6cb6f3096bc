/*
 * Carries one voucher link as seen from a single voucher: its own id, the linked voucher's id and
 * the linked voucher's tenant. It implements Serializable so it can be written out in serialized
 * form.
 */
package kd.fi.gl.voucher.vo;

import java.io.Serializable;

import kd.bos.ctsy.api.CtsyTenant;

/**
 * 凭证互联关系
 */
public class VoucherSynRelationVO implements Serializable {
    /**
     * 当前的凭证id
     */
    private long voucherId;
    /**
     * 互联的凭证id
     */
    private long relationVchId;
    /**
     * 互联的凭证租户
     */
    private CtsyTenant relationVchTenant;

    /**
     * VoucherSynRelationEntity.toVoucherSynRelationVO orders the ids so that voucherId is the side
     * the caller asked about.
     */
    public VoucherSynRelationVO(long voucherId, long relationVchId, CtsyTenant relationVchTenant) {
        this.voucherId = voucherId;
        this.relationVchId = relationVchId;
        this.relationVchTenant = relationVchTenant;
    }

    /**
     * The no-arg constructor leaves both ids at 0 and the tenant null until the setters run.
     */
    public VoucherSynRelationVO() {
    }

    public long getVoucherId() {
        return voucherId;
    }

    public void setVoucherId(long voucherId) {
        this.voucherId = voucherId;
    }

    public long getRelationVchId() {
        return relationVchId;
    }

    public void setRelationVchId(long relationVchId) {
        this.relationVchId = relationVchId;
    }

    public CtsyTenant getRelationVchTenant() {
        return relationVchTenant;
    }

    public void setRelationVchTenant(CtsyTenant relationVchTenant) {
        this.relationVchTenant = relationVchTenant;
    }
}

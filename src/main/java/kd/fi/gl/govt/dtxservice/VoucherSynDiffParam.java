/*
 * Carries the inputs for DtxVoucherSynDiffService: the voucher ids to synchronise and a separate
 * set of voucher ids for clearing differences. It implements Param so it can travel with the
 * transaction, and its fixed serialVersionUID keeps serialized instances readable.
 */
package kd.fi.gl.govt.dtxservice;

import java.util.Set;

import kd.bos.kdtx.common.Param;

public class VoucherSynDiffParam implements Param{

    private static final long serialVersionUID = -3936131866515180070L;

    private Set<Long> voucherIds;

    private Set<Long> clearDiffVchIds;

    /**
     * Stores the given sets themselves rather than copies, so later changes by the caller show
     * through the getters.
     */
    public VoucherSynDiffParam(Set<Long> voucherIds, Set<Long> clearDiffVchIds) {
        this.voucherIds = voucherIds;
        this.clearDiffVchIds = clearDiffVchIds;
    }

    public Set<Long> getVoucherIds() {
        return voucherIds;
    }

    public void setVoucherIds(Set<Long> voucherIds) {
        this.voucherIds = voucherIds;
    }

    public Set<Long> getClearDiffVchIds() {
        return clearDiffVchIds;
    }

    public void setClearDiffVchIds(Set<Long> clearDiffVchIds) {
        this.clearDiffVchIds = clearDiffVchIds;
    }

    @Override
    public String toString() {
        return "VoucherSynDiffParam{" +
                "voucherIds=" + voucherIds +
                ",clearDiffVchIds=" + clearDiffVchIds +
                '}';
    }
}

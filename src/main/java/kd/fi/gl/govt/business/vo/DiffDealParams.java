/*
 * Collects, in call order, voucher ids and the Object[] parameter rows for inserting diff deal
 * entries, so they can be passed on in bulk. Both lists start empty, and the getters return the
 * live lists rather than copies.
 */
package kd.fi.gl.govt.business.vo;

import java.util.ArrayList;
import java.util.List;

public class DiffDealParams {
    private List<Long> voucherIds;
    private List<Object[]> insertDiffDealEntryParams;

    public DiffDealParams() {
        voucherIds = new ArrayList<>();
        insertDiffDealEntryParams = new ArrayList<>();
    }

    public void addVoucherId(Long voucherId) {
        voucherIds.add(voucherId);
    }

    public void addInsertDiffDealEntryParam(Object[] param) {
        insertDiffDealEntryParams.add(param);
    }

    public List<Long> getVoucherIds() {
        return voucherIds;
    }

    public List<Object[]> getInsertDiffDealEntryParams() {
        return insertDiffDealEntryParams;
    }
}

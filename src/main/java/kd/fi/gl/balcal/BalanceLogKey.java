/*
 * Identifies one balance-affecting log entry by adding voucher, org, book type and period ids to
 * the account, currency, assist group, measure unit and common-assist fields held by BalanceKey.
 * It can be built from raw values, from a query Row, or from a voucher and one of its entries. The
 * latter two translate each common-assist value through the given ComassistMidTransterModel.
 * Equality, hashing and the flat key array all include the four extra ids on top of the
 * superclass's.
 */
package kd.fi.gl.balcal;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.gl.comassist.ComassistMidTransterModel;
import kd.fi.gl.comassist.model.ComAssistTable;
import kd.fi.gl.util.CommonAssistUtil;

/**
 * 影响日志KEY
 */
public class BalanceLogKey extends BalanceKey {
    private long voucherId;
    private long orgId;
    private long bookTypeId;
    private long periodId;

    public BalanceLogKey(long voucherId, long orgId, long bookTypeId, long periodId, long accountTableId, long accountId, long currencyId, long assgrpId,
                         long measureunitId, List<Long> comassist) {
        super(accountTableId, accountId, currencyId, assgrpId, measureunitId, comassist);
        this.voucherId = voucherId;
        this.orgId = orgId;
        this.bookTypeId = bookTypeId;
        this.periodId = periodId;
    }

    /**
     * Reads the voucher id from the row's id column and the account from masterid.
     */
    public BalanceLogKey(Row row, long acctTableId, ComassistMidTransterModel table) {
        super(acctTableId
                , row.getLong("masterid"), row.getLong("currency"), row.getLong("assgrp"), row.getLong("measureunit"), new ArrayList<Long>(2));
        this.voucherId = row.getLong("id");
        this.orgId = row.getLong("org");
        this.bookTypeId = row.getLong("booktype");
        this.periodId = row.getLong("period");
        // One comassist entry is added per configured common-assist key, positions 1 to size, each
        // converted by table.convertMid, so the list length always equals size even when a value
        // is 0.
        int size = ComAssistTable.getMaxCommonAssistKeys().size();
        for (int i = 1; i <= size; i++) {
            this.comassist.add(table.convertMid(i, row.getLong(CommonAssistUtil.getComassistField(i))));
        }
    }

    public BalanceLogKey(DynamicObject voucher, DynamicObject voucherEntry, ComassistMidTransterModel table) {
        super(voucherEntry.getLong("account.accounttable.id"),
                voucherEntry.getLong("account.masterid"), voucherEntry.getLong("currency.id")
                , voucherEntry.getLong("assgrp.id"), voucherEntry.getLong("measureunit.id"), new ArrayList<Long>(2));
        this.voucherId = voucher.getLong("id");
        this.orgId = voucher.getLong("org.id");
        this.bookTypeId = voucher.getLong("booktype.id");
        this.periodId = voucher.getLong("period.id");
        int size = ComAssistTable.getMaxCommonAssistKeys().size();
        for (int i = 1; i <= size; i++) {
            // The entry field name gets .id appended so the id of the referenced common-assist
            // object is read.
            this.comassist.add(table.convertMid(i, voucherEntry.getLong(CommonAssistUtil.getComassistField(i) + ".id")));
        }

    }

    @Override
    public Long[] getKeyValues() {
        // Order is fixed: the four log ids, then accountId before accountTableId (the reverse of
        // the constructor's order), currencyId, assgrpId, measureunitId and the comassist values;
        // with three common-assist keys the array has 12 elements.
        List<Long> value = new ArrayList<>(10);
        value.add(voucherId);
        value.add(orgId);
        value.add(bookTypeId);
        value.add(periodId);
        value.add(getAccountId());
        value.add(getAccountTableId());
        value.add(getCurrencyId());
        value.add(getAssgrpId());
        value.add(getMeasureunitId());
        value.addAll(comassist);
        return value.toArray(new Long[]{});
    }

    public long getVoucherId() {
        return voucherId;
    }

    public long getOrgId() {
        return orgId;
    }

    public long getBookTypeId() {
        return bookTypeId;
    }

    public long getPeriodId() {
        return periodId;
    }

    @Override
    public List<Long> getComassist() {
        return this.comassist;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Folds each long into an int by XOR of its two halves, on top of the superclass hash.
        result = prime * result + (int) (bookTypeId ^ (bookTypeId >>> 32));
        result = prime * result + (int) (orgId ^ (orgId >>> 32));
        result = prime * result + (int) (periodId ^ (periodId >>> 32));
        result = prime * result + (int) (voucherId ^ (voucherId >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (this == obj)
            return true;
        // The superclass comparison runs first, so keys differing in any shared field fail before
        // the class check and the extra ids are looked at.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        BalanceLogKey other = (BalanceLogKey) obj;
        if (bookTypeId != other.bookTypeId)
            return false;
        if (orgId != other.orgId)
            return false;
        if (periodId != other.periodId)
            return false;
        if (voucherId != other.voucherId)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "voucherId=" + voucherId + ",orgId=" + orgId + ", bookTypeId=" + bookTypeId + ", periodId=" + periodId + ","
                + super.toString();
    }
}

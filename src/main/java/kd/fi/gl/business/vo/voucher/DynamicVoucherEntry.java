/*
 * Wraps one entry DynamicObject so that reads and writes go straight to it, with the owning
 * voucher's id supplied at creation.
 */
package kd.fi.gl.business.vo.voucher;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 凭证分录动态对象上的 IVoucherEntry
 */
class DynamicVoucherEntry implements IVoucherEntry {

    private final long voucherId;

    private final DynamicObject entry;

    DynamicVoucherEntry(long voucherId, DynamicObject entry) {
        this.voucherId = voucherId;
        this.entry = entry;
    }

    @Override
    public Object get(String key) {
        return entry.get(key);
    }

    @Override
    public void set(String key, Object value) {
        entry.set(key, value);
    }

    @Override
    public long getId() {
        return voucherId;
    }

    @Override
    public long getEntryId() {
        // The entry's primary key is cast to Number, so it must be set and numeric; a null key
        // throws NullPointerException.
        return ((Number) entry.getPkValue()).longValue();
    }
}

/*
 * Read-write view of a voucher entry by property name. Typed getters for sequence, currency,
 * amounts, direction and business date are default methods built on get and set. Amount getters go
 * through AmountField to pick the debit or credit property, and getOriAmt chooses the side from
 * entrydc. The static of method finds an entry inside a loaded voucher and wraps it, so writes
 * land on that voucher object.
 */
package kd.fi.gl.business.vo.voucher;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 凭证分录的读写视图：按属性名读写分录的值（引用字段的 ID 为 字段名_id）。
 * 金额按借贷两个属性存放，entrydc 为分录方向（1 借，-1 贷，未设置按借方）。
 */
public interface IVoucherEntry {

    Object get(String key);

    void set(String key, Object value);

    /**
     * 凭证 ID
     */
    long getId();

    /**
     * 分录 ID
     */
    long getEntryId();

    default int getSeq() {
        // seq must be present and numeric; a null value throws NullPointerException when it is
        // unboxed.
        return ((Number) get("seq")).intValue();
    }

    default long getCurrencyId() {
        return ((Number) get("currency_id")).longValue();
    }

    default BigDecimal getBigDecimal(String prop) {
        // This is a cast, not a conversion: a stored non-BigDecimal value throws
        // ClassCastException, and null comes back as null.
        return (BigDecimal) get(prop);
    }

    default void setBigDecimal(String prop, BigDecimal value) {
        set(prop, value);
    }

    default String getEntryDC() {
        return (String) get("entrydc");
    }

    /**
     * 按分录方向取原币金额
     */
    default BigDecimal getOriAmt() {
        // Only "-1" picks the credit side; "1", null or any other value reads debitori. For
        // example, entrydc "-1" with creditori 50 returns 50.
        return "-1".equals(getEntryDC()) ? getCreditOriAmt() : getDebitOriAmt();
    }

    default BigDecimal getDebit(AmountField field) {
        return getBigDecimal(field.getDebitField());
    }

    default BigDecimal getCredit(AmountField field) {
        return getBigDecimal(field.getCreditField());
    }

    default Amount getAmount(AmountField field) {
        return new Amount(getDebit(field), getCredit(field));
    }

    default BigDecimal getDebitLocAmt() {
        return getDebit(AmountField.LOCAL);
    }

    default BigDecimal getDebitOriAmt() {
        return getDebit(AmountField.ORI);
    }

    default BigDecimal getCreditLocAmt() {
        return getCredit(AmountField.LOCAL);
    }

    default BigDecimal getCreditOriAmt() {
        return getCredit(AmountField.ORI);
    }

    default Date getBizDate() {
        return (Date) get("ebizdate");
    }

    default void setBizDate(Date bizDate) {
        set("ebizdate", bizDate);
    }

    /**
     * 凭证中某条分录的视图，写入即写到该凭证对象上（保存凭证后落库）
     */
    static IVoucherEntry of(DynamicObject voucher, long entryId) {
        // Scans the entries in order for a matching primary key and stops at the first match; if
        // none matches, it throws IllegalArgumentException naming the voucher and the entry.
        for (DynamicObject entry : voucher.getDynamicObjectCollection("entries")) {
            if (((Number) entry.getPkValue()).longValue() == entryId) {
                return new DynamicVoucherEntry(((Number) voucher.getPkValue()).longValue(), entry);
            }
        }
        throw new IllegalArgumentException("voucher " + voucher.getPkValue() + " has no entry " + entryId);
    }
}

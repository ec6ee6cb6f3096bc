/*
 * Movement of one balance key: debit and credit in original currency, local currency and
 * quantity, the debit and credit of each extra local currency under the database column of its
 * field, and the entry count. Amounts start at zero; add, subtract and negate work on all of them.
 */
package kd.fi.gl.balcal;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.fi.bd.business.vo.MetaField;

/**
 * 科目余额影响日志
 */
public class BalanceLog extends Log {

    /**
     * Movement amounts start at ZERO and the setters replace null with ZERO, so add, subtract,
     * negate and isZero can use them without null checks.
     */
    private BigDecimal debitFor = BigDecimal.ZERO;
    private BigDecimal creditFor = BigDecimal.ZERO;
    private BigDecimal debitLocal = BigDecimal.ZERO;
    private BigDecimal creditLocal = BigDecimal.ZERO;
    private BigDecimal debitQty = BigDecimal.ZERO;
    private BigDecimal creditQty = BigDecimal.ZERO;

    /**
     * 多本位币借贷金额，按字段的数据库列名存放
     */
    private final Map<String, BigDecimal> mulLocalAmt = new HashMap<>(8);

    /**
     * 往来辅助组合、业务日期与往来计算标记；差异日志不带往来信息，取默认值
     */
    private long accassgrp;
    /**
     * add, subtract and negate leave these three fields unchanged, so a combined log keeps the
     * values of the instance the others were folded into.
     */
    private Date bizDate;
    private boolean acccalculated;

    @Override
    public void add(Log log) {
        // The inherited part is always combined; the amounts are summed only when the other log is
        // a BalanceLog, so any other Log type touches just the inherited fields.
        super.add(log);
        if (log instanceof BalanceLog) {
            BalanceLog other = (BalanceLog) log;
            debitFor = debitFor.add(other.debitFor);
            creditFor = creditFor.add(other.creditFor);
            debitLocal = debitLocal.add(other.debitLocal);
            creditLocal = creditLocal.add(other.creditLocal);
            debitQty = debitQty.add(other.debitQty);
            creditQty = creditQty.add(other.creditQty);
            // merge inserts columns present only in the other log: this {c1: 10} plus other {c1:
            // 5, c2: 3} gives {c1: 15, c2: 3}.
            other.mulLocalAmt.forEach((k, v) -> mulLocalAmt.merge(k, v, BigDecimal::add));
        }
    }

    @Override
    public void subtract(Log log) {
        super.subtract(log);
        if (log instanceof BalanceLog) {
            BalanceLog other = (BalanceLog) log;
            debitFor = debitFor.subtract(other.debitFor);
            creditFor = creditFor.subtract(other.creditFor);
            debitLocal = debitLocal.subtract(other.debitLocal);
            creditLocal = creditLocal.subtract(other.creditLocal);
            debitQty = debitQty.subtract(other.debitQty);
            creditQty = creditQty.subtract(other.creditQty);
            // Columns present only in the other log enter negated: this {c1: 10} minus other {c2:
            // 3} gives {c1: 10, c2: -3}.
            other.mulLocalAmt.forEach((k, v) -> mulLocalAmt.merge(k, v.negate(), BigDecimal::add));
        }
    }

    @Override
    public void negate() {
        // Flips every amount in place, extra local currencies included, so adding the negated log
        // to the original leaves all amounts at zero.
        super.negate();
        debitFor = debitFor.negate();
        creditFor = creditFor.negate();
        debitLocal = debitLocal.negate();
        creditLocal = creditLocal.negate();
        debitQty = debitQty.negate();
        creditQty = creditQty.negate();
        mulLocalAmt.replaceAll((k, v) -> v.negate());
    }

    /**
     * compareTo ignores scale, so 0.00 counts as zero.
     */
    @Override
    public boolean isZero() {
        // signum is 0 for any scale, e.g. 0.00; the inherited part must be zero too, and an empty
        // extra-currency map passes because allMatch is true on no elements.
        return super.isZero() && debitFor.signum() == 0 && creditFor.signum() == 0
                && debitLocal.signum() == 0 && creditLocal.signum() == 0
                && debitQty.signum() == 0 && creditQty.signum() == 0
                && mulLocalAmt.values().stream().allMatch(v -> v.signum() == 0);
    }

    /**
     * A null amount is stored as ZERO, keeping every map value non-null for merge, negate and
     * signum.
     */
    public void putMulLocalAmt(MetaField field, BigDecimal amount) {
        mulLocalAmt.put(field.getDbId(), amount == null ? BigDecimal.ZERO : amount);
    }

    /**
     * Returns ZERO for a column never put, so reading a currency the log did not carry gives zero
     * rather than null.
     */
    public BigDecimal getMulLocalAmt(MetaField field) {
        return mulLocalAmt.getOrDefault(field.getDbId(), BigDecimal.ZERO);
    }

    private static BigDecimal nz(BigDecimal amount) {
        return amount == null ? BigDecimal.ZERO : amount;
    }

    public BigDecimal getDebitFor() {
        return debitFor;
    }

    public void setDebitFor(BigDecimal debitFor) {
        this.debitFor = nz(debitFor);
    }

    public BigDecimal getCreditFor() {
        return creditFor;
    }

    public void setCreditFor(BigDecimal creditFor) {
        this.creditFor = nz(creditFor);
    }

    public BigDecimal getDebitLocal() {
        return debitLocal;
    }

    public void setDebitLocal(BigDecimal debitLocal) {
        this.debitLocal = nz(debitLocal);
    }

    public BigDecimal getCreditLocal() {
        return creditLocal;
    }

    public void setCreditLocal(BigDecimal creditLocal) {
        this.creditLocal = nz(creditLocal);
    }

    public BigDecimal getDebitQty() {
        return debitQty;
    }

    public void setDebitQty(BigDecimal debitQty) {
        this.debitQty = nz(debitQty);
    }

    public BigDecimal getCreditQty() {
        return creditQty;
    }

    public void setCreditQty(BigDecimal creditQty) {
        this.creditQty = nz(creditQty);
    }

    public long getAccassgrp() {
        return accassgrp;
    }

    public Date getBizDate() {
        return bizDate;
    }

    public boolean getAcccalculated() {
        return acccalculated;
    }

    @Override
    public String toString() {
        // Lists the movement amounts and the extra-currency map, then the inherited part; the
        // three counterparty fields are left out.
        return "debitFor:" + debitFor + ",creditFor:" + creditFor + ",debitLocal:" + debitLocal
                + ",creditLocal:" + creditLocal + ",debitQty:" + debitQty + ",creditQty:" + creditQty
                + ",mulLocal:" + mulLocalAmt + "," + super.toString();
    }
}

/*
 * One row of t_gl_balance or t_gl_acctbalance as the balance calculator reads it: the base
 * begin, movement, year and end amounts in original currency, local currency and quantity, plus
 * the amounts of each extra local currency under the database column of its field. Amounts not
 * read stay zero.
 */
package kd.fi.gl.balcal;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.fi.bd.business.vo.MetaField;

/**
 * 科目余额数据
 */
public class BalanceData extends Data {

    /**
     * Identity fields stay 0 until their setters are called; nothing here fills them from the
     * amounts or the key.
     */
    private long orgId;
    private long btId;
    private long accountTableId;

    /**
     * All amounts start at ZERO, and every setter below passes its argument through nz, so a
     * getter never returns null even when the source column was null; a row that set only begin
     * and movement still reports zero for the year and end amounts.
     */
    private BigDecimal beginFor = BigDecimal.ZERO;
    private BigDecimal beginLocal = BigDecimal.ZERO;
    private BigDecimal beginQty = BigDecimal.ZERO;
    private BigDecimal debitFor = BigDecimal.ZERO;
    private BigDecimal creditFor = BigDecimal.ZERO;
    private BigDecimal debitLocal = BigDecimal.ZERO;
    private BigDecimal creditLocal = BigDecimal.ZERO;
    private BigDecimal debitQty = BigDecimal.ZERO;
    private BigDecimal creditQty = BigDecimal.ZERO;
    private BigDecimal yearDebitFor = BigDecimal.ZERO;
    private BigDecimal yearCreditFor = BigDecimal.ZERO;
    private BigDecimal yearDebitLocal = BigDecimal.ZERO;
    private BigDecimal yearCreditLocal = BigDecimal.ZERO;
    private BigDecimal yearDebitQty = BigDecimal.ZERO;
    private BigDecimal yearCreditQty = BigDecimal.ZERO;
    private BigDecimal endFor = BigDecimal.ZERO;
    private BigDecimal endLocal = BigDecimal.ZERO;
    private BigDecimal endQty = BigDecimal.ZERO;

    /**
     * 多本位币金额，按字段的数据库列名存放
     */
    private final Map<String, BigDecimal> mulLocalAmt = new HashMap<>(8);

    /**
     * The id is handed straight to Data; the amount and identity fields are filled afterwards
     * through the setters.
     */
    public BalanceData(long id) {
        super(id);
    }

    /**
     * Keyed by field.getDbId(), so two MetaField objects with the same database column share one
     * entry and a later put overwrites the earlier one; a null amount is stored as ZERO so later
     * sums need no null check.
     */
    public void putMulLocalAmt(MetaField field, BigDecimal amount) {
        mulLocalAmt.put(field.getDbId(), amount == null ? BigDecimal.ZERO : amount);
    }

    /**
     * Returns ZERO for a currency whose column was never put, so a row read without the extra
     * local currencies reads as zero for each of them rather than as missing.
     */
    public BigDecimal getMulLoclAmt(MetaField field) {
        return mulLocalAmt.getOrDefault(field.getDbId(), BigDecimal.ZERO);
    }

    /**
     * Shared null-to-zero guard for the setters, keeping the never-null rule of the amount fields.
     */
    private static BigDecimal nz(BigDecimal amount) {
        return amount == null ? BigDecimal.ZERO : amount;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getBtId() {
        return btId;
    }

    public void setBtId(long btId) {
        this.btId = btId;
    }

    public long getAccountTableId() {
        return accountTableId;
    }

    public void setAccountTableId(long accountTableId) {
        this.accountTableId = accountTableId;
    }

    public BigDecimal getBeginFor() {
        return beginFor;
    }

    /**
     * Stored as given apart from the null guard; no setter here checks that end equals begin plus
     * debit minus credit, so whoever fills the row is responsible for that consistency.
     */
    public void setBeginFor(BigDecimal beginFor) {
        this.beginFor = nz(beginFor);
    }

    public BigDecimal getBeginLocal() {
        return beginLocal;
    }

    public void setBeginLocal(BigDecimal beginLocal) {
        this.beginLocal = nz(beginLocal);
    }

    public BigDecimal getBeginQty() {
        return beginQty;
    }

    public void setBeginQty(BigDecimal beginQty) {
        this.beginQty = nz(beginQty);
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

    public BigDecimal getYearDebitFor() {
        return yearDebitFor;
    }

    public void setYearDebitFor(BigDecimal yearDebitFor) {
        this.yearDebitFor = nz(yearDebitFor);
    }

    public BigDecimal getYearCreditFor() {
        return yearCreditFor;
    }

    public void setYearCreditFor(BigDecimal yearCreditFor) {
        this.yearCreditFor = nz(yearCreditFor);
    }

    public BigDecimal getYearDebitLocal() {
        return yearDebitLocal;
    }

    public void setYearDebitLocal(BigDecimal yearDebitLocal) {
        this.yearDebitLocal = nz(yearDebitLocal);
    }

    public BigDecimal getYearCreditLocal() {
        return yearCreditLocal;
    }

    public void setYearCreditLocal(BigDecimal yearCreditLocal) {
        this.yearCreditLocal = nz(yearCreditLocal);
    }

    public BigDecimal getYearDebitQty() {
        return yearDebitQty;
    }

    public void setYearDebitQty(BigDecimal yearDebitQty) {
        this.yearDebitQty = nz(yearDebitQty);
    }

    public BigDecimal getYearCreditQty() {
        return yearCreditQty;
    }

    public void setYearCreditQty(BigDecimal yearCreditQty) {
        this.yearCreditQty = nz(yearCreditQty);
    }

    public BigDecimal getEndFor() {
        return endFor;
    }

    /**
     * End amounts are set independently of begin and movement, e.g. setting beginFor 100 and
     * debitFor 30 leaves endFor at 0 until setEndFor is called.
     */
    public void setEndFor(BigDecimal endFor) {
        this.endFor = nz(endFor);
    }

    public BigDecimal getEndLocal() {
        return endLocal;
    }

    public void setEndLocal(BigDecimal endLocal) {
        this.endLocal = nz(endLocal);
    }

    public BigDecimal getEndQty() {
        return endQty;
    }

    public void setEndQty(BigDecimal endQty) {
        this.endQty = nz(endQty);
    }
}

/*
 * One row of the subsidiary ledger: an opening row ("1"), a voucher row ("2"), a period-total row
 * ("4") or a year-to-date row ("5") of a group (org, account, dimensions, currency: groupKey) in a
 * period. A voucher row points at its voucher (number, type, entry sequence) and voucher entry; flexTuple
 * holds the row's dimension values (alias, value) and groupNumberKey the key by dimension numbers. Amounts are debit minus credit for
 * the end amounts and never null (zero until set); endDC is the direction the end amounts are shown
 * in. A clone is a shallow copy.
 */
package kd.fi.gl.report.subsidiary;

import java.math.BigDecimal;
import java.util.Date;

import kd.fi.gl.common.Tuple;

/**
 * 明细账行
 */
public class SubsidiaryRow implements Cloneable {

    /**
     * Voucher data sets supply the text 2 here for every voucher row.
     */
    private String rowtype;
    private String groupKey;
    private String voucherKey;
    /**
     * Filled from column voucherid, the voucher's id in the voucher data sets.
     */
    private Long voucherId;
    /**
     * Filled from column fentryid, the entry's id in the voucher data sets.
     */
    private Long voucherEntryId;
    private Date bookedDate;
    /**
     * The voucher data sets give an empty string in bookeddatestr, so this text is empty until set
     * elsewhere.
     */
    private String bookedDateStr;
    private String voucherDesc;
    private String accountName;
    /**
     * accountDc is a primitive and reads 0 until set, while endDC is an Integer and stays null
     * until set. The voucher data sets put 0 in both their accountdc and dc columns.
     */
    private int accountDc;
    private Integer endDC;
    private Long periodId;
    /**
     * Balance rows get this from period.periodyear in queryPeriodBeginByBatch. It stays null until
     * set.
     */
    private Integer periodYear;
    /**
     * A primitive, so it reads 0 until set.
     */
    private int count;
    /**
     * All thirteen amount fields start at BigDecimal.ZERO, so sums can add to them without a null
     * check. This holds only while callers never pass null to their setters, which store what they
     * are given.
     */
    private BigDecimal debitLocal = BigDecimal.ZERO;
    private BigDecimal creditLocal = BigDecimal.ZERO;
    private BigDecimal endLocal = BigDecimal.ZERO;
    private BigDecimal debitFor = BigDecimal.ZERO;
    private BigDecimal creditFor = BigDecimal.ZERO;
    private BigDecimal endFor = BigDecimal.ZERO;
    private BigDecimal debitQty = BigDecimal.ZERO;
    private BigDecimal creditQty = BigDecimal.ZERO;
    private BigDecimal endQty = BigDecimal.ZERO;
    /**
     * Year totals are kept for local and foreign amounts only; there is no year quantity.
     */
    private BigDecimal yearDebitLocal = BigDecimal.ZERO;
    private BigDecimal yearCreditLocal = BigDecimal.ZERO;
    private BigDecimal yearDebitFor = BigDecimal.ZERO;
    private BigDecimal yearCreditFor = BigDecimal.ZERO;
    private String groupNumberKey;
    private String voucherNo;
    private String voucherNum;
    private String vtNum;
    /**
     * The voucher query reads entries.seq under the alias accountseq.
     */
    private Integer seq;
    private Date bizDate;
    private Long orgId;
    /**
     * Held by reference, so a clone shares the array with its original.
     */
    private Tuple<String, Object>[] flexTuple;
    private Long accountId;
    private Long accountMasterId;
    private String accountNumber;
    /**
     * Filled from currencylocalid, which is constant 0 in voucher data sets. initOrgAccountbookMap
     * also gives 0 for an org without a book, so a 0 here can come from either source.
     */
    private Long baseCurrency;
    private Long currencyId;
    private Long measureUnitId;
    private Long descAssgrp;
    private Long descFlexes;
    /**
     * Unlike the amounts, this has no default and is null until set.
     */
    private BigDecimal localRate;

    /**
     * 清除本期借贷方发生额（保留期末余额）
     */
    public void clearBalanceAmount() {
        // Zeroes the six period debit and credit fields only; the end amounts and year totals
        // stay. Example: a row with debitLocal 30, creditLocal 10 and endLocal 120 reads 0, 0 and
        // 120 afterwards.
        debitLocal = BigDecimal.ZERO;
        creditLocal = BigDecimal.ZERO;
        debitFor = BigDecimal.ZERO;
        creditFor = BigDecimal.ZERO;
        debitQty = BigDecimal.ZERO;
        creditQty = BigDecimal.ZERO;
    }

    /**
     * 清除本年累计借贷方发生额
     */
    public void clearBalanceYearAmount() {
        // Only the four year fields change, and the period and end amounts stay. Clearing both
        // kinds of totals takes both calls.
        yearDebitLocal = BigDecimal.ZERO;
        yearCreditLocal = BigDecimal.ZERO;
        yearDebitFor = BigDecimal.ZERO;
        yearCreditFor = BigDecimal.ZERO;
    }

    @Override
    public Object clone() {
        // super.clone copies each field's reference. Sharing the BigDecimal amounts is harmless
        // because they are immutable and the setters replace them. The Date fields and the
        // flexTuple array are shared objects, so changes made inside them show in both rows.
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot occur while the class implements Cloneable. Wrapping the exception keeps
            // clone free of a checked exception.
            throw new IllegalStateException(e);
        }
    }

    public String getRowtype() {
        return rowtype;
    }

    public void setRowtype(String rowtype) {
        this.rowtype = rowtype;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public String getVoucherKey() {
        return voucherKey;
    }

    public void setVoucherKey(String voucherKey) {
        this.voucherKey = voucherKey;
    }

    public Long getVoucherId() {
        return voucherId;
    }

    public void setVoucherId(Long voucherId) {
        this.voucherId = voucherId;
    }

    public Long getVoucherEntryId() {
        return voucherEntryId;
    }

    public void setVoucherEntryId(Long voucherEntryId) {
        this.voucherEntryId = voucherEntryId;
    }

    public Date getBookedDate() {
        return bookedDate;
    }

    public void setBookedDate(Date bookedDate) {
        this.bookedDate = bookedDate;
    }

    public String getBookedDateStr() {
        return bookedDateStr;
    }

    public void setBookedDateStr(String bookedDateStr) {
        this.bookedDateStr = bookedDateStr;
    }

    public String getVoucherDesc() {
        return voucherDesc;
    }

    public void setVoucherDesc(String voucherDesc) {
        this.voucherDesc = voucherDesc;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public int getAccountDc() {
        // Returns 0 when never set, which is also the value voucher data sets carry.
        return accountDc;
    }

    public void setAccountDc(int accountDc) {
        this.accountDc = accountDc;
    }

    public Integer getEndDC() {
        // May return null, so unboxing it to int without a check throws NullPointerException.
        return endDC;
    }

    public void setEndDC(Integer endDC) {
        this.endDC = endDC;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    public Integer getPeriodYear() {
        // May return null for rows not built from balances.
        return periodYear;
    }

    public void setPeriodYear(Integer periodYear) {
        this.periodYear = periodYear;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public BigDecimal getDebitLocal() {
        // Returns the stored BigDecimal itself. The same holds for the other amount getters, which
        // return ZERO until set.
        return debitLocal;
    }

    public void setDebitLocal(BigDecimal debitLocal) {
        this.debitLocal = debitLocal;
    }

    public BigDecimal getCreditLocal() {
        return creditLocal;
    }

    public void setCreditLocal(BigDecimal creditLocal) {
        this.creditLocal = creditLocal;
    }

    public BigDecimal getEndLocal() {
        return endLocal;
    }

    public void setEndLocal(BigDecimal endLocal) {
        this.endLocal = endLocal;
    }

    public BigDecimal getDebitFor() {
        return debitFor;
    }

    public void setDebitFor(BigDecimal debitFor) {
        this.debitFor = debitFor;
    }

    public BigDecimal getCreditFor() {
        return creditFor;
    }

    public void setCreditFor(BigDecimal creditFor) {
        this.creditFor = creditFor;
    }

    public BigDecimal getEndFor() {
        return endFor;
    }

    public void setEndFor(BigDecimal endFor) {
        this.endFor = endFor;
    }

    public BigDecimal getDebitQty() {
        return debitQty;
    }

    public void setDebitQty(BigDecimal debitQty) {
        this.debitQty = debitQty;
    }

    public BigDecimal getCreditQty() {
        return creditQty;
    }

    public void setCreditQty(BigDecimal creditQty) {
        this.creditQty = creditQty;
    }

    public BigDecimal getEndQty() {
        return endQty;
    }

    public void setEndQty(BigDecimal endQty) {
        this.endQty = endQty;
    }

    public BigDecimal getYearDebitLocal() {
        return yearDebitLocal;
    }

    public void setYearDebitLocal(BigDecimal yearDebitLocal) {
        this.yearDebitLocal = yearDebitLocal;
    }

    public BigDecimal getYearCreditLocal() {
        return yearCreditLocal;
    }

    public void setYearCreditLocal(BigDecimal yearCreditLocal) {
        this.yearCreditLocal = yearCreditLocal;
    }

    public BigDecimal getYearDebitFor() {
        return yearDebitFor;
    }

    public void setYearDebitFor(BigDecimal yearDebitFor) {
        this.yearDebitFor = yearDebitFor;
    }

    public BigDecimal getYearCreditFor() {
        return yearCreditFor;
    }

    public void setYearCreditFor(BigDecimal yearCreditFor) {
        this.yearCreditFor = yearCreditFor;
    }

    public String getGroupNumberKey() {
        return groupNumberKey;
    }

    public void setGroupNumberKey(String groupNumberKey) {
        this.groupNumberKey = groupNumberKey;
    }

    public String getVoucherNo() {
        return voucherNo;
    }

    public void setVoucherNo(String voucherNo) {
        this.voucherNo = voucherNo;
    }

    public String getVoucherNum() {
        return voucherNum;
    }

    public void setVoucherNum(String voucherNum) {
        this.voucherNum = voucherNum;
    }

    public String getVtNum() {
        return vtNum;
    }

    public void setVtNum(String vtNum) {
        this.vtNum = vtNum;
    }

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }

    public Date getBizDate() {
        return bizDate;
    }

    public void setBizDate(Date bizDate) {
        this.bizDate = bizDate;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Tuple<String, Object>[] getFlexTuple() {
        // Returns the stored array, not a copy, so changes to its elements change this row and any
        // clone.
        return flexTuple;
    }

    public void setFlexTuple(Tuple<String, Object>[] flexTuple) {
        // Keeps the caller's array, so later changes the caller makes to it show in this row.
        this.flexTuple = flexTuple;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public Long getAccountMasterId() {
        return accountMasterId;
    }

    public void setAccountMasterId(Long accountMasterId) {
        this.accountMasterId = accountMasterId;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public Long getBaseCurrency() {
        return baseCurrency;
    }

    public void setBaseCurrency(Long baseCurrency) {
        this.baseCurrency = baseCurrency;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public Long getMeasureUnitId() {
        return measureUnitId;
    }

    public void setMeasureUnitId(Long measureUnitId) {
        this.measureUnitId = measureUnitId;
    }

    public Long getDescAssgrp() {
        return descAssgrp;
    }

    public void setDescAssgrp(Long descAssgrp) {
        this.descAssgrp = descAssgrp;
    }

    public Long getDescFlexes() {
        return descFlexes;
    }

    public void setDescFlexes(Long descFlexes) {
        this.descFlexes = descFlexes;
    }

    public BigDecimal getLocalRate() {
        // May return null, unlike the amount getters.
        return localRate;
    }

    public void setLocalRate(BigDecimal localRate) {
        this.localRate = localRate;
    }
}

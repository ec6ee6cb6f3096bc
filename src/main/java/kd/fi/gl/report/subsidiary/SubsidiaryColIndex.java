/*
 * Where each value of a subsidiary-ledger row stands in the columns of an exported row: the index of
 * its column in the row meta, -1 when the row meta has no such column; the flex fields' columns in the
 * order of their names.
 */
package kd.fi.gl.report.subsidiary;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.RowMeta;

/**
 * 明细账列索引
 */
public class SubsidiaryColIndex {

    /**
     * Each of these fields holds the position of one column in the row meta given to ofAux, or a
     * negative value. The voucher data sets have currency, debitfor and creditfor only when
     * currency is queried, measureunit, creditqty and debitqty only when quantities are shown, and
     * descassgrp and descflexes only when the org binds them. A reader must therefore test for a
     * negative index before reading a row.
     */
    private int accountId;
    private int accountName;
    private int accountDc;
    private int accountNumber;
    private int orgId;
    private int bizDate;
    private int dateField;
    /**
     * Points at column bookeddate. The text column bookeddatestr has its own index below, and the
     * voucher data sets fill it with an empty string.
     */
    private int bookedDateStr;
    private int voucherDesc;
    private int voucherId;
    private int fentryId;
    /**
     * voucherno and vtnumber are constant empty-text columns added to every voucher data set,
     * while billno comes from the voucher itself.
     */
    private int voucherNumber;
    private int vtNumber;
    private int billNo;
    private int period;
    private int localRate;
    private int measureUnit;
    private int currencyColumn;
    /**
     * Column currencylocalid, which the voucher data sets fill with the constant 0 on every row.
     */
    private int baseCurrency;
    /**
     * dc and accountdc are constant 0 columns in voucher rows. The entry's own direction is in
     * column entrydc, which this index does not track.
     */
    private int dc;
    /**
     * endfor, endlocal and endqty are constant 0.0 columns added to every voucher data set, so
     * these indexes are found even when the currency or quantity columns are absent.
     */
    private int endFor;
    private int endLocal;
    private int endQty;
    /**
     * creditqty and debitqty are both read from the entry's quantity, so these two columns carry
     * the same value.
     */
    private int creditFor;
    private int creditQty;
    private int debitFor;
    private int debitQty;
    private int creditLocal;
    private int debitLocal;
    /**
     * Every voucher row carries the constant text 2 in rowtype.
     */
    private int rowType;
    /**
     * namectrldate exists only in data sets from buildVoucherSource, which copy bookeddate into
     * it. For other data sets the index is negative.
     */
    private int nameCtrlDate;
    private int descFlexes;
    private int descAssgrp;
    /**
     * Position i holds the index for flex field name i. A missing name still adds an entry, so the
     * list is as long as the name list.
     */
    private final List<Integer> flexIndexes = new ArrayList<>();

    /**
     * The constructor is private, so ofAux is the only way to get an instance.
     */
    private SubsidiaryColIndex() {
    }

    /** The columns of the assist-dimension subsidiary ledger, its flex fields named as given (assval, ...). */
    public static SubsidiaryColIndex ofAux(RowMeta rowMeta, List<String> flexFieldNames) {
        SubsidiaryColIndex index = new SubsidiaryColIndex();
        // Passing false makes a missing column give an index instead of failing. The flex lookups
        // run after the fixed ones and only append to flexIndexes.
        index.accountId = rowMeta.getFieldIndex("account", false);
        index.accountName = rowMeta.getFieldIndex("accountname", false);
        index.accountDc = rowMeta.getFieldIndex("accountdc", false);
        index.accountNumber = rowMeta.getFieldIndex("accountnumber", false);
        index.orgId = rowMeta.getFieldIndex("org", false);
        index.bizDate = rowMeta.getFieldIndex("bizdate", false);
        index.dateField = rowMeta.getFieldIndex("bookeddate", false);
        index.bookedDateStr = rowMeta.getFieldIndex("bookeddatestr", false);
        index.voucherDesc = rowMeta.getFieldIndex("desc", false);
        index.voucherId = rowMeta.getFieldIndex("voucherid", false);
        index.fentryId = rowMeta.getFieldIndex("fentryid", false);
        index.voucherNumber = rowMeta.getFieldIndex("voucherno", false);
        index.vtNumber = rowMeta.getFieldIndex("vtnumber", false);
        index.billNo = rowMeta.getFieldIndex("billno", false);
        index.period = rowMeta.getFieldIndex("period", false);
        index.localRate = rowMeta.getFieldIndex("localrate", false);
        index.measureUnit = rowMeta.getFieldIndex("measureunit", false);
        index.currencyColumn = rowMeta.getFieldIndex("currency", false);
        index.baseCurrency = rowMeta.getFieldIndex("currencylocalid", false);
        index.dc = rowMeta.getFieldIndex("dc", false);
        index.endFor = rowMeta.getFieldIndex("endfor", false);
        index.endLocal = rowMeta.getFieldIndex("endlocal", false);
        index.endQty = rowMeta.getFieldIndex("endqty", false);
        index.creditFor = rowMeta.getFieldIndex("creditfor", false);
        index.creditQty = rowMeta.getFieldIndex("creditqty", false);
        index.debitFor = rowMeta.getFieldIndex("debitfor", false);
        index.debitQty = rowMeta.getFieldIndex("debitqty", false);
        index.creditLocal = rowMeta.getFieldIndex("creditlocal", false);
        index.debitLocal = rowMeta.getFieldIndex("debitlocal", false);
        index.rowType = rowMeta.getFieldIndex("rowtype", false);
        index.nameCtrlDate = rowMeta.getFieldIndex("namectrldate", false);
        index.descFlexes = rowMeta.getFieldIndex("descflexes", false);
        index.descAssgrp = rowMeta.getFieldIndex("descassgrp", false);
        // A name given twice in flexFieldNames adds the same index twice.
        flexFieldNames.forEach(name -> index.flexIndexes.add(rowMeta.getFieldIndex(name, false)));
        return index;
    }

    public int getAccountId() {
        return accountId;
    }

    public int getAccountName() {
        return accountName;
    }

    public int getAccountDc() {
        return accountDc;
    }

    public int getAccountNumber() {
        return accountNumber;
    }

    public int getOrgId() {
        return orgId;
    }

    public int getBizDate() {
        return bizDate;
    }

    public int getDateField() {
        return dateField;
    }

    public int getBookedDateStr() {
        return bookedDateStr;
    }

    public int getVoucherDesc() {
        return voucherDesc;
    }

    public int getVoucherId() {
        return voucherId;
    }

    public int getFentryId() {
        return fentryId;
    }

    public int getVoucherNumber() {
        return voucherNumber;
    }

    public int getVtNumber() {
        return vtNumber;
    }

    public int getBillNo() {
        return billNo;
    }

    public int getPeriod() {
        return period;
    }

    public int getLocalRate() {
        return localRate;
    }

    public int getMeasureUnit() {
        return measureUnit;
    }

    public int getCurrencyColumn() {
        return currencyColumn;
    }

    public int getBaseCurrency() {
        return baseCurrency;
    }

    public int getDc() {
        return dc;
    }

    public int getEndFor() {
        return endFor;
    }

    public int getEndLocal() {
        return endLocal;
    }

    public int getEndQty() {
        return endQty;
    }

    public int getCreditFor() {
        return creditFor;
    }

    public int getCreditQty() {
        return creditQty;
    }

    public int getDebitFor() {
        return debitFor;
    }

    public int getDebitQty() {
        return debitQty;
    }

    public int getCreditLocal() {
        return creditLocal;
    }

    public int getDebitLocal() {
        return debitLocal;
    }

    public int getRowType() {
        return rowType;
    }

    public int getNameCtrlDate() {
        return nameCtrlDate;
    }

    public int getDescFlexes() {
        return descFlexes;
    }

    public int getDescAssgrp() {
        return descAssgrp;
    }

    /**
     * Returns the list itself, not a copy, so changing it changes this index for every caller.
     */
    public List<Integer> getFlexIndexes() {
        return flexIndexes;
    }
}

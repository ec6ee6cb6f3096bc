/*
 * Compares one balance row with one voucher row for a single book and period and produces the
 * signed difference between them. Both rows are turned into keys made of account, assgrp,
 * currency, measure unit and then the book's comassist values, compared in that order. The key
 * comparison decides whether only the balance row, only the voucher row, or both go into the
 * difference. The difference is always voucher totals minus balance totals, so a positive amount
 * means the vouchers hold more than the balance. The account table id is looked up once in the
 * constructor and stamped into every key.
 */
package kd.fi.gl.business.service.balance.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.Row;
import kd.fi.bd.business.vo.LocalCurrencyConfigVO;
import kd.fi.bd.consts.MCT;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.balcal.BalanceKey;
import kd.fi.gl.balcal.BalanceLog;
import kd.fi.gl.balcal.BalanceLogKey;
import kd.fi.gl.balcal.Key;
import kd.fi.gl.business.service.balance.BalanceBookDTO;
import kd.fi.gl.business.service.balance.IBalanceVoucherComparator;
import kd.fi.gl.business.service.balance.IBalanceVoucherDifference;
import kd.fi.gl.util.RowUtil;

public class BalanceVoucherComparator implements IBalanceVoucherComparator {

    private final BalanceBookDTO book;
    private final long periodId;
    private final long accountTableId;

    public BalanceVoucherComparator(BalanceBookDTO book, long periodId) {
        this.book = book;
        this.periodId = periodId;
        this.accountTableId = AccSysUtil.getCurPeriodAccountTableId(book.getOrgId(), book.getBookTypeId(), periodId);
    }

    /**
     * Result codes: -1 when the balance key comes first or there is no voucher row, carrying only
     * negated balance amounts; 1 when the voucher key comes first or there is no balance row,
     * carrying only voucher amounts; 0 when the keys match, carrying voucher minus balance. The
     * returned key always belongs to the row that was included.
     */
    @Override
    public IBalanceVoucherDifference compare(Row balanceRow, Row voucherRow) {
        // A caller must supply at least one row.
        if (balanceRow == null && voucherRow == null) {
            throw new IllegalArgumentException("balanceRow and voucherRow cannot be null at the same time");
        }
        if (balanceRow == null) {
            return new BalanceVoucherDifference(1, buildVoucherLogKey(voucherRow), buildDifferenceLog(null, voucherRow));
        }
        if (voucherRow == null) {
            return new BalanceVoucherDifference(-1, buildBalanceLogKey(balanceRow), buildDifferenceLog(balanceRow, null));
        }
        BalanceLogKey balanceLogKey = buildBalanceLogKey(balanceRow);
        BalanceLogKey voucherLogKey = buildVoucherLogKey(voucherRow);
        int compare = compareKey(balanceLogKey, voucherLogKey);
        if (compare < 0) {
            return new BalanceVoucherDifference(-1, balanceLogKey, buildDifferenceLog(balanceRow, null));
        } else if (compare > 0) {
            return new BalanceVoucherDifference(1, voucherLogKey, buildDifferenceLog(null, voucherRow));
        } else {
            return new BalanceVoucherDifference(0, balanceLogKey, buildDifferenceLog(balanceRow, voucherRow));
        }
    }

    /**
     * This ordering must match the order both input data sets are sorted in, because the iterator
     * advances whichever side has the smaller key; a mismatch would pair the wrong rows.
     */
    int compareKey(BalanceLogKey balanceLogKey, BalanceLogKey voucherLogKey) {
        Comparator<BalanceLogKey> comparator = Comparator.comparing(BalanceKey::getAccountId);
        comparator = comparator.thenComparing(Key::getAssgrpId)
                .thenComparing(Key::getCurrencyId)
                .thenComparing(BalanceKey::getMeasureunitId);
        // Each comassist adds one more tie-breaker at its list position; with no comassist table
        // the keys compare on the four base fields alone.
        if (book.getComAssistTable() != null) {
            for (int i = 0; i < book.getComAssistTable().getCommonAssists().size(); i++) {
                int index = i;
                comparator = comparator.thenComparing(x -> (Long) x.getComassist().get(index));
            }
        }
        return comparator.compare(balanceLogKey, voucherLogKey);
    }

    /**
     * Comassist values are read by each assist's key in the table's order, which is the index
     * order compareKey relies on.
     */
    BalanceLogKey buildBalanceLogKey(Row balanceRow) {
        List<Long> comassistIds;
        if (book.getComAssistTable() != null) {
            comassistIds = book.getComAssistTable().getCommonAssists().stream()
                    .map(x -> RowUtil.getLong(balanceRow, x.getKey())).collect(Collectors.toList());
        } else {
            comassistIds = new ArrayList<>(1);
        }
        return new BalanceLogKey(
                1L, book.getOrgId(), book.getBookTypeId(), periodId, accountTableId,
                RowUtil.getLong(balanceRow, "account"), RowUtil.getLong(balanceRow, "currency"), RowUtil.getLong(balanceRow, "assgrp"), RowUtil.getLong(balanceRow, "measureunit"),
                comassistIds
        );
    }

    /**
     * Same layout as buildBalanceLogKey but read from the voucher row; the two must stay aligned
     * or rows with equal keys would never compare as 0.
     */
    BalanceLogKey buildVoucherLogKey(Row voucherRow) {
        List<Long> comassistIds;
        if (book.getComAssistTable() != null) {
            comassistIds = book.getComAssistTable().getCommonAssists().stream()
                    .map(x -> RowUtil.getLong(voucherRow, x.getKey())).collect(Collectors.toList());
        } else {
            comassistIds = new ArrayList<>(1);
        }
        return new BalanceLogKey(
                1L, book.getOrgId(), book.getBookTypeId(), periodId, accountTableId,
                RowUtil.getLong(voucherRow, "account"), RowUtil.getLong(voucherRow, "currency"), RowUtil.getLong(voucherRow, "assgrp"), RowUtil.getLong(voucherRow, "measureunit"),
                comassistIds
        );
    }

    /**
     * Either row may be null. Voucher amounts are copied in first and balance amounts subtracted
     * afterwards, so the order of these two blocks sets the sign.
     */
    BalanceLog buildDifferenceLog(Row balanceRow, Row voucherRow) {
        BalanceLog balanceLog = new BalanceLog();
        if (voucherRow != null) {
            // Voucher original amounts come from the debitori and creditori columns, while balance
            // ones come from debitfor and creditfor.
            balanceLog.setDebitFor(RowUtil.getBigDecimal(voucherRow, "debitori"));
            balanceLog.setCreditFor(RowUtil.getBigDecimal(voucherRow, "creditori"));
            balanceLog.setDebitLocal(RowUtil.getBigDecimal(voucherRow, "debitlocal"));
            balanceLog.setCreditLocal(RowUtil.getBigDecimal(voucherRow, "creditlocal"));
            balanceLog.setDebitQty(RowUtil.getBigDecimal(voucherRow, "debitqty"));
            balanceLog.setCreditQty(RowUtil.getBigDecimal(voucherRow, "creditqty"));
            balanceLog.setCount(RowUtil.getInteger(voucherRow, "count"));
            // Each extra local currency's amounts are stored under that config's voucher field,
            // for both debit and credit.
            for (LocalCurrencyConfigVO config : book.getLocalCurrencyConfigs()) {
                balanceLog.putMulLocalAmt(config.getVoucherField(MCT.DEBIT), RowUtil.getBigDecimal(voucherRow, config.getVoucherField(MCT.DEBIT).getMetaId()));
                balanceLog.putMulLocalAmt(config.getVoucherField(MCT.CREDIT), RowUtil.getBigDecimal(voucherRow, config.getVoucherField(MCT.CREDIT).getMetaId()));
            }
        }
        if (balanceRow != null) {
            // Example: voucher debitlocal 100 and balance debitlocal 80 leave 20. With no voucher
            // row, the subtraction starts from whatever a new BalanceLog holds.
            balanceLog.setDebitFor(balanceLog.getDebitFor().subtract(RowUtil.getBigDecimal(balanceRow, "debitfor")));
            balanceLog.setCreditFor(balanceLog.getCreditFor().subtract(RowUtil.getBigDecimal(balanceRow, "creditfor")));
            balanceLog.setDebitLocal(balanceLog.getDebitLocal().subtract(RowUtil.getBigDecimal(balanceRow, "debitlocal")));
            balanceLog.setCreditLocal(balanceLog.getCreditLocal().subtract(RowUtil.getBigDecimal(balanceRow, "creditlocal")));
            balanceLog.setDebitQty(balanceLog.getDebitQty().subtract(RowUtil.getBigDecimal(balanceRow, "debitqty")));
            balanceLog.setCreditQty(balanceLog.getCreditQty().subtract(RowUtil.getBigDecimal(balanceRow, "creditqty")));
            balanceLog.setCount(balanceLog.getCount() - RowUtil.getInteger(balanceRow, "count"));
            for (LocalCurrencyConfigVO config : book.getLocalCurrencyConfigs()) {
                // Balance amounts are read by the balance field but stored under the voucher
                // field, so one map entry holds the difference; a missing voucher amount counts as
                // zero.
                BigDecimal amt = balanceLog.getMulLocalAmt(config.getVoucherField(MCT.DEBIT));
                amt = amt == null ? BigDecimal.ZERO : amt;
                BigDecimal debit = amt.subtract(RowUtil.getBigDecimal(balanceRow, config.getBalanceField(MCT.DEBIT).getMetaId()));
                balanceLog.putMulLocalAmt(config.getVoucherField(MCT.DEBIT), debit);
                amt = balanceLog.getMulLocalAmt(config.getVoucherField(MCT.CREDIT));
                amt = amt == null ? BigDecimal.ZERO : amt;
                BigDecimal credit = amt.subtract(RowUtil.getBigDecimal(balanceRow, config.getBalanceField(MCT.CREDIT).getMetaId()));
                balanceLog.putMulLocalAmt(config.getVoucherField(MCT.CREDIT), credit);
            }
        }
        return balanceLog;
    }
}

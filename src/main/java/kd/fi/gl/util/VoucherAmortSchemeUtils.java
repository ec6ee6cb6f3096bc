/*
 * Supports voucher generation from an amortisation scheme by finding a period by offset, reading
 * amount precisions, expanding a destination account into its leaf accounts, loading each
 * destination row's dimension combinations, and splitting the current amount among destination
 * rows. DestAmountCalculator does the whole split once in its constructor, rounding with
 * getLocScale and getOriScale, and calculate then only looks a row up by destrowid.
 */
package kd.fi.gl.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.interfaces.service.account.IAccountQueryFacadeService;
import kd.fi.bd.util.PeriodUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.autotrans.FinalProcessAssgrp;
import kd.fi.gl.constant.basedata.CurrencyConstant;
import kd.fi.gl.finalprocess.info.AmountInfo;
import kd.fi.gl.finalprocessing.info.AmortGenVchInfo;

/**
 * 摊销方案（gl_voucheramortacheme）的公共方法
 */
public class VoucherAmortSchemeUtils {

    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

    private VoucherAmortSchemeUtils() {
    }

    /**
     * 期间类型中自起始期间起（起始期间为第 1 个）的第 offset 个期间，只数是否调整期间为 isAdjust（"1" 是，"0" 否）的期间；
     * 超出已有期间时为 0
     */
    public static Long getPeriodIdByOffset(long startPeriodId, int offset, String isAdjust) {
        // fromStart keeps the order PeriodUtil gives; the query below only decides which of these
        // ids count, so periods follows that same order.
        List<Long> fromStart = PeriodUtil.getPeriodIds(">=", startPeriodId);
        // Any isAdjust other than "1" counts the non-adjustment periods.
        Set<Long> counted = QueryServiceHelper.query("bd_period", "id", new QFilter[] {
                new QFilter("id", "in", fromStart), new QFilter("isadjustperiod", "=", "1".equals(isAdjust)) })
                .stream().map(period -> period.getLong("id")).collect(Collectors.toSet());
        List<Long> periods = fromStart.stream().filter(counted::contains).collect(Collectors.toList());
        // With three matching periods, offset 1 gives the first, which is the start period itself
        // when it matches, and offset 3 the third; offset 0 or 4 gives 0L.
        return offset >= 1 && offset <= periods.size() ? periods.get(offset - 1) : 0L;
    }

    /**
     * 方案本位币（currency）的金额精度
     */
    public static int getLocScale(DynamicObject scheme) {
        return scheme.getInt("currency." + CurrencyConstant.Entity_AMT_Scale.key);
    }

    /**
     * 方案分录行原币的金额精度：来源科目行取 targetcurrency，对方科目行取 destcurrency，凭证关系行取 detailcurrency
     */
    public static int getOriScale(DynamicObject row) {
        String currency;
        // Rows of any other entity type, including voucher relation rows, fall to detailcurrency.
        switch (row.getDataEntityType().getName()) {
            case "targetaccounts":
                currency = "targetcurrency";
                break;
            case "destaccounts":
                currency = "destcurrency";
                break;
            default:
                currency = "detailcurrency";
        }
        return row.getInt(currency + "." + CurrencyConstant.Entity_AMT_Scale.key);
    }

    /**
     * 对方科目行的明细科目：科目为明细时即它自己，否则为当前期间有效的它的各级下级明细科目（按 id 排序）
     */
    public static Set<Long> getLeafAccountIds(DynamicObject destRow, AmortGenVchInfo amortInfo) {
        DynamicObject account = destRow.getDynamicObject("destaccount");
        Set<Long> leafIds = new TreeSet<>();
        // A leaf account is returned alone, without querying its subordinates.
        if (account.getBoolean("isleaf")) {
            leafIds.add(account.getLong("id"));
            return leafIds;
        }
        AccountBookInfo book = amortInfo.getAccountBookInfo();
        // Subordinates are looked up by the account's longnumber within the book's org and account
        // table as they stand in the current period; only the rows marked leaf are kept.
        DataSet accounts = BDGLServiceFactory.getService(IAccountQueryFacadeService.class).queryAllSubordinate("id, isleaf",
                Collections.singletonList(book.getOrgId()), book.getAccountTableId(), amortInfo.getCurPeriodId(),
                Collections.emptyList(), Collections.singleton(account.getString("longnumber")));
        // Try-with-resources closes the DataSet even when reading a row throws.
        try (accounts) {
            for (Row row : accounts) {
                if (row.getBoolean("isleaf")) {
                    leafIds.add(row.getLong("id"));
                }
            }
        }
        return leafIds;
    }

    /**
     * 对方科目行（按行 id）设置的核算维度组合：行上各维度所选值的全部组合（gl_finalprocess_assgrp）；没有设置的行不在其中
     */
    public static Map<String, Set<Long>> batchLoadRowId2Assgrp(Set<String> destRowIds) {
        Map<String, Set<Long>> rowToHgs = new HashMap<>(8);
        // An empty set returns at once, so no query is built with an empty in list.
        if (destRowIds.isEmpty()) {
            return rowToHgs;
        }
        for (DynamicObject row : QueryServiceHelper.query("gl_finalprocess_assgrp", "rowid, assvals",
                new QFilter("rowid", "in", destRowIds).toArray())) {
            // If two rows share a rowid, the later one replaces the earlier.
            rowToHgs.put(row.getString("rowid"), FinalProcessAssgrp.create(row.getString("assvals")).getHgIds());
        }
        return rowToHgs;
    }

    /**
     * 本期摊销金额在对方科目行间的分配：按比例的行（desttype 1）取比例 destratio（%），按金额的行（desttype 2）
     * 按其本位币金额 destlocal 占各行合计的比例；本位币按方案本位币精度、原币按行币别精度取位，最后一行取余下的金额
     */
    public static class DestAmountCalculator {

        /**
         * Keyed by destrowid; filled only in the constructor.
         */
        private final Map<String, AmountInfo> destAmounts = new HashMap<>(8);

        public DestAmountCalculator(AmortGenVchInfo amortInfo) {
            AmountInfo amountForNow = amortInfo.getAmountForNow();
            DynamicObjectCollection destRows = amortInfo.getDestEntry();
            int locScale = getLocScale(amortInfo.getDataEntity());
            // The sum covers every destination row, ratio rows included, and is the divisor for
            // amount rows; a zero sum throws ArithmeticException once a desttype 2 row comes
            // before the last row.
            BigDecimal localSum = destRows.stream().map(row -> row.getBigDecimal("destlocal")).reduce(BigDecimal.ZERO, BigDecimal::add);
            BigDecimal oriGiven = BigDecimal.ZERO;
            BigDecimal locGiven = BigDecimal.ZERO;
            for (int i = 0; i < destRows.size(); i++) {
                DynamicObject row = destRows.get(i);
                BigDecimal ori;
                BigDecimal loc;
                // The last row takes what is left, so the rows always add up to the full amount.
                // Example: a local amount of 100.00 over three rows at 33.33% gives 33.33, 33.33
                // and then 100.00 − 66.66 = 33.34. The last row's own ratio and its currency scale
                // are not applied.
                if (i == destRows.size() - 1) {
                    ori = amountForNow.getOriAmount().subtract(oriGiven);
                    loc = amountForNow.getLocAmount().subtract(locGiven);
                } else {
                    // Any desttype other than "2" is treated as a ratio; the share is kept to 10
                    // decimals, rounded HALF_UP.
                    BigDecimal share = "2".equals(row.getString("desttype"))
                            ? row.getBigDecimal("destlocal").divide(localSum, 10, RoundingMode.HALF_UP)
                            : row.getBigDecimal("destratio").divide(HUNDRED, 10, RoundingMode.HALF_UP);
                    // Original currency is rounded to the row's currency scale, local currency to
                    // the scheme's.
                    ori = amountForNow.getOriAmount().multiply(share).setScale(getOriScale(row), RoundingMode.HALF_UP);
                    loc = amountForNow.getLocAmount().multiply(share).setScale(locScale, RoundingMode.HALF_UP);
                }
                oriGiven = oriGiven.add(ori);
                locGiven = locGiven.add(loc);
                destAmounts.put(row.getString("destrowid"), new AmountInfo.Builder().oriAmount(ori).locAmount(loc).build());
            }
        }

        /**
         * 对方科目行分得的本期金额
         */
        public AmountInfo calculate(DynamicObject destRow) {
            // A row whose destrowid was not among the scheme's destination rows gets null.
            return destAmounts.get(destRow.getString("destrowid"));
        }
    }
}

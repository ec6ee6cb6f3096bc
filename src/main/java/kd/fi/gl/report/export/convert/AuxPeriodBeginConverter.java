/*
 * Turns one balance row (SubsidiaryReportDatasetBuilder.queryPeriodBeginByBatch) into its share of
 * an opening row ("1") of the assist-dimension subsidiary ledger; the shares of a group are summed
 * by group key, which is built as AuxVoucherConverter builds a voucher row's (org, flex values,
 * account number, currency when it is queried; null as "_"). A balance valid at the start period
 * gives the opening (its begin amounts in the start period itself, else its end amounts) and, when
 * it lies in the start period's year, the year's debit and credit before the start period; a balance
 * of a period of the report gives its voucher count. The opening row stands before every period of
 * the report (period 0) and belongs to the start period's year.
 */
package kd.fi.gl.report.export.convert;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.google.common.base.Joiner;

import kd.bos.algo.Row;
import kd.bos.entity.report.ReportQueryParam;
import kd.fi.bd.model.Context;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.report.QueryParamRpt;
import kd.fi.gl.report.export.constant.ContextKey;
import kd.fi.gl.report.subsidiary.SubsidiaryAccount;
import kd.fi.gl.report.subsidiary.SubsidiaryPeriod;
import kd.fi.gl.report.subsidiary.SubsidiaryRow;
import kd.fi.gl.util.SubsiDiaryHelper;

/**
 * 辅助明细账期初转换器
 */
@SuppressWarnings("unchecked")
public class AuxPeriodBeginConverter implements IDatasetRowTypeConverter<SubsidiaryRow> {

    @Override
    public SubsidiaryRow convertTo(Context context, Row row) {
        return convertTo((ReportQueryParam) context.query(ContextKey.REPORT_QUERY_PARAM), row);
    }

    @Override
    public SubsidiaryRow convertTo(ReportQueryParam param, Row row) {
        Map<String, Object> custom = param.getCustomParam();
        QueryParamRpt qpRpt = (QueryParamRpt) custom.get("queryParamRpt");
        Map<Long, SubsidiaryAccount> acctMID2IDMap = (Map<Long, SubsidiaryAccount>) custom.get("acctMID2IDMap");
        Map<Long, SubsidiaryPeriod> periodMap = (Map<Long, SubsidiaryPeriod>) custom.get(ContextKey.PERIOD_MAP);
        Map<Long, Long> orgCurLocalMap = (Map<Long, Long>) custom.get(ContextKey.ORG_CURLOCAL_MAP);
        List<String> flexFieldNames = (List<String>) custom.get("flexFieldNames");

        SubsidiaryRow beginRow = new SubsidiaryRow();
        beginRow.setRowtype("1");
        beginRow.setVoucherDesc((String) custom.get(ContextKey.BEGIN_VOUCHER_DESC));
        List<Object> groupKeys = new ArrayList<>(8);
        Long orgId = row.getLong("org");
        beginRow.setOrgId(orgId);
        groupKeys.add(orgId);
        Tuple<String, Object>[] flexTuple = new Tuple[flexFieldNames.size()];
        for (int i = 0; i < flexFieldNames.size(); i++) {
            flexTuple[i] = Tuple.create(flexFieldNames.get(i), row.get(flexFieldNames.get(i)));
            groupKeys.add(row.get(flexFieldNames.get(i)));
        }
        beginRow.setFlexTuple(flexTuple);

        // 余额表上是科目主档
        Long masterId = row.getLong("account");
        if (Objects.isNull(acctMID2IDMap.get(masterId))) {
            SubsiDiaryHelper.addAcctMID2IDMap(param, row, acctMID2IDMap, qpRpt);
        }
        SubsidiaryAccount account = acctMID2IDMap.get(masterId);
        beginRow.setAccountId(account.getId());
        beginRow.setAccountMasterId(masterId);
        beginRow.setAccountName(account.getName());
        beginRow.setAccountNumber(account.getNumber());
        beginRow.setAccountDc(account.getDc());
        groupKeys.add(account.getNumber());
        beginRow.setBaseCurrency(orgCurLocalMap.get(orgId));
        if (qpRpt.isQueryCurrency()) {
            beginRow.setCurrencyId(row.getLong("currency"));
            groupKeys.add(row.getLong("currency"));
        }

        long startPeriod = qpRpt.getStartPeriod();
        long period = row.getLong("period");
        SubsidiaryPeriod start = periodMap.get(startPeriod);
        beginRow.setPeriodId(0L);
        beginRow.setPeriodYear(start.getPeriodyear());
        if (period <= startPeriod && startPeriod < row.getLong("endperiod")) {
            boolean startRow = period == startPeriod;
            beginRow.setEndLocal(row.getBigDecimal(startRow ? "beginlocal" : "endlocal"));
            beginRow.setEndFor(row.getBigDecimal(startRow ? "beginfor" : "endfor"));
            beginRow.setEndQty(row.getBigDecimal(startRow ? "beginqty" : "endqty"));
            if (Objects.equals(row.getInteger("periodyear"), start.getPeriodyear())) {
                beginRow.setYearDebitLocal(beforeStart(row, "debitlocal", startRow));
                beginRow.setYearCreditLocal(beforeStart(row, "creditlocal", startRow));
                beginRow.setYearDebitFor(beforeStart(row, "debitfor", startRow));
                beginRow.setYearCreditFor(beforeStart(row, "creditfor", startRow));
            }
        }
        if (startPeriod <= period && period <= qpRpt.getEndPeriod()) {
            beginRow.setCount(row.getInteger("count"));
        }
        beginRow.setGroupKey(Joiner.on("_").useForNull("_").join(groupKeys));
        return beginRow;
    }

    /** The year's amount up to the start period: without the start period's own amount. */
    private static BigDecimal beforeStart(Row row, String amount, boolean startRow) {
        BigDecimal year = row.getBigDecimal("year" + amount);
        return startRow ? year.subtract(row.getBigDecimal(amount)) : year;
    }
}

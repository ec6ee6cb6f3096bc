/*
 * Builds and post-processes subsidiary ledger rows. A caller-supplied converter turns dataset rows
 * into SubsidiaryRow objects, which may be merged per group key through mergeAmount.
 * calculateWithPeriodBegin then walks each group's opening row through the periods, running the
 * balance across the voucher rows and appending the period-total and year-to-date rows built by
 * getPeriodDataRow and getYearDataRow. Finally showByAccountDc signs every end amount by balance
 * direction. The query's custom parameters carry the shared inputs: the QueryParamRpt, the period
 * map and the total-row descriptions.
 */
package kd.fi.gl.report;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.IReportCache;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.fi.gl.enums.AssistBalBatchQueryType;
import kd.fi.gl.report.export.convert.IDatasetRowTypeConverter;
import kd.fi.gl.report.subsidiary.SubsidiaryPeriod;
import kd.fi.gl.report.subsidiary.SubsidiaryRow;
import kd.fi.gl.util.GLUtil;
import kd.sdk.annotation.SdkDeprecated;

public class ReportBalanceUtil {

	/**
	 * Custom parameter key under which calculateWithPeriodBegin reads the QueryParamRpt.
	 */
	public static final String QUERY_PARAM_RPT = "queryParamRpt";

	public static final String ACCT_MID2ID_MAP = "acctMID2IDMap";

	public static final String ACCT_ID2MID_MAP = "acctID2MIDMap";

	public static final String ASSTYPENAME_LIST = "assTypenameList";

	/**
	 * 根据期初计算各期的本期合计与本年累计（含累计借贷方、期末金额等信息）。
	 */
    @SdkDeprecated
	public static List<SubsidiaryRow> calculateWithPeriodBegin(ReportQueryParam param,
																									List<SubsidiaryRow> beginList,
																									List<SubsidiaryRow> voucherList) {

		List<SubsidiaryRow> resultList = new LinkedList<>();

		// subsidiaryTable holds the output lists by group key and period id; voucherTable holds
		// the input vouchers, indexed the same way.
		Table<String, Long, List<SubsidiaryRow>> subsidiaryTable = HashBasedTable.create();
		Table<String, Long, List<SubsidiaryRow>> voucherTable = HashBasedTable.create();

		QueryParamRpt qpRpt = (QueryParamRpt) param.getCustomParam().get(QUERY_PARAM_RPT);
		Map<Long,SubsidiaryPeriod> periodMap = (Map<Long, SubsidiaryPeriod> ) param.getCustomParam().get("periodMap");
		String periodVoucherDesc = (String) param.getCustomParam().get("periodVoucherDesc");
		String yearVoucherDesc = (String) param.getCustomParam().get("yearVoucherDesc");
		// Buckets the vouchers per (group key, period id), creating a cell's list when its first
		// voucher arrives.
		voucherList.stream().forEach(x -> {
			List<SubsidiaryRow> voucherRows = voucherTable.get(x.getGroupKey(), x.getPeriodId());
			if (CollectionUtils.isNotEmpty(voucherRows)) {
				voucherRows.add(x);
			} else {
				voucherRows = new LinkedList<>();
				voucherRows.add(x);
				voucherTable.put(x.getGroupKey(), x.getPeriodId(), voucherRows);
			}
		});
		// Each opening row is stored in its own period's cell and cloned into beginDataRow, a
		// running accumulator that is never written back to the opening row.
		beginList.forEach(row ->{
			List<SubsidiaryRow> beginRows = new ArrayList<>(1);
			beginRows.add(row);
			subsidiaryTable.put(row.getGroupKey(), row.getPeriodId(), beginRows);
			SubsidiaryRow beginDataRow = (SubsidiaryRow)row.clone();
			SubsidiaryRow preYearDataRow = null;
			// The balance carries from one period to the next in the order periodMap.values()
			// yields them, so that order decides which running end balance each voucher sees.
			for(SubsidiaryPeriod subsidiaryPeriod:periodMap.values()) {
				beginDataRow.clearBalanceAmount();
				// The year comparison uses the accumulator's year, which the loop never changes,
				// so year amounts are cleared for every period outside the opening row's year.
				if (!Objects.equals(beginDataRow.getPeriodYear(),subsidiaryPeriod.getPeriodyear())) {
                    beginDataRow.clearBalanceYearAmount();
				}
				List<SubsidiaryRow> voucherRows = voucherTable.get(row.getGroupKey(),subsidiaryPeriod.getPeriod());
				// If a period has no vouchers and isNoZeroSumAmount is set, the period is skipped
				// entirely: no total rows are added and preYearDataRow does not advance. Otherwise
				// an empty list still gets its total rows.
				if (CollectionUtils.isEmpty(voucherRows)){
					if (qpRpt.isNoZeroSumAmount()) {
						continue;
					}else {
						voucherRows = new LinkedList<>();
					}
				}
				subsidiaryTable.put(row.getGroupKey(),subsidiaryPeriod.getPeriod(), voucherRows);
				// Vouchers are sorted by voucher key so the running balance is applied in that
				// order.
				voucherRows.sort(Comparator.comparing(SubsidiaryRow::getVoucherKey));
				for(int i=0; i < voucherRows.size();i++) {
					SubsidiaryRow voucherRow = voucherRows.get(i);
					voucherRow.setAccountName(beginDataRow.getAccountName());
					beginDataRow.setDebitQty(beginDataRow.getDebitQty().add(voucherRow.getDebitQty()));
					beginDataRow.setCreditQty(beginDataRow.getCreditQty().add(voucherRow.getCreditQty()));
					beginDataRow.setDebitLocal(beginDataRow.getDebitLocal().add(voucherRow.getDebitLocal()));
					beginDataRow.setCreditLocal(beginDataRow.getCreditLocal().add(voucherRow.getCreditLocal()));
					// Each voucher's end amount is treated as a movement: it is added to the
					// accumulator, and the voucher then shows the new running balance. For
					// example, opening endLocal 100 with vouchers of 30 and -10 displays 130 and
					// 120. Debit and credit totals accumulate without being written back to the
					// vouchers.
					beginDataRow.setEndLocal(beginDataRow.getEndLocal().add(voucherRow.getEndLocal()));
					voucherRow.setEndLocal(beginDataRow.getEndLocal());
					beginDataRow.setDebitFor(beginDataRow.getDebitFor().add(voucherRow.getDebitFor()));
					beginDataRow.setCreditFor(beginDataRow.getCreditFor().add(voucherRow.getCreditFor()));
					beginDataRow.setEndFor(beginDataRow.getEndFor().add(voucherRow.getEndFor()));
					voucherRow.setEndFor(beginDataRow.getEndFor());
					beginDataRow.setEndQty(beginDataRow.getEndQty().add(voucherRow.getEndQty()));
					voucherRow.setEndQty(beginDataRow.getEndQty());
				}
				// The period and year total rows are appended after the period's vouchers in the
				// same list.
				SubsidiaryRow periodDataRow = getPeriodDataRow(beginDataRow, subsidiaryPeriod,periodVoucherDesc);
				voucherRows.add(periodDataRow);
				SubsidiaryRow yearDataRow = getYearDataRow(beginDataRow, subsidiaryPeriod,preYearDataRow,yearVoucherDesc);
				voucherRows.add(yearDataRow);
				preYearDataRow = yearDataRow;
			}
		});
		QFilter commonFilter = param.getFilter().getCommFilter("gl_voucher");
		// When zero-amount rows are hidden or a gl_voucher filter is set, a group with no row of
		// type "2" in any period is dropped. Clearing the row view removes those cells from the
		// backing table.
		if (qpRpt.isNoZeroAmount() || commonFilter != null){
			List<String> keyList = new ArrayList<>(subsidiaryTable.rowKeySet());
			int groupCount = keyList.size();
			for (int k = 0; k < groupCount; k++) {
				Map<Long, List<SubsidiaryRow>> rowMap = subsidiaryTable.row(keyList.get(k));
				List<SubsidiaryRow> rowList = new ArrayList<>(64);
				rowMap.values().stream().forEach(x -> {rowList.addAll(x);});
				boolean hasVoucher = rowList.stream().anyMatch(x -> "2".equals(x.getRowtype()));
				if (!hasVoucher){
					rowMap.clear();
				}
			}

		}
		// The result is flattened in the table's iteration order, and every row (opening, voucher
		// and total alike) gets its end amounts re-signed.
		subsidiaryTable.values().stream().forEach(x -> {resultList.addAll(x);});
		resultList.stream().forEach(x -> {showByAccountDc(x,qpRpt);});
		return resultList;


	}
	/**
	 * Builds a period-total row of type "4" from the accumulator, keeping the accumulated amounts,
	 * dating it at the period end and zeroing the quantities.
	 */
	public static SubsidiaryRow getPeriodDataRow(SubsidiaryRow beginDataRow,  SubsidiaryPeriod subsidiaryPeriod,String periodVoucherDesc) {

		SubsidiaryRow periodDataRow = (SubsidiaryRow)beginDataRow.clone();

		periodDataRow.setRowtype("4");
		periodDataRow.setPeriodId(subsidiaryPeriod.getPeriod());
		periodDataRow.setPeriodYear(subsidiaryPeriod.getPeriodyear());
		periodDataRow.setBookedDate(subsidiaryPeriod.getEnddate());
		// 排到分录的最后
		periodDataRow.setBookedDateStr("z");
		// 本期合计
		periodDataRow.setVoucherDesc(periodVoucherDesc);
		periodDataRow.setDebitQty(BigDecimal.ZERO);
		periodDataRow.setCreditQty(BigDecimal.ZERO);
		periodDataRow.setEndQty(BigDecimal.ZERO);

		return periodDataRow;
	}

	/**
	 * Builds a year-to-date row of type "5". The first row built for a group adds the opening
	 * row's year debit and credit amounts. Later rows add the previous year row's totals only when
	 * both fall in the same year, so a new year restarts from the current period. For example,
	 * period debitLocal 50 with yearDebitLocal 200 gives 250, and a next period of 30 in the same
	 * year gives 280.
	 */
	public static SubsidiaryRow getYearDataRow(SubsidiaryRow beginDataRow, SubsidiaryPeriod subsidiaryPeriod,SubsidiaryRow preYearDataRow,String yearVoucherDesc) {

		SubsidiaryRow yearDataRow = (SubsidiaryRow)beginDataRow.clone();

		yearDataRow.setRowtype("5");
		yearDataRow.setPeriodId(subsidiaryPeriod.getPeriod());
		yearDataRow.setPeriodYear(subsidiaryPeriod.getPeriodyear());
		yearDataRow.setBookedDate(subsidiaryPeriod.getEnddate());
		// 排到分录的最后
		yearDataRow.setBookedDateStr("z");
		// 本年累计
        yearDataRow.setVoucherDesc(yearVoucherDesc);
		yearDataRow.setDebitQty(BigDecimal.ZERO);
		yearDataRow.setCreditQty(BigDecimal.ZERO);
		yearDataRow.setEndQty(BigDecimal.ZERO);
		if (null != preYearDataRow) {
			if (Objects.equals(yearDataRow.getPeriodYear(),preYearDataRow.getPeriodYear())) {
				yearDataRow.setDebitLocal(yearDataRow.getDebitLocal().add(preYearDataRow.getDebitLocal()));
				yearDataRow.setDebitFor(yearDataRow.getDebitFor().add(preYearDataRow.getDebitFor()));
				yearDataRow.setCreditLocal(yearDataRow.getCreditLocal().add(preYearDataRow.getCreditLocal()));
				yearDataRow.setCreditFor(yearDataRow.getCreditFor().add(preYearDataRow.getCreditFor()));
            }
		}else {
			yearDataRow.setDebitLocal(yearDataRow.getDebitLocal().add(beginDataRow.getYearDebitLocal()));
			yearDataRow.setDebitFor(yearDataRow.getDebitFor().add(beginDataRow.getYearDebitFor()));
			yearDataRow.setCreditLocal(yearDataRow.getCreditLocal().add(beginDataRow.getYearCreditLocal()));
			yearDataRow.setCreditFor(yearDataRow.getCreditFor().add(beginDataRow.getYearCreditFor()));
		}

		return yearDataRow;
	}

	/**
	 * Re-signs end amounts by the account's direction and records that direction in endDC. A null
	 * or zero endLocal sets endDC to 0 and leaves the amounts as they are.
	 */
	public static void showByAccountDc(SubsidiaryRow row, QueryParamRpt qpRpt) {
		BigDecimal endlocal = row.getEndLocal();
		if (endlocal == null || GLUtil.isZero(endlocal)) {
			row.setEndDC(0);
			return;
		}
		int accountDc = row.getAccountDc();
		// endFor, endLocal and endQty are all multiplied by accountDc.
		BigDecimal amountDcVal = new BigDecimal(accountDc);
		BigDecimal endForVal = row.getEndFor().multiply(amountDcVal);
		BigDecimal endLocalVal = row.getEndLocal().multiply(amountDcVal);
		BigDecimal endQtyVal = row.getEndQty().multiply(amountDcVal);

		row.setEndDC(accountDc);
		// Unless isShowDataByDC is set, a negative result flips all three amounts and the
		// direction.
		if(!qpRpt.isShowDataByDC()){
			boolean isBaseCurrency = false;
			FilterInfo filterInfo = qpRpt.getFilterInfo();
			// Base currency means the currency filter has exactly one item whose value is
			// "basecurrency"; in that case only the local amount decides the sign.
			if (filterInfo.getFilterItems("currency") != null) {
				List<FilterItemInfo> listExps = filterInfo.getFilterItems("currency");
				if (listExps.size() == 1) {
					FilterItemInfo eInfo = listExps.get(listExps.size() - 1);
					if ("basecurrency".equals(eInfo.getValue())) {
						isBaseCurrency = true;
					}
				}
			}

			// Outside base currency the foreign amount decides, falling back to the local amount
			// when endFor is zero. Example: accountDc 1 and endFor -50 give endDC -1 and endFor
			// 50.
			if((!isBaseCurrency &&
					(endForVal.compareTo(BigDecimal.ZERO)<0 ||
							(endForVal.compareTo(BigDecimal.ZERO)==0 && endLocalVal.compareTo(BigDecimal.ZERO)<0))) ||
					(isBaseCurrency && endLocalVal.compareTo(BigDecimal.ZERO)<0)){

				int dc = -accountDc;
				endQtyVal = endQtyVal.negate();
				endForVal = endForVal.negate();
				endLocalVal = endLocalVal.negate();

				row.setEndDC(dc);

			}
		}

		row.setEndQty(endQtyVal);
		row.setEndLocal(endLocalVal);
		row.setEndFor(endForVal);
	}

	/**
	 * datset转成数据源list
	 */
	public static List<SubsidiaryRow> convertAndSumDataSetToList(ReportQueryParam param, DataSet dataSet,
																													   IDatasetRowTypeConverter<SubsidiaryRow> converter) {
		// Keeps one row per group key; later rows with the same key are folded into the first
		// through mergeAmount.
		Map<String, SubsidiaryRow> dataMap = new HashMap<>(1024);
		for (Row row : dataSet) {
			SubsidiaryRow subsidiaryRow = converter.convertTo(param, row);
			if (dataMap.containsKey(subsidiaryRow.getGroupKey())) {
				SubsidiaryRow preRow = dataMap.get(subsidiaryRow.getGroupKey());
				mergeAmount(preRow, subsidiaryRow);
			} else {
				dataMap.put(subsidiaryRow.getGroupKey(), subsidiaryRow);
			}
		}
		// The result is sorted by group key, and collect keeps that sorted order even with the
		// parallel stream.
		List<SubsidiaryRow> dataList = dataMap.entrySet().parallelStream().sorted(Map.Entry.comparingByKey())
				.map(Map.Entry::getValue).collect(Collectors.toList());
		return dataList;
	}

	@SdkDeprecated
	public static List<SubsidiaryRow> convertDataSetToList(ReportQueryParam param, DataSet dataSet,
																 IDatasetRowTypeConverter<SubsidiaryRow> converter) {
		// Converts each dataset row one-to-one without merging.
		List<SubsidiaryRow> dataList = new ArrayList<>(1024);
		for (Row row : dataSet) {
			SubsidiaryRow subsidiaryRow = converter.convertTo(param, row);
			dataList.add(subsidiaryRow);
		}

		return dataList;
	}

    @SdkDeprecated
	public static List<SubsidiaryRow> groupBalance(List<SubsidiaryRow> balanceList) {

		// Sorts the caller's list in place so that equal group keys become adjacent; the list must
		// support sort and iterator removal.
		balanceList.sort(Comparator.comparing(SubsidiaryRow::getGroupKey));
		SubsidiaryRow preRow = null;
		Iterator<SubsidiaryRow> iterator = balanceList.iterator();
		while (iterator.hasNext()) {
			SubsidiaryRow row = iterator.next();
			if (preRow == null) {
				preRow = row;
				continue;
			}
			// A row with the same key as the kept row is merged into it and removed. For example,
			// keys A, A, B leave two rows, with the first A holding both sums.
			if (Objects.equals(row.getGroupKey(), preRow.getGroupKey())) {
				mergeAmount(preRow, row);
				iterator.remove();
			} else {
				preRow = row;
			}
		}
		return balanceList;
	}

	/**
	 * Adds the debit, credit, year debit, year credit and end amounts in local and foreign
	 * currency, plus the count, from row into preRow. Quantities and all other fields keep
	 * preRow's values.
	 */
	private static void mergeAmount(SubsidiaryRow preRow, SubsidiaryRow row) {
		preRow.setDebitLocal(preRow.getDebitLocal().add(row.getDebitLocal()));
		preRow.setDebitFor(preRow.getDebitFor().add(row.getDebitFor()));
		preRow.setYearDebitLocal(preRow.getYearDebitLocal().add(row.getYearDebitLocal()));
		preRow.setYearDebitFor(preRow.getYearDebitFor().add(row.getYearDebitFor()));
		preRow.setCreditLocal(preRow.getCreditLocal().add(row.getCreditLocal()));
		preRow.setCreditFor(preRow.getCreditFor().add(row.getCreditFor()));
		preRow.setYearCreditLocal(preRow.getYearCreditLocal().add(row.getYearCreditLocal()));
		preRow.setYearCreditFor(preRow.getYearCreditFor().add(row.getYearCreditFor()));
		preRow.setEndLocal(preRow.getEndLocal().add(row.getEndLocal()));
		preRow.setEndFor(preRow.getEndFor().add(row.getEndFor()));
		preRow.setCount(preRow.getCount() + row.getCount());
	}
    
    @SdkDeprecated
	public static void clearCustomParam(ReportQueryParam reportQueryParam) {
		// Returns early when there are no current batch rows, or when the first column of the
		// first batch row names the ORG batch type.
		List<Row> batchRows = reportQueryParam.byBatchInfo().getCurrentBatchRows();
		if (batchRows.size() <= 0) {
			return;
		}
		String batchType = batchRows.get(0).getString(0);
		if(Objects.equals(batchType, AssistBalBatchQueryType.ORG.name())) {
			return;
		}
		Map<String, Object> cusParamMap = reportQueryParam.getCustomParam();
		String pageId = (String)cusParamMap.get(ReportConstant.PAGEID);
		FilterInfo filterInfo = reportQueryParam.getFilter();
		List<FilterItemInfo> flexFilterItems = filterInfo.getFlexFilterItems();
		// Each flex filter item takes the custom parameter value stored under its property name,
		// which is null when nothing is stored there.
		for (int i = 0; i < flexFilterItems.size(); i++) {
			FilterItemInfo flexFilter = flexFilterItems.get(i);
			flexFilter.setValue(cusParamMap.get(flexFilter.getPropName()));
		}
		// The updated query parameter is then stored in the report cache under the page id from
		// the custom parameters.
		IReportCache reportCache = ReportCacheManager.getInstance().getCache();
		reportCache.setReportQueryParam(pageId, reportQueryParam);
	}
}

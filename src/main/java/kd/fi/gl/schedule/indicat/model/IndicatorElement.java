/*
 * Defines the smallest measured quantities behind the indicators. Each constant names the entity
 * to query, the fields to select and a function that turns one queried Row plus the target
 * YearMonth into a number. Voucher and close-state elements yield 1 or 0 per row as counts, or a
 * lag in hours or days; SAME_CREATOR_APPROVAL_VOUCHER_COUNT counts vouchers with status C whose
 * auditor differs from the submitter. Balance elements yield an amount only for rows of their own
 * account number and 0 otherwise. The isYearDataFromMonth flag defaults to true and is false for
 * the account-book element and all gl_balance elements.
 */
package kd.fi.gl.schedule.indicat.model;

import java.math.BigDecimal;
import java.time.YearMonth;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.business.service.PeriodService;
import kd.fi.gl.closeperiod.CloseStateType;
import kd.fi.gl.schedule.indicat.IndicatorHelper;
import kd.sdk.kingscript.util.ImmutableSet;

import org.apache.commons.collections4.list.UnmodifiableList;

/**
 * 最小化的计算字段
 */
public enum IndicatorElement {
	/** 账簿最早启用期间，计算值恒为0 */
	EARLIEST_ENABLE_PERIOD_Y("gl_accountbook",(row,month) -> 0d,false),

	/** 本月会计主体反结账期间数 */
	REVERSE_CLOSING_COUNT("gl_closestate",(row, month) -> CloseStateType.isAntiClosePeriod(row) ? 1.0 : 0, "optype"),

	/** 实际结账日期与计划结账日期相差天数 */
	CLOSING_DURATION_DAYS("gl_closestate",(closeRecord, month) -> {
		// Records that are not a close yield 0.
		if (!CloseStateType.isClosePeriod(closeRecord)) {
			return 0d;
		}
		Long company = closeRecord.getLong("company");
		// Runs one lookup per close record for the company's configured closing day; without a
		// setting the lag is 0.
		DynamicObject daySetting = QueryServiceHelper.queryOne("gl_closebooktimedata", "closeday", new QFilter("company", "=", company).toArray());
		if (daySetting == null) {
			return 0d;
		}
		// The planned date is the period's end date with its day of month replaced by the
		// configured day, so an end of 30 June with day 5 gives 5 June. A day past the month's end
		// rolls into the next month, because Calendar is lenient by default.
		Date endDate = PeriodService.getEndDate(closeRecord.getLong("period"));
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(endDate);
		calendar.set(Calendar.DAY_OF_MONTH, daySetting.getInt(0));
		Date closeDatePlan = calendar.getTime();
		// Day count between the planned date and the actual closedate, as
		// IndicatorHelper.getDaysBetween measures it.
		return (double) IndicatorHelper.getDaysBetween(closeDatePlan, closeRecord.getDate("closedate"));

	}, "optype","company","closedate","period"),

	/** 结账期间数 */
	CLOSING_BOOK_COUNT("gl_closestate",(row, month) -> CloseStateType.isClosePeriod(row) ? 1.0 : 0, "optype"),

	/** 凭证创建到审核通过耗时（小时） */
	VOUCHER_APPROVAL_LAG_TIME("gl_voucher",(row, month) -> {
		Date approvalDate = row.getDate("auditdate");
		Date createDate = row.getDate("createtime");
		// Missing dates, or a voucher not booked in the target month, contribute 0.
		if (approvalDate == null || createDate == null || !IndicatorHelper.equalBookedYearMonth(row, month)) {
			return 0d;
		}
		// Milliseconds are divided by 3,600,000 and rounded to whole hours, so 90 minutes gives
		// 1.5, which rounds to 2.
		return (double) Math.round((approvalDate.getTime() - createDate.getTime()) / (3600 * 1000.0));
		}, "auditdate", "createtime"),

	/** 凭证业务发生时间与创建时间耗时 */
	VOUCHER_CREATION_LAG_TIME("gl_voucher",(row, month) -> {
		Date bizDate = row.getDate("bizdate");
		Date createDate = row.getDate("createtime");
		if (bizDate == null || createDate == null || !IndicatorHelper.equalBookedYearMonth(row, month)) {
			return 0d;
		}
		// Negative day counts are clamped to 0, so only late entry adds lag.
		return Math.max(IndicatorHelper.getDaysBetween(bizDate, createDate), 0.0d);
	}, "bizdate", "createtime"),

	/** 凭证总新增数量 */
	VOUCHER_TOTAL_CREATE_COUNT("gl_voucher",(row, month) -> IndicatorHelper.equalYearMonthOnDate(row, "createtime", month) ? 1.0 : 0, "createtime"),

	/** 凭证总登账数量 */
	VOUCHER_TOTAL_BOOKED_COUNT("gl_voucher",(row, month) -> IndicatorHelper.equalBookedYearMonth(row, month) ? 1.0 : 0),

	/** 非手工凭证数量 */
	NON_MANUAL_VOUCHER_COUNT("gl_voucher",(row, month) -> !"0".equals(row.getString("sourcetype")) && IndicatorHelper.equalBookedYearMonth(row, month) ? 1.0 : 0, "sourcetype"),

	/** 滞后录入凭证数量 */
	LAGGING_CREATION_DATE_VOUCHER_COUNT("gl_voucher",(row, month) -> {Date createDate = row.getDate("createtime"), bizDate = row.getDate("bizdate");return createDate != null && IndicatorHelper.getDaysBetween(bizDate, createDate) > 0 && IndicatorHelper.equalBookedYearMonth(row, month) ? 1.0 : 0;}, "createtime", "bizdate"),

	/** 审核人与提交人不同的已审核凭证数量 */
	SAME_CREATOR_APPROVAL_VOUCHER_COUNT("gl_voucher", (row, month) -> {if ("C".equals(row.getString("billstatus")) && IndicatorHelper.equalBookedYearMonth(row, month)) {return !Objects.equals(row.getLong("auditor"), row.getLong("submitter")) ? 1.0 : 0;} return 0.0;}, "auditor", "submitter","billstatus"),

	/** 期间新增科目数量 */
	PERIOD_CREATION_ACCOUNT_COUNT("bd_accountview",(row, month) -> 1.0),

	/** 科目1122期初期末平均余额 */
	AVG_ACCT_BAL_1122("gl_balance",(row, month) -> "1122".equals(row.getString("accnum")) ? (row.getBigDecimal("beginlocal").add(row.getBigDecimal("endlocal")).doubleValue()/2) :0,false, "beginlocal", "endlocal"),

	/** 科目1122年初与期末平均余额，年初余额由期末余额减本年累计发生额倒推 */
	AVG_CUR_YEAR_ACCT_BAL_1122("gl_balance",(row, month) -> {
		if ("1122".equals(row.getString("accnum"))) {
			BigDecimal endBal = row.getBigDecimal("endlocal");
			BigDecimal mvmtAmt = row.getBigDecimal("yeardebitlocal").subtract(row.getBigDecimal("yearcreditlocal"));
			// Example: end 500, year debit 300 and credit 100 give a movement of 200, an opening
			// balance of 300 and an average of (500+300)/2 = 400.
			return endBal.add(endBal.subtract(mvmtAmt)).doubleValue()/2;
		} else {
			return 0.0;
		}
	},false, "yeardebitlocal", "yearcreditlocal", "endlocal"),

	/** 科目6001本期发生额 (贷-借) */
	ACCT_MVMT_6001("gl_balance",(row, month) -> "6001".equals(row.getString("accnum")) ? (row.getBigDecimal("creditlocal").subtract(row.getBigDecimal("debitlocal")).doubleValue()) : 0,false, "creditlocal", "debitlocal"),

	/** 科目6001本年累计发生额 (贷-借) */
	ACCT_CUR_YEAR_MVMT_6001("gl_balance",(row, month) -> "6001".equals(row.getString("accnum")) ? (row.getBigDecimal("yearcreditlocal").subtract(row.getBigDecimal("yeardebitlocal")).doubleValue()) : 0,false, "yeardebitlocal", "yearcreditlocal"),

	/** 科目2202期初期末平均余额 (贷方为正) */
	AVG_ACCT_BAL_2202("gl_balance",(row, month) -> "2202".equals(row.getString("accnum")) ? (row.getBigDecimal("beginlocal").add(row.getBigDecimal("endlocal")).negate().doubleValue()/2) :0,false, "beginlocal", "endlocal"),

	/** 科目2202年初与期末平均余额 (贷方为正)，年初余额由期末余额减本年累计发生额倒推 */
	AVG_CUR_YEAR_ACCT_BAL_2202("gl_balance",(row, month) -> {
		if ("2202".equals(row.getString("accnum"))) {
			// Example: an endlocal of -500 becomes 500; year credit 300 and debit 100 give a
			// movement of 200, an opening balance of 300 and an average of 400.
			BigDecimal endBal = row.getBigDecimal("endlocal").negate();
			BigDecimal mvmtAmt = row.getBigDecimal("yearcreditlocal").subtract(row.getBigDecimal("yeardebitlocal"));
			return endBal.add(endBal.subtract(mvmtAmt)).doubleValue()/2;
		} else {
			return 0.0;
		}
	},false, "yeardebitlocal", "yearcreditlocal", "endlocal"),

	/** 科目6401本期发生额 (借-贷) */
	ACCT_MVMT_6401("gl_balance",(row, month) -> "6401".equals(row.getString("accnum")) ? (row.getBigDecimal("debitlocal").subtract(row.getBigDecimal("creditlocal")).doubleValue()) : 0,false, "creditlocal", "debitlocal"),

	/** 科目6401本年累计发生额 (借-贷) */
	ACCT_CUR_YEAR_MVMT_6401("gl_balance",(row, month) -> "6401".equals(row.getString("accnum")) ? (row.getBigDecimal("yeardebitlocal").subtract(row.getBigDecimal("yearcreditlocal")).doubleValue()) : 0,false, "yeardebitlocal", "yearcreditlocal"),

	/** 科目6601本年累计发生额 (借-贷) */
	ACCT_CUR_YEAR_MVMT_6601("gl_balance",(row, month) -> "6601".equals(row.getString("accnum")) ? (row.getBigDecimal("yeardebitlocal").subtract(row.getBigDecimal("yearcreditlocal")).doubleValue()) : 0,false, "yeardebitlocal", "yearcreditlocal"),

	/** 科目6601上年累计发生额 (借-贷) */
	ACCT_PRE_YEAR_MVMT_6601("gl_balance",(row, month) -> "6601".equals(row.getString("accnum")) ? (row.getBigDecimal("yeardebitlocal").subtract(row.getBigDecimal("yearcreditlocal")).doubleValue()) : 0,false, "yeardebitlocal", "yearcreditlocal");

	/**
	 * Immutable set of the current-year balance and movement elements, built at class
	 * initialisation after all constants exist.
	 */
	public final static Set<IndicatorElement> CUR_YEAR_BAL_ELEMENTS = ImmutableSet.of(AVG_CUR_YEAR_ACCT_BAL_1122, ACCT_CUR_YEAR_MVMT_6001, ACCT_CUR_YEAR_MVMT_6601, ACCT_CUR_YEAR_MVMT_6401, AVG_CUR_YEAR_ACCT_BAL_2202);

	/**
	 * Columns selected for this element's query, wrapped so the list cannot be modified. It is
	 * empty for VOUCHER_TOTAL_BOOKED_COUNT and PERIOD_CREATION_ACCOUNT_COUNT.
	 */
	private final UnmodifiableList<String> selectFields;

	/** 从月数据中处理 */
	private final boolean isYearDataFromMonth;
	/**
	 * Entity name queried for the rows that are fed to computeFunc.
	 */
	private final String entity;
	/**
	 * Takes one row and the target month; every shown function returns a number, and 0 when the
	 * row does not apply.
	 */
	private final BiFunction<Row, YearMonth, Double> computeFunc;

	/**
	 * This overload is chosen when a boolean follows the function, as for EARLIEST_ENABLE_PERIOD_Y
	 * and the gl_balance elements.
	 */
	IndicatorElement(String entity, BiFunction<Row,YearMonth,Double> computeFunc, boolean isYearDataFromMonth,String ... selectFields){
		this.isYearDataFromMonth = isYearDataFromMonth;
		this.entity = entity;
		this.computeFunc = computeFunc;
		this.selectFields = new UnmodifiableList<>(Arrays.asList(selectFields));
	}

	/**
	 * Without the boolean, isYearDataFromMonth defaults to true; this covers the close-state and
	 * voucher elements and PERIOD_CREATION_ACCOUNT_COUNT.
	 */
	IndicatorElement(String entity, BiFunction<Row,YearMonth,Double> computeFunc, String ... selectFields){
		this.isYearDataFromMonth = true;
		this.entity = entity;
		this.computeFunc = computeFunc;
		this.selectFields = new UnmodifiableList<>(Arrays.asList(selectFields));
	}

	public BiFunction<Row,YearMonth,Double> getComputeFunc() {
		return computeFunc;
	}

	public UnmodifiableList<String> getSelectFields() {
		return selectFields;
	}

	public String getEntity() {
		return entity;
	}

	/**
	 * Read by GLIndicator.isYearDataWithMonth, which flags any indicator that has at least one
	 * such element.
	 */
	public boolean isYearDataFromMonth() {
		return isYearDataFromMonth;
	}
}

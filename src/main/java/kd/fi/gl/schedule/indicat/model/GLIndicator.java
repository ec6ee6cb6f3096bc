/*
 * Maps each published ledger indicator to a formula over IndicatorElement values. Each constant
 * lists its elements in the order its calculator reads them from dataArr, and says whether the
 * result is shown as a percentage. Callers gather one Double per element into a map and call
 * calculate, which checks that every element is present, applies the formula and formats the
 * result to two decimals. safeValueOf and numbers translate between constant names and indicator
 * codes.
 */
package kd.fi.gl.schedule.indicat.model;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 指标枚举对象
 */
public enum GLIndicator {
	/**
	 * Single-element constants use the identity formula, so the indicator equals its element's
	 * value.
	 */
	gl_periodInformation(IndicatorElement.EARLIEST_ENABLE_PERIOD_Y),
	gl_reverseclosing(IndicatorElement.REVERSE_CLOSING_COUNT),
	/**
	 * Ratio formulas return 0 when the divisor dataArr[1] is 0, instead of producing NaN or
	 * Infinity, which BigDecimal.valueOf would reject in calculate.
	 */
	gl_closecycletime_m(dataArr -> (dataArr[1] == 0 ? 0 : dataArr[0]/dataArr[1]), false, IndicatorElement.CLOSING_DURATION_DAYS, IndicatorElement.CLOSING_BOOK_COUNT),

	approval_timeliness_voucher(dataArr -> (dataArr[1] == 0 ? 0 : dataArr[0]/dataArr[1]), false, IndicatorElement.VOUCHER_APPROVAL_LAG_TIME,IndicatorElement.VOUCHER_TOTAL_BOOKED_COUNT),

	docs_add_voucher(IndicatorElement.VOUCHER_TOTAL_CREATE_COUNT),
	/**
	 * Example: 30 non-manual vouchers out of 40 booked gives 0.75, shown as 75.00 because the
	 * percentage flag is true.
	 */
	gl_automatization_voucher(dataArr -> (dataArr[1] == 0 ? 0 : dataArr[0]/dataArr[1]), true, IndicatorElement.NON_MANUAL_VOUCHER_COUNT,IndicatorElement.VOUCHER_TOTAL_BOOKED_COUNT),
	docs_timeliness_voucher(dataArr -> (dataArr[1] == 0 ? 0 : dataArr[0]/dataArr[1]), true, IndicatorElement.LAGGING_CREATION_DATE_VOUCHER_COUNT,IndicatorElement.VOUCHER_TOTAL_BOOKED_COUNT),
	docs_compliance_voucher(dataArr -> (dataArr[1] == 0 ? 0 : dataArr[0]/dataArr[1]), true,IndicatorElement.SAME_CREATOR_APPROVAL_VOUCHER_COUNT,IndicatorElement.VOUCHER_TOTAL_BOOKED_COUNT),
	/**
	 * A difference needs no zero guard; with 40 booked and 5 counted the result is 35.00.
	 */
	docs_compliance_Inconsistent_oucher(dataArr -> dataArr[1]-dataArr[0], false,IndicatorElement.SAME_CREATOR_APPROVAL_VOUCHER_COUNT,IndicatorElement.VOUCHER_TOTAL_BOOKED_COUNT),
	docs_timeliness_suptime_voucher(dataArr -> (dataArr[1] == 0 ? 0 : dataArr[0]/dataArr[1]), false, IndicatorElement.VOUCHER_CREATION_LAG_TIME,IndicatorElement.LAGGING_CREATION_DATE_VOUCHER_COUNT),
	docs_timeliness_sq_voucher(IndicatorElement.LAGGING_CREATION_DATE_VOUCHER_COUNT),
	docs_add_account(IndicatorElement.PERIOD_CREATION_ACCOUNT_COUNT),

	/**
	 * Example: a balance of 1000 over a movement of 5000 gives 365*1000/5000 = 73.00.
	 */
	ar_dso(dataArr -> (dataArr[1] == 0 ? 0 : 365*dataArr[0]/dataArr[1]), false, IndicatorElement.AVG_ACCT_BAL_1122, IndicatorElement.ACCT_MVMT_6001),
	ar_dso_y(dataArr -> (dataArr[1] == 0 ? 0 : 365*dataArr[0]/dataArr[1]), false, IndicatorElement.AVG_CUR_YEAR_ACCT_BAL_1122, IndicatorElement.ACCT_CUR_YEAR_MVMT_6001),
	ap_dps(dataArr -> (dataArr[1] == 0 ? 0 : 365*dataArr[0]/dataArr[1]), false, IndicatorElement.AVG_ACCT_BAL_2202, IndicatorElement.ACCT_MVMT_6401),
	ap_dps_y(dataArr -> (dataArr[1] == 0 ? 0 : 365*dataArr[0]/dataArr[1]), false, IndicatorElement.AVG_CUR_YEAR_ACCT_BAL_2202, IndicatorElement.ACCT_CUR_YEAR_MVMT_6401),
	/**
	 * Relative drop of the current year against the previous one: 80 now and 100 before gives
	 * (100-80)/100 = 0.2, shown as 20.00.
	 */
	sd_sale_costreduction_y(dataArr -> (dataArr[1] == 0 ? 0 : (dataArr[1]-dataArr[0])/dataArr[1]), true, IndicatorElement.ACCT_CUR_YEAR_MVMT_6601, IndicatorElement.ACCT_PRE_YEAR_MVMT_6601);

	private final IndicatorElement[] elements;
	private final IndicatorCalculator calculator;
	private final boolean isDisplayAsPercentage;

	private static final Map<String,GLIndicator> INDICATOR_MAP = Arrays.stream(GLIndicator.values()).collect(Collectors.toMap(Enum::name, indicator -> indicator));
	private static final Log LOGGER = LogFactory.getLog(GLIndicator.class);

	GLIndicator(IndicatorCalculator calculator, boolean isDisplayAsPercentage, IndicatorElement ... elements){
		this.calculator = calculator;
		this.isDisplayAsPercentage = isDisplayAsPercentage;
		this.elements = elements;
	}

	GLIndicator(IndicatorElement element){
		this.isDisplayAsPercentage = false;
		this.elements = new IndicatorElement[]{element};
		this.calculator = dataArr -> dataArr[0];
	}

	/**
	 * Unlike valueOf, this returns null for a null or unknown name instead of throwing.
	 */
	public static GLIndicator safeValueOf(String name) {
		if (name == null) {
			return null;
		}
		return INDICATOR_MAP.get(name);
	}

	/**
	 * Names ending in _y are kept as they are; all others get both a _y and a _m form. So ar_dso
	 * adds ar_dso_y and ar_dso_m, and the set merges that ar_dso_y with the entry ar_dso_y adds
	 * for itself.
	 */
	public static String[] numbers() {
		Set<String> indicatorNums = new HashSet<>(32);
		INDICATOR_MAP.forEach((indicNum, e) -> {
			if ("_y".equals(indicNum.substring(indicNum.length()-2))) {
				indicatorNums.add(indicNum);
			} else {
				indicatorNums.add(indicNum + "_y");
				indicatorNums.add(indicNum + "_m");
			}
		});
		return indicatorNums.toArray(new String[0]);
	}

	/**
	 * Returns null when any required element is missing from the map, and otherwise the formatted
	 * value. Calculation or formatting failures are logged with their inputs and then rethrown.
	 */
	public String calculate(Map<IndicatorElement,Double> elementDataMap) {
		try {
			if (!Arrays.stream(elements).allMatch(elementDataMap::containsKey)) {
				return null;
			}
			double[] elementDataArr = Arrays.stream(elements).mapToDouble(elementDataMap::get).toArray();
			double v = calculator.apply(elementDataArr);
			if (isDisplayAsPercentage) {
				v *= 100;
			}
			// HALF_UP to two places turns 73.456 into 73.46; toPlainString avoids exponent
			// notation.
			return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).toPlainString();
		} catch (Exception e) {
			LOGGER.error("Calculate failed on " + name() + " elements "+ elementDataMap.toString(),e);
			throw e;
		}
	}

	/**
	 * 计算公式接口
	 */
	public interface IndicatorCalculator {

		double apply(double[] dataArr);
	}

	public IndicatorElement[] getElements() {
		return elements;
	}

	public boolean isYearDataWithMonth(){
		return Arrays.stream(elements).anyMatch(IndicatorElement::isYearDataFromMonth);
	}

}

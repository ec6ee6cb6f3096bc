/*
 * Computes the current-period and total amounts for an amortisation or accrual scheme. It reads
 * the scheme record in schemeDyn and the generation context in amortInfo. build must run first,
 * because every other method reads those two fields. calAmountForNow either gives the last period
 * the remainder or uses the fixed per-period local amount, then converts that local amount to
 * original currency in calOriAmountForNow. That conversion reads the total from
 * amortInfo.getAmountForTotal(), so the total must already be stored there before a non-last
 * period is computed.
 */
package kd.fi.gl.finalprocessing.amort.amortstyle;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.gl.finalprocess.info.AmountInfo;
import kd.fi.gl.finalprocessing.info.AmortGenVchInfo;
import kd.fi.gl.util.VoucherAmortSchemeUtils;

/**
 * 摊销或预提信息抽象实现
 *
 */
public abstract class AbstractAmortInfoGetter implements IAmortInfoGetter {


	protected DynamicObject schemeDyn;
	protected AmortGenVchInfo amortInfo;

	/**
	 * 计算当期的金额<br />
	 * 0、如果当期为最后一期则，本位币金额=总金额-累计摊销金额；
	 * 1、否则本位币金额等于每期摊销金额。<br />
	 * 2、原币金额=总原币金额*当期本位币/总本位币按照原币精度取位。
	 */
	@Override
	public AmountInfo calAmountForNow() {
		BigDecimal locAmountForTotal = schemeDyn.getBigDecimal("totalamount");
		if (isLastPeriod()) {
			/*
			 * 为了保证最后一期能摊销完成，且小数尾差由最后一期承担
			 */
			BigDecimal amortAmountVal = schemeDyn.getBigDecimal("amortamount");
			// The last period takes whatever is left: with totalamount 1000 and amortamount 666.66
			// it books 333.34, so rounding tails end here; no original amount is set on this
			// branch.
			return new AmountInfo.Builder().locAmount(locAmountForTotal.subtract(amortAmountVal)).build();
		} else {
			// A non-last period always uses the fixed periodamortamount, whatever has been
			// amortised so far.
			BigDecimal locAmountForNow = schemeDyn.getBigDecimal("periodamortamount");
			return new AmountInfo.Builder().locAmount(locAmountForNow)
					.oriAmount(calOriAmountForNow(locAmountForNow)).build();
		}
	}

	/**
	 * 计算总共的金额<br />
	 * 0、原币金额=目标分录所有原币金额之和； <br />
	 * 1、本位币金额=预提摊销总金额；
	 */
	@Override
	public AmountInfo calAmountForTotal() {
		// get() throws NoSuchElementException when the target entry has no rows, since reduce then
		// yields an empty Optional.
		BigDecimal oriTotal = amortInfo.getTargetEntry().stream()
				.map(targetRow -> targetRow.getBigDecimal("planamount")).reduce((a, b) -> a.add(b)).get();
		return new AmountInfo.Builder().oriAmount(oriTotal).locAmount(schemeDyn.getBigDecimal("totalamount")).build();
	}

	/**
	 * 计算原币金额：本位币金额*总原币/总本位币<br />
	 * <pre>
	 * 	本位币    金额
	 * 	-------------
	 * 	总计 	  M
	 * 	期1		M1
	 * 
	 * 	外币     原币金额
	 * 	-------------
	 * 	总计      N
	 * 			  N1
	 * 	则N1=NM1/M;
	 * </pre>
	 * 
	 * @param locAmountForNow 当期本位币
	 * @return 原币金额
	 */
	public BigDecimal calOriAmountForNow(BigDecimal locAmountForNow) {
		// Worked example: totalamount M=1000, original total N=200, period local M1=333.33 and
		// smallest target precision 2 give 200*333.33/1000 = 66.666, rounded HALF_UP to 66.67; a
		// zero totalamount makes divide throw ArithmeticException.
		BigDecimal locAmountForTotal = schemeDyn.getBigDecimal("totalamount");
		BigDecimal oriAmountForTotal = amortInfo.getAmountForTotal().getOriAmount();
		// 原币小数尾差问题，以原币分录中币别精度最小的币别为准
		int oriScale = amortInfo.getTargetEntry().stream().map(x -> x.getInt("targetcurrency.amtprecision"))
				.min(Integer::compareTo).get();
		// Mathcontext.precision默认为0,除不尽会报错
		return oriAmountForTotal.multiply(locAmountForNow).divide(locAmountForTotal, oriScale,
				RoundingMode.HALF_UP);
	}

	/**
	 * 结束期间
	 * 
	 * @return
	 */
	public Long getEndPeriodId() {
		DynamicObject startDyn = schemeDyn.getDynamicObject("startperiod");
		int planCount = schemeDyn.getInt("planperiod");
		int amortCount = schemeDyn.getInt("amortperiod");
		// The end period is the start period shifted forward by planperiod plus amortperiod
		// periods, e.g. 10 planned and 2 already amortised gives an offset of 12.
		return VoucherAmortSchemeUtils.getPeriodIdByOffset(startDyn.getLong("id"),
				planCount + amortCount, "0");
	}

	@Override
	public boolean isLastPeriod() {
		// Compared with equals on Long, so a period id that is equal but boxed separately still
		// counts as a match.
		return getEndPeriodId().equals(amortInfo.getCurPeriodId());
	}

	public BigDecimal getAmountForPerPeriod() {
		return schemeDyn.getBigDecimal("periodamortamount");
	}

	/**
	 * Stores both references without copying and returns this, so a caller can chain a calculation
	 * onto the build call.
	 */
	public AbstractAmortInfoGetter build(DynamicObject schemeDyn, AmortGenVchInfo amortInfo) {
		this.schemeDyn = schemeDyn;
		this.amortInfo = amortInfo;
		return this;
	}

}

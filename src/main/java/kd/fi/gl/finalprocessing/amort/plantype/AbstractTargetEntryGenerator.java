/*
 * Builds voucher entries for one target row of an amortisation scheme. build takes the context
 * from the "amortInfo" and "targetRow" map keys and must run before generateEntry. generateEntry
 * matches detail rows to the target row by row id, turns each match into an AmountInfo, and adds
 * one voucher entry per match with the voucher abstract as its description. Subclasses scale the
 * looked-up amounts by overriding getCoefficient.
 */
package kd.fi.gl.finalprocessing.amort.plantype;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.bd.rate.IRateCalculator;
import kd.fi.bd.rate.RateServiceHelper;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.common.VoucherEntryInfo;
import kd.fi.gl.common.VoucherInfo;
import kd.fi.gl.constant.GLField;
import kd.fi.gl.finalprocess.info.AmountInfo;
import kd.fi.gl.finalprocessing.info.AmortGenVchInfo;
import kd.fi.gl.finalprocessing.info.AmortRowKey;
import kd.fi.gl.voucher.carryover.genentry.IEntryGenerator;

public abstract class AbstractTargetEntryGenerator implements IEntryGenerator {

	protected AmortGenVchInfo amortInfo;
	/**
	 * 目标分支凭证行数据
	 */
	protected DynamicObject targetRow;



	/*
	 * (non-Javadoc)
	 * 
	 * @see kd.fi.gl.voucher.carryover.genentry.IEntryGenerator#build(java.util.Map)
	 * <br>
	 */
	@Override
	public IEntryGenerator build(Map<String, Object> paramMap) {
		// The casts throw ClassCastException if the map holds other types under these keys;
		// missing keys leave the fields null.
		this.amortInfo = (AmortGenVchInfo) paramMap.get("amortInfo");
		this.targetRow = (DynamicObject) paramMap.get("targetRow");
		return this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * kd.fi.gl.voucher.carryover.genentry.IEntryGenerator#generateEntry(kd.fi.gl.
	 * common.VoucherInfo)
	 */
	@Override
	public void generateEntry(VoucherInfo voucherInfo) {

		String rowId = targetRow.getString("targetrowid");
		// getRateCalculator is called once for each matching detail row, so a rate-type lookup
		// runs per entry; no match creates no entries.
		amortInfo.getDetailEntry().stream().filter(detailRow -> detailRow.getString("detailrowid").equals(rowId))
				.map(detailRow -> transDetailRow2AmountInfo(detailRow, getRateCalculator()))
				.forEach(detailAmountInfo -> {
					VoucherEntryInfo voucherEntry = voucherInfo.createNewEntry();
					voucherEntry.setDesc(amortInfo.getVoucherAbstract());
					voucherEntry.loadAmountInfo(detailAmountInfo);
				});
	}

	/**
	 * 目标分录行转换金额信息
	 * 
	 * @param detailRow 明细行
	 * @return
	 */
	protected AmountInfo transDetailRow2AmountInfo(DynamicObject detailRow, IRateCalculator rateCalculator) {
		BigDecimal coefficient = getCoefficient();
		int comAssistCount = amortInfo.getComAssistCount();
		// Keys run from 1 to the common-assist count and are filled from detailcomassist1..n, so
		// the key matches the numbering used in the lookup table.
		Map<Integer, Long> comAssistIdMap = new HashMap<>(8);
		for (int i = 1; i <= comAssistCount; i++) {
			comAssistIdMap.put(i, detailRow.getLong("detailcomassist" + i));
		}

		// The amounts are found by account, assist group and common-assist ids together; a missing
		// combination makes requireNonNull throw NullPointerException.
		Tuple<BigDecimal, BigDecimal> amountTuple = amortInfo.getTargetDetailInfoTable()
				.get(new AmortRowKey(detailRow.getLong("detailaccount"), detailRow.getLong("detailassgrp"), comAssistIdMap));
		// item1 holds the original amount and item2 the local amount; both are scaled by the same
		// coefficient, so their ratio and thus the rate stay unchanged.
		BigDecimal toAmortOriForNow = Objects.requireNonNull(amountTuple).item1.multiply(coefficient);
		BigDecimal toAmortLocForNow = Objects.requireNonNull(amountTuple).item2.multiply(coefficient);
		// Rate precision follows the target row's currency, and the rate is then derived from the
		// scaled amounts at that precision.
		int ratePrecision = amortInfo.getRatePrecisionByOriginCurrency(targetRow.getLong(GLField.id_("targetcurrency")));

		return new AmountInfo.Builder().assgrpId(detailRow.getLong("detailassgrp"))
				.accountId(detailRow.getLong("detailaccount"))
				.currencyId(targetRow.getLong(GLField.id_("targetcurrency")))
				.oriAmount(toAmortOriForNow) // 原币累计摊销总额 * 金额比列
				.locAmount(toAmortLocForNow) // 本位币累计摊销总额 * 金额比列
				.rate(rateCalculator.calRate(toAmortOriForNow, toAmortLocForNow, ratePrecision))
				.dc(amortInfo.getTargetDc()).comAssistIdMap(comAssistIdMap).build();
	}


	/**
	 * 计算金额比例系数，默认为1
	 * 
	 * @return
	 */
	public BigDecimal getCoefficient() {
		// With the default of 1 each entry carries the full looked-up amounts.
		return BigDecimal.ONE;
	}

	@Override
	public IRateCalculator getRateCalculator() {
		// The rate type pairs the target currency with the book's base currency as of the current
		// period's end date.
		return RateServiceHelper.getRateType(targetRow.getLong(GLField.id_("targetcurrency")),
				amortInfo.getBaseCurrencyId(), amortInfo.getCurPeriodEndDate()).getRateCalculator();
	}

}

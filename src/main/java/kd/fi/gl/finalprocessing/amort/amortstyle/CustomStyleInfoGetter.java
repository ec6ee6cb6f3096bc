/*
 * Variant driven by the custompolicies rows, where each row gives a period and its
 * original-currency amount. The end period is the largest policy period id, or 0 when there are no
 * rows. The current amount is taken from the row whose period matches the current period.
 */
package kd.fi.gl.finalprocessing.amort.amortstyle;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Comparator;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.gl.finalprocess.info.AmountInfo;
import kd.fi.gl.util.VoucherAmortSchemeUtils;

public class CustomStyleInfoGetter extends AbstractAmortInfoGetter {

	@Override
	public Long getEndPeriodId() {
		return schemeDyn.getDynamicObjectCollection("custompolicies").stream().map(v -> v.<Long>getLong("cperiod.id"))
				.max(Comparator.naturalOrder()).orElse(0L);
	}

	@Override
	public AmountInfo calAmountForNow() {
		Optional<DynamicObject> row = schemeDyn.getDynamicObjectCollection("custompolicies").stream()
				.filter(v -> v.<Long>getLong("cperiod_id") == amortInfo.getCurPeriodId()).findFirst();
		BigDecimal oriAmount;
		if (row.isPresent()) {
			oriAmount = row.get().getBigDecimal("camount");
		} else {
			// A current period with no policy row yields an original amount of zero, and so a zero
			// local amount on the non-last branch.
			oriAmount = BigDecimal.ZERO;
		}
		// The last-period flag here comes from amortInfo, not from this class's own isLastPeriod.
		if (amortInfo.isLastPeriod()) {
			BigDecimal locAmount = schemeDyn.getBigDecimal("totalamount")
					.subtract(schemeDyn.getBigDecimal("amortamount"));
			return new AmountInfo.Builder().oriAmount(oriAmount).locAmount(locAmount).build();
		} else {
			// Only the first target account's rate is used, e.g. camount 150 at rate 6.8 gives
			// local 1020.00 at the local scale; the last period instead books totalamount minus
			// amortamount as its local amount.
			BigDecimal rate = schemeDyn.getDynamicObjectCollection("targetaccounts").get(0).getBigDecimal("rate");
			return new AmountInfo.Builder().oriAmount(oriAmount).rate(rate)
					.locAmount(oriAmount.multiply(rate).setScale(VoucherAmortSchemeUtils.getLocScale(schemeDyn), RoundingMode.HALF_UP))
					.build();
		}
	}

}

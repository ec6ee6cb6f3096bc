/*
 * Accumulates cash-flow amounts for one log key: local and foreign totals, the voucher entries to
 * delete, and per-voucher lists of entries to add. Logs for the same key are folded together with
 * add, which sums both totals and merges both maps.
 */
package kd.fi.gl.balcal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 现金流量日志
 * 
 */
public class CashflowSumLog extends Log {

	// 发生额
	private BigDecimal                 amount              = BigDecimal.ZERO;
	//外币金额
	private BigDecimal                 amountFor           = BigDecimal.ZERO;

	/**
	 * Maps voucher entry id to voucher id; a repeated entry id keeps the last voucher id written.
	 */
	private Map<Long, Long>            delvoucherIds       = new HashMap<>();
	private Map<Long, List<Object[]>>  addVoucherInfos     = new HashMap<>();


	@Override
	public void add(Log log) {
		// Logs of any other type are ignored entirely, including the superclass merge.
		if (log instanceof CashflowSumLog) {
			super.add(log);
			CashflowSumLog data = (CashflowSumLog) log;
			amount = amount.add(data.amount);
            amountFor = amountFor.add(data.amountFor);
            this.delvoucherIds.putAll(data.delvoucherIds);

            Map<Long, List<Object[]>> addVouchers = data.addVoucherInfos;
            for (Map.Entry<Long, List<Object[]>> entry : addVouchers.entrySet()) {
                Long key = entry.getKey();
                // Lists for the same voucher id are concatenated, so entries from both logs are
                // kept, duplicates included.
                List<Object[]> vEntryInfos = this.addVoucherInfos.computeIfAbsent(key, k -> new ArrayList<>(10));
                vEntryInfos.addAll(entry.getValue());
            }
		} 
	}

	public BigDecimal getAmount() {
		return this.amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public BigDecimal getAmountFor() {
		return this.amountFor;
	}

	public void setAmountFor(BigDecimal amountFor) {
		this.amountFor = amountFor;
	}

	public void addVoucherInfo(long voucherId, long vchEntryId, Date bookedDate, BigDecimal amt) {
		List<Object[]> vEntryInfos = this.addVoucherInfos.computeIfAbsent(voucherId, k -> new ArrayList<>(10));
		// Each element holds entry id, booked date, amount and this log's current amountFor total
		// at the time of the call, in that order.
		vEntryInfos.add(new Object[] {vchEntryId, bookedDate, amt, amountFor});
	}

	public Map<Long, List<Object[]>> getAddVoucherInfos() {
		return this.addVoucherInfos;
	}

	public void delVoucherId(long voucherId, long vchEntryId) {
		this.delvoucherIds.put(vchEntryId, voucherId);
	}
	
	public Map<Long, Long> getDelvoucherIds() {
		return delvoucherIds;
	}


	@Override
	public boolean isZero() {
		// amountFor is not checked, so only the superclass state and the local amount decide
		// whether the log counts as zero.
		return super.isZero() && BigDecimal.ZERO.compareTo(this.amount) == 0;
	}

	@Override
	public String toString() {
		return "amount:" + amount + "," + super.toString();
	}


}

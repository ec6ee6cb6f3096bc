/*
 * Keys cash-flow totals by account, type and debit/credit direction, on top of the cash-flow item,
 * currency, assist-group and common-assist fields of CashflowKey. The supplied common-assist list
 * replaces the empty one passed to the superclass. Equality and hashing add account, type and dc
 * to the superclass checks.
 */
package kd.fi.gl.balcal;

import java.util.ArrayList;
import java.util.List;

/**
 * 现金流量科目日志键
 * 
 */
public class CashflowSumLogKey extends CashflowKey {

	private long accountId;
	private String type;
	private String dc;

	public CashflowSumLogKey(long cfItemId, long currencyId, long assgrpId, long accountId, String type, String dc,
			List<Long> comassist) {
		super(cfItemId, currencyId, 0, assgrpId, new ArrayList<>(2));
		this.accountId = accountId;
		this.type = type;
		this.dc = dc;
		// The caller's list is stored directly, so later changes to that list change this key.
		this.comassist = comassist;
	}

	public CashflowSumLogKey(long cfItemId, long currencyId, long oriCurrencyId, long assgrpId, long accountId, String type,
			String dc, List<Long> comassist) {
		super(cfItemId, currencyId, oriCurrencyId, assgrpId,new ArrayList<>(2));
		this.accountId = accountId;
		this.type = type;
		this.dc = dc;
		this.comassist = comassist;
	}

	@Override
	public Long[] getKeyValues() {
		List<Long> value = new ArrayList<>(10);
		// Always returns an empty array; this key exposes its values through getKeyValue instead.
		return value.toArray(new Long[0]);
	}

	//现金流量日志体键值
	public Object[] getKeyValue() {
		// Five values: account, cash-flow item, assist group, type and dc. Currencies and
		// common-assist ids are not included.
		List<Object> value = new ArrayList<>(10);
		value.add(Long.valueOf(this.getAccountId()));
		value.add(Long.valueOf(this.getCfItemId()));
		value.add(Long.valueOf(this.getAssgrpId()));
		value.add(this.getType());
		value.add(this.getDc());
		return value.toArray(new Object[0]);
	}

	public long getAccountId() {
		return accountId;
	}

	public String getType() {
		return type;
	}

	public String getDc() {
		return dc;
	}

	public void setDc(String dc) {
		this.dc = dc;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + (int) (this.accountId ^ (this.accountId >>> 32));
		// type and dc must be non-null, since both hashCode and equals call methods on them.
		result = prime * result + this.type.hashCode();
		result = prime * result + this.dc.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		CashflowSumLogKey other = (CashflowSumLogKey) obj;
		if (this.accountId != other.accountId)
			return false;
		if (!this.type.equals(other.type))
			return false;
		if (!this.dc.equals(other.dc))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "accountId=" + accountId + ", type=" + type + ", dc=" + dc + "," + super.toString();
	}

}

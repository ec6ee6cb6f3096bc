/*
 * Identifies one cash-flow log entry down to a single voucher entry, adding voucher, organization,
 * book type, period, entry, account, type, direction and booked date to the cash-flow item,
 * currency, assist-group and common-assist key of CashflowKey. Each constructor fills these from a
 * different source: a query Row, a voucher and entry DynamicObject pair, or a VchCfRowInfo.
 * Common-assist values are translated through the ComassistMidTransterModel in slot order. Three
 * array builders flatten the key into positional values for log rows. Equality covers the
 * identifying ids plus type, dc, account and count, while hashing covers only a subset of them.
 */
package kd.fi.gl.balcal;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.gl.bean.VchCfRowInfo;
import kd.fi.gl.comassist.ComassistMidTransterModel;
import kd.fi.gl.comassist.model.ComAssistTable;
import kd.fi.gl.constant.GLField;
import kd.fi.gl.util.CommonAssistUtil;

/**
 * 现金流量日志键
 *
 */
public class CashflowLogKey extends CashflowKey {

	private long voucherId;
	private long orgId;
	private long bookTypeId;
	private long periodId;
	/**
	 * Voucher entry id; it stays 0 when the voucher and entry DynamicObject constructor is used.
	 */
	private long vchentryId;
	/*科目 类型 分录借贷方向*/
	private long                     accountId;
	/**
	 * type and dc default to empty strings rather than null so equals can call equals on them for
	 * keys built without them.
	 */
	private String                   type       = "";
	private String                   dc         = "";
	/**
	 * Stays null unless a constructor reads "bookeddate" or setBookedDate fills it; getKeyValue
	 * passes it through as it is.
	 */
	private java.util.Date               bookedDate;
	//录进现金流量次数
	private int count = 0;

	public CashflowLogKey(Row row, long cfItemId) {
		// Delegates with assist group 0, leaving comassist empty and type, dc and bookedDate at
		// their defaults.
		this(row, cfItemId, 0);
	}

	public CashflowLogKey(Row row, long cfItemId, long assgrpId) {
		// The original currency comes from the row's "oricurrency" column, and the "entries.id"
		// column supplies the voucher entry id below.
		super(cfItemId, row.getLong("localcur"), row.getLong("oricurrency"), assgrpId,new ArrayList<>(2));
		this.voucherId = row.getLong("id");
		this.orgId = row.getLong("org");
		this.bookTypeId = row.getLong("booktype");
		this.periodId = row.getLong("period");
		this.accountId = row.getLong("account");
		this.vchentryId = row.getLong("entries.id");
	}

    public CashflowLogKey(Row row, long cfItemId, long assgrpId, ComassistMidTransterModel table) {
        super(cfItemId, row.getLong("localcur"), row.getLong("oricurrency"), assgrpId, new ArrayList<>(2));
        this.voucherId = row.getLong("id");
        this.orgId = row.getLong("org");
        this.bookTypeId = row.getLong("booktype");
        this.periodId = row.getLong("period");
        this.accountId = row.getLong("account");
        this.vchentryId = row.getLong("entries.id");
        // There is one common-assist slot per configured key, numbered from 1. Each raw id read
        // from the row's matching column is converted by the transfer model before it is appended,
        // so comassist order follows slot order.
        int size = ComAssistTable.getMaxCommonAssistKeys().size();
        for (int i = 1; i <= size; i++) {
            comassist.add(table.convertMid(i, row.getLong(CommonAssistUtil.getComassistField(i))));
        }
    }

    public CashflowLogKey(Row row, long cfItemId, long assgrpId, ComassistMidTransterModel table, String type) {
        super(cfItemId, row.getLong("localcur"), row.getLong("oricurrency"), assgrpId, new ArrayList<>(2));
        this.voucherId = row.getLong("id");
        this.orgId = row.getLong("org");
        this.bookTypeId = row.getLong("booktype");
        this.periodId = row.getLong("period");
        this.accountId = row.getLong("account");
        this.vchentryId = row.getLong("entries.id");
        this.bookedDate = row.getDate("bookeddate");
        this.type = type;
        // Keys built with a type start with direction "0"; setDc can overwrite it later.
        this.dc = "0";
        int size = ComAssistTable.getMaxCommonAssistKeys().size();
        for (int i = 1; i <= size; i++) {
            comassist.add(table.convertMid(i, row.getLong(CommonAssistUtil.getComassistField(i))));
        }
    }

    public CashflowLogKey(Row row, long cfItemId, long cfCurrencyId, long assgrpId, ComassistMidTransterModel table, String type) {
        // Unlike the other Row constructors, the original currency is the supplied cfCurrencyId,
        // not the row's "oricurrency" column.
        super(cfItemId, row.getLong("localcur"), cfCurrencyId, assgrpId, new ArrayList<>(2));
        this.voucherId = row.getLong("id");
        this.orgId = row.getLong("org");
        this.bookTypeId = row.getLong("booktype");
        this.periodId = row.getLong("period");
        this.accountId = row.getLong("account");
        this.vchentryId = row.getLong("entries.id");
        this.bookedDate = row.getDate("bookeddate");
        this.type = type;
        this.dc = "0";
        int size = ComAssistTable.getMaxCommonAssistKeys().size();
        for (int i = 1; i <= size; i++) {
            comassist.add(table.convertMid(i, row.getLong(CommonAssistUtil.getComassistField(i))));
        }
    }

	public CashflowLogKey(DynamicObject voucher,DynamicObject voucherEntry,long cfItemId,long assgrpId,ComassistMidTransterModel table){
		// The base currency comes from the voucher's book and the original currency from the
		// entry's main cash-flow currency. accountId, vchentryId, bookedDate, type and dc keep
		// their defaults: 0, null and empty strings.
		super(cfItemId,voucher.getLong("book.basecurrency.id"),voucherEntry.getLong(GLField.id_("maincfcurrency")),assgrpId,new ArrayList<>(2));
		this.voucherId = voucher.getLong("id");
		this.orgId = voucher.getLong("org.id");
		this.bookTypeId = voucher.getLong("booktype.id");
		this.periodId = voucher.getLong("period.id");
		int size = ComAssistTable.getMaxCommonAssistKeys().size();
		for (int i = 1; i <= size; i++) {
			comassist.add(table.convertMid(i, voucherEntry.getLong(GLField.id_(CommonAssistUtil.getComassistField(i)))));
		}
	}

    public CashflowLogKey(VchCfRowInfo row, long cfItemId, long assgrpId, ComassistMidTransterModel table, String type) {
        // The local currency id fills both the currency and original-currency slots, and dc stays
        // an empty string, so such a key never equals one built with direction "0".
        super(cfItemId, row.getLocalcurId(), row.getLocalcurId(), assgrpId, new ArrayList<>(2));
        this.voucherId = row.getVoucherId();
        this.orgId = row.getOrgId();
        this.bookTypeId = row.getBookTypeId();
        this.periodId = row.getPeriodId();
        this.accountId = row.getAccountId();
        this.vchentryId = row.getEntryId();
        this.bookedDate = row.getBookedDate();
        this.type = type;
        int size = ComAssistTable.getMaxCommonAssistKeys().size();
        List<Long> comassistIds = row.getComassistIds();
        // comassistIds is read by zero-based index, so it must hold at least as many ids as there
        // are common-assist keys, or get throws IndexOutOfBoundsException.
        for (int i = 1; i <= size; i++) {
            comassist.add(table.convertMid(i, comassistIds.get(i - 1)));
        }
    }

	@Override
	public Long[] getKeyValues() {
		// Nine ids in fixed order, followed by the common-assist ids; with two common-assist ids
		// the array has 11 entries.
		List<Long> value = new ArrayList<>(10);
		value.add(Long.valueOf(this.voucherId));
		value.add(Long.valueOf(this.orgId));
		value.add(Long.valueOf(this.bookTypeId));
		value.add(Long.valueOf(this.periodId));
		value.add(Long.valueOf(this.vchentryId));
		value.add(Long.valueOf(this.getCfItemId()));
		value.add(Long.valueOf(this.getCurrencyId()));
		value.add(Long.valueOf(this.getOriCurrencyId()));
		value.add(Long.valueOf(this.getAssgrpId()));
		value.addAll(this.comassist);
		return value.toArray(new Long[0]);
	}
	
	//日志体键值
	public Object[] getKeyValue() {
		// Thirteen leading values (the nine ids of getKeyValues, then account, type, dc and booked
		// date), followed by the common-assist ids; with two assist ids this gives 15 values.
		List<Object> value = new ArrayList<>(12);
		value.add(Long.valueOf(this.voucherId));
		value.add(Long.valueOf(this.orgId));
		value.add(Long.valueOf(this.bookTypeId));
		value.add(Long.valueOf(this.periodId));
		value.add(Long.valueOf(this.vchentryId));
		value.add(Long.valueOf(this.getCfItemId()));
		value.add(Long.valueOf(this.getCurrencyId()));
		value.add(Long.valueOf(this.getOriCurrencyId()));
		value.add(Long.valueOf(this.getAssgrpId()));
		value.add(Long.valueOf(this.getAccountId()));
		value.add(this.getType());
		value.add(this.getDc());
		value.add(this.getBookedDate());
		value.addAll(this.comassist);
		return value.toArray(new Object[0]);
	}
	
	public Object[] getSumKeyValue() {
		// Same layout as getKeyValue except that the original currency is left out, so every later
		// value sits one position earlier; with two assist ids it has 14 values.
		List<Object> value = new ArrayList<>(12);
		value.add(Long.valueOf(this.voucherId));
		value.add(Long.valueOf(this.orgId));
		value.add(Long.valueOf(this.bookTypeId));
		value.add(Long.valueOf(this.periodId));
		value.add(Long.valueOf(this.vchentryId));
		value.add(Long.valueOf(this.getCfItemId()));
		value.add(Long.valueOf(this.getCurrencyId()));
		value.add(Long.valueOf(this.getAssgrpId()));
		value.add(Long.valueOf(this.getAccountId()));
		value.add(this.getType());
		value.add(this.getDc());
		value.add(this.getBookedDate());
		value.addAll(this.comassist);
		return value.toArray(new Object[0]);
	}

	public long getVoucherId() {
		return voucherId;
	}

	public long getOrgId() {
		return orgId;
	}

	public long getBookTypeId() {
		return bookTypeId;
	}

	public long getPeriodId() {
		return periodId;
	}

	public long getAccountId() {
		return accountId;
	}

	/**
	 * setAccountId, setDc and setCount change what equals compares but not hashCode, so set them
	 * before the key is placed in a hash-based collection.
	 */
	public void setAccountId(long accountId){
		this.accountId = accountId;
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

	public long getVchentryId() {
		return vchentryId;
	}

	public java.util.Date getBookedDate() {
		return bookedDate;
	}
	public void setBookedDate(java.util.Date bookedDate) {
		this.bookedDate = bookedDate;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public int hashCode() {
		// Starts from CashflowKey's hash and mixes in book type, org, period, voucher and entry
		// ids, using the same high/low folding as Long.hashCode. Type, dc, account and count are
		// left out, which still keeps equal keys hashing alike because equals checks them all.
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + (int) (this.bookTypeId ^ (this.bookTypeId >>> 32));
		result = prime * result + (int) (this.orgId ^ (this.orgId >>> 32));
		result = prime * result + (int) (this.periodId ^ (this.periodId >>> 32));
		result = prime * result + (int) (this.voucherId ^ (this.voucherId >>> 32));
		result = prime * result + (int)(this.vchentryId ^ (this.vchentryId>>>32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (this == obj)
			return true;
		// The superclass comparison covers the shared cash-flow fields before this class compares
		// its own.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		CashflowLogKey other = (CashflowLogKey) obj;
		if (this.bookTypeId != other.bookTypeId)
			return false;
		if (this.orgId != other.orgId)
			return false;
		if (this.periodId != other.periodId)
			return false;
		if (this.voucherId != other.voucherId)
			return false;
		if (this.vchentryId != other.vchentryId)
			return false;
		if (!this.type.equals(other.type)) {
			return false;
		}
		if (!this.dc.equals(other.dc)) {
			return false;
		}
		if (this.accountId != other.accountId)
			return false;
		// count takes part in equality, so two keys for the same entry differ once their counts
		// differ.
		if(this.count != other.count){
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Shows only the voucher-level ids before the superclass text; account, type, dc, entry id
		// and count are not printed.
		return "voucherId=" + voucherId + ", orgId=" + orgId + ", bookTypeId=" + bookTypeId + ", periodId=" + periodId + "," + super.toString();
	}

}

/*
 * Loads one accounting book record of entity "gl_accountbook" from the platform's cache and copies
 * its properties into a serializable value object of plain ids, flags, numbers and a date. Each
 * lookup constructor builds filters or uses a key, fetches one row with the shared selectFields
 * list, and hands it to initVal. The lookup can use the org and book type numbers, their ids, or
 * the book id. createAccountBookInfos does the same for many ids in one query. When no row
 * matches, the object keeps Java defaults: ids 0, strings and date null, flags false.
 */
package kd.fi.gl.accsys;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.annotation.SdkDeprecated;

public class AccountBookInfo implements Serializable {
	private static final long serialVersionUID = -451463358628060096L;

	/**
	 * Leaves every field at its default so callers can fill the object through the setters.
	 */
	public AccountBookInfo() {

	}

	public AccountBookInfo(String orgNum, String booktypeNum) {
		// The filters compare the related org's and book type's number through dotted paths, and
		// both must hold, so the row is the book of that org with that type.
		QFilter qorg = new QFilter("org.number", "=", orgNum);
		QFilter qbooktype = new QFilter("bookstype.number", "=", booktypeNum);
		DynamicObject obj = BusinessDataServiceHelper.loadSingleFromCache("gl_accountbook",
				AccountBookInfo.selectFields, new QFilter[] { qorg, qbooktype });
		// A missing record leaves all fields at their defaults instead of throwing, so getId()
		// returning 0 is how a caller can tell nothing was found.
		if (obj == null)
			return;

		initVal(obj);
	}

	public AccountBookInfo(long orgId, long bookTypeId) {
		// This is the same lookup as the number-based constructor, but it compares the reference
		// properties directly with the given ids.
		QFilter qorg = new QFilter("org", "=", orgId);
		QFilter qbooktype = new QFilter("bookstype", "=", bookTypeId);
		DynamicObject obj = BusinessDataServiceHelper.loadSingleFromCache("gl_accountbook",
				AccountBookInfo.selectFields, new QFilter[] { qorg, qbooktype });
		if (obj == null)
			return;
		initVal(obj);
	}

	/**
	 * Each reference property is stored as its ".id" long, and "bookstype.number" is also kept as
	 * text. A property added to selectFields reaches this object only if it is also copied here.
	 */
	private void initVal(DynamicObject obj) {
		this.id = obj.getLong("id");
		this.number = obj.getString("number");
		this.org = obj.getLong("org.id");
		this.bookstype = obj.getLong("bookstype.id");
		this.bookstypeNum = obj.getString("bookstype.number");
		this.accounttable = obj.getLong("accounttable.id");
		this.basecurrency = obj.getLong("basecurrency.id");
		this.periodtype = obj.getLong("periodtype.id");
		this.startperiod = obj.getLong("startperiod.id");
		this.curperiod = obj.getLong("curperiod.id");
		this.exratetable = obj.getLong("exratetable.id");
		this.cashinitperiod = obj.getLong("cashinitperiod.id");
		this.accountingsys = obj.getLong("accountingsys.id");
		this.isendinit = obj.getBoolean("isendinit");
		this.isbizunit = obj.getBoolean("isbizunit");
		this.enable = obj.getString("enable");
		this.yearprofitacct = obj.getLong("yearprofitacct.id");
		this.isendinitcashflow = obj.getBoolean("isendinitcashflow");
		this.isLocalSet = obj.getBoolean("localset");
		this.localSetDate = obj.getDate("localsetdate");
		this.isbudget = obj.getBoolean("isbudget");
	}

	public AccountBookInfo(long bookId) {
		// The book is read by its key instead of through filters.
		DynamicObject obj = BusinessDataServiceHelper.loadSingleFromCache(bookId, "gl_accountbook",
				AccountBookInfo.selectFields);
		if (obj == null)
			return;

		initVal(obj);
	}

	public static List<AccountBookInfo> createAccountBookInfos(Collection<Long> bookIds) {
		// Null or empty input returns an empty mutable list without querying the cache.
		if (bookIds == null || bookIds.isEmpty()) {
			return new ArrayList<>(0);
		}
		// One "in" query covers all ids. Ids with no row are simply absent, so the list can be
		// shorter than the input, and it follows the loaded map's value order rather than the
		// input order.
		QFilter qbookId = new QFilter("id", "in", bookIds);
		Collection<DynamicObject> accountBookDyns = BusinessDataServiceHelper
				.loadFromCache("gl_accountbook", AccountBookInfo.selectFields, new QFilter[] { qbookId })
				.values();
		// Each row goes through the protected constructor, which calls initVal directly.
		return accountBookDyns.stream().map(AccountBookInfo::new).collect(Collectors.toList());
	}

	/**
	 * Lets subclasses build from a row that was already loaded. The row should carry every
	 * property initVal reads.
	 */
	protected AccountBookInfo(DynamicObject bookDynWithFullProps) {
		// for extend
		initVal(bookDynWithFullProps);
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * 核算账簿ID
	 * 
	 * @return
	 */
	public long getId() {
		return id;
	}

	@SdkDeprecated
	public long getOrgId() {
		return org;
	}

	@SdkDeprecated
	public long getBookTypeId() {
		return bookstype;
	}

	public String getBookTypeNum() {
		return bookstypeNum;
	}

	@SdkDeprecated
	public long getBaseCurrencyId() {
		return basecurrency;
	}

	@SdkDeprecated
	public long getPeriodTypeId() {
		return periodtype;
	}

	@SdkDeprecated
	public long getStartPeriodId() {
		return startperiod;
	}

	/**
	 * Changes only this in-memory copy, and nothing is written back to the record.
	 */
	public void setCurPeriodId(long period) {
		curperiod = period;
	}

	@SdkDeprecated
	public long getCurPeriodId() {
		return curperiod;
	}

	/**
	 * A positive openedPeriodId wins, while 0 or a negative value falls back to the stored current
	 * period. For example, with curperiod 5, getCurPeriodId(0) returns 5 and getCurPeriodId(7)
	 * returns 7.
	 */
	public long getCurPeriodId(long openedPeriodId) {
		if (openedPeriodId > 0) {
			return openedPeriodId;
		}
		return curperiod;
	}

	@SdkDeprecated
	public long getExrateTableId() {
		return exratetable;
	}

	@SdkDeprecated
	public long getAccountTableId() {
		return accounttable;
	}

	public long getCashinitPeriodId() {
		return cashinitperiod;
	}

	public long getAccountingsysId() {
		return accountingsys;
	}

	public boolean isIsendinit() {
		return isendinit;
	}

	@SdkDeprecated
	public String getEnable() {
		return enable;
	}

	public boolean isIsbizunit() {
		return isbizunit;
	}

	public long getYearProfitAcct() {
		return yearprofitacct;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setOrg(long org) {
		this.org = org;
	}

	public void setBookstype(long bookstype) {
		this.bookstype = bookstype;
	}

	public void setBookstypeNum(String bookstypeNum) {
		this.bookstypeNum = bookstypeNum;
	}

	public void setBasecurrency(long basecurrency) {
		this.basecurrency = basecurrency;
	}

	public void setPeriodtype(long periodtype) {
		this.periodtype = periodtype;
	}

	public void setStartperiod(long startperiod) {
		this.startperiod = startperiod;
	}

	public void setExratetable(long exratetable) {
		this.exratetable = exratetable;
	}

	public void setAccounttable(long accounttable) {
		this.accounttable = accounttable;
	}

	public void setCashinitperiod(long cashinitperiod) {
		this.cashinitperiod = cashinitperiod;
	}

	public void setAccountingsys(long accountingsys) {
		this.accountingsys = accountingsys;
	}

	public void setIsendinit(boolean isendinit) {
		this.isendinit = isendinit;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	public void setIsbizunit(boolean isbizunit) {
		this.isbizunit = isbizunit;
	}

	public void setYearprofitacct(long yearprofitacct) {
		this.yearprofitacct = yearprofitacct;
	}

	public boolean isIsendinitcashflow() {
		return isendinitcashflow;
	}

	public void setIsendinitcashflow(boolean isendinitcashflow) {
		this.isendinitcashflow = isendinitcashflow;
	}

	public boolean isLocalSet() {
		return isLocalSet;
	}

	public void setLocalSet(boolean localSet) {
		isLocalSet = localSet;
	}

	public Date getLocalSetDate() {
		return localSetDate;
	}

	public void setLocalSetDate(Date localSetDate) {
		this.localSetDate = localSetDate;
	}

	public boolean isBudget() {
		return isbudget;
	}

	public void setIsBudget(boolean isbudget) {
		this.isbudget = isbudget;
	}

	// 有效的现金流量期初期间
	public long getEffectiveCashInitPeriodId() {
		// A cash-flow initial period of 0 counts as unset, so the book's start period is used
		// instead. For example, cashinitperiod 0 with startperiod 12 gives 12.
		return cashinitperiod != 0 ? cashinitperiod : startperiod;
	}

	@Override
	public int hashCode() {
		// Only the id is hashed, which matches equals, so sets and maps treat books with the same
		// id as one entry. Objects whose lookup found nothing all have id 0 and therefore count as
		// equal.
		return Long.hashCode(id);
	}

	@Override
	public boolean equals(Object obj) {
		// The instanceof test also accepts subclass instances, so a subclass object with the same
		// id is equal to this one.
		if (obj instanceof AccountBookInfo) {
			return id == ((AccountBookInfo) obj).getId();
		}

		return false;
	}

	@Override
	public String toString() {
		return "AccountBookInfo [id=" + id + ", org=" + org + ", bookstype=" + bookstype + ", bookstypeNum="
				+ bookstypeNum + ", basecurrency=" + basecurrency + ", periodtype=" + periodtype + ", startperiod="
				+ startperiod + ", curperiod=" + curperiod + ", exratetable=" + exratetable + ", accounttable="
				+ accounttable + ", cashinitperiod=" + cashinitperiod + ", accountingsys=" + accountingsys
				+ ", isendinit=" + isendinit + ", enable=" + enable + ", isbizunit=" + isbizunit + ", yearprofitacct="
				+ yearprofitacct + ", isendinitcashflow=" + isendinitcashflow + ", isLocalSet=" + isLocalSet
				+ ", localSetDate=" + localSetDate + "]";
	}

	/**
	 * These fields mirror the properties in selectFields, and ids of related records stay 0 until
	 * they are loaded or set.
	 */
	private long id;
	private String number;
	private long org;
	private long bookstype;
	private String bookstypeNum;
	private long basecurrency;
	private long periodtype;
	private long startperiod;
	private long curperiod;
	private long exratetable;
	private long accounttable;
	private long cashinitperiod;
	private long accountingsys;
	private boolean isendinit;
	private String enable;
	private boolean isbizunit;
	private long yearprofitacct;
	private boolean isbudget;

	private boolean isendinitcashflow;
	private boolean isLocalSet;
	private Date localSetDate;

	/**
	 * This comma-separated property list is passed to every cache load, and the numbered comments
	 * give each entry's position. Referenced entities are listed by name, and initVal reads them
	 * through their ".id" path.
	 */
	private static final String selectFields = "" +
			/* 0*/ "number" +
			/* 1*/ ",org" +
			/* 2*/ ",bookstype" +
			/* 3*/ ",bookstype.number" +
			/* 4*/ ",basecurrency" +
			/* 5*/ ",periodtype" +
			/* 6*/ ",startperiod" +
			/* 7*/ ",curperiod" +
			/* 8*/ ",exratetable" +
			/* 9*/ ",accounttable" +
			/*10*/ ",cashinitperiod" +
			/*11*/ ",isendinit" +
			/*12*/ ",enable" +
			/*13*/ ",isbizunit" +
			/*14*/ ",accountingsys" +
			/*15*/ ",yearprofitacct" +
			/*16*/ ",isendinitcashflow" +
			/*17*/ ",localset" +
			/*18*/ ",localsetdate" +
			/*19*/ ",isbudget";
}

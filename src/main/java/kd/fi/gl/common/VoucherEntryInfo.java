/*
 * Wraps one voucher entry's DynamicObject and reads and writes its fields by property key:
 * account, currency, amounts, rates, quantity, price, direction, dates, common assists and
 * multi-currency values. Amounts live in debit/credit property pairs, and the direction-aware
 * helpers pick one side from the "entrydc" value, treating an unset direction as debit.
 * loadAmountInfo copies an AmountInfo into the entry and derives the price when none is given; its
 * overload then recomputes the local rate and fills auxiliary-currency rates from supplied
 * calculators. A side map, expand, holds free-form attributes, and copies share both the dynamic
 * object and that map.
 */
package kd.fi.gl.common;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.fi.bd.consts.MCT;
import kd.fi.bd.enums.ConversionMethod;
import kd.fi.bd.rate.IRateCalculator;
import kd.fi.gl.business.vo.voucher.Amount;
import kd.fi.gl.business.vo.voucher.AmountField;
import kd.fi.gl.business.vo.voucher.IVoucherEntry;
import kd.fi.gl.constant.GLField;
import kd.fi.gl.finalprocess.info.AmountInfo;
import kd.fi.gl.util.CommonAssistUtil;
import kd.fi.gl.util.GLUtil;
import kd.fi.gl.voucher.carryover.utils.BalanceCarryOverUtils;
import kd.sdk.annotation.SdkDeprecated;

public class VoucherEntryInfo implements IVoucherEntry {

	/**
	 * Held only in the wrapper, never written into dynObj; copy carries it across.
	 */
	private int templateSeq;
	
	/**
	 * Appended to a common-assist field name so setComAssist and getComAssist address its id
	 * property.
	 */
	private static final String SUFFIX_ID = "_id";

	// 扩展属性，用于自定义的临时存储值
	private Map<Object, Object> expand;

	// 内部承载分录数据的动态对象
	private DynamicObject dynObj;

	// 科目编码
	private String accNumber;

	/**
	 * The new DynamicObject starts with the type's default values, so every amount and id field
	 * reads as its default until set.
	 */
	protected static VoucherEntryInfo newEntryInfo(DynamicObjectType dt) {

		return new VoucherEntryInfo(new DynamicObject(dt));
	}

	/**
	 * Keeps the given object itself, so every setter below writes straight into the caller's
	 * DynamicObject.
	 */
	protected VoucherEntryInfo(DynamicObject dynObj) {

		this.dynObj = dynObj;
	}

	public DynamicObject getDynObj() {

		return dynObj;
	}

	public Map<Object, Object> getExpand() {

		return expand;
	}

	public void setExpand(Map<Object, Object> expandMap) {

		this.expand = expandMap;
	}

	/**
	 * Returns null both when no map is attached and when the key is absent, so callers cannot tell
	 * those cases apart.
	 */
	public Object getAttr(Object key) {

		if (this.expand == null) {
			return null;
		}
		return this.expand.get(key);
	}

	/**
	 * Writes are silently dropped while expand is null; setExpand must come first.
	 */
	public void setAttr(Object k, Object v) {

		if (this.expand != null) {
			this.expand.put(k, v);
		}
	}

	/**
	 * 会计科目ID
	 * 
	 * @param id
	 * @deprecated
	 */
	@SdkDeprecated
	public void setAccount(Long id) {

		dynObj.set("account_id", id);
	}

	/**
	 * 会计科目ID
	 * 
	 * @return
	 * @deprecated
	 */
	@SdkDeprecated
	public Long getAccount() {

		return dynObj.getLong("account_id");
	}
	
	public String getAccNumber() {

		// An explicitly set number wins; an empty one counts as unset and falls back to the loaded
		// account object's "number", else "".
		if (StringUtils.isEmpty(accNumber)) {
			Object acctDyn = dynObj.get("account");
			if (acctDyn instanceof DynamicObject) {
				return ((DynamicObject) acctDyn).getString("number");
			}
			return "";
		}
		return accNumber;
	}

	public void setAccNumber(String accNumber) {

		this.accNumber = accNumber;
	}

	/**
	 * 币别ID
	 * 
	 * @param id
	 * @deprecated
	 */
	@SdkDeprecated
	public void setCurency(Long id) {

		dynObj.set("currency_id", id);
	}

	/**
	 * 币别ID
	 * 
	 * @return
	 */
	public Long getCurency() {

		return dynObj.getLong("currency_id");
	}

	/**
	 * 计量单位ID
	 * 
	 * @param id
	 * @deprecated
	 */
	@SdkDeprecated
	public void setUnit(Long id) {

		dynObj.set("measureunit_id", id);
	}

	/**
	 * 计量单位ID
	 * 
	 * @return
	 */
	public Long getUnit() {

		return dynObj.getLong("measureunit_id");
	}

	/**
	 * 摘要
	 * 
	 * @return
	 */
	public String getDesc() {

		return dynObj.getString("edescription");
	}

	/**
	 * 摘要
	 * 
	 * @param desc
	 * @deprecated
	 */
	@SdkDeprecated
	public void setDesc(String desc) {

		dynObj.set("edescription", desc);
	}

	/**
	 * 序号
	 * 
	 * @param seq
	 */
	public void setSeq(int seq) {

		dynObj.set("seq", seq);
	}

	@Override
	public int getSeq() {

		return dynObj.getInt("seq");
	}

	@Override
	public long getCurrencyId() {

		// Returns a primitive long, unlike getCurency, which returns a boxed Long.
		return dynObj.getLong(GLField.id_("currency"));
	}

	/**
	 * 按分录方向设置原币借方或贷方金额<br>
	 * 
	 * @param dr 借方金额
	 * @param cr 贷方金额
	 * @deprecated
	 */
	@SdkDeprecated
	public void setOriAmt(BigDecimal dr, BigDecimal cr) {

		setAmt(dr, cr, "debitori", "creditori");
	}

	/**
	 * 按分录方向取原币金额（方向标示：1表示借方，-1表示贷方）
	 * 
	 * @return
	 */
	@Override
	public BigDecimal getOriAmt() {

		return getAmt("debitori", "creditori");
	}

	@Override
	public BigDecimal getDebit(AmountField field) {

		return getBigDecimal(field.getDebitField());
	}

	@Override
	public BigDecimal getCredit(AmountField field) {

		return getBigDecimal(field.getCreditField());
	}

	@Override
	public Amount getAmount(AmountField field) {

		// Both sides are read regardless of entrydc, unlike getOriAmt and getlocAmt.
		return new Amount(getBigDecimal(field.getDebitField()), getBigDecimal(field.getCreditField()));
	}

	@Override
	public BigDecimal getBigDecimal(String prop) {

		return dynObj.getBigDecimal(prop);
	}

	/**
	 * 按分录方向设置本币借方或贷方金额（方向标示：1表示借方，-1表示贷方）
	 * 
	 * @param dr
	 * @param cr
	 * @deprecated
	 */
	@SdkDeprecated
	public void setLocAmt(BigDecimal dr, BigDecimal cr) {

		setAmt(dr, cr, "debitlocal", "creditlocal");
	}

	/**
	 * 按分录方向取本币金额（方向标示：1表示借方，-1表示贷方）
	 * 
	 * @return
	 */
	public BigDecimal getlocAmt() {

		return getAmt("debitlocal", "creditlocal");
	}

	@Override
	public void set(String fieldKey, Object value) {

		this.dynObj.set(fieldKey, value);
	}

	@Override
	public void setBigDecimal(String field, BigDecimal decimal) {

		this.dynObj.set(field, decimal);
	}

	/**
	 * Only the side matching the direction is written; the other argument is ignored and the other
	 * property keeps its value. Example: with entrydc "-1", setAmt(100, 80, "debitori",
	 * "creditori") stores 80 in creditori only.
	 */
	private void setAmt(BigDecimal dr, BigDecimal cr, String drKey, String crKey) {

		String dc = getEntryDC();
		// A missing direction is treated as debit, matching getAmt.
		if (dc == null) {
			dc = "1";
		}
		if ("1".equals(dc)) {
			dynObj.set(drKey, dr);
		} else {
			dynObj.set(crKey, cr);
		}
	}

	/**
	 * Mirrors setAmt: with entrydc "-1" it returns the credit property, and with null or "1" it
	 * returns the debit property.
	 */
	BigDecimal getAmt(String drKey, String crKey) {

		BigDecimal rs = null;
		String dc = getEntryDC();
		if (dc == null) {
			dc = "1";
		}
		if ("1".equals(dc)) {
			rs = dynObj.getBigDecimal(drKey);

		} else {
			rs = dynObj.getBigDecimal(crKey);

		}

		return rs;
	}

	public BigDecimal getCreOri() {

		return dynObj.getBigDecimal("creditori");
	}

	public void setCreOri(BigDecimal o) {

		dynObj.set("creditori", o);
	}

	public BigDecimal getDebOri() {

		return dynObj.getBigDecimal("debitori");
	}

	public void setDebOri(BigDecimal o) {

		dynObj.set("debitori", o);
	}

	public BigDecimal getDebLoc() {

		return dynObj.getBigDecimal("debitlocal");
	}

	public void setDebLoc(BigDecimal o) {

		dynObj.set("debitlocal", o);
	}

	public BigDecimal getCreLoc() {

		return dynObj.getBigDecimal("creditlocal");
	}

	public void setCreLoc(BigDecimal o) {

		dynObj.set("creditlocal", o);
	}

	/**
	 * 本位币汇率
	 * 
	 * @param o
	 * @deprecated
	 */
	@SdkDeprecated
	public void setLocRate(BigDecimal o) {

		dynObj.set("localrate", o);
	}

	/**
	 * 本位币汇率
	 * 
	 * @return
	 */
	public BigDecimal getLocRate() {

		return dynObj.getBigDecimal("localrate");
	}

	/**
	 * 数量
	 * 
	 * @param o
	 * @deprecated
	 */
	@SdkDeprecated
	public void setQty(BigDecimal o) {

		dynObj.set("quantity", o);
	}

	/**
	 * 数量
	 * 
	 * @return
	 */
	public BigDecimal getQty() {

		return dynObj.getBigDecimal("quantity");
	}

	/**
	 * 单价
	 * 
	 * @param price
	 */
	public void setPrice(BigDecimal price) {

		// Price is always stored as a magnitude, so -12.5 becomes 12.5; null is stored as is.
		if (price != null) {
			price = price.abs();
		}
		dynObj.set("price", price);
	}

	/**
	 * 单价
	 * 
	 * @return
	 */
	public BigDecimal getPrice() {

		return dynObj.getBigDecimal("price");
	}

	/**
	 * 借贷方向：1为借，-1为贷
	 * 
	 * @param dc
	 * @deprecated
	 */
	@SdkDeprecated
	public void setEntryDC(String dc) {

		// Any other value is ignored and the current direction stays in place.
		if ("1".equals(dc) || "-1".equals(dc)) {
			dynObj.set("entrydc", dc);
		}
	}

	@Override
	public String getEntryDC() {

		return dynObj.getString("entrydc");
	}

	@Override
	public Date getBizDate() {

		Date bizDate = dynObj.getDate("ebizdate");
		return bizDate;
	}

	@Override
	public void setBizDate(Date bizDate) {

		set("ebizdate", bizDate);
	}

	@Override
	public BigDecimal getDebitLocAmt() {

		return dynObj.getBigDecimal("debitlocal");
	}

	@Override
	public BigDecimal getDebitOriAmt() {

		return dynObj.getBigDecimal("debitori");
	}

	@Override
	public BigDecimal getCreditLocAmt() {

		return dynObj.getBigDecimal("creditlocal");
	}

	@Override
	public BigDecimal getCreditOriAmt() {

		return dynObj.getBigDecimal("creditori");
	}

	/**
	 * 往来组ID
	 * 
	 * @param id
	 * @deprecated
	 */
	@SdkDeprecated
	public void setAssgrp(Long id) {

		dynObj.set("assgrp_id", id);
	}

	/**
	 * 往来组ID
	 * 
	 * @return
	 */
	public Long getAssgrp() {

		return dynObj.getLong("assgrp_id");
	}

	/**
	 * 截止日期
	 * 
	 * @param enDate
	 */
	@SdkDeprecated
	public void setExpireDate(Date enDate) {

		dynObj.set("expiredate", enDate);
	}

	public Date getExpireDate() {

		return dynObj.getDate("expiredate");
	}

	@Override
	public Object get(String key) {
		return dynObj.get(key);
	}

	public int getTemplateSeq() {
		return templateSeq;
	}

	public void setTemplateSeq(int templateSeq) {
		this.templateSeq = templateSeq;
	}

	/**
	 * Steps run in order because later ones read back values just written: the quantity check uses
	 * getQty, and the price scale uses the currency set above.
	 */
	public void loadAmountInfo(AmountInfo amountInfo) {
		this.setAssgrp(amountInfo.getAssgrpId());
		this.setAccount(amountInfo.getAccountId());
		this.setCurency(amountInfo.getCrrencyId());
		this.setLocRate(amountInfo.getRate());
		this.setQty(amountInfo.getQty());
		this.setUnit(amountInfo.getMeasureUnitID());
		Map<Integer, Long> comAssistIdMap = amountInfo.getComAssistIdMap();
		// The assist map must be non-null; each entry is written through setComAssist by index.
		comAssistIdMap.forEach(this::setComAssist);

		// Price is touched only for a non-zero quantity, and the quantity in amountInfo must not
		// be null, or this comparison fails.
		if (this.getQty().compareTo(BigDecimal.ZERO) != 0) {
			BigDecimal price = amountInfo.getPrice();
			if (price.compareTo(BigDecimal.ZERO) == 0) {
				// With no price given, it is derived at the currency's price scale. Example:
				// original amount 1000 and quantity 8 give 125, rounded half up.
				price = amountInfo.getOriAmount().divide(this.getQty(),
						GLUtil.getCurrencyPriceScale(this.getCurency()), RoundingMode.HALF_UP);
			}
			this.setPrice(price);
		}

		// The side is chosen from amountInfo's direction, not from this entry's entrydc, and any
		// value other than "1" writes the credit side; entrydc itself is not set here.
		if ("1".equals(amountInfo.getDc())) {
			this.setDebOri(amountInfo.getOriAmount());
			this.setDebLoc(amountInfo.getLocAmount());
			this.setMulCurAmount(amountInfo.getMulCurAmountMap(), MCT.DEBIT);
		} else {
			this.setCreOri(amountInfo.getOriAmount());
			this.setCreLoc(amountInfo.getLocAmount());
			this.setMulCurAmount(amountInfo.getMulCurAmountMap(), MCT.CREDIT);
		}

	}
	
	public void loadAmountInfo(AmountInfo amountInfo, IRateCalculator rateCalculator,
			int ratePrecision, Map<String, Tuple<IRateCalculator, Integer>> mulCurRateCalculatorMap,
			Map<String, ConversionMethod> mulCurConversionMethodMap) {
		// Runs the basic load first, so the local rate it copied from amountInfo is then
		// overwritten below.
		loadAmountInfo(amountInfo);

		// The local rate is recomputed from the original and local amounts at the given precision.
		this.setLocRate(rateCalculator.calRate(amountInfo.getOriAmount(),
						amountInfo.getLocAmount(), ratePrecision));

		// 设置辅助币汇率
		setMulCurRate(mulCurRateCalculatorMap, mulCurConversionMethodMap, amountInfo);
	}

	@Override
	public String toString() {
		// Amounts come from the direction-aware getters, so only the side matching entrydc is
		// shown.
		return String.format(
				"VoucherEntryInfo at row number %s {acct:%s, assgrp:%s, amt in local:%s, amt in originAmt:%s,"
						+ " DC for %s, currency in %s, qty in %s, measure unit in %s, price in %s, expire date at %s}",
				getSeq(), getAccount(), getAssgrp(), getlocAmt(), getOriAmt(),
				getEntryDC(), getCurency(), getQty(), getUnit(), getPrice(),
				getExpireDate());
	}

	public void setOrg(Long org) {

		dynObj.set("eorg", org);
	}

	public void setPeriod(Long period) {

		dynObj.set("eperiod", period);
	}

	@Override
	public long getId() {
		// Always throws; entry identity is available through getEntryId instead.
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public long getEntryId() {
		// Unboxes the primary key, which must be a non-null Long for this cast to succeed.
		return (long) dynObj.getPkValue();
	}

	public VoucherEntryInfo copy() {
		// Shallow copy: both wrappers share the same dynObj and expand map, so a write through
		// either is seen by both. Only accNumber and templateSeq are held separately.
		VoucherEntryInfo voucherEntryInfo = new VoucherEntryInfo(this.dynObj);
		voucherEntryInfo.setAccNumber(this.accNumber);
		voucherEntryInfo.setTemplateSeq(this.templateSeq);
		voucherEntryInfo.setExpand(this.expand);
		return voucherEntryInfo;
	}
	
	public void setComAssist(int comAssistIndex, Long comAssist) {
		// The index selects the common-assist field name through CommonAssistUtil, and "_id"
		// selects its id property.
		this.dynObj.set(CommonAssistUtil.getComassistField(comAssistIndex) + SUFFIX_ID, comAssist);
	}
	
	public Long getComAssist(int comAssistIndex) {
		return this.dynObj.getLong(CommonAssistUtil.getComassistField(comAssistIndex) + SUFFIX_ID);
	}

	public void setMulCurAmount(Map<String, BigDecimal> mulCurAmountMap, MCT mulCurType) {
		// The mapping from balance fields to voucher fields depends on the type, so DEBIT and
		// CREDIT write to different voucher properties.
		Map<String, String> mulCurVchFieldMap =  BalanceCarryOverUtils.getMulCurVoucherFields(mulCurType);
		mulCurAmountMap.forEach((balanceField, amount) -> {
			// Each key of the amount map must be a balance field the mapping knows, because its
			// value names the voucher property that is set.
			dynObj.set(mulCurVchFieldMap.get(balanceField), amount);
		});
	}
	
	public void setMulCurRate(Map<String, Tuple<IRateCalculator, Integer>> mulCurRateCalculatorMap, 
			Map<String, ConversionMethod> mulCurConversionMethodMap, AmountInfo amountInfo) {
		// EX_RATE selects the voucher rate property for each auxiliary-currency key.
		Map<String, String> mulCurVoucherFieldMap =  BalanceCarryOverUtils.getMulCurVoucherFields(MCT.EX_RATE);
		mulCurRateCalculatorMap.forEach((mulCurKey, mulCurRateTuple) -> {
			IRateCalculator rateCalculator = mulCurRateTuple.item1;
			int ratePrecision = mulCurRateTuple.item2;
			// ORIGINAL converts from the original amount; any other method, including a key absent
			// from the method map, converts from the local amount. Example: a key with no method
			// entry gets its rate from the local amount and that key's multi-currency amount.
			if (ConversionMethod.ORIGINAL == mulCurConversionMethodMap.get(mulCurKey)) {
				dynObj.set(mulCurVoucherFieldMap.get(mulCurKey),
						rateCalculator.calRate(amountInfo.getOriAmount(),
								amountInfo.getMulCurAmount(mulCurKey), ratePrecision));
			} else {
				dynObj.set(mulCurVoucherFieldMap.get(mulCurKey),
						rateCalculator.calRate(amountInfo.getLocAmount(),
								amountInfo.getMulCurAmount(mulCurKey), ratePrecision));
			}
		});
	}
}

/*
 * Holds one detail line of a diff deal: the linked entry, account, currency and amounts, the diff
 * item with its direction and the diff amount, tagged with the parent's voucher entry and diff
 * type. Four constructors fill it from different sources: a form line (DynamicObject) plus its
 * parent DiffDealVO, a check-account DiffDealVO paired with a diff-account DiffDealVO, a query
 * Row, or explicit values. Each source fills a different subset of fields and leaves the rest
 * null, so a caller must know which constructor built a line before relying on a field.
 */
package kd.fi.gl.govt.business.vo;

import java.math.BigDecimal;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.gl.govt.enums.DiffTypeEnum;

/**
 * description: 汇兑损益处理结果行表VO 
 */
public class DiffDealLineVO {
	
	/**
	 * Set only by the Row constructor, the all-arguments constructor or its setter; the other two
	 * constructors leave it null.
	 */
	private Long diffDealId;//关联父表id
	private Long cVchEntryId;
	private Long cAccountId;
	private Long ccurrencyId;//币别
	private Long diffItemId;
	private String diffDC;//汇兑损益方向
	private BigDecimal cAmount;
	private BigDecimal cLocAmount;
	private BigDecimal diffAmt;
	private Long vchEntryId;
	private DiffTypeEnum diffType;
	
	/**
	 * Reads cvchentry, caccount.id and diffamount from the line, while currency and both source
	 * amounts stay null. The voucher entry and diff type are taken from the parent VO, so
	 * diffDealVO must not be null.
	 */
	public DiffDealLineVO(DynamicObject line, DiffDealVO diffDealVO) {
		this.cVchEntryId = line.getLong("cvchentry");
		this.cAccountId = line.getLong("caccount.id");
		DynamicObject diffitem = line.getDynamicObject("diffitem");
		// Without a diff item, both diffItemId and diffDC stay null; with one, the direction is
		// always set to "1".
		if(diffitem != null) {
			this.diffItemId = diffitem.getLong("id");
			this.diffDC = "1";
		}
		this.diffAmt = line.getBigDecimal("diffamount");
		this.vchEntryId = diffDealVO.getVchEntryId();
		this.diffType = diffDealVO.getDiffType();
	}

	/**
	 * Entry, account, currency and both amounts are copied from checkVO, while item, direction and
	 * amount come from the arguments. The voucher entry and diff type come from diffDealVO.
	 */
	public DiffDealLineVO(DiffDealVO checkVO, DiffDealVO diffDealVO,Long diffItemId,String diffDC,BigDecimal diffAmt) {
		this.cVchEntryId = checkVO.getVchEntryId();
		this.cAccountId = checkVO.getAccountId();
		this.ccurrencyId = checkVO.getCurrencyId();
		this.cAmount = checkVO.getAmount();
		this.cLocAmount = checkVO.getAmountlocal();
		this.diffItemId = diffItemId;
		this.diffDC = diffDC;
		this.diffAmt = diffAmt;
		this.vchEntryId = diffDealVO.getVchEntryId();
		this.diffType = diffDealVO.getDiffType();
	}
	
	/**
	 * Maps the query's column names onto fields; diffDC, vchEntryId and diffType are not read from
	 * the row and stay null.
	 */
	public DiffDealLineVO(Row row) {
		super();
		this.diffDealId = row.getLong("fid");
		this.cVchEntryId = row.getLong("fcvchentryid");
		this.cAccountId = row.getLong("fcaccountid");
		this.ccurrencyId = row.getLong("fccurrencyid");
		this.diffItemId = row.getLong("fdiffitemid");
		this.cAmount = row.getBigDecimal("fcamount");
		this.cLocAmount = row.getBigDecimal("fclocamount");
		this.diffAmt = row.getBigDecimal("fdiffamount");
	}

	/**
	 * Fills every field except vchEntryId, which stays null until setVchEntryId is called.
	 */
	public DiffDealLineVO(Long diffDealId,Long cVchEntryId, Long cAccountId, Long ccurrencyId, Long diffItemId, String diffDC,
			BigDecimal cAmount, BigDecimal cLocAmount, BigDecimal diffAmt, DiffTypeEnum diffType) {
		super();
		this.diffDealId = diffDealId;
		this.cVchEntryId = cVchEntryId;
		this.cAccountId = cAccountId;
		this.ccurrencyId = ccurrencyId;
		this.diffItemId = diffItemId;
		this.diffDC = diffDC;
		this.cAmount = cAmount;
		this.cLocAmount = cLocAmount;
		this.diffAmt = diffAmt;
		this.diffType = diffType;
	}
	public Long getDiffDealId() {
		return diffDealId;
	}

	public void setDiffDealId(Long diffDealId) {
		this.diffDealId = diffDealId;
	}

	public Long getcVchEntryId() {
		return cVchEntryId;
	}
	public void setcVchEntryId(Long cVchEntryId) {
		this.cVchEntryId = cVchEntryId;
	}
	public Long getcAccountId() {
		return cAccountId;
	}
	public void setcAccountId(Long cAccountId) {
		this.cAccountId = cAccountId;
	}
	public Long getCcurrencyId() {
		return ccurrencyId;
	}
	public void setCcurrencyId(Long ccurrencyId) {
		this.ccurrencyId = ccurrencyId;
	}
	public Long getDiffItemId() {
		return diffItemId;
	}
	public void setDiffItemId(Long diffItemId) {
		this.diffItemId = diffItemId;
	}
	public String getDiffDC() {
		return diffDC;
	}
	public void setDiffDC(String diffDC) {
		this.diffDC = diffDC;
	}
	public BigDecimal getcAmount() {
		return cAmount;
	}
	public void setcAmount(BigDecimal cAmount) {
		this.cAmount = cAmount;
	}
	public BigDecimal getcLocAmount() {
		return cLocAmount;
	}
	public void setcLocAmount(BigDecimal cLocAmount) {
		this.cLocAmount = cLocAmount;
	}
	public BigDecimal getDiffAmt() {
		return diffAmt;
	}
	public void setDiffAmt(BigDecimal diffAmt) {
		this.diffAmt = diffAmt;
	}

	public Long getVchEntryId() {
		return vchEntryId;
	}

	public void setVchEntryId(Long vchEntryId) {
		this.vchEntryId = vchEntryId;
	}

	public DiffTypeEnum getDiffType() {
		return diffType;
	}

	public void setDiffType(DiffTypeEnum diffType) {
		this.diffType = diffType;
	}
}

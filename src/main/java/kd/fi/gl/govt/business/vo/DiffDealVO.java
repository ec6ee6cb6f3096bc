/*
 * Models one general-ledger entry taking part in a diff deal, built either from a voucher query
 * row or from a saved diff deal row. The constructor reads the row and computes a signed local
 * amount. It then classifies the entry as a cash, diff or check account: diff accounts also get a
 * diff type and a signed diff amount, and check accounts get a remaining matchable amount.
 * Matching state (isSame, isMatch, matchAmt, remainAmt) and the lineVOs list are filled later
 * through setters and addLineVO.
 */
package kd.fi.gl.govt.business.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.algo.Row;
import kd.fi.gl.govt.enums.DiffTypeEnum;

/**
* @description 【汇兑损益结转】分录VO
*/
public class DiffDealVO implements Serializable{
	private static final long serialVersionUID = -6351736112426844473L;
	
	private Long diffDealId;
	private Long orgId;
	private Long bookTypeId;
	private Date bookedDate;
	private Long voucherTypeId;
	private String billno;
	private Long periodId;
	private Long voucherId;
	private Long vchEntryId;
	private int veSeq;
	private Long accountId;
	private String accountNum;
	private String accountDC;// 科目借贷方向
	private String entryDC;// 分录借贷方向
	private Long currencyId;
	private Long localcurId;// 本位币
	private BigDecimal amount;
	private BigDecimal amountlocal;
	private boolean isCashAcct;//是否现金类科目

	private boolean isCheckAcct;//是否核对科目
	private boolean isDiffAcct;//是否差额科目（发生流入和流出）
	private boolean isSame;// 流入和流出方向相同
	private boolean isMatch;// 流入和流出方向相反，已经核销过
	private BigDecimal matchAmt;// 已经核销的金额
	private BigDecimal remainAmt;// 剩余可核销的金额
	private DiffTypeEnum diffType;// 损益流入、流出类型
	private BigDecimal rowAmt;// 凭证分录金额*借贷1贷-1 = 轧差金额
	private BigDecimal diffAmt;// 发生金额,计算损益金额

	private Long creator;
	private String sourcetype;
	
	private List<DiffDealLineVO> lineVOs;//行分录添加的损益结转明细表

	public DiffDealVO() {
		super();
	}

	/**
	 * isVoucher picks which column names are read: voucher rows carry entries.* fields and
	 * separate debit and credit columns, while diff deal rows carry amount and locamount directly.
	 * Both kinds of row must also supply iscash, isbank and iscashequivalent, plus accounttype for
	 * non-cash accounts and pltype when that type is "4".
	 */
	public DiffDealVO(Row row,boolean isVoucher) {
		super();
		// 结转凭证
		if (isVoucher) {
			this.voucherId = row.getLong("id");
			this.vchEntryId = row.getLong("entries.id");
			this.veSeq = row.getInteger("entries.seq");
			this.orgId = row.getLong("org");// org
			this.bookTypeId = row.getLong("booktype");//booktype
			this.bookedDate = row.getDate("bookeddate");//bookeddate
			this.periodId = row.getLong("period");//period
			this.accountId = row.getLong("account");//account.id
			this.currencyId = row.getLong("currency");//currency.id
			this.localcurId = row.getLong("localcur");//localcur.id
			this.voucherTypeId = row.getLong("vouchertype");//vouchertype
			this.billno = row.getString("billno");//billno
			
			
			this.accountDC = row.getString("entries.account.dc");//entries.account.dc
			
			this.entryDC = row.getString("entrydc");// entrydc

			// An entryDC of "1" selects the debit columns; any other value, including null,
			// selects the credit columns.
			this.amount = "1".equals(entryDC)? row.getBigDecimal("debitori"):row.getBigDecimal("creditori");// 原币
			this.amountlocal = "1".equals(entryDC)? row.getBigDecimal("debitlocal"):row.getBigDecimal("creditlocal");// 本位币
			

			this.creator = row.getLong("creator");// 创建者
			this.sourcetype = row.getString("sourcetype");// 凭证分录来源
		} else {
			// 结转汇兑损益
			this.diffDealId = row.getLong("id");
			this.voucherId = row.getLong("voucher");
			this.vchEntryId = row.getLong("vchentry");
			this.veSeq = row.getInteger("veseq");
			this.orgId = row.getLong("org");
			this.bookTypeId = row.getLong("booktype");
			this.bookedDate = row.getDate("bookeddate");
			this.periodId = row.getLong("period");
			this.accountId = row.getLong("account");
			this.accountNum = row.getString("account.number");
			this.currencyId = row.getLong("currency");
			this.localcurId = row.getLong("localcur");
			this.accountDC = row.getString("account.dc");
			this.amount = row.getBigDecimal("amount");
			this.amountlocal = row.getBigDecimal("locamount");
			
			this.entryDC = row.getString("entrydc");
		}
		
		
		// entryDC must parse as an integer and amountlocal must be non-null, or this line throws.
		// Example: a credit entry with entryDC "-1" and amountlocal 250 gives rowAmt -250, and a
		// debit with "1" and 100 gives 100.
		this.rowAmt = this.amountlocal.multiply(BigDecimal.valueOf(Integer.parseInt(entryDC)));//按照凭证的借贷计算轧差

		
		// If any of the three flags is set, the entry is a cash account and none of the
		// account-type branches run. isDiffAcct and isCheckAcct then stay false and diffType stays
		// null.
		this.isCashAcct = row.getBoolean("iscash") || row.getBoolean("isbank") || row.getBoolean("iscashequivalent");
		if(!isCashAcct) {
		
			String accounttype = row.getString("accounttype");
			if ("A".equals(accounttype)) {
				// 汇兑损益项目
				this.isDiffAcct = true;
				this.diffType = DiffTypeEnum.BG_IN;// 损益流入
			} else if ("B".equals(accounttype)) {
				// 汇兑损益项目
				this.isDiffAcct = true;
				this.diffType = DiffTypeEnum.BG_OUT;// 损益流出
			}else if("C".equals(accounttype)) {
				isDiffAcct = false;
				isCheckAcct = false;
			}else if("4".equals(accounttype)) {
				// 按损益类型区分流入、流出
				isDiffAcct = true;
				String pltype = row.getString("pltype");
				if("1".equals(pltype)) {
					this.diffType = DiffTypeEnum.FI_IN;
				}else {
					this.diffType = DiffTypeEnum.FI_OUT;
				}
				
			}else {
				// 核对科目
				this.remainAmt = this.amountlocal.abs();// 剩余可匹配金额，绝对值
				this.isCheckAcct = true;
			}
		
		
		}
		// Multiplying by accountDC turns the signed row amount into the account's own direction,
		// so accountDC must parse as an integer here. Example: rowAmt -250 on an account with dc
		// "-1" gives diffAmt 250, and the same row on a dc "1" account gives -250.
		if(isDiffAcct) {
			this.diffAmt = this.rowAmt.multiply(BigDecimal.valueOf(Integer.parseInt(accountDC)));
		}
	}
	

	public Long getDiffDealId() {
		return diffDealId;
	}

	public void setDiffDealId(Long diffDealId) {
		this.diffDealId = diffDealId;
	}

	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	public Long getBookTypeId() {
		return bookTypeId;
	}

	public void setBookTypeId(Long bookTypeId) {
		this.bookTypeId = bookTypeId;
	}

	public Date getBookedDate() {
		return bookedDate;
	}

	public void setBookedDate(Date bookedDate) {
		this.bookedDate = bookedDate;
	}

	public Long getVoucherTypeId() {
		return voucherTypeId;
	}

	public void setVoucherTypeId(Long voucherTypeId) {
		this.voucherTypeId = voucherTypeId;
	}

	public String getBillno() {
		return billno;
	}

	public void setBillno(String billno) {
		this.billno = billno;
	}

	public Long getPeriodId() {
		return periodId;
	}

	public void setPeriodId(Long periodId) {
		this.periodId = periodId;
	}

	public Long getVoucherId() {
		return voucherId;
	}

	public void setVoucherId(Long voucherId) {
		this.voucherId = voucherId;
	}

	public Long getVchEntryId() {
		return vchEntryId;
	}

	public void setVchEntryId(Long vchEntryId) {
		this.vchEntryId = vchEntryId;
	}

	public int getVeSeq() {
		return veSeq;
	}

	public void setVeSeq(int veSeq) {
		this.veSeq = veSeq;
	}

	public Long getAccountId() {
		return accountId;
	}

	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}

	public String getAccountNum() {
		return accountNum;
	}

	public void setAccountNum(String accountNum) {
		this.accountNum = accountNum;
	}

	public String getAccountDC() {
		return accountDC;
	}

	public void setAccountDC(String accountDC) {
		this.accountDC = accountDC;
	}

	public String getEntryDC() {
		return entryDC;
	}

	public void setEntryDC(String entryDC) {
		this.entryDC = entryDC;
	}

	public Long getCurrencyId() {
		return currencyId;
	}

	public void setCurrencyId(Long currencyId) {
		this.currencyId = currencyId;
	}

	public Long getLocalcurId() {
		return localcurId;
	}

	public void setLocalcurId(Long localcurId) {
		this.localcurId = localcurId;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public BigDecimal getAmountlocal() {
		return amountlocal;
	}

	public void setAmountlocal(BigDecimal amountlocal) {
		this.amountlocal = amountlocal;
	}

	public boolean isCashAcct() {
		return isCashAcct;
	}

	public void setCashAcct(boolean isCashAcct) {
		this.isCashAcct = isCashAcct;
	}

	public boolean isCheckAcct() {
		return isCheckAcct;
	}

	public void setCheckAcct(boolean isCheckAcct) {
		this.isCheckAcct = isCheckAcct;
	}
	public boolean isSame() {
		return isSame;
	}

	public void setSame(boolean isSame) {
		this.isSame = isSame;
	}

	public boolean isMatch() {
		return isMatch;
	}

	public void setMatch(boolean isMatch) {
		this.isMatch = isMatch;
	}

	public BigDecimal getMatchAmt() {
		return matchAmt;
	}

	public void setMatchAmt(BigDecimal matchAmt) {
		this.matchAmt = matchAmt;
	}

	public BigDecimal getRemainAmt() {
		return remainAmt;
	}

	public void setRemainAmt(BigDecimal remainAmt) {
		this.remainAmt = remainAmt;
	}
	

	public boolean isDiffAcct() {
		return isDiffAcct;
	}

	public void setDiffAcct(boolean isDiffAcct) {
		this.isDiffAcct = isDiffAcct;
	}

	public DiffTypeEnum getDiffType() {
		return diffType;
	}

	public void setDiffType(DiffTypeEnum diffType) {
		this.diffType = diffType;
	}

	public BigDecimal getRowAmt() {
		return rowAmt;
	}

	public void setRowAmt(BigDecimal rowAmt) {
		this.rowAmt = rowAmt;
	}

	public BigDecimal getDiffAmt() {
		return diffAmt;
	}

	public void setDiffAmt(BigDecimal diffAmt) {
		this.diffAmt = diffAmt;
	}

	public Long getCreator() {
		return creator;
	}

	public void setCreator(Long creator) {
		this.creator = creator;
	}

	public String getSourcetype() {
		return sourcetype;
	}

	public void setSourcetype(String sourcetype) {
		this.sourcetype = sourcetype;
	}
	public List<DiffDealLineVO> getLineVOs() {
		return lineVOs;
	}

	public void setLineVOs(List<DiffDealLineVO> lineVOs) {
		this.lineVOs = lineVOs;
	}
	
	/**
	 * The list is created on first use with a small initial capacity, so lineVOs stays null until
	 * the first line is added.
	 */
	public void addLineVO(DiffDealLineVO lineVO) {
		if(this.lineVOs == null) {
			lineVOs = new ArrayList<>(8);
		}
		lineVOs.add(lineVO);
	}
}

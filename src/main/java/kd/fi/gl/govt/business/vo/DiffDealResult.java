/*
 * Carries the outcome of a diff deal run: a success flag and message, the total in and out diff
 * amounts, and the diff and check entry lists. Instances come from the static factories. The
 * in/out "N" amounts sit beside the totals so they can be changed after each match while the
 * totals keep their first values.
 */
package kd.fi.gl.govt.business.vo;

import java.math.BigDecimal;
import java.util.List;

/**
* @description 【汇兑损益结转】 结转返回结果
*/
public class DiffDealResult{
	/**
	 * Defaults to true, so an instance built without a factory reads as successful.
	 */
	private boolean success = true;
	private String message;
	private BigDecimal inDiffAmt;//需要损益流入总额
	private BigDecimal outDiffAmt;//需要损益流出总额
	List<DiffDealVO> diffVOs;//汇兑损益项目分录
	List<DiffDealVO> checkVOs;//核对科目分录
	
	//以下字段用于记录每次match后对应的损益流入、损益流出
	private BigDecimal inDiffNAmt;
	private BigDecimal outDiffNAmt;
	
	
	public static DiffDealResult success(BigDecimal inDiffAmt, BigDecimal outDiffAmt,List<DiffDealVO> diffVOs,List<DiffDealVO> checkVOs) {

		DiffDealResult info = new DiffDealResult();
		info.setSuccess(true);
		info.setInDiffAmt(inDiffAmt);
		info.setOutDiffAmt(outDiffAmt);
		info.setDiffVOs(diffVOs);
		info.setCheckVOs(checkVOs);
		// 初始化match后的损益流入、损益流出
		info.setInDiffNAmt(inDiffAmt);
		info.setOutDiffNAmt(outDiffAmt);
		return info;
	}
	
	/**
	 * Leaves the amounts, lists and message null, so callers must not read them from this result.
	 */
	public static DiffDealResult success() {

		DiffDealResult info = new DiffDealResult();
		info.setSuccess(true);
		return info;
	}

	/**
	 * Only the flag and message are set; amounts and lists stay null.
	 */
	public static DiffDealResult fail(String errorMsg) {

		DiffDealResult info = new DiffDealResult();
		info.setSuccess(false);
		info.setMessage(errorMsg);
		return info;
	}
	
	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	public BigDecimal getInDiffAmt() {
		return inDiffAmt;
	}

	public void setInDiffAmt(BigDecimal inDiffAmt) {
		this.inDiffAmt = inDiffAmt;
	}

	public BigDecimal getOutDiffAmt() {
		return outDiffAmt;
	}

	public void setOutDiffAmt(BigDecimal outDiffAmt) {
		this.outDiffAmt = outDiffAmt;
	}

	public List<DiffDealVO> getDiffVOs() {
		return diffVOs;
	}

	public void setDiffVOs(List<DiffDealVO> diffVOs) {
		this.diffVOs = diffVOs;
	}

	public List<DiffDealVO> getCheckVOs() {
		return checkVOs;
	}

	public void setCheckVOs(List<DiffDealVO> checkVOs) {
		this.checkVOs = checkVOs;
	}

	public BigDecimal getInDiffNAmt() {
		return inDiffNAmt;
	}

	public void setInDiffNAmt(BigDecimal inDiffNAmt) {
		this.inDiffNAmt = inDiffNAmt;
	}

	public BigDecimal getOutDiffNAmt() {
		return outDiffNAmt;
	}

	public void setOutDiffNAmt(BigDecimal outDiffNAmt) {
		this.outDiffNAmt = outDiffNAmt;
	}
	
	
}

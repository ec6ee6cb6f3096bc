/*
 * Carries the result of the preprocessing step of a diff deal: a status flag and message, the in
 * and out diff totals, and the diff and check entry lists. Build it through success or fail.
 * Unlike DiffDealResult, it keeps no per-match amounts.
 */
package kd.fi.gl.govt.business.vo;

import java.math.BigDecimal;
import java.util.List;

/**
* @description 【汇兑损益结转】 预处理返回结果VO
*/
public class DiffPresetResult {
	/**
	 * Defaults to true, so only fail or setStatus(false) marks a failure.
	 */
	private boolean status = true;
	private String message;
	private BigDecimal inDiffAmt;//需要损益流入总额
	private BigDecimal outDiffAmt;//需要损益流出总额
	List<DiffDealVO> diffVOs;//汇兑损益项目分录
	List<DiffDealVO> checkVOs;//核对科目分录
	
	public static DiffPresetResult success(BigDecimal inDiffAmt, BigDecimal outDiffAmt,List<DiffDealVO> diffVOs,List<DiffDealVO> checkVOs) {

		DiffPresetResult info = new DiffPresetResult();
		info.setStatus(true);
		info.setInDiffAmt(inDiffAmt);
		info.setOutDiffAmt(outDiffAmt);
		info.setDiffVOs(diffVOs);
		info.setCheckVOs(checkVOs);
		
		return info;
	}
	
	/**
	 * Amounts and lists stay null; only status and message are meaningful here.
	 */
	public static DiffPresetResult fail(String errorMsg) {

		DiffPresetResult info = new DiffPresetResult();
		info.setStatus(false);
		info.setMessage(errorMsg);
		return info;
	}
	
	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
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


	
}

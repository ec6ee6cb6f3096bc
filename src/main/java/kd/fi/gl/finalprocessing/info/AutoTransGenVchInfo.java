/*
 * Context for generating automatic transfer vouchers, including profit and loss carry-over, from a
 * form record. On top of the base book and period data it decides the voucher date, the source
 * type, the default entry text and the common-assist field names. The number of common-assist
 * fields is fixed once in the constructor from the book's org and book type. The date period is
 * resolved lazily and then cached.
 */
package kd.fi.gl.finalprocessing.info;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.util.CommonAssistUtil;
import kd.fi.gl.util.GLUtil;

/**
 * 结转损益信息抓换
 * 
 *
 */
public class AutoTransGenVchInfo extends FinalProcessingInfo {

	private static final long serialVersionUID = 1L;
	
	/**单据日期期间*/
	private DynamicObject periodDyn;
	
	/**辅助核算个数*/
	private final int comAssistCount;

	public AutoTransGenVchInfo(DynamicObject dataEntity, OperateOption option) {
		super(dataEntity, "bookstype", option);
		AccountBookInfo accountBookInfo=this.getAccountBookInfo();
		// The count is read once here; getComAssistCount and getComAssistFields reuse it rather
		// than querying again.
		comAssistCount = CommonAssistUtil.getComAssistValSource(accountBookInfo.getOrgId(), accountBookInfo.getBookTypeId()).size();
	}

	@Override
	public Date getBizDate() {
		// 依据单据选择的凭证日期类型判断，选择当期期间时，取当期期间的结束日期为凭证日期，选择当前日期时，取当前日期
		String dateType = getDataEntity().getString("voucherdatetype");
		// With no resolvable period this returns null, not the current-date default kept by the
		// base class.
		if (getPeriodDyn() != null) {
			// voucherdatetype "2" stamps today's date; any other value uses the period end date.
			if ("2".equals(dateType)) {
				return new Date();
			} else {
				return periodDyn.getDate("enddate");
			}
		}
		return null;
	}

	/**
	 * 辅助核算个数
	 * 
	 * @return
	 */
	public int getComAssistCount() {
		return comAssistCount;
	}

	/**
	 * 凭证类型
	 * 
	 * @return
	 */
	public long getVoucherTypeId() {
		return getDataEntity().getDynamicObject("vouchertypeid").getLong("id");
	}

	/**
	 * 凭证主题
	 * 
	 * @return
	 */
	public String getVoucherDesc() {
		return getDataEntity().getString("description");
	}

	/**
	 * 来源类别：1-结转损益，6-其他
	 * 
	 * @return
	 */
	public String getSourceType() {
		String transfertype = getDataEntity().getString("transfertype");
		// Maps transfertype to a source code: "2" gives "1", "3" gives "e", anything else gives
		// "6".
		switch (transfertype) {
		case "2":
			return "1";
		case "3":
			return "e";
		default:
			return "6";
		}
	}

	/**
	 * 摘要
	 * 
	 * @return
	 */
	public String getEntryDefaultDesc() {
		String transfertype = getDataEntity().getString("transfertype");
		// Only transfertype "2" gets the carry-over text; every other type gets the
		// automatic-transfer text.
		return "2".equals(transfertype) ? ResManager.loadKDString("结转损益", "AutoTransGenVchInfo_0", "fi-gl-opplugin")
				: ResManager.loadKDString("自动转账", "AutoTransGenVchInfo_1", "fi-gl-opplugin");
	}

	/**
	 * 是否只取末级
	 * 
	 * @return
	 */
	public boolean isLeafToLeaf() {
		return "1".equals(getDataEntity().getString("leafintype"));
	}

	/**
	 *获取日期期间
	 */
	public DynamicObject getPeriodDyn() {
		// The period is cached after the first non-null result; a null result is looked up again
		// on the next call.
		if (periodDyn == null) {
			String dateType = getDataEntity().getString("voucherdatetype");
			if ("2".equals(dateType)) {
				// For type "2" the period is the one containing today in the book's period type,
				// which may differ from the book's current period.
				periodDyn=GLUtil.getPeriodByDate(new Date(), getAccountBookInfo().getPeriodTypeId());
			} else {//当期期间
				periodDyn = super.getCurPeroid();
			}
		}
		return periodDyn;
	}

	/**
	 * 获取辅助核算字段列表
	 * 
	 * @return
	 */
	public Set<String> getComAssistFields() {
		HashSet<String> comAssistFieldSet = new HashSet<>(2);
		// Field names are built for indices 1..comAssistCount, e.g. a count of 2 yields the names
		// for assists 1 and 2.
		for (int index = 0; index < comAssistCount; index++) {
			comAssistFieldSet.add(CommonAssistUtil.getComassistField(index + 1));
		}
		return comAssistFieldSet;
	}
}

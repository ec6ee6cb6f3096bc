/*
 * Declares a check returning which of the given organizations cannot close across a period range.
 */
package kd.fi.gl.interfaces.service.closeperiod;

import java.util.List;

public interface IClosePeriodLimitedCheck {
	/**
	 * 【查询组织的关闭有依赖的未结账组织】
	 * @param orgIds
	 * @param periodFrom
	 * @param periodTo
	 * @return 不能关闭的组织
	 */
	List<Long> unableCloseOrgIds(List<Long> orgIds, Long periodFrom, Long periodTo);

}

/*
 * Finds the organizations whose account book of the given type has its current period more than
 * three positions before the target period, so they can be refused closing. The check runs only in
 * SIT or DEV scenes and otherwise returns an empty list. Books are grouped by period type, and the
 * target period is re-expressed in each type. One period list per type then runs from the earliest
 * current period to that target, and each book's distance is the gap between its positions in the
 * list.
 */
package kd.fi.gl.business.service.closeperiod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.fi.gl.business.service.PeriodService;
import kd.fi.gl.interfaces.service.closeperiod.IClosePeriodLimitedCheck;
import kd.fi.gl.util.GLUtil;

/**
 * 结账期间跨度检查：当前期间距目标期间超过三期的组织不允许结账
 */
public class ClosePeriodLimitedCheckImpl implements IClosePeriodLimitedCheck{
    @Override
    public List<Long> unableCloseOrgIds(List<Long> orgIds, Long bookTypeId, Long periodId) {
        if(!verify()) {
            return Collections.emptyList();
        }
        DynamicObjectCollection dyns = QueryServiceHelper.query(
                "gl_accountbook", String.join(",", "curperiod","periodtype","org"),
                new QFilter[] {new QFilter("org", "in", orgIds),
                        new QFilter("bookstype", "=", bookTypeId)});
        // Building one list per type from the earliest current period in the group means every
        // book's current period of that type falls inside the same list.
        Map<Long, Set<Long>> group = dyns.stream().collect(Collectors.groupingBy(x -> x.getLong("periodtype"), Collectors.mapping(x -> x.getLong("curperiod"), Collectors.toSet())));
        Map<Long, List<Long>> periodTypePeriods = new HashMap<>();
        Map<Long,Long> periodIdAndNewPeriodId = new HashMap<>();
        group.forEach((key, value) -> {
            //按特定的periodId生成新的periodId
            long newPeriodId = getNewPeriodId(key, periodId);
            periodIdAndNewPeriodId.put(key, newPeriodId);
            Optional<Long> minPeriodId = value.stream().min(Long::compareTo);
            List<Long> rangeIds = PeriodService.getRangePeriodIds(minPeriodId.get(), newPeriodId, key);
            periodTypePeriods.put(key, rangeIds);
        });

        List<Long> unableCloseOrgIds = new ArrayList<>();
        for (DynamicObject dyn : dyns) {
            List<Long> rangePeriodIds = periodTypePeriods.get(dyn.getLong("periodtype"));
            long curPeriod = dyn.getLong("curperiod");
            // The end index is looked up with the target id re-expressed for this book's period
            // type, not the caller's periodId, because the list holds ids of that type.
            int startIndex = rangePeriodIds.indexOf(curPeriod);
            int endIndex = rangePeriodIds.indexOf(periodIdAndNewPeriodId.get(dyn.getLong("periodtype")));
            // Example: current period at position 1 and target at position 5 gives 4, so the org
            // is listed; a gap of exactly 3 still allows closing.
            if(startIndex >= 0 && endIndex - startIndex > 3) {
                unableCloseOrgIds.add(dyn.getLong("org"));
            }
        }
        return unableCloseOrgIds;
    }

    private Long getNewPeriodId(Long periodTypeId, Long periodId){
        // Integer division by GLUtil.TYPE_PERIOD_L reads the period type carried in the id. When
        // it already matches the book's type, the id is used unchanged.
        long periodType = periodId / GLUtil.TYPE_PERIOD_L;

        if (periodTypeId == periodType){
            return periodId;
        }

        // Otherwise the part GLUtil.retainPeriodType yields is removed and the book's type times
        // TYPE_PERIOD_L is added, carrying the remainder of the id over to the book's period type.
        return periodId - GLUtil.retainPeriodType(periodId) + periodTypeId * GLUtil.TYPE_PERIOD_L;
    }

    /**
     * 环境校验
     */
    public boolean verify() {
        Map<String, String> productInfo = LicenseServiceHelper.getProductInfo();
        String sceneType = productInfo.get("sceneType");//只能sit与开发环境生效
        // Only the SIT and DEV scene types enable the check; a missing or any other sceneType
        // value disables it.
        if(!("SIT".equals(sceneType) || "DEV".equals(sceneType))) {
            return false;
        }
        return true;
    }
}

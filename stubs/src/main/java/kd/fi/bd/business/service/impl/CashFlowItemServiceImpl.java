/*
 * Replacement of the base-data module's cash-flow item service over the module's items
 * (gl_cashflowitem): the versions whose window holds the period's end date and that the orgs may
 * use (the entity's use range, as BaseDataServiceHelper gives it), with their assist entries.
 */
package kd.fi.bd.business.service.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.bd.business.vo.AssistEntryVO;
import kd.fi.bd.business.vo.CashFlowItemVO;
import kd.fi.bd.interfaces.service.ICashFlowItemService;
import kd.fi.bd.util.PeriodUtil;

public class CashFlowItemServiceImpl implements ICashFlowItemService {

    private static final String ITEM = "gl_cashflowitem";

    @Override
    public List<CashFlowItemVO> loadBySpecifiedAssist(Long orgId, long periodId, Set<Long> assistTypeIds,
            Predicate<CashFlowItemVO> filter) {
        return loadBySpecifiedAssist(Collections.singleton(orgId), periodId, assistTypeIds, filter);
    }

    @Override
    public List<CashFlowItemVO> loadBySpecifiedAssist(Set<Long> orgIds, long periodId, Set<Long> assistTypeIds,
            Predicate<CashFlowItemVO> filter) {
        return loadByOrgs(orgIds, periodId, item -> item.getAssistEntryVOS().stream()
                .map(AssistEntryVO::getAssistTypeId).collect(Collectors.toSet()).containsAll(assistTypeIds)
                && (filter == null || filter.test(item)));
    }

    @Override
    public List<CashFlowItemVO> loadByOrgs(Set<Long> orgIds, long periodId, Predicate<CashFlowItemVO> filter) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(BaseDataServiceHelper.getBaseDataFilter(ITEM, new ArrayList<>(orgIds), true));
        DynamicObject period = PeriodUtil.getPeriodByPeriodId(periodId, "enddate");
        if (period != null) {
            Date date = period.getDate("enddate");
            filters.add(new QFilter("startdate", "<=", date));
            filters.add(new QFilter("enddate", ">=", date));
        }
        // one row per assist entry
        Map<Long, CashFlowItemVO> items = new LinkedHashMap<>();
        for (DynamicObject row : QueryServiceHelper.query(ITEM,
                "id, masterid, isleaf, longnumber, assistentry.asstypeid.id asstype", filters.toArray(new QFilter[0]), "id")) {
            CashFlowItemVO item = items.computeIfAbsent(row.getLong("id"), id -> new CashFlowItemVO(id,
                    row.getBoolean("isleaf"), row.getLong("masterid"), row.getString("longnumber")));
            if (row.getLong("asstype") != 0L) {
                item.getAssistEntryVOS().add(new AssistEntryVO(row.getLong("asstype")));
            }
        }
        return items.values().stream().filter(item -> filter == null || filter.test(item)).collect(Collectors.toList());
    }
}

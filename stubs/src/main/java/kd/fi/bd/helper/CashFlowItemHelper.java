/*
 * Replacement of the base-data module's cash-flow item helper. A cash-flow item (bd_cashflowitem)
 * has a version per validity window, the versions of one item sharing its masterid. The version
 * of an item valid for an org and a period is the one of its master whose window holds the
 * period's end date and that the org may use (the entity's use range, as BaseDataServiceHelper
 * gives it); with several, the one starting last.
 */
package kd.fi.bd.helper;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.bd.business.vo.AssistEntryVO;
import kd.fi.bd.business.vo.CashFlowItemVO;

public class CashFlowItemHelper {

    private static final String ITEM = "bd_cashflowitem";

    /**
     * For each item id, its version valid for the org and the period when that version passes the
     * filter; items without one are left out.
     */
    public static Map<Long, CashFlowItemVO> loadForVersion(Long[] itemIds, long orgId, long periodId,
            Predicate<CashFlowItemVO> filter) {
        Map<Long, CashFlowItemVO> result = new HashMap<>();
        if (itemIds.length == 0) {
            return result;
        }
        Map<Long, Long> masterOfItem = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query(ITEM, "id, masterid",
                new QFilter("id", "in", Arrays.asList(itemIds)).toArray())) {
            masterOfItem.put(row.getLong("id"), row.getLong("masterid"));
        }
        DynamicObject period = QueryServiceHelper.queryOne("bd_period", "enddate", new QFilter("id", "=", periodId).toArray());
        if (period == null) {
            throw new KDBizException("period " + periodId + " does not exist");
        }
        Date date = period.getDate("enddate");
        QFilter[] filters = {new QFilter("masterid", "in", masterOfItem.values()), new QFilter("startdate", "<=", date),
                new QFilter("enddate", ">=", date), BaseDataServiceHelper.getBaseDataFilter(ITEM, orgId)};
        // one row per assist entry, the versions in start order: a later start replaces an earlier one
        Map<Long, CashFlowItemVO> versionOfMaster = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query(ITEM,
                "id, masterid, isleaf, assistentry.asstypeid.id asstacttype", filters, "startdate, id")) {
            CashFlowItemVO version = versionOfMaster.get(row.getLong("masterid"));
            if (version == null || version.getId() != row.getLong("id")) {
                version = new CashFlowItemVO(row.getLong("id"), row.getBoolean("isleaf"));
                versionOfMaster.put(row.getLong("masterid"), version);
            }
            if (row.getLong("asstacttype") != 0L) {
                version.getAssistEntryVOS().add(new AssistEntryVO(row.getLong("asstacttype")));
            }
        }
        masterOfItem.forEach((itemId, masterId) -> {
            CashFlowItemVO version = versionOfMaster.get(masterId);
            if (version != null && filter.test(version)) {
                result.put(itemId, version);
            }
        });
        return result;
    }
}

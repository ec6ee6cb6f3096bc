/*
 * Persists and reads indicator task rows of gl_indicatortask, one row per org and period, and
 * turns each query row into an IndicatorTask through create. Tasks are inserted with an empty JSON
 * element payload and a comma-joined indicator list. saveElementData later rewrites that payload,
 * and a guarded update moves tasks between IndicatorTaskStatus values. Status is stored as the
 * enum ordinal in string form, both in filters and in updates, so the order of the
 * IndicatorTaskStatus constants must stay fixed for stored rows to keep their meaning.
 */
package kd.fi.gl.schedule.indicat.model.entity;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.gl.configuration.ReportConfiguration;
import kd.fi.gl.schedule.indicat.model.IndicatorTaskStatus;

public class IndicatorTaskService {
    public static final String ENTITY = "gl_indicatortask";

    /**
     * Column list shared by every query, so create can read all of these fields from any returned
     * row.
     */
    private static final String allSelectFields = "id, orgid, year, month, elementdatajson_tag, indicatorliststr, recordid, status";

    public static IndicatorTaskService getInstance(){
        return new IndicatorTaskService();
    }

    /**
     * Runs the same guarded update as updateTaskStatus inside a new transaction, so the status
     * change commits on its own even if the caller's transaction later rolls back.
     */
    public boolean updateTaskStatusTX(IndicatorTask indicatorTask, IndicatorTaskStatus from, IndicatorTaskStatus to) {
        try (TXHandle requiresNew = TX.requiresNew()) {
            return DB.execute(new DBRoute("fi"),
                    "update t_gl_indicatortask set fstatus = ? where fstatus = ? and fid = ?",
                    new Object[] { to.ordinal() + "", from.ordinal() + "" , indicatorTask.getId()});
        }
    }

    /**
     * Compare-and-set: the row changes only while its stored status still equals from, so two
     * workers moving the same task out of init cannot both succeed; the result comes straight from
     * DB.execute inside the caller's transaction.
     */
    public boolean updateTaskStatus(IndicatorTask indicatorTask, IndicatorTaskStatus from, IndicatorTaskStatus to) {
        return DB.execute(new DBRoute("fi"),
                "update t_gl_indicatortask set fstatus = ? where fstatus = ? and fid = ?",
                new Object[] { to.ordinal() + "", from.ordinal() + "" , indicatorTask.getId()});
    }

    /**
     * Reads at most INDICATOR_TASK_QUERY_SIZE tasks still in init, oldest year first, then latest
     * month first within a year, then by creation date.
     */
    public List<IndicatorTask> queryUnfinishedTasks(){
        try (DataSet ds = QueryServiceHelper.queryDataSet("queryUnfinishedTasks", ENTITY, allSelectFields, new QFilter("status", "=", IndicatorTaskStatus.init.ordinal() + "").toArray(),
                "year asc, month desc, createdate asc", ReportConfiguration.INDICATOR_TASK_QUERY_SIZE.getInt())) {
            return Lists.newArrayList(Iterators.transform(ds, this::create));
        }
    }

    public IndicatorTask create(Row row){
        IndicatorTask indicatorTask = new IndicatorTask();
        indicatorTask.setId(row.getLong("id"));
        indicatorTask.setOrgId(row.getLong("orgid"));
        indicatorTask.setYear(row.getInteger("year"));
        indicatorTask.setMonth(row.getInteger("month"));
        indicatorTask.setElementDataJson(row.getString("elementdatajson_tag"));
        indicatorTask.setIndicatorListStr(row.getString("indicatorliststr"));
        indicatorTask.setRecordId(row.getLong("recordid"));
        indicatorTask.setStatus(row.getInteger("status"));
        return indicatorTask;
    }

    /**
     * Builds one task per org, all sharing the fetch record's year, month and id; the early return
     * is required because the entity type for the batch save comes from the first record.
     * Indicators are joined in the set's iteration order, e.g. {"A","B"} may become "A,B" or
     * "B,A".
     */
    public void createIndicateTasksOnYear(List<Long> mainBookOrgs, IndicatorFetchRecord fetchRecord, Set<String> indicators) {
        if (CollectionUtils.isEmpty(mainBookOrgs)){
            return;
        }
        List<DynamicObject> records = new ArrayList<>(mainBookOrgs.size());

        String indicatorListStr = String.join(",", indicators);

        for (Long mainBookOrg : mainBookOrgs) {
            DynamicObject newTaskDyo = BusinessDataServiceHelper.newDynamicObject(ENTITY, true, OperateOption.create());
            newTaskDyo.set("orgid", mainBookOrg);
            newTaskDyo.set("year", fetchRecord.getYear());
            newTaskDyo.set("month", fetchRecord.getMonth());
            newTaskDyo.set("recordid", fetchRecord.getId());
            newTaskDyo.set("elementdatajson_tag", new JSONObject().toJSONString());
            newTaskDyo.set("indicatorliststr", indicatorListStr);
            records.add(newTaskDyo);
        }
        BusinessDataWriter.save(records.get(0).getDynamicObjectType(), records.toArray());
    }

    /**
     * Builds one task per month for a single org with recordid 0, so these tasks are not tied to a
     * fetch record; an empty or null month set writes nothing.
     */
    public void createIndicateTasksOnYear(long orgId, int year, Set<Integer> monthSet, String indicatorListStr){
        if (CollectionUtils.isEmpty(monthSet)){
            return;
        }
        List<DynamicObject> records = new ArrayList<>(monthSet.size());

        for (Integer month : monthSet) {
            DynamicObject newTaskDyo = BusinessDataServiceHelper.newDynamicObject(ENTITY, true, OperateOption.create());
            newTaskDyo.set("orgid", orgId);
            newTaskDyo.set("year", year);
            newTaskDyo.set("month", month);
            newTaskDyo.set("recordid", 0);
            newTaskDyo.set("elementdatajson_tag", new JSONObject().toJSONString());
            newTaskDyo.set("indicatorliststr", indicatorListStr);
            records.add(newTaskDyo);
        }
        BusinessDataWriter.save(records.get(0).getDynamicObjectType(), records.toArray());
    }

    /**
     * Reloads the full entity by id and writes back only the element data JSON, leaving status and
     * the other columns as stored.
     */
    public void saveElementData(IndicatorTask indicatorTask) {
        DynamicObject dyo = BusinessDataServiceHelper.loadSingle(indicatorTask.getId(), ENTITY);
        dyo.set("elementdatajson_tag", indicatorTask.getElementDataJson());
        BusinessDataWriter.update(dyo.getDynamicObjectType(), new DynamicObject[]{dyo});
    }

    public List<IndicatorTask> queryIndicatorTaskByRecord(long recordId) {
        // Returns every task of the record except expired ones, unordered and without a row limit.
        try (DataSet ds = QueryServiceHelper.queryDataSet("queryUnfinishedTasks", ENTITY, allSelectFields, new QFilter("recordid", "=", recordId)
                        .and("status", "!=", IndicatorTaskStatus.expire.ordinal() +"").toArray(),
                null, -1)) {
            return Lists.newArrayList(Iterators.transform(ds, this::create));
        }
    }

    /**
     * Finds the monthly tasks of one org and year, excluding month 0 rows, whose indicator list
     * string matches exactly, so the same indicators joined in another order are not found.
     */
    public List<IndicatorTask> queryIndicatorTaskByYear(long orgId, int year, String indicatorListStr) {
        DataSet ds = QueryServiceHelper.queryDataSet("queryIndicatorTaskByYear", ENTITY, allSelectFields,
                new QFilter[]{new QFilter("year", "=", year),
                              new QFilter("month", "!=", 0),
                              new QFilter("orgid", "=", orgId),
                              new QFilter("indicatorliststr", "=", indicatorListStr)},
                        null, -1);

        // Keeps one task per year-month and org: when two rows collide, the larger id wins, e.g.
        // ids 7 and 9 for the same month keep 9. The collected map gives the returned list no
        // guaranteed order.
        Map<String, IndicatorTask> indicatorTasks = Lists.newArrayList(Iterators.transform(ds, this::create)).stream()
                .collect(Collectors.toMap(task -> task.getYearMonth().toString() + "-" + task.getOrgId(), task -> task,
                        (task1, task2) -> Stream.of(task1, task2).max(Comparator.comparingLong(IndicatorTask::getId)).get()));

        return new ArrayList<>(indicatorTasks.values());
    }

}

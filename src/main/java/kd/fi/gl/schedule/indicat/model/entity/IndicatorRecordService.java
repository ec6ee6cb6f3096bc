/*
 * Persists and queries IndicatorFetchRecord through entity gl_indicaterecord.
 * saveIndicatorFetchRecord inserts new records and writes the generated ids back into them.
 * setOrgFinished counts down the open tasks as each organization's task ends.
 * queryAlmostFinishedRecords then finds periods whose count has reached zero but whose group
 * summary is still pending, and setCorporateFinished closes them. Both updates run as direct SQL
 * on "t_" + ENTITY, each in its own new transaction, so they commit regardless of the caller's
 * transaction.
 */
package kd.fi.gl.schedule.indicat.model.entity;

import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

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

//指标记录表相关操作
public class IndicatorRecordService {

    public static final String ENTITY = "gl_indicaterecord";
    /**
     * Shared by both queries and must match the columns read in createFromRow.
     */
    private static final String allSelectFields = "id, periodnum, indicatorliststr, remainingtaskcount, corpcalculated";

    public static IndicatorRecordService getInstance() {
        return new IndicatorRecordService();
    }

    public void saveIndicatorFetchRecord(List<IndicatorFetchRecord> records) {
        // An empty list returns early, which avoids get(0) on no records.
        if (records.size() == 0) return;
        List<DynamicObject> recordDyoList = new ArrayList<>(records.size());
        for (IndicatorFetchRecord record : records) {
            DynamicObject newRecordDyo = BusinessDataServiceHelper.newDynamicObject(ENTITY, true, OperateOption.create());
            newRecordDyo.set("remainingtaskcount", record.getRemainingTaskCount());
            newRecordDyo.set("periodnum", record.getPeriodNum());
            // New records always start with the summary not yet calculated, whatever the input
            // record says.
            newRecordDyo.set("corpcalculated", false);
            newRecordDyo.set("indicatorliststr", record.getIndicatorListStr());
            recordDyoList.add(newRecordDyo);
        }

        // Each returned element is read as a DynamicObject for its id. The ids are copied back by
        // position, so they rely on the save keeping the input order.
        Object[] ids = BusinessDataWriter.save(recordDyoList.get(0).getDynamicObjectType(), recordDyoList.toArray());
        for (int i = 0; i < ids.length; i++) {
            records.get(i).setId(((DynamicObject) ids[i]).getLong("id"));
        }
    }

    public List<IndicatorFetchRecord> queryAlmostFinishedRecords() {
        // Using <= 0 still matches records whose count was decremented past zero.
        try (DataSet ds = QueryServiceHelper.queryDataSet("queryFinishedRecords", ENTITY, allSelectFields,
                new QFilter[]{new QFilter("remainingtaskcount", "<=", 0), new QFilter("corpcalculated", "=", false)}, null, -1)) {
            return Lists.newArrayList(Iterators.transform(ds, this::createFromRow));
        }
    }

    private IndicatorFetchRecord createFromRow(Row r) {
        IndicatorFetchRecord indicatorFetchRecord = new IndicatorFetchRecord();
        indicatorFetchRecord.setId(r.getLong("id"));
        indicatorFetchRecord.setPeriodNum(r.getString("periodnum"));
        indicatorFetchRecord.setRemainingTaskCount(r.getInteger("remainingtaskcount"));
        indicatorFetchRecord.setCorpCalculated(r.getBoolean("corpcalculated"));
        indicatorFetchRecord.setIndicatorListStr(r.getString("indicatorliststr"));
        return indicatorFetchRecord;
    }

    public void setOrgFinished(long recordId) {
        // An id of 0 means the task has no record, as in IndicatorTask.needUpload, so nothing is
        // updated.
        if (recordId == 0) return;
        try (TXHandle txHandle = TX.requiresNew()) {
            // The decrement is done inside one UPDATE statement rather than as a read-then-write,
            // so concurrent finishing tasks each subtract one.
            DB.execute(new DBRoute("fi"), "update " + "t_" + ENTITY + " set fremainingtaskcount = fremainingtaskcount-1 where fid = ?",
                    new Object[]{recordId});
        }

    }

    /**
     * Returns the records of the given periods whose group summary has not been calculated yet.
     */
    public List<IndicatorFetchRecord> queryNotUploadedRecordsByMonth(Set<String> periodNums) {
        try (DataSet ds = QueryServiceHelper.queryDataSet("queryRecordsByMonth", ENTITY, allSelectFields,
                new QFilter[]{new QFilter("periodnum", "in", periodNums), new QFilter("corpcalculated", "=", '0')}, null, -1)) {
            return Lists.newArrayList(Iterators.transform(ds, this::createFromRow));
        }
    }

    /**
     * Once the flag is set, queryAlmostFinishedRecords no longer returns this record.
     */
    public void setCorporateFinished(long recordId) {
        try (TXHandle txHandle = TX.requiresNew()) {
            DB.execute(new DBRoute("fi"), "update " + "t_" + ENTITY + " set fcorpcalculated = '1' where fid = ?",
                    new Object[]{recordId});
        }

    }
}

/*
 * Reads and writes the government accounting difference balance table t_gl_govdiffbal and its
 * change log t_gl_govdiffbal_log, always on the "gl" route. Log rows are inserted with fcalculated
 * '0'. They are later read back per org and book type, folded into balance rows through
 * batchUpdateBalance, and then flagged '1'. Once flagged, logs up to a period can be purged.
 * Recalculation instead reads detail entries from the difference record tables, in the same column
 * shape as log rows, and overwrites balance amounts rather than adding to them.
 */
package kd.fi.gl.business.dao.govt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.util.BatchProcessUtil;
import kd.fi.bd.util.PeriodUtil;
import kd.fi.bd.util.iterators.impl.ArrayBufferContextWrapper;
import kd.fi.bd.util.iterators.impl.ConvertibleBufferedIterator;
import kd.fi.gl.balcal.Params;
import kd.fi.gl.balcal.govt.GovDiffBalanceData;
import kd.fi.gl.balcal.govt.GovDiffBalanceKey;
import kd.fi.gl.balcal.govt.GovDiffBalanceLog;
import kd.fi.gl.balcal.govt.GovDiffBalanceLogKey;
import kd.fi.gl.balcal.govt.GovDiffBalanceLogList;
import kd.fi.gl.business.vo.book.SimpleBookVO;
import kd.fi.gl.interfaces.dao.govt.IGovDiffBalanceDAO;
import kd.fi.gl.util.DateUtils;

/**
 * <p>
 * Title: 政府会计制度差异余额信息表DAO访问接口实现类
 * </p>
 */
public class GovDiffBalanceDAOImpl implements IGovDiffBalanceDAO {

    /**
     * The eleven placeholders follow the order of the param array built in batchInsertBalanceLog,
     * with fcalculated last.
     */
    private static final String INSERT_LOG_SQL = "insert into t_gl_govdiffbal_log(fid,forgid,fbooktypeid,fperiodid,fvoucherid,fdiffitemid,"
        + "famount,fcount,foperation,fcreatetime,fcalculated) values (?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Parameter order is new end period id, modify time, then balance fid.
     */
    private static final String UPDATE_EndPeriod_SQL = "UPDATE t_gl_govdiffbal set fendperiodid=?,fmodifytime=? where fid =?";

    private static final String INSERT_BALANCE_SQL = "INSERT INTO t_gl_govdiffbal(fid,forgid,fbooktypeid,fperiodid,fendperiodid,fdiffitemid,"
            + "famount,fyearamount,fcount,fmodifytime) VALUES (?,?,?,?,?,?,?,?,?,?)";
    /**
     * Adds deltas to the stored values, so a row holding famount 100 given 20 ends at 120; used
     * when balances are not being recalculated.
     */
    private static final String UPD_BAL_AMT_SQL = "UPDATE t_gl_govdiffbal set famount=famount+?,fyearamount=fyearamount+?,fcount=fcount+?,fmodifytime=? where fid=?";
    /**
     * Overwrites the stored values with absolute ones; with the same inputs the row ends at 20
     * instead of 120.
     */
    private static final String RE_UPD_BAL_AMT_SQL = "UPDATE t_gl_govdiffbal set famount=?,fyearamount=?,fcount=?,fmodifytime=? where fid=?";
    private static final String UPD_CURR_Y_BAL_SQL = "UPDATE t_gl_govdiffbal SET fyearamount=fyearamount+?,fmodifytime=? WHERE FID=?";
    /**
     * There is no ORDER BY, so any one org and book type pair that still has uncalculated log rows
     * may be returned.
     */
    private static final String GET_FIRST_UNCALCULATED_BOOK_SQL = "select top 1 forgid,fbooktypeid from t_gl_govdiffbal_log where fcalculated = '0'";


    /**
     * 查找有差异余额发生的会计期间ID集合（始终包含最大会计期间）
     * <p>
     * 若组织或会计期间为空，则取全部传入的会计期间ID
     *
     * @param allPeriodIds 会计期间ID集合
     * @param orgIds       组织ID集合
     * @return 会计期间ID集合
     */
    @Override
    public Set<Long> getBizHappenedPeriodIds(Collection<Long> allPeriodIds, Collection<Long> orgIds) {
        Set<Long> results = new HashSet<>(8);
        // The maximum period is added first, so it is in the result on every path, including the
        // early return.
        results.add(PeriodUtil.MAX_PERIOD);
        // When either collection is empty no query runs, and every passed period id is returned
        // together with the maximum period.
        if (CollectionUtils.isEmpty(orgIds) || CollectionUtils.isEmpty(allPeriodIds)) {
            results.addAll(allPeriodIds);
            return results;
        }

        SqlBuilder sql = new SqlBuilder();
        sql.appendIn("select p.fid from t_bd_period p where p.fid", allPeriodIds.toArray());
        sql.appendIn("and exists (select 1 from t_bd_accountbooks b where b.forgid", orgIds.toArray());
        // The trailing parenthesis closes the outer exists opened on the previous line. A period
        // is kept when any book of the given orgs has a balance row in it.
        sql.append("and exists (select 1 from t_gl_govdiffbal where forgid = b.forgid and fperiodid = p.fid))");
        try (DataSet dataSet = DB.queryDataSet("kd.fi.gl.business.dao.govt.GovDiffBalanceDAOImpl.getBizHappenedPeriodIds", DBRoute.of("gl"), sql)) {
            dataSet.forEach(x -> results.add(x.getLong(0)));
        }
        return results;
    }

    /**
     * 查询指定截止期间的余额数据
     */
    @Override
    public Map<GovDiffBalanceKey, List<GovDiffBalanceData>> getBalanceByKey(long orgId, long bookTypeId, Collection<Long> endPeriodIds, Collection<GovDiffBalanceKey> keys) {

        // An empty input yields an empty, mutable map without touching the database.
        if (CollectionUtils.isEmpty(endPeriodIds) || CollectionUtils.isEmpty(keys)) {
            return new HashMap<>(1);
        }
        SqlBuilder sql = new SqlBuilder()
                .append("SELECT fid,fdiffitemid,fperiodid,fendperiodid,fyearamount,famount,fcount FROM t_gl_govdiffbal")
                .append("where forgid = ?", orgId)
                .append("and fbooktypeid = ?", bookTypeId)
                .appendIn("and fendperiodid", endPeriodIds.toArray())
                .appendIn("and fdiffitemid", keys.stream().map(GovDiffBalanceKey::getDiffItemId).toArray());
        // Rows are sorted by end period and appended in that order, so each key's list runs in
        // ascending end period.
        try (DataSet dataSet = DB.queryDataSet("kd.fi.gl.business.dao.govt.GovDiffBalanceDAOImpl.getBalanceByKey", DBRoute.of("gl"), sql)
                .orderBy(new String[]{"fendperiodid"})) {
            Map<GovDiffBalanceKey, List<GovDiffBalanceData>> result = new HashMap<>(keys.size());
            for (Row row : dataSet) {
                // Each key is rebuilt from the row's diff item id alone, so rows that share an
                // item collect under one key.
                GovDiffBalanceKey key = new GovDiffBalanceKey(row.getLong(1));
                GovDiffBalanceData balanceData = new GovDiffBalanceData(row.getLong(0));
                balanceData.setPeriodId(row.getLong(2));
                balanceData.setEndPeriodId(row.getLong(3));
                balanceData.setYearAmount(row.getBigDecimal(4));
                balanceData.setAmount(row.getBigDecimal(5));
                balanceData.setCount(row.getInteger(6));

                result.computeIfAbsent(key, k -> new ArrayList<>(10)).add(balanceData);
            }
            return result;
        }
    }


    /**
     * Returns the org id and book type id of one uncalculated log row, or empty when every log row
     * is already calculated.
     */
    @Override
    public Optional<SimpleBookVO> getFirstUncalculatedBook() {
        try (DataSet dataSet = DB.queryDataSet("kd.fi.gl.business.dao.govt.GovDiffBalanceDAOImpl.getFirstUncalculatedBook", DBRoute.of("gl"), GET_FIRST_UNCALCULATED_BOOK_SQL)) {
            if (dataSet.hasNext()) {
                Row row = dataSet.next();
                return Optional.of(new SimpleBookVO(row.getLong(0), row.getLong(1)));
            }
            return Optional.empty();
        }
    }

    @Override
    public DataSet getUncalculatedLogDataSet(long orgId, long bookTypeId) {
        SqlBuilder sql = new SqlBuilder()
                .append("SELECT fid,fperiodid,fvoucherid,fdiffitemid,famount,fcount FROM t_gl_govdiffbal_log")
                .append("where forgid = ? and fbooktypeid = ? and fcalculated = '0'", orgId, bookTypeId);
        DataSet dataSet = DB.queryDataSet("kd.fi.gl.business.dao.govt.GovDiffBalanceDAOImpl.getUncalculatedLogDataSet", DBRoute.of("gl"), sql);
        // Ordering by period and then diff item lets a caller walk the logs period by period,
        // grouped per item within each period.
        return dataSet.orderBy(new String[]{"fperiodid", "fdiffitemid"});
    }


    @Override
    public DataSet getRecalculateDetailDataSet(long orgId, long bookTypeId, long periodId) {
        SqlBuilder sqlBuilder = new SqlBuilder();
        // Detail entries are shaped like log rows: fid is the entry id, fdiffitemid is the item's
        // master id, and each entry counts as 1. The result can therefore be consumed like
        // getUncalculatedLogDataSet's output.
        sqlBuilder.append("select b.fentryid fid,a.fperiodid,a.fvoucherid,c.fmasterid fdiffitemid,b.fdiffamount famount,1 fcount");
        sqlBuilder.append("from t_gl_govdiffrecord a join t_gl_govdiffrecordentry b on b.fid = a.fid");
        sqlBuilder.append("join t_gl_diffitem c on c.fid = b.fdiffitemid");
        sqlBuilder.append("where a.forgid = ? and a.fbooktypeid = ? and a.fperiodid = ?", orgId,bookTypeId,periodId);
        DataSet dataSet = DB.queryDataSet("kd.fi.gl.business.dao.govt.GovDiffBalanceDAOImpl.getRecalculateDetailDataSet", DBRoute.of("gl"), sqlBuilder);
        return dataSet.orderBy(new String[]{"fdiffitemid"});
    }

    @Override
    public DataSet getBalanceLogDataSetWithDetail(Collection<Long> voucherIds) {
        // Each batch of voucher ids gets its own query through BatchProcessUtil.batchQueryDataSet.
        // Org, book type and period columns are included so the caller can build full log keys.
        return  BatchProcessUtil.batchQueryDataSet(voucherIds,batch->{
            SqlBuilder sqlBuilder = new SqlBuilder();
            sqlBuilder.append("select a.forgid,a.fbooktypeid,a.fperiodid,a.fvoucherid,c.fmasterid fdiffitemid,b.fdiffamount famount");
            sqlBuilder.append("from t_gl_govdiffrecord a join t_gl_govdiffrecordentry b on b.fid = a.fid");
            sqlBuilder.append("join t_gl_diffitem c on c.fid = b.fdiffitemid");
            sqlBuilder.appendIn("where a.fvoucherid",batch.toArray());
            return  DB.queryDataSet("kd.fi.gl.business.dao.govt.GovDiffBalanceDAOImpl.getBalanceLogDataSetWithDetail", DBRoute.of("gl"), sqlBuilder);
        });
    }

    @Override
    public void batchInsertBalanceLog(String operation, GovDiffBalanceLogList<GovDiffBalanceLogKey> logList) {

        // A log list with no entries returns early, before any ids are generated.
        if (logList.isEmpty()) {
            return;
        }
        final Set<Map.Entry<GovDiffBalanceLogKey, GovDiffBalanceLog>> entries = logList.getData().entrySet();
        List<Object[]> params = new ArrayList<>(entries.size());
        // Ids are generated for every entry, including empty logs that are skipped below. idIndex
        // advances only for written rows, so the unused ids are those at the end of the array.
        long[] ids = DB.genLongIds("t_gl_govdiffbal_log", entries.size());
        int idIndex = 0;
        for (Map.Entry<GovDiffBalanceLogKey, GovDiffBalanceLog> entry : entries) {
            GovDiffBalanceLog log = entry.getValue();
            if (log.isEmpty()) {
                continue;
            }
            GovDiffBalanceLogKey key = entry.getKey();
            Object[] param = new Object[11];
            param[0] = ids[idIndex++];
            param[1] = key.getOrgId();
            param[2] = key.getBookTypeId();
            param[3] = key.getPeriodId();
            param[4] = key.getVoucherId();
            param[5] = key.getDiffItemId();
            param[6] = log.getAmount();
            param[7] = log.getCount();
            param[8] = operation;
            param[9] = DateUtils.now();
            // '0' marks the row as not yet folded into the balance table.
            param[10] = '0';
            params.add(param);
        }
        // When every log was empty, no statement is executed.
        if (!params.isEmpty()) {
            DB.executeBatch(DBRoute.of("gl"), INSERT_LOG_SQL, params);
        }
    }


    @Override
    public void batchUpdateBalanceLog(Collection<Long> logIds) {
        if (CollectionUtils.isEmpty(logIds)) {
            return;
        }
        // Ids are flagged in batches, and the callback returns null because batchProcess expects a
        // value.
        BatchProcessUtil.batchProcess(logIds, batch -> {
            SqlBuilder sql = new SqlBuilder()
                    .appendIn("UPDATE t_gl_govdiffbal_log set fcalculated = '1' where fid", batch.toArray());
            DB.execute(DBRoute.of("gl"), sql);
            return null;
        });
    }

    /**
     * Steps run in a fixed order: deletes first, then end-period moves, inserts, amount updates
     * and current-year updates. Each Params list holds Object arrays whose element order must
     * match its statement's placeholders.
     */
    @Override
    public void batchUpdateBalance(Params params, boolean recalculate) {
        if (!params.getRemoveBalIds().isEmpty()) {
            batchDeleteBalanceData(params.getRemoveBalIds());
        }
        DBRoute gl = DBRoute.of("gl");
        if (!params.getUpdateEndPeriodParams().isEmpty()) {
            DB.executeBatch(gl, UPDATE_EndPeriod_SQL, params.getUpdateEndPeriodParams());
        }
        if (!params.getNewBalParams().isEmpty()) {
            DB.executeBatch(gl, INSERT_BALANCE_SQL, params.getNewBalParams());
        }

        if (!params.getUpdateBalParams().isEmpty()) {
            // The recalculate flag alone decides whether the update parameters hold absolute
            // values or deltas, so Params must be built to match.
            if (recalculate) {
                DB.executeBatch(gl, RE_UPD_BAL_AMT_SQL, params.getUpdateBalParams());
            } else {
                DB.executeBatch(gl, UPD_BAL_AMT_SQL, params.getUpdateBalParams());
            }
        }

        if (!params.getUpdateCurrYBalParams().isEmpty()) {
            DB.executeBatch(gl, UPD_CURR_Y_BAL_SQL, params.getUpdateCurrYBalParams());
        }
    }

    @Override
    public void batchDeleteBalanceData(Collection<Long> balanceIds) {
        if (CollectionUtils.isEmpty(balanceIds)) {
            return;
        }
        BatchProcessUtil.batchProcess(balanceIds, batch -> {
            SqlBuilder sql = new SqlBuilder().appendIn("DELETE from t_gl_govdiffbal where fid", batch.toArray());
            DB.execute(DBRoute.of("gl"), sql);
            return null;
        });

    }

    @Override
    public void deleteCalculatedLogBeforeSpecifiedPeriod(long orgId, long bookTypeId, long periodId) {
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fid from t_gl_govdiffbal_log");
        // The comparison is <=, so calculated logs of the given period itself are deleted too;
        // uncalculated logs are never touched.
        sqlBuilder.append("where forgid = ? and fbooktypeid = ? and fperiodid <= ? and fcalculated = '1'",orgId,bookTypeId,periodId);

        try (DataSet dataSet = DB.queryDataSet("kd.fi.gl.business.dao.govt.GovDiffBalanceDAOImpl.deleteCalculatedLogBeforeSpecifiedPeriod", DBRoute.of("gl"), sqlBuilder)) {
            // The 500-slot Long array is the batch buffer. The convert function maps each row to
            // its fid, so every next() yields an array of log ids.
            ArrayBufferContextWrapper<Row, Long> bufferContextWrapper = new ArrayBufferContextWrapper<>(new Long[500], true);
            bufferContextWrapper.setFormatConvertFunc((seq, row) -> row.getLong("fid"));
            ConvertibleBufferedIterator<Row, Long> bufferedIterator = new ConvertibleBufferedIterator<>(dataSet.iterator(), bufferContextWrapper);
            // delete the collected log ids in batches of 500
            while (bufferedIterator.hasNext()) {
                DB.execute(DBRoute.of("gl"), new SqlBuilder().appendIn("delete from t_gl_govdiffbal_log where fid", bufferedIterator.next()));
            }
        }

    }

    @Override
    public void updateBalanceLog(long orgId, long bookTypeId) {
        // Marks every uncalculated log of the org and book type in one statement, unlike
        // batchUpdateBalanceLog, which targets explicit ids.
        DB.execute(DBRoute.of("gl"), "update t_gl_govdiffbal_log set fcalculated = '1' where fcalculated = '0' and forgid = ? and fbooktypeid = ?", new Object[]{orgId, bookTypeId});
    }

    @Override
    public void deleteBalance(long orgId, long bookTypeId) {
        // Removes all balance rows of the org and book type regardless of period or diff item.
        DB.execute(DBRoute.of("gl"),"delete from t_gl_govdiffbal where forgid = ? and fbooktypeid = ?",new Object[]{orgId,bookTypeId});
    }

    @Override
    public long getDetailDataMaxPeriodId(long orgId, long bookTypeId) {
        return DB.query(DBRoute.of("gl"), "select max(fperiodid) from t_gl_govdiffrecord where forgid = ? and fbooktypeid = ?", new Object[]{orgId,bookTypeId}, resultSet -> {
            if (resultSet.next()) {
                // MAX over no rows gives SQL NULL, and JDBC getLong returns 0 for NULL, so 0 means
                // the book has no difference records.
                return resultSet.getLong(1);
            }
            return 0L;
        });
    }
}

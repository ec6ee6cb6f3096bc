/*
 * Reads, deletes and batch-inserts voucher entry rows in t_gl_voucherentry. Every method first
 * opens a sharding hint on t_gl_voucher and closes it when its block ends: reads and deletes key
 * the hint by voucher fid, inserts by org and period. Writes run in new transactions on the gl
 * route and are marked for rollback and rethrown on error, while the raw SQL reads use the fi
 * route. querySortedEntries returns columns in the order saveMergedEntries inserts them, except
 * for fseq.
 */
package kd.fi.gl.finalprocess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.xdb.hint.HintCondition;
import kd.bos.xdb.hint.ShardingHintContext;
import kd.fi.bd.util.DebugTrace;
import kd.fi.gl.bean.EntryFieldInfo;
import kd.fi.gl.bean.GlVoucherField;

public class VoucherEntryDBHelper {
    /**
     * Callers always append an IN clause on fid, so rows are removed by whole voucher, not by
     * single entry.
     */
    private static final String DELETE_SQL_VOUCHER_ENTRIES = "delete from t_gl_voucherentry where ";
    private static final Log logger = LogFactory.getLog(VoucherEntryDBHelper.class.getTypeName());

    /**
     * Wraps one voucher id in a single-element set and delegates, so the same hint, transaction
     * and logging apply.
     */
    public static void deleteEntryById(Object destVid, String sqlTag) {
        deleteEntryById(new HashSet<>(Collections.singletonList(destVid)), sqlTag);
    }

    public static void deleteEntryById(Set<Object> destVids, String sqlTag) {
        HintCondition hintId = new HintCondition("fid", "in", destVids);
        // The hint stays open while the delete runs and closes only after the transaction has
        // committed or rolled back.
        try (ShardingHintContext ignored = ShardingHintContext.createAndSet("t_gl_voucher", hintId).prepareShardingIndex()) {
            SqlBuilder sqlBuilder = new SqlBuilder();
            sqlBuilder.append(DELETE_SQL_VOUCHER_ENTRIES);
            sqlBuilder.appendIn("fid", new ArrayList<>(destVids));

            if(DebugTrace.enable()){
                logger.info("{} destVids: {}, "
                        + " sql: {}", sqlTag, destVids, sqlBuilder.toString());
            }
            // The delete runs in a new transaction separate from any transaction the caller has
            // open.
            try (TXHandle txHandle = TX.requiresNew(sqlTag)) {
                try {
                    DB.execute(DBRoute.of("gl"), sqlBuilder);
                } catch (Throwable e) {
                    // Marking rollback before rethrowing makes closing the handle undo the delete
                    // instead of committing it, and the original error still reaches the caller.
                    txHandle.markRollback();
                    logger.error("{} error, destVids: {}", sqlTag, destVids, e);
                    throw e;
                }
            }
        }
    }

    /**
     * Loads the given fields of the source vouchers through the gl_voucher entity, sorted by id;
     * selectFields is passed through unchanged.
     */
    public static DataSet getSrcVoucherEntries(Set<Object> srcVidList, String selectFields) {
        HintCondition hintId = new HintCondition("fid", "in", srcVidList);
        try (ShardingHintContext ignored = ShardingHintContext.createAndSet("t_gl_voucher", hintId).prepareShardingIndex()) {
            QFilter idFilter = new QFilter("id", "in", srcVidList);
            return QueryServiceHelper.queryDataSet("VoucherEntryDBHelper.getSrcVoucherEntries",
                    "gl_voucher", selectFields,
                    new QFilter[]{idFilter}, "id");
        }
    }

    /**
     * Fetches only the account, cash-flow and local amount columns; ordering by fid groups each
     * voucher's entries together but leaves their order inside a voucher unset.
     */
    public static DataSet getDestVoucherEntries(Set<Object> destVids) {
        HintCondition hintId = new HintCondition("fid", "in", destVids);
        try (ShardingHintContext ignored = ShardingHintContext.createAndSet("t_gl_voucher", hintId).prepareShardingIndex()) {
            SqlBuilder sqlBuilder = new SqlBuilder();
            sqlBuilder.append("select fid, fentryid, faccountid, fmaincfitemid, fmaincfamount, ");
            sqlBuilder.append(" fsuppcfitemid, fsuppcfamount, flocaldebit, flocalcredit from t_gl_voucherentry where ");
            sqlBuilder.appendIn("fid", new ArrayList<>(destVids));
            sqlBuilder.append(" order by fid ");
            return DB.queryDataSet("getDestVoucherEntries", DBRoute.of("fi"), sqlBuilder);
        }
    }

    /**
     * Orders by fid, then fseq, so each voucher's entries come out in sequence.
     */
    public static DataSet querySortedEntries(Set<Object> destVids, GlVoucherField glVoucherField) {
        HintCondition hintId = new HintCondition("fid", "in", destVids);
        try (ShardingHintContext ignored = ShardingHintContext.createAndSet("t_gl_voucher", hintId).prepareShardingIndex()) {
            SqlBuilder sqlBuilder = new SqlBuilder();
            sqlBuilder.append("select fid, fentryid, faccountid, fassgrpid, fcurrencyid, "
                            + "flocalexchangerate, fmeasureunitid,"
                            + "fmaincfitemid, fmaincfassgrpid, fmaincfamount, fsuppcfitemid, fsuppcfamount, "
                            + "foriginaldebit, foriginalcredit, flocaldebit, flocalcredit, fquantity, "
                            + "fprice, fdescription, fentrydc, fexpiredate, fbusinessnum, fbiznumrecordid, forgid, fperiodid,"+
            		"fdescflexesid,fdescassgrpid,fmaincfcurrencyid, fmaincforiamount, fsuppcforiamount");

            // Extra entry fields are appended by alias after the fixed columns, in list order,
            // matching where saveMergedEntries places them.
            List<EntryFieldInfo> allEntryFieldInfos = glVoucherField.getAllEntryFieldInfos();
            if (!allEntryFieldInfos.isEmpty()) {
                for (EntryFieldInfo entryFieldInfo : allEntryFieldInfos) {
                    sqlBuilder.append(",", new Object[0]).append(entryFieldInfo.getAlias(), new Object[0]);
                }
            }

            sqlBuilder.append(" from t_gl_voucherentry where ");
            sqlBuilder.appendIn("fid", new ArrayList<>(destVids));
            sqlBuilder.append(" order by fid,fseq");
            return DB.queryDataSet("querySortedEntries", DBRoute.of("fi"), sqlBuilder);
        }
    }

    /**
     * Each row must hold 31 fixed values in the insert column order (0 fid, 1 fentryid, 23 forgid,
     * 24 fperiodid, 25 fseq), followed by one value per extra field alias; an empty list does
     * nothing.
     */
    public static void saveMergedEntries(List<Object[]> paramList, GlVoucherField glVoucherField) {
    	if (!paramList.isEmpty()) {
    		logger.info("saveMergedEntries, paramList.size: {},  destvid: {}, entryid[0]: {}", paramList.size(), paramList.get(0)[0], paramList.get(0)[1]);
    		// The org id comes from the first row only and serves as the shard hint for every
    		// batch, so all rows must share one org.
    		Long orgId = Long.parseLong(paramList.get(0)[23]+"");
    		/**
    		 * 多个期间id
    		 */
    		Map<Long, List<Object[]>> periodIdAndparamList = new HashMap<>();
    		// Rows are grouped by period because each sharding hint names a single period; rows
    		// with periods 101, 101 and 102 give two batches, one of two rows and one of one row.
    		for(Object[] obj : paramList) {
    			Long periodId = Long.parseLong(obj[24]+"");
    			periodIdAndparamList.computeIfAbsent(periodId, fun -> new ArrayList<>()).add(obj);
    		}
    		for (Map.Entry<Long, List<Object[]>> entry : periodIdAndparamList.entrySet()) {
    			HintCondition hintOrg = new HintCondition("forgid", "=", orgId);
    			HintCondition hintPeroid = new HintCondition("fperiodid", "=", entry.getKey());
                try (ShardingHintContext ignored = ShardingHintContext.createAndSet("t_gl_voucher",
                		hintOrg, hintPeroid).prepareShardingIndex()) {
                    List<EntryFieldInfo> allEntryFieldInfos = glVoucherField.getAllEntryFieldInfos();
                    StringBuilder insertEntriesSql = new StringBuilder();
                    insertEntriesSql.append(
                            "insert into t_gl_voucherentry (").append("fid, fentryid, faccountid, fassgrpid, fcurrencyid, flocalexchangerate, "
                                    + "fmeasureunitid, ")
                            .append("fmaincfitemid, fmaincfassgrpid, fmaincfamount, fsuppcfitemid, fsuppcfamount,")
                            .append("foriginaldebit, foriginalcredit, flocaldebit, flocalcredit,")
                            .append(" fquantity, fprice, fdescription, fentrydc,fexpiredate, fbusinessnum, fbiznumrecordid,")
                            .append(" forgid, fperiodid, fseq,fdescflexesid,fdescassgrpid, fmaincfcurrencyid, fmaincforiamount, fsuppcforiamount");
                    if (!allEntryFieldInfos.isEmpty()) {
                        for (EntryFieldInfo entryFieldInfo : allEntryFieldInfos) {
                            insertEntriesSql.append(",").append(entryFieldInfo.getAlias());
                        }
                    }
                    // The 31 placeholders match the 31 fixed columns, and the loop adds one per
                    // extra alias, so two aliases give 33.
                    insertEntriesSql.append(") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");
                    int size = allEntryFieldInfos.size();
                    for (int i = 0; i < size; i++) {
                        insertEntriesSql.append(",?");
                    }
                    insertEntriesSql.append(")");
                    // Each period batch commits in its own new transaction, so a failure in one
                    // period does not undo batches already committed.
                    try (TXHandle txHandle = TX.requiresNew("saveMergedEntries")) {
                        try {
                            DB.executeBatch(DBRoute.of("gl"), insertEntriesSql.toString(), entry.getValue());
                        } catch (Throwable e) {
                            txHandle.markRollback();
                            logger.error("saveMergedEntries error, destVid: {}", paramList.get(0)[0], e);
                            throw e;
                        }
                    }
                }
    		}
    	}
    }

}

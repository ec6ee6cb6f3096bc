/*
 * Rebuilds balances for a set of assist-group ids by re-reading vouchers with status B or C and
 * passing their entries to the inherited balance update. The public method first finds which
 * periods in the range actually have matching entries. It then walks those periods in ascending
 * order: for each one it loads entry rows, either through a sharded voucher query followed by a
 * separate account lookup or through one joined query, converts them with transferMid and hands
 * them to updateBalance. A thread-cache flag is set for the whole run and cleared in a finally
 * block.
 */
package kd.fi.gl.balcal.repair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.cache.ThreadCache;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.bos.xdb.hint.HintCondition;
import kd.bos.xdb.hint.ShardingHintContext;
import kd.bos.xdb.sharding.sql.FilterType;
import kd.fi.bd.util.xdb.FIXDBShardingHelper;
import kd.fi.gl.balcal.BalanceCalculator;
import kd.fi.gl.util.GLUtil;

import org.apache.commons.lang3.StringUtils;

public class BalanceRepairService extends BalanceCalculator implements IBalanceRepairable {
    private static final Log LOG = LogFactory.getLog(BalanceRepairService.class);
    /**
     * Template in which %1$s receives the getComassistField() text and {assistid} is replaced by a
     * parenthesised, comma-joined id list.
     */
    private static final String BILL_SQL = "SELECT ve.fid,v.fperiodid,av.faccounttableid,av.fmasterid faccountid,ve.fassgrpid,ve.fmeasureunitid,ve.fcurrencyid,%1$s ve.FORIGINALDEBIT fdebitfor,ve.FORIGINALCREDIT fcreditfor,ve.FLOCALDEBIT fdebitlocal,ve.FLOCALCREDIT fcreditlocal, case when fentrydc = '1' then fquantity else 0 end fdebitqty,case when fentrydc = '-1' then fquantity else 0 end fcreditqty,1 fcount FROM t_gl_voucher v left outer join t_gl_voucherentry ve ON v.fid = ve.fid left outer join t_bd_account av ON av.fid = ve.faccountid WHERE v.forgid=? AND v.fbooktypeid = ? AND v.fperiodid = ? AND ve.fassgrpid in {assistid} AND v.fbillstatus in ('B','C') order by v.fperiodid ASC";
    /**
     * Uses the same status and assist-group filters as the entry query, so every period it returns
     * has rows to reprocess.
     */
    private static final String PERIODS_SQL = "SELECT distinct(v.fperiodid) fperiodid FROM t_gl_voucher v inner join t_gl_voucherentry ve ON v.fid = ve.fid WHERE v.forgid=? AND v.fbooktypeid = ? AND v.fperiodid >= ? AND v.fperiodid <= ? AND ve.fassgrpid in {assistid} AND v.fbillstatus in ('B','C') order by v.fperiodid asc ";

    @Override
    public void reCalculateByAssist(long orgId, long bookTypeId, Set<Long> assistIds, long startPeriodId, long endPeriodId) {
        // An empty set would leave an IN list of "()", so it is rejected before anything runs.
        if (CollectionUtils.isEmpty(assistIds)) {
            throw new KDBizException("param assistIds is empty. ");
        } else {
            LOG.info("reCalculateByAssist on balance: org: {}, booktypeid: {}, startperiod: {}, endperiod: {}, assistid: {}", orgId, bookTypeId, startPeriodId, endPeriodId, assistIds);
            // The flag is set before any work and removed in the finally block, so it does not
            // stay on the thread even when a period throws.
            ThreadCache.put("balance_calculator_standalone_transaction", Boolean.FALSE.toString());

            try {
                // Must run before getComassistField() is called while the entry SQL is built in
                // either branch below.
                this.initComassist(orgId, bookTypeId);
                // Only periods between start and end that have matching entries are returned, in
                // ascending order; an empty list means no balance is touched.
                List<Long> periodIds = this.queryDistinctPeriods(orgId, bookTypeId, assistIds, startPeriodId, endPeriodId);
                Iterator<Long> periodIterator = periodIds.iterator();

                while(periodIterator.hasNext()) {
                    long period = periodIterator.next();
                    DataSet dataSet;
                    // The sharded path is taken only when the voucher table is sharded and this
                    // particular period is held in a sharding table.
                    if (FIXDBShardingHelper.isDatabaseSharded("t_gl_voucher") && FIXDBShardingHelper.isVoucherInShardingTable(period)) {
                        dataSet = this.getBillDataSetShardedForRepair(orgId, bookTypeId, period, assistIds);
                    } else {
                        // For assistIds {5, 9} the IN clause becomes "(5,9)"; the account table is
                        // joined directly so faccountid is the account's master id.
                        String sql = String.format("SELECT ve.fid,v.fperiodid,av.faccounttableid,av.fmasterid faccountid,ve.fassgrpid,ve.fmeasureunitid,ve.fcurrencyid,%1$s ve.FORIGINALDEBIT fdebitfor,ve.FORIGINALCREDIT fcreditfor,ve.FLOCALDEBIT fdebitlocal,ve.FLOCALCREDIT fcreditlocal, case when fentrydc = '1' then fquantity else 0 end fdebitqty,case when fentrydc = '-1' then fquantity else 0 end fcreditqty,1 fcount FROM t_gl_voucher v left outer join t_gl_voucherentry ve ON v.fid = ve.fid left outer join t_bd_account av ON av.fid = ve.faccountid WHERE v.forgid=? AND v.fbooktypeid = ? AND v.fperiodid = ? AND ve.fassgrpid in {assistid} AND v.fbillstatus in ('B','C') order by v.fperiodid ASC", new Object[]{this.getComassistField() + this.getMulVchLocal()}).replace("{assistid}", "(" + StringUtils.join(assistIds, ",") + ")");
                        Object[] params = new Object[]{orgId, bookTypeId, period};
                        dataSet = DB.queryDataSet("queryVoucherOnBalanceRepair", gl, sql, params);
                    }
                    // Both branches produce the same column set, so the conversion and update do
                    // not depend on which path loaded the data.
                    dataSet = this.transferMid(dataSet);
                    this.updateBalance(orgId, bookTypeId, dataSet, true, period);
                }
            } finally {
                ThreadCache.remove("balance_calculator_standalone_transaction");
            }
        }
    }

    /**
     * Queries one period's entries from the sharded voucher tables without the account join, then
     * left-joins account data separately so the rows have the same columns as the unsharded query.
     */
    private DataSet getBillDataSetShardedForRepair(long orgId, long bookTypeId, long periodId, Set<Long> assistIds) {
        String assistIdStr = "(" + StringUtils.join(assistIds, ",") + ")";
        String voucherOnlySql = String.format("SELECT ve.fid,v.fperiodid,ve.faccountid,ve.fassgrpid,ve.fmeasureunitid,ve.fcurrencyid,%1$s ve.FORIGINALDEBIT fdebitfor,ve.FORIGINALCREDIT fcreditfor,ve.FLOCALDEBIT fdebitlocal,ve.FLOCALCREDIT fcreditlocal, case when fentrydc = '1' then fquantity else 0 end fdebitqty,case when fentrydc = '-1' then fquantity else 0 end fcreditqty,1 fcount FROM t_gl_voucher v inner join t_gl_voucherentry ve ON v.fid = ve.fid WHERE v.forgid=? AND v.fbooktypeid = ? AND v.fperiodid = ? AND ve.fassgrpid in %2$s AND v.fbillstatus in ('B','C')", this.getComassistField() + this.getMulVchLocal(), assistIdStr);

        DataSet voucherDs;
        // The hint limits the query to the shard for this period, and try-with-resources removes
        // it as soon as the query returns.
        try (ShardingHintContext ignored = ShardingHintContext.createAndSet("t_gl_voucher", new HintCondition("fperiodid", FilterType.eq, periodId))) {
            voucherDs = DB.queryDataSet("queryVoucherOnBalanceRepair", DBRoute.of("gl"), voucherOnlySql, new Object[]{orgId, bookTypeId, periodId});
        }

        // Returning early avoids an account lookup with an empty id set.
        if (voucherDs.isEmpty()) {
            return voucherDs;
        } else {
            // account info lives outside the sharded voucher tables, so it is joined in afterwards
            Set<Long> accountIds = new HashSet<>();
            // Iterates a copy so that voucherDs can still be used in the join below.
            try (DataSet copyDs = voucherDs.copy()) {
                for (Row row : copyDs) {
                    accountIds.add(row.getLong("faccountid"));
                }
            }
            DataSet accountDs = this.queryAccountInfo(accountIds);
            List<String> voucherFields = GLUtil.getDataSetCols(voucherDs);
            // The entry's own account id is dropped so that the output faccountid comes from
            // fmasterid, matching the unsharded query. An entry with account 101 whose master is
            // 100 ends up with faccountid 100.
            voucherFields.removeIf(f -> f.equals("faccountid"));
            return voucherDs.join(accountDs, JoinType.LEFT).on("faccountid", "faccountid")
                    .select(voucherFields.toArray(new String[0]), new String[]{"faccounttableid", "fmasterid faccountid"})
                    .finish();
        }
    }

    private List<Long> queryDistinctPeriods(long orgId, long bookTypeId, Set<Long> assistIds, long startPeriodId, long endPeriodId) {
        String sql = "SELECT distinct(v.fperiodid) fperiodid FROM t_gl_voucher v inner join t_gl_voucherentry ve ON v.fid = ve.fid WHERE v.forgid=? AND v.fbooktypeid = ? AND v.fperiodid >= ? AND v.fperiodid <= ? AND ve.fassgrpid in {assistid} AND v.fbillstatus in ('B','C') order by v.fperiodid asc ".replace("{assistid}", "(" + StringUtils.join(assistIds, ",") + ")");
        Object[] params = new Object[]{orgId, bookTypeId, startPeriodId, endPeriodId};
        // The capacity of 8 is only a starting size; the list grows as needed.
        List<Long> periodIds = new ArrayList<>(8);
        try (DataSet dataSet = DB.queryDataSet("queryVoucherOnBalanceRepair", gl, sql, params)) {
            while (dataSet.hasNext()) {
                periodIds.add(dataSet.next().getLong("fperiodid"));
            }
        }
        return periodIds;
    }
}

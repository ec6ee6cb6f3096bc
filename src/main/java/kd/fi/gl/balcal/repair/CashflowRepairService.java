/*
 * Rebuilds cash flow balances for one organization and book type, limited to voucher entries whose
 * assist group is in a given set. reCalculateByAssist first finds the periods that hold matching
 * vouchers. For each period, oldest first, it builds the period's cash flow amounts as a union of
 * main, supplementary and exchange profit rows, passes them through the inherited transferMid, and
 * writes them with updateBalance. Period queries take one of two routes. The non-sharded route
 * gets item master ids and book currency through SQL joins. The sharded route runs the same
 * queries without those joins under a per-period hint, then adds the master ids and currency in
 * memory.
 */
package kd.fi.gl.balcal.repair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.xdb.hint.HintCondition;
import kd.bos.xdb.hint.ShardingHintContext;
import kd.bos.xdb.sharding.sql.FilterType;
import kd.fi.bd.util.xdb.FIXDBShardingHelper;
import kd.fi.gl.balcal.CashflowCalculator;
import kd.fi.gl.util.GLUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Reuses the CashflowCalculator pipeline (initComassist, transferMid, updateBalance,
 * getComassistField, getCashProfit) and supplies only the assist-limited queries that feed it.
 */
public class CashflowRepairService extends CashflowCalculator implements IBalanceRepairable {

    private static final Log LOG = LogFactory.getLog(CashflowRepairService.class);

    /**
     * The {assistid} placeholder is replaced with a literal id list before running. The rows are
     * sorted ascending, so callers recalculate periods in order.
     */
    private static final String PERIODS_SQL = "SELECT distinct(v.fperiodid) fperiodid FROM t_gl_voucher v inner join t_gl_voucherentry ve ON v.fid = ve.fid WHERE v.forgid=? AND v.fbooktypeid = ? AND v.fperiodid >= ? AND v.fperiodid <= ? AND ve.fassgrpid in {assistid} AND v.fbillstatus in ('B','C') order by v.fperiodid asc ";
    /**
     * Shared FROM clause for the non-sharded SQL; the account book join exists to read
     * bk.fbasecurrencyid as the row currency.
     */
    private static final String fromVoucher = " FROM t_gl_voucher v INNER JOIN t_gl_voucherentry ve ON v.fid = ve.fid INNER JOIN t_bd_accountbooks bk ON v.fbookid = bk.fid ";

    /**
     * Throws on an empty assist set, because that set becomes the SQL IN list. Every period in the
     * range with matching vouchers is recalculated inside one try block that sets a thread-level
     * flag.
     */
    @Override
    public void reCalculateByAssist(long orgId, long bookTypeId, Set<Long> assistIds, long startPeriodId, long endPeriodId) {
        // An empty set would leave the IN clause as "()", so it is rejected before any query runs.
        if (CollectionUtils.isEmpty(assistIds)) {
            throw new KDBizException("param assistIds is empty. ");
        }
        LOG.info("reCalculateByAssist on cashflow: org: {}, booktypeid: {}, startperiod: {}, endperiod: {}, assistid: {}",
                orgId, bookTypeId, startPeriodId, endPeriodId, assistIds);

        // 置标记位
        ThreadCache.put("balance_calculator_standalone_transaction", Boolean.FALSE.toString());
        // The finally block removes the flag even when a period fails, so it does not stay set for
        // later work on this thread.
        try {
            // 超级辅助资料汇总信息
            initComassist(orgId, bookTypeId);

            // 选出期间内含有指定辅助项数据的期间列表
            List<Long> periodIds = queryDistinctPeriods(orgId, bookTypeId, assistIds, startPeriodId, endPeriodId);
            // An empty period list means nothing is updated. Each period is read, transformed and
            // written before the next one starts.
            for (long curPeriod : periodIds) {
                // 查询凭证中指定辅助项组合的数据
                DataSet dataSet = this.getBillDataSet(orgId, bookTypeId, assistIds, curPeriod);

                // 转换结算类型的关联科目
                dataSet = this.transferMid(dataSet);

                // 更新账簿余额表
                this.updateBalance(orgId, bookTypeId, dataSet, true, curPeriod);
            }
        } finally {
            // 移除标记位
            ThreadCache.remove("balance_calculator_standalone_transaction");
        }
    }

    /**
     * 查询指定期间范围内，凭证中含有指定辅助项数据的期间列表
     *
     * @param orgId
     * @param bookTypeId
     * @param assistIds
     * @param beginPeriod
     * @param endPeriod
     * @return
     */
    private List<Long> queryDistinctPeriods(long orgId, long bookTypeId, Set<Long> assistIds, long beginPeriod, long endPeriod) {
        // Ids are longs and are joined without quoting, e.g. {3, 7} becomes "(3,7)".
        String sql = PERIODS_SQL.replace("{assistid}", "(" + StringUtils.join(assistIds, ",") + ")");
        Object[] params = new Object[]{orgId, bookTypeId, beginPeriod, endPeriod};
        List<Long> periodIds = new ArrayList<>(8);
        try (DataSet dataSet = DB.queryDataSet("queryVoucherOnBalanceRepair", gl, sql, params)) {
            // Reads every row into a list; the SQL's distinct keeps each period id once.
            while (dataSet.hasNext()) {
                periodIds.add(dataSet.next().getLong("fperiodid"));
            }
        }
        return periodIds;
    }

    /**
     * 查询指定期间内凭证的现金流量发生额数据集：主表现金流量 + 附表现金流量 + 汇兑损益
     *
     * @param periodId
     */
    private DataSet getBillDataSet(long orgId, long bookTypeId, Set<Long> assistIds, long periodId) {
        // Both checks must pass; otherwise the single-database query with SQL joins is used.
        if (FIXDBShardingHelper.isDatabaseSharded("t_gl_voucher") && FIXDBShardingHelper.isVoucherInShardingTable(periodId)) {
            return getBillDataSetSharded(orgId, bookTypeId, assistIds, periodId);
        }
        // The order of values matches the three placeholders shared by every period query: org,
        // book type, period.
        Object[] params = new Object[]{orgId, bookTypeId, periodId};

        DBRoute route = DBRoute.of("gl");
        // 取主表
        DataSet dataSet = DB.queryDataSet("getMainCf", route, getMainSql().replace("{assistid}", "(" + StringUtils.join(assistIds, ",") + ")"), params);
        // 附表
        DataSet suppcf = DB.queryDataSet("getSuppCf", route, getSuppcfSql().replace("{assistid}", "(" + StringUtils.join(assistIds, ",") + ")"), params);
        // The union relies on the main and supplementary SQL giving the same columns in the same
        // order.
        dataSet = dataSet.union(suppcf);
        // 汇兑数据
        long cashProfitId = getCashProfit(orgId);
        // Profit rows are added only for a positive item id, because getProfitSql returns an empty
        // string when the id is 0.
        if (cashProfitId > 0) {
            DataSet cashProfitDataSet = DB.queryDataSet("getCashProfitCf", route, getProfitSql(cashProfitId).replace("{assistid}", "(" + StringUtils.join(assistIds, ",") + ")"), params);
            dataSet = dataSet.union(cashProfitDataSet);
        }
        return dataSet;
    }

    /**
     * 分库场景下，查询指定期间的现金流发生额数据，拆分三个查询（主表 + 附表 + 汇兑损益）后在内存 join accountbooks + cashflowitem。
     * <p>查询在 {@link ShardingHintContext} 设置的按期间路由提示下执行。
     */
    private DataSet getBillDataSetSharded(long orgId, long bookTypeId, Set<Long> assistIds, long periodId) {
        // The literal IN list is built once and put into all three sharded queries.
        String assistsStr = "(" + StringUtils.join(assistIds, ",") + ")";
        Object[] params = new Object[]{orgId, bookTypeId, periodId};
        DBRoute route = DBRoute.of("gl");

        // ---- 预计算 profitAccountIds ----
        Set<Long> profitAccountIds = queryProfitAccountIds(orgId, bookTypeId, periodId);

        DataSet mainCfDs;
        DataSet suppCfDs;
        DataSet cashProfitDs = null;
        // 设置按期间路由的分库提示，块结束时自动清理
        try (ShardingHintContext ignored = ShardingHintContext.createAndSet("t_gl_voucher",
                new HintCondition[]{new HintCondition("fperiodid", FilterType.eq, periodId)})) {

            // ---- 1. 查询主表发生额 ----
            mainCfDs = DB.queryDataSet("getMainCfSharded", route,
                    buildMainSqlSharded().replace("{assistid}", assistsStr), params);

            // ---- 2. 查询附表发生额 ----
            suppCfDs = DB.queryDataSet("getSuppCfSharded", route,
                    buildSuppcfSqlSharded().replace("{assistid}", assistsStr), params);

            // ---- 3. 查询汇兑损益发生额 ----
            long cashProfitId = getCashProfit(orgId);
            // An empty account set would produce "in ()" in buildProfitSqlSharded, so the query
            // runs only when both conditions hold.
            if (cashProfitId > 0 && !profitAccountIds.isEmpty()) {
                cashProfitDs = DB.queryDataSet("getCashProfitCfSharded", route,
                        buildProfitSqlSharded(profitAccountIds, cashProfitId).replace("{assistid}", assistsStr), params);
            }
        }

        // ---- 4. 内存 join accountbooks + cashflowitem ----
        DataSet dataSet = mainCfDs.union(suppCfDs);
        // 先收集 bookId 和 cfItemId，再按条件分别 join 主数据
        Set<Long> bookIds = new HashSet<>();
        Set<Long> cfItemIds = new HashSet<>();
        if (!dataSet.isEmpty()) {
            // Loops over a copy so dataSet itself can still be read by the joins below.
            try (DataSet copyDs = dataSet.copy()) {
                for (Row row : copyDs) {
                    bookIds.add(row.getLong("fbookid"));
                    long cfItemIdRaw = row.getLong("fcfitemid");
                    // Item id 0 is left out of the lookup set.
                    if (cfItemIdRaw != 0L) {
                        cfItemIds.add(cfItemIdRaw);
                    }
                }
            }
        }
        // Profit rows need their book's currency too, also in a period without main or
        // supplementary rows.
        if (cashProfitDs != null) {
            try (DataSet copyDs = cashProfitDs.copy()) {
                for (Row row : copyDs) {
                    bookIds.add(row.getLong("fbookid"));
                }
            }
        }
        DataSet accountbooksDs = null;
        // With no book ids, no book lookup runs and the currency join below is skipped.
        if (!bookIds.isEmpty()) {
            QFilter bookFilter = new QFilter("id", "in", bookIds);
            // Only each book's base currency is needed; it becomes fcurrencyid, as
            // bk.fbasecurrencyid does in getMainSql.
            accountbooksDs = QueryServiceHelper.queryDataSet(
                    "cfRepairAccountbooks",
                    "gl_accountbook",
                    "id,basecurrency",
                    new QFilter[]{bookFilter}, null);
        }
        DataSet cashflowitemDs = null;
        if (!cfItemIds.isEmpty()) {
            QFilter cfFilter = new QFilter("id", "in", cfItemIds);
            cashflowitemDs = QueryServiceHelper.queryDataSet(
                    "cfRepairCashflowItem",
                    "gl_cashflowitem",
                    "id,masterid",
                    new QFilter[]{cfFilter}, null);
        }
        // 仅当 accountbooks 非空时才 join
        if (accountbooksDs != null && !accountbooksDs.isEmpty()) {
            // fbookid is dropped and basecurrency is added as fcurrencyid, matching the currency
            // column that getMainSql puts in place of the book id.
            List<String> cols = GLUtil.getDataSetCols(dataSet);
            cols.removeIf(f -> f.equals("fbookid"));
            // A LEFT join keeps every amount row even when its book id has no match.
            dataSet = dataSet.join(accountbooksDs.copy(), JoinType.LEFT)
                    .on("fbookid", "id")
                    .select(cols.toArray(new String[0]),
                            new String[]{"basecurrency fcurrencyid"})
                    .finish();
        }
        // Each raw item id is swapped for its masterid, like cfi.fmasterid in getMainSql. For
        // example, an entry item whose masterid is 100 ends up with fcfitemid 100.
        if (cashflowitemDs != null && !cashflowitemDs.isEmpty()) {
            List<String> cols = GLUtil.getDataSetCols(dataSet);
            cols.removeIf(f -> f.equals("fcfitemid"));
            dataSet = dataSet.join(cashflowitemDs, JoinType.LEFT)
                    .on("fcfitemid", "id")
                    .select(cols.toArray(new String[0]),
                            new String[]{"masterid fcfitemid"})
                    .finish();
        }

        // ---- 5. 合并 profit 数据（需先 join accountbooks 补 fcurrencyid）----
        if (cashProfitDs != null && !cashProfitDs.isEmpty()) {
            // Profit rows get the same book currency join but no item join, since their fcfitemid
            // is already the cash profit item.
            DataSet profitDs = cashProfitDs;
            // 若 accountbooks 为空，只 union 原始 profit 行
            if (accountbooksDs != null && !accountbooksDs.isEmpty()) {
                List<String> profitCols = GLUtil.getDataSetCols(profitDs);
                profitCols.removeIf(f -> f.equals("fbookid"));
                profitDs = profitDs.join(accountbooksDs, JoinType.LEFT)
                        .on("fbookid", "id")
                        .select(profitCols.toArray(new String[0]),
                                new String[]{"basecurrency fcurrencyid"})
                        .finish();
            }
            // Profit rows go last, after both joins on the main and supplementary rows.
            dataSet = dataSet.union(profitDs.select(GLUtil.getDataSetCols(dataSet).toArray(new String[0])));
        }

        return dataSet;
    }

    /**
     * 构建主表发生额查询SQL（分库版，cashflowitem 在内存中关联）
     */
    private String buildMainSqlSharded() {
        // Same filters as getMainSql, but without the book and cash flow item joins. It returns
        // the raw fbookid and item id so they can be resolved in memory.
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append(" SELECT ve.fid, v.fperiodid, ve.fmaincfitemid fcfitemid, ve.fmaincfassgrpid fassgrpid, v.fbookid, ve.fmaincfcurrencyid foricurrencyid, ve.fmaincfamount famount, ve.fmaincforiamount famountfor,")
                .append(getComassistField()).append("1 fcount");
        sqlBuilder.append(" FROM t_gl_voucher v INNER JOIN t_gl_voucherentry ve ON v.fid = ve.fid");
        sqlBuilder.append(" WHERE v.forgid=? AND v.fbooktypeid = ? AND v.fperiodid = ? AND ve.fassgrpid in {assistid} AND v.fbillstatus in ('B','C') AND ve.fmaincfitemid<>0 ");
        return sqlBuilder.toString();
    }

    /**
     * 构建附表发生额查询SQL（分库版，fassgrpid=0）
     */
    private String buildSuppcfSqlSharded() {
        StringBuilder sqlBuilder = new StringBuilder();
        // Supplementary rows always carry assist group 0, whatever the entry's assist group; only
        // the entry filter uses the assist ids.
        sqlBuilder.append(" SELECT ve.fid, v.fperiodid, ve.fsuppcfitemid fcfitemid, 0 fassgrpid, v.fbookid, ve.fmaincfcurrencyid foricurrencyid, ve.fsuppcfamount famount, ve.fsuppcforiamount famountfor,")
                .append(getComassistField()).append("1 fcount");
        sqlBuilder.append(" FROM t_gl_voucher v INNER JOIN t_gl_voucherentry ve ON v.fid = ve.fid");
        sqlBuilder.append(" WHERE v.forgid=? AND v.fbooktypeid = ? AND v.fperiodid = ? AND ve.fassgrpid in {assistid} AND v.fbillstatus in ('B','C') AND ve.fsuppcfitemid<>0");
        return sqlBuilder.toString();
    }

    /**
     * 构建汇兑损益发生额查询SQL（分库版，预先查出的 profitAccountIds 拼入 IN 列表）
     *
     * @param profitAccountIds 损益类科目 ID 集合（由 queryProfitAccountIds 预查）
     */
    private String buildProfitSqlSharded(Set<Long> profitAccountIds, long cashProfitId) {
        StringBuilder sqlBuilder = new StringBuilder();
        // The profit item id is written as a literal fcfitemid. The amount is local credit minus
        // local debit: for credit 500 and debit 200, famount is 300. This query also returns
        // faccountid.
        sqlBuilder.append(" SELECT ve.fid, v.fperiodid, ").append(cashProfitId)
                .append(" fcfitemid, 0 fassgrpid, v.fbookid, ve.faccountid, 0 foricurrencyid, flocalcredit-ve.flocaldebit famount, 0 famountfor,")
                .append(getComassistField()).append("1 fcount");
        sqlBuilder.append(" FROM t_gl_voucher v INNER JOIN t_gl_voucherentry ve ON v.fid = ve.fid");
        sqlBuilder.append(" WHERE v.forgid=? AND v.fbooktypeid = ? AND v.fperiodid = ? AND ve.fassgrpid in {assistid} AND v.fbillstatus in ('B','C')");
        // Same source type exclusion as getProfitSql.
        sqlBuilder.append(" AND v.fsourcetype <> '1'");
        // Account ids are put in as literals; the only caller runs this with a non-empty set.
        sqlBuilder.append(" AND ve.faccountid in (").append(StringUtils.join(profitAccountIds, ",")).append(")");
        return sqlBuilder.toString();
    }

    /**
     * 查询损益类科目 ID；账簿未找到、现金流量未初始化或期间早于现金流量初始化期间时返回空集合
     */
    private Set<Long> queryProfitAccountIds(long orgId, long bookTypeId, long periodId) {
        // Every early exit returns this empty set, which turns off the sharded profit query.
        Set<Long> result = new HashSet<>();
        QFilter orgFilter = new QFilter("org", "=", orgId);
        QFilter btFilter = new QFilter("bookstype", "=", bookTypeId);
        // Looks up the account book by org and book type; only cashinitperiod is read below.
        DynamicObject book = QueryServiceHelper.queryOne(
                "gl_accountbook", "startperiod, cashinitperiod", new QFilter[]{orgFilter, btFilter});
        if (book == null) {
            return result;
        }
        long cashInitPid = book.getLong("cashinitperiod");
        // A zero cashinitperiod, or a period before it, gives no accounts. For example, with
        // cashinitperiod 50, period 40 gives an empty set and period 50 gives the type '4'
        // accounts.
        if (periodId >= cashInitPid && cashInitPid != 0L) {
            // Uses the same account type code '4' that getProfitSql filters on through
            // t_bd_accounttype.
            QFilter typeFilter = new QFilter("accounttype.accounttype", "=", "4");
            // try-with-resources closes the account DataSet after it has been read.
            try (DataSet acctDs = QueryServiceHelper.queryDataSet(
                    "cfRepairProfitAcctIds", "bd_accountview", "id",
                    new QFilter[]{typeFilter}, null)) {
                while (acctDs.hasNext()) {
                    result.add(acctDs.next().getLong("id"));
                }
            }
        }
        return result;
    }

    /**
     * 主表发生额查询SQL（获取指定期间内，凭证关联的现金流量发生额）
     *
     * @return
     */
    protected String getMainSql() {
        // Joins t_gl_cashflowitem so the result holds the item's fmasterid rather than the entry's
        // item id. The assist group comes from the entry's main cash flow assist group.
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append(" SELECT ve.fid, v.fperiodid, cfi.fmasterid fcfitemid,ve.fmaincfassgrpid fassgrpid,bk.fbasecurrencyid fcurrencyid,ve.fmaincfcurrencyid foricurrencyid,ve.fmaincfamount famount,ve.fmaincforiamount famountfor,")
                .append(getComassistField()).append("1 fcount");
        sqlBuilder.append(fromVoucher);
        sqlBuilder.append(" INNER JOIN t_gl_cashflowitem cfi ON cfi.fid=ve.fmaincfitemid ");
        sqlBuilder.append(" WHERE v.forgid=? AND v.fbooktypeid = ? AND v.fperiodid = ? AND ve.fassgrpid in {assistid} AND v.fbillstatus in ('B','C') AND ve.fmaincfitemid<>0 ");
        return sqlBuilder.toString();
    }

    /**
     * 附表发生额查询SQL（获取指定期间内，凭证关联的附表现金流量发生额）
     *
     * @return
     */
    protected String getSuppcfSql() {
        // Same joins as getMainSql, but reads the supplementary item and amount, and sets the
        // assist group to 0.
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append(" SELECT ve.fid, v.fperiodid, cfi.fmasterid fcfitemid, 0 fassgrpid, bk.fbasecurrencyid fcurrencyid, ve.fmaincfcurrencyid foricurrencyid, ve.fsuppcfamount famount, ve.fsuppcforiamount famountfor,")
                .append(getComassistField()).append("1 fcount");
        sqlBuilder.append(fromVoucher);
        sqlBuilder.append(" INNER JOIN t_gl_cashflowitem cfi ON cfi.fid=ve.fsuppcfitemid ");
        sqlBuilder.append(" WHERE v.forgid=? AND v.fbooktypeid = ? AND v.fperiodid = ? AND ve.fassgrpid in {assistid} AND v.fbillstatus in ('B','C') AND ve.fsuppcfitemid<>0");
        return sqlBuilder.toString();
    }

    /**
     * 获取汇兑损益生成的现金流量SQL
     *
     * @param cashProfitId 汇兑损益现金流量项目ID
     * @return
     */
    protected String getProfitSql(long cashProfitId) {
        StringBuilder sqlBuilder = new StringBuilder();
        // For id 0 nothing is appended and an empty string is returned.
        if (cashProfitId != 0L) {
            // 以汇兑损益现金流量项目作为现金流量项目
            sqlBuilder.append(" SELECT ve.fid, v.fperiodid, ").append(cashProfitId).append(" fcfitemid, 0 fassgrpid, bk.fbasecurrencyid fcurrencyid, 0 foricurrencyid, flocalcredit-ve.flocaldebit famount, 0 famountfor,")
                    .append(getComassistField()).append("1 fcount");
            sqlBuilder.append(fromVoucher);
            // 只取损益类科目的分录
            sqlBuilder.append(" INNER JOIN t_bd_account ba ON ba.fid=ve.faccountid ");
            sqlBuilder.append(" INNER JOIN t_bd_accounttype bat ON bat.fid=ba.faccounttypeid ");
            sqlBuilder.append(" WHERE v.forgid=? AND v.fbooktypeid = ? AND v.fperiodid = ? AND ve.fassgrpid in {assistid} AND v.fbillstatus in ('B','C')");
            sqlBuilder.append(" AND v.fsourcetype <> '1' AND bat.faccounttype = '4'");
        }
        return sqlBuilder.toString();
    }

}

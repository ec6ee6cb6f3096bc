/*
 * Keeps the detail balance table t_gl_balance and the summary table t_gl_acctbalance in step with
 * vouchers whose status is B or C. It does this by supplying the table names, SQL templates, row
 * mappers and parameter builders that the AbstractCalculator superclass drives. Source rows come
 * either from unprocessed rows of t_gl_balance_log or straight from voucher entries; when
 * t_gl_voucher is sharded, a shard-routed path joins account data in memory. updateBalance cuts
 * the ordered rows into batches per period and key. For each key the builders produce a new row,
 * an incremental update or a full recalculation, and dealNext or recalDealNext push the net change
 * into the following balance rows. Every template and parameter list is widened per local currency
 * in localCurList, so column order in the SQL builders must match value order in the parameter
 * builders exactly.
 */
package kd.fi.gl.balcal;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.ext.fi.accountref.AccountRefUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.xdb.hint.HintCondition;
import kd.bos.xdb.hint.ShardingHintContext;
import kd.bos.xdb.sharding.sql.FilterType;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.business.vo.LocalCurrencyConfigVO;
import kd.fi.bd.business.vo.MetaField;
import kd.fi.bd.consts.MCT;
import kd.fi.bd.interfaces.service.account.IAccountQueryFacadeService;
import kd.fi.bd.util.PeriodUtil;
import kd.fi.bd.util.xdb.FIXDBShardingHelper;
import kd.fi.gl.accountref.utils.BalanceTransferUtils;
import kd.fi.gl.cache.ThreadCacheKey;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.util.CarryPeriodUtil;
import kd.fi.gl.util.DateUtils;
import kd.fi.gl.util.GLUtil;
import kd.fi.gl.util.RowUtil;
import kd.sdk.fi.gl.extpoint.bal.AccountKey;
import kd.sdk.fi.gl.extpoint.bal.BalKey;

public class BalanceCalculator extends
        AbstractCalculator<BalanceData, BalanceLog, BalanceKey> {

    /**
     * Reads only log rows whose fcalculated is '0'. %1$s is the comassist column list and appears
     * twice, once in the select and once in the order by. %2$s holds the per-local-currency debit
     * and credit columns, each followed by a comma. Sorting by period first and then by the key
     * columns is what lets updateBalance cut batches on a change of period or key.
     */
    private static final String LOG_SQL = "SELECT fid,fperiodid,faccounttableid,faccountid,"
            + "fassgrpid,fmeasureunitid,fcurrencyid,fdebitfor,fcreditfor,fdebitlocal,"
            + "fcreditlocal,fdebitqty,fcreditqty,%1$s fcount, %2$s fvoucherid FROM t_gl_balance_log "
            + "where forgid=? and fbooktypeid=? and fcalculated = '0' "
            + "ORDER BY fperiodid,faccounttableid,faccountid,fcurrencyid,fassgrpid,"
            + "%1$s fmeasureunitid";

    /**
     * Reads one period's voucher entries for an org and book type, limited to vouchers with status
     * B or C. It joins t_bd_account to replace the entry account id by its master id and to add
     * its account table. The one quantity column is split by fentrydc: '1' fills fdebitqty, '-1'
     * fills fcreditqty, and the other side gets 0. Each entry counts as 1 in fcount. %2$s takes
     * the voucher debit and credit columns of each local currency.
     */
    private static final String BILL_SQL = "SELECT ve.fid,v.fperiodid,av.faccounttableid,av.fmasterid faccountid,"
            + "ve.fassgrpid,ve.fmeasureunitid,ve.fcurrencyid,%1$s "
            + "ve.FORIGINALDEBIT fdebitfor,ve.FORIGINALCREDIT fcreditfor,ve.FLOCALDEBIT fdebitlocal,"
            + "ve.FLOCALCREDIT fcreditlocal,%2$s case when fentrydc = '1' then fquantity else 0 end fdebitqty,case when "
            + "fentrydc = '-1' then fquantity else 0 end fcreditqty,1 fcount FROM t_gl_voucher v inner join t_gl_voucherentry "
            + "ve ON v.fid = ve.fid left outer join t_bd_account av ON av.fid = ve.faccountid WHERE v.forgid=? "
            + "AND v.fbooktypeid = ? AND v.fperiodid=? AND v.fbillstatus in ('B','C') ";

    /**
     * Same as BILL_SQL with two more filters on ve.forgid and ve.fperiodid, so it binds five
     * parameters instead of three. It has no %2$s slot and carries no per-local-currency columns.
     */
    private static final String BILL_SQL_ENHANCE = "SELECT ve.fid,v.fperiodid,av.faccounttableid,av.fmasterid faccountid,"
            + "ve.fassgrpid,ve.fmeasureunitid,ve.fcurrencyid,%1$s "
            + "ve.FORIGINALDEBIT fdebitfor,ve.FORIGINALCREDIT fcreditfor,ve.FLOCALDEBIT fdebitlocal,"
            + "ve.FLOCALCREDIT fcreditlocal,case when fentrydc = '1' then fquantity else 0 end fdebitqty,case when "
            + "fentrydc = '-1' then fquantity else 0 end fcreditqty,1 fcount FROM t_gl_voucher v inner join t_gl_voucherentry "
            + "ve ON v.fid = ve.fid left outer join t_bd_account av ON av.fid = ve.faccountid WHERE v.forgid=? "
            + "AND v.fbooktypeid = ? AND v.fperiodid=? AND v.fbillstatus in ('B','C') AND ve.forgid = ? AND ve.fperiodid = ? ";

    /**
     * Incremental update of one detail row. Every movement, year and end amount grows by its bound
     * value, so a negative value lowers it. %1$s takes the per-currency increments from
     * dynMulLocalUpdateField, placed before fcount. Values follow getUpdateBalAmtParam with reCal
     * false, then count, modify time and row id.
     */
    private static final String UPD_BAL_AMT_SQL = "UPDATE t_gl_balance set fdebitfor = "
            + "fdebitfor + ?, fcreditfor = fcreditfor + ?, fdebitlocal = fdebitlocal + ?, "
            + "fcreditlocal = fcreditlocal + ?, fdebitqty = fdebitqty + ?, fcreditqty = "
            + "fcreditqty + ?, fyeardebitfor = fyeardebitfor + ?, fyearcreditfor = "
            + "fyearcreditfor + ?, fyeardebitlocal = fyeardebitlocal + ?, fyearcreditlocal = "
            + "fyearcreditlocal + ?, fyeardebitqty = fyeardebitqty + ?, fyearcreditqty = "
            + "fyearcreditqty + ?, fendfor=fendfor+?, fendlocal=fendlocal+?, fendqty=fendqty+?,"
            + "%1$s fcount=fcount+?,fmodifytime=? where fid = ?";

    /**
     * Summary-table twin of UPD_BAL_AMT_SQL, with the same placeholder order.
     */
    private static final String UPD_SUM_BAL_AMT_SQL = "UPDATE t_gl_acctbalance set fdebitfor = "
            + "fdebitfor + ?, fcreditfor = fcreditfor + ?, fdebitlocal = fdebitlocal + ?, "
            + "fcreditlocal = fcreditlocal + ?, fdebitqty = fdebitqty + ?, fcreditqty = "
            + "fcreditqty + ?, fyeardebitfor = fyeardebitfor + ?, fyearcreditfor = "
            + "fyearcreditfor + ?, fyeardebitlocal = fyeardebitlocal + ?, fyearcreditlocal = "
            + "fyearcreditlocal + ?, fyeardebitqty = fyeardebitqty + ?, fyearcreditqty = "
            + "fyearcreditqty + ?, fendfor=fendfor+?, fendlocal=fendlocal+?, fendqty=fendqty+?,"
            + "%1$s fcount=fcount+?,fmodifytime=? where fid = ?";

    /**
     * Recalculation update. It overwrites begin, movement, year and end amounts instead of adding
     * to them, so the bound values must already be final totals, as getUpdateBalAmtParam builds
     * them with reCal true.
     */
    private static final String RE_UPD_BAL_AMT_SQL = "UPDATE t_gl_balance set fbeginfor=?, "
            + "fbeginlocal=?, fbeginqty=?, fdebitfor = ?, fcreditfor = ?, fdebitlocal = ?, "
            + "fcreditlocal = ?, fdebitqty = ?, fcreditqty = ?, fyeardebitfor = ?, fyearcreditfor =  ?, "
            + "fyeardebitlocal =  ?, fyearcreditlocal = ?, fyeardebitqty = ?, fyearcreditqty = ?, "
            + "fendfor=?, fendlocal=?, fendqty=?,%1$s fcount=?,fmodifytime=? where fid = ?";

    /**
     * Summary-table twin of RE_UPD_BAL_AMT_SQL.
     */
    private static final String RE_UPD_SUM_BAL_AMT_SQL = "UPDATE t_gl_acctbalance set fbeginfor=?, "
            + "fbeginlocal=?, fbeginqty=?, fdebitfor = ?, fcreditfor = ?, fdebitlocal = ?, "
            + "fcreditlocal = ?, fdebitqty = ?, fcreditqty = ?, fyeardebitfor = ?, fyearcreditfor =  ?, "
            + "fyeardebitlocal =  ?, fyearcreditlocal = ?, fyeardebitqty = ?, fyearcreditqty = ?, "
            + "fendfor=?, fendlocal=?, fendqty=?,%1$s fcount=?,fmodifytime=? where fid = ?";

    /**
     * Inserts a detail row. The 30 fixed placeholders cover the ten id columns, the 18 amounts in
     * getNewBalAmtParam order, count and modify time. %1$s adds the comassist columns and %3$s
     * adds six columns per local currency. %2$s appends the matching extra placeholders built in
     * getInsertBalSql.
     */
    private static final String INSERT_BAL_SQL = "INSERT INTO t_gl_balance(FID,FORGID,FBOOKTYPEID,"
            + "FPERIODID,FENDPERIODID,FACCOUNTID,FACCOUNTTABLEID,FCURRENCYID,FASSGRPID,FMEASUREUNITID,%1$s "
            + "FBEGINFOR,FBEGINLOCAL,FBEGINQTY,FDEBITFOR,FCREDITFOR,"
            + "FDEBITLOCAL,FCREDITLOCAL,FDEBITQTY,FCREDITQTY,FYEARDEBITFOR,"
            + "FYEARCREDITFOR,FYEARDEBITLOCAL,FYEARCREDITLOCAL,FYEARDEBITQTY,FYEARCREDITQTY,"
            + "FENDFOR,FENDLOCAL,FENDQTY,%3$s FCOUNT,fmodifytime) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? %2$s)";

    /**
     * Summary twin of INSERT_BAL_SQL without FASSGRPID, so its fixed part has 29 placeholders
     * instead of 30.
     */
    private static final String INSERT_SUM_BAL_SQL = "INSERT INTO t_gl_acctbalance(FID,FORGID,FBOOKTYPEID,"
            + "FPERIODID,FENDPERIODID,FACCOUNTID,FACCOUNTTABLEID,FCURRENCYID,FMEASUREUNITID,%1$s "
            + "FBEGINFOR,FBEGINLOCAL,FBEGINQTY,FDEBITFOR,FCREDITFOR,"
            + "FDEBITLOCAL,FCREDITLOCAL,FDEBITQTY,FCREDITQTY,FYEARDEBITFOR,"
            + "FYEARCREDITFOR,FYEARDEBITLOCAL,FYEARCREDITLOCAL,FYEARDEBITQTY,FYEARCREDITQTY,"
            + "FENDFOR,FENDLOCAL,FENDQTY,%3$s FCOUNT,fmodifytime) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? %2$s)";

    /**
     * Applied to following rows in the same year bucket as the posted period. Begin and end shift
     * by the net change, and the year debit and credit totals grow by the posted movements. %1$s
     * comes from dynCurYearBalField and starts with a comma, so it is empty when no local currency
     * is configured.
     */
    private static final String UPD_CURR_Y_BAL_SQL = "UPDATE t_gl_balance SET "
            + "FBEGINFOR = FBEGINFOR+?,"
            + "FBEGINLOCAL = FBEGINLOCAL+?,"
            + "FBEGINQTY = FBEGINQTY+?,"
            + "FENDFOR = FENDFOR+?,"
            + "FENDLOCAL = FENDLOCAL+?,"
            + "FENDQTY = FENDQTY+?,"
            + "FYEARDEBITFOR = FYEARDEBITFOR+?,"
            + "FYEARCREDITFOR = FYEARCREDITFOR+?,"
            + "FYEARDEBITLOCAL = FYEARDEBITLOCAL+?,"
            + "FYEARCREDITLOCAL = FYEARCREDITLOCAL+?,"
            + "FYEARDEBITQTY = FYEARDEBITQTY+?,"
            + "FYEARCREDITQTY = FYEARCREDITQTY+? %1$s,"
            + "fmodifytime=? WHERE FID = ?";

    /**
     * Summary-table twin of UPD_CURR_Y_BAL_SQL, bound with the same values.
     */
    private static final String UPD_CURR_Y_SUM_BAL_SQL = "UPDATE t_gl_acctbalance SET "
            + "FBEGINFOR = FBEGINFOR+?,"
            + "FBEGINLOCAL = FBEGINLOCAL+?,"
            + "FBEGINQTY = FBEGINQTY+?,"
            + "FENDFOR = FENDFOR+?,"
            + "FENDLOCAL = FENDLOCAL+?,"
            + "FENDQTY = FENDQTY+?,"
            + "FYEARDEBITFOR = FYEARDEBITFOR+?,"
            + "FYEARCREDITFOR = FYEARCREDITFOR+?,"
            + "FYEARDEBITLOCAL = FYEARDEBITLOCAL+?,"
            + "FYEARCREDITLOCAL = FYEARCREDITLOCAL+?,"
            + "FYEARDEBITQTY = FYEARDEBITQTY+?,"
            + "FYEARCREDITQTY = FYEARCREDITQTY+? %1$s,"
            + "fmodifytime=? WHERE FID = ?";

    /**
     * Applied to following rows in a later year bucket. Only begin and end shift there, because
     * those rows' year totals do not include the posted period's movements. %1$s comes from
     * dynLaterYearBalField.
     */
    private static final String UPD_LATER_Y_BAL_SQL = "UPDATE t_gl_balance SET "
            + "FBEGINFOR = FBEGINFOR+?,"
            + "FBEGINLOCAL = FBEGINLOCAL+?,"
            + "FBEGINQTY = FBEGINQTY+?,"
            + "FENDFOR = FENDFOR+?,"
            + "FENDLOCAL = FENDLOCAL+?,"
            + "FENDQTY = FENDQTY+? %1$s,"
            + "fmodifytime=? WHERE FID = ?";

    /**
     * Summary-table twin of UPD_LATER_Y_BAL_SQL.
     */
    private static final String UPD_LATER_Y_SUM_BAL_SQL = "UPDATE t_gl_acctbalance SET "
            + "FBEGINFOR = FBEGINFOR+?,"
            + "FBEGINLOCAL = FBEGINLOCAL+?,"
            + "FBEGINQTY = FBEGINQTY+?,"
            + "FENDFOR = FENDFOR+?,"
            + "FENDLOCAL = FENDLOCAL+?,"
            + "FENDQTY = FENDQTY+? %1$s,"
            + "fmodifytime=? WHERE FID = ?";

    /**
     * Thread cache key for a map from an org-book-account-table key to period id to the list of
     * account ids touched in this run. dealNext, recalDealNext and both putCache methods fill it,
     * and updateVerBalance reads it.
     */
    private static final String VER_BAL_ACCT = "ver-bal-acct";

    /**
     * Account-filtered form of BILL_SQL. It uses an inner join on t_bd_account, so entries with no
     * matching account are dropped. The text ends on an open IN list that already holds its first
     * placeholder; getBillSqlAccount appends the rest and BILL_SQL_ACCOUNT_END.
     */
    private static final String BILL_SQL_ACCOUNT_BEGIN = "SELECT ve.fid,v.fperiodid,"
            + "av.faccounttableid,av.fmasterid faccountid,ve.fassgrpid,ve.fmeasureunitid,ve.fcurrencyid,%1$s "
            + "ve.FORIGINALDEBIT fdebitfor,ve.FORIGINALCREDIT fcreditfor,ve.FLOCALDEBIT fdebitlocal,"
            + "ve.FLOCALCREDIT fcreditlocal,case when fentrydc = '1' then fquantity else 0 end fdebitqty,case when "
            + "fentrydc = '-1' then fquantity else 0 end fcreditqty,1 fcount FROM t_gl_voucher v INNER JOIN "
            + "t_gl_voucherentry ve ON v.fid = ve.fid INNER JOIN t_bd_account av ON av.fid = ve.faccountid "
            + "WHERE v.forgid=? AND v.fbooktypeid = ? AND v.fperiodid=? AND v.fbillstatus in ('B','C') and av.fmasterid in (?";

    /**
     * Enhanced form of BILL_SQL_ACCOUNT_BEGIN, with the entry org and entry period filters placed
     * before the IN list.
     */
    private static final String BILL_SQL_ACCOUNT_BEGIN_ENHANCE = "SELECT ve.fid,v.fperiodid,"
            + "av.faccounttableid,av.fmasterid faccountid,ve.fassgrpid,ve.fmeasureunitid,ve.fcurrencyid,%1$s "
            + "ve.FORIGINALDEBIT fdebitfor,ve.FORIGINALCREDIT fcreditfor,ve.FLOCALDEBIT fdebitlocal,"
            + "ve.FLOCALCREDIT fcreditlocal,case when fentrydc = '1' then fquantity else 0 end fdebitqty,case when "
            + "fentrydc = '-1' then fquantity else 0 end fcreditqty,1 fcount FROM t_gl_voucher v INNER JOIN "
            + "t_gl_voucherentry ve ON v.fid = ve.fid INNER JOIN t_bd_account av ON av.fid = ve.faccountid "
            + "WHERE v.forgid=? AND v.fbooktypeid = ? AND v.fperiodid=? AND v.fbillstatus in ('B','C') AND ve.forgid = ? AND ve.fperiodid = ? "
            + "and av.fmasterid in (?";

    /**
     * Closes the IN list opened by the two account templates.
     */
    private static final String BILL_SQL_ACCOUNT_END = ")";

    /**
     * Per-currency balance fields read when reCal is false. Like the base columns in that case,
     * they leave out period debit and credit, which an incremental update never reads back.
     */
    private static final MCT[] MULBALFIELD = new MCT[] { MCT.BEGIN, MCT.END,
            MCT.YEAR_DEBIT, MCT.YEAR_CREDIT };

    /**
     * Recalculation also loads the stored period debit and credit of each currency. recalDealNext
     * and getUpdateBalAmtParam subtract these to find the change.
     */
    private static final MCT[] RECALMULBALFIELD = new MCT[] { MCT.BEGIN,
            MCT.END, MCT.YEAR_DEBIT, MCT.YEAR_CREDIT, MCT.DEBIT, MCT.CREDIT };

    /**
     * Maps one source row to a BalanceLog. It serves both log and voucher rows, because LOG_SQL
     * and the voucher templates alias their amount columns to the same names, such as fdebitfor
     * and fcreditqty.
     */
    @Override
    protected BalanceLog getLogData(Row rs) {
        BalanceLog log = new BalanceLog();
        log.setDebitFor(rs.getBigDecimal("fdebitfor"));
        log.setCreditFor(rs.getBigDecimal("fcreditfor"));
        log.setDebitLocal(rs.getBigDecimal("fdebitlocal"));
        log.setCreditLocal(rs.getBigDecimal("fcreditlocal"));
        log.setDebitQty(rs.getBigDecimal("fdebitqty"));
        log.setCreditQty(rs.getBigDecimal("fcreditqty"));
        log.setCount(rs.getInteger("fcount"));

        // Reads each currency's log-side debit and credit columns by their database id. The source
        // query must therefore select columns under those names, which LOG_SQL does through
        // getMulLocalField.
        localCurList.forEach(x -> {
            Collection<MetaField> fields = x
                    .getBalanceLogFields(new MCT[] { MCT.DEBIT, MCT.CREDIT });
            fields.forEach(
                    field -> log.putMulLocalAmt(field, rs.getBigDecimal(field.getDbId())));
        });
        return log;
    }

    /**
     * Returns true when no detail row exists in the given period, org and book type for this key's
     * account, currency, measure unit and comassist values. The assistant group is not part of the
     * filter. Row ids in the thread cache set detailRemoveBalIds are excluded, so rows already
     * listed there count as absent.
     */
    @Override
    protected boolean isDelete(BalanceKey key, long periodId, long orgId, long booktypeId) {
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select top 1 fid from t_gl_balance where forgid = ?", orgId);
        sqlBuilder.append(" and fbooktypeid = ?", booktypeId);
        sqlBuilder.append(" and faccountid = ?", key.getAccountId());
        sqlBuilder.append(" and fcurrencyid = ?", key.getCurrencyId());
        sqlBuilder.append(" and fmeasureunitid = ?", key.getMeasureunitId());
        sqlBuilder.append(" and fperiodid = ?", periodId);
        List<Long> comassist = key.getComassist();
        // Comassist columns are numbered from 1, so the i-th key value is compared with
        // fcomassist{i}id. For example, two values give filters on fcomassist1id and
        // fcomassist2id.
        for (int i = 1; i <= comassist.size(); i++) {
            sqlBuilder.append(" and fcomassist" + i + "id").append(" = ?", comassist.get(i - 1));
        }
        Set<Long> removeBalIds = (Set<Long>) ThreadCache.get(ThreadCacheKey.DETAIL_REMOVEBALIDS);
        if (CollectionUtils.isNotEmpty(removeBalIds)) {
            sqlBuilder.appendIn(" and fid not ", new ArrayList(removeBalIds));
        }
        // Only existence matters: top 1 stops at the first hit, and try-with-resources closes the
        // data set.
        try (DataSet ds = DB.queryDataSet("queryDetailBal", DBRoute.of("gl"), sqlBuilder);) {
            return !ds.hasNext();
        }
    }

    /**
     * Maps a stored balance row. The columns read must be the ones getAmountSelectFields selected
     * with the same reCal flag, or the lookups fail. Period debit and credit are read only on
     * recalculation, where the old movements are needed to work out the difference.
     */
    @Override
    protected BalanceData getBalanceData(Row rs, boolean reCal) {
        BalanceData data = new BalanceData(rs.getLong("fid"));
        data.setPeriodId(rs.getLong("fperiodid"));
        data.setEndPeriodId(rs.getLong("fendperiodid"));
        data.setAccountTableId(rs.getLong("faccounttableid"));
        data.setOrgId(rs.getLong("forgid"));
        data.setBtId(rs.getLong("fbooktypeid"));
        data.setAcctId(rs.getLong("faccountid"));
        data.setBeginFor(rs.getBigDecimal("fbeginfor"));
        data.setBeginLocal(rs.getBigDecimal("fbeginlocal"));
        data.setBeginQty(rs.getBigDecimal("fbeginqty"));
        data.setYearDebitFor(rs.getBigDecimal("fyeardebitfor"));
        data.setYearCreditFor(rs.getBigDecimal("fyearcreditfor"));
        data.setYearDebitLocal(rs.getBigDecimal("fyeardebitlocal"));
        data.setYearCreditLocal(rs.getBigDecimal("fyearcreditlocal"));
        data.setYearDebitQty(rs.getBigDecimal("fyeardebitqty"));
        data.setYearCreditQty(rs.getBigDecimal("fyearcreditqty"));
        data.setEndFor(rs.getBigDecimal("fendfor"));
        data.setEndLocal(rs.getBigDecimal("fendlocal"));
        data.setEndQty(rs.getBigDecimal("fendqty"));
        data.setCount(rs.getInteger("fcount"));
        if (reCal) {
            data.setDebitFor(rs.getBigDecimal("fdebitfor"));
            data.setCreditFor(rs.getBigDecimal("fcreditfor"));
            data.setDebitLocal(rs.getBigDecimal("fdebitlocal"));
            data.setCreditLocal(rs.getBigDecimal("fcreditlocal"));
            data.setDebitQty(rs.getBigDecimal("fdebitqty"));
            data.setCreditQty(rs.getBigDecimal("fcreditqty"));
        }
        for (LocalCurrencyConfigVO localCur : localCurList) {
            // RECALMULBALFIELD adds DEBIT and CREDIT, so on recalculation each currency's stored
            // movements are loaded with its begin, end and year totals.
            MCT[] selField = reCal ? RECALMULBALFIELD : MULBALFIELD;
            Collection<MetaField> fields = localCur.getBalanceFields(selField);
            for (MetaField field : fields) {
                data.putMulLocalAmt(field, rs.getBigDecimal(field.getDbId()));
            }
        }
        return data;
    }

    /**
     * Builds the detail key from account table, account, currency, assistant group, measure unit
     * and the comassist values in column order. The size of comassist decides how many
     * fcomassist{i}id columns are read.
     */
    @Override
    protected BalanceKey getPK(Row rs) {
        List<Long> list = new ArrayList<>(2);
        int size = comassist.size();
        for (int i = 1; i <= size; i++) {
            list.add(RowUtil.getLong(rs, "fcomassist" + i + "id"));
        }
        return new BalanceKey(rs.getLong("faccounttableid"), rs.getLong("faccountid"),
                rs.getLong("fcurrencyid"), rs.getLong("fassgrpid"),
                rs.getLong("fmeasureunitid"), list);
    }

    /**
     * JDBC variant of getPK. ResultSet.getLong returns 0 for SQL NULL, so a null comassist value
     * becomes 0 here, while the Row variant goes through RowUtil.getLong.
     */
    @Override
    protected BalanceKey getPK(ResultSet rs) throws SQLException {
        List<Long> list = new ArrayList<>(2);
        for (int i = 1; i <= comassist.size(); i++) {
            list.add(rs.getLong("fcomassist" + i + "id"));
        }
        return new BalanceKey(rs.getLong("faccounttableid"), rs.getLong("faccountid"),
                rs.getLong("fcurrencyid"), rs.getLong("fassgrpid"),
                rs.getLong("fmeasureunitid"), list);
    }

    /**
     * Summary key with the assistant group forced to 0. Rows that differ only in fassgrpid
     * therefore fall under one summary key in t_gl_acctbalance.
     */
    @Override
    protected BalanceKey getSumupPK(Row rs) {
        List<Long> list = new ArrayList<>(2);
        for (int i = 1; i <= comassist.size(); i++) {
            list.add(RowUtil.getLong(rs, "fcomassist" + i + "id"));
        }
        return new BalanceKey(rs.getLong("faccounttableid"), rs.getLong("faccountid"),
                rs.getLong("fcurrencyid"), 0L, rs.getLong("fmeasureunitid"), list);
    }

    /**
     * Builds the amount column list used to read balance rows. Every fragment ends with a comma,
     * and the last comma is cut at the end. Example: with one local currency and reCal false, the
     * list is the twelve base columns followed by that currency's begin, end, year debit and year
     * credit columns.
     */
    @Override
    protected String getAmountSelectFields(boolean reCal) {
        StringBuilder select = new StringBuilder(
                "fbeginfor,fbeginlocal,fbeginqty,fendfor,fendlocal,fendqty,fyeardebitfor,fyeardebitlocal,"
                        + "fyearcreditfor,fyearcreditlocal,fyeardebitqty,fyearcreditqty,");
        if (reCal) {
            select.append("fdebitfor,fcreditfor,fdebitlocal,fcreditlocal,fdebitqty,fcreditqty,");
        }
        localCurList.forEach(x -> {
            select.append(x.getSqlBalanceFields(new MCT[] { MCT.BEGIN, MCT.END, MCT.YEAR_DEBIT,
                    MCT.YEAR_CREDIT })).append(",");
            if (reCal) {
                select.append(x.getSqlBalanceFields(new MCT[] { MCT.DEBIT, MCT.CREDIT })).append(",");
            }
        });
        // Cuts the trailing comma left by the last fragment. Even with no local currency there is
        // always one to cut, because the base list ends with a comma.
        return select.substring(0, select.length() - 1);
    }

    /**
     * Key columns of the detail table. The code cuts the last character of getComassistField
     * before appending it, so that text is expected to end with a separator; an empty text adds
     * nothing.
     */
    @Override
    protected String[] getKeyFields() {
        StringBuilder sb = new StringBuilder(
                "faccountid, faccounttableid, fcurrencyid, fassgrpid, fmeasureunitid");
        String comFiled = getComassistField();
        if (!comFiled.isEmpty()) {
            sb.append(",").append(comFiled, 0, comFiled.length() - 1);
        }
        return sb.toString().split(",");
    }

    /**
     * Same as getKeyFields without fassgrpid, mirroring getSumupPK.
     */
    @Override
    protected String[] getSumupKeyFields() {
        StringBuilder sb = new StringBuilder(
                "faccountid, faccounttableid, fcurrencyid, fmeasureunitid");
        String comFiled = getComassistField();
        if (!comFiled.isEmpty()) {
            sb.append(",").append(comFiled, 0, comFiled.length() - 1);
        }
        return sb.toString().split(",");
    }

    /**
     * Values for a new row in the column order of INSERT_BAL_SQL from FBEGINFOR on. That order is
     * begin for, local and qty; six movements; six year totals; three ends; then six per local
     * currency. The begin is the previous row's end, or zero when there is no previous row.
     */
    @Override
    protected List<BigDecimal> getNewBalAmtParam(BalanceKey pk, long periodId, BalanceLog logData,
            BalanceData preBal) {
        List<BigDecimal> param = new ArrayList<>(18);
        param.add(preBal == null ? BigDecimal.ZERO : preBal.getEndFor());
        param.add(preBal == null ? BigDecimal.ZERO : preBal.getEndLocal());
        param.add(preBal == null ? BigDecimal.ZERO : preBal.getEndQty());
        param.add(logData.getDebitFor());
        param.add(logData.getCreditFor());
        param.add(logData.getDebitLocal());
        param.add(logData.getCreditLocal());
        param.add(logData.getDebitQty());
        param.add(logData.getCreditQty());
        // Integer division by GLUtil.YEAR_PERIOD_L puts both period ids into a year bucket. The
        // previous row's year totals carry forward only when it sits in the same bucket.
        boolean hasPreAndSameYear = preBal != null && (periodId
                / GLUtil.YEAR_PERIOD_L) == (preBal.getPeriodId() / GLUtil.YEAR_PERIOD_L);
        // In the same year, the year total is the previous year total plus this period's movement;
        // otherwise it restarts from the movement alone. Example: a previous year debit of 500 and
        // a log debit of 30 give 530 in the same year and 30 in a new one.
        if (hasPreAndSameYear) {
            param.add(preBal.getYearDebitFor().add(logData.getDebitFor()));
            param.add(preBal.getYearCreditFor().add(logData.getCreditFor()));
            param.add(preBal.getYearDebitLocal().add(logData.getDebitLocal()));
            param.add(preBal.getYearCreditLocal().add(logData.getCreditLocal()));
            param.add(preBal.getYearDebitQty().add(logData.getDebitQty()));
            param.add(preBal.getYearCreditQty().add(logData.getCreditQty()));
        } else {
            param.add(logData.getDebitFor());
            param.add(logData.getCreditFor());
            param.add(logData.getDebitLocal());
            param.add(logData.getCreditLocal());
            param.add(logData.getDebitQty());
            param.add(logData.getCreditQty());
        }
        BigDecimal endfor = BigDecimal.ZERO;
        BigDecimal endlocal = BigDecimal.ZERO;
        BigDecimal endqty = BigDecimal.ZERO;
        if (preBal != null) {
            endfor = preBal.getEndFor();
            endlocal = preBal.getEndLocal();
            endqty = preBal.getEndQty();
        }
        // End equals begin plus debit minus credit. Example: a previous end of 100 with debit 30
        // and credit 10 gives 120. With no previous row the result is 20.
        param.add(endfor.add(logData.getDebitFor()).subtract(logData.getCreditFor()));
        param.add(endlocal.add(logData.getDebitLocal()).subtract(logData.getCreditLocal()));
        param.add(endqty.add(logData.getDebitQty()).subtract(logData.getCreditQty()));

        // Adds six values per local currency in dynMulLocalField order: begin, debit, credit, year
        // debit, year credit and end. They follow the same carry-forward and year-bucket rules as
        // the base amounts.
        for (LocalCurrencyConfigVO localCur : localCurList) {
            param.add(preBal == null ? BigDecimal.ZERO
                    : preBal.getMulLoclAmt(localCur.getBalanceField(MCT.END)));
            param.add(logData.getMulLocalAmt(localCur.getBalanceField(MCT.DEBIT)));
            param.add(logData.getMulLocalAmt(localCur.getBalanceField(MCT.CREDIT)));
            if (hasPreAndSameYear) {
                param.add(preBal.getMulLoclAmt(localCur.getBalanceField(MCT.YEAR_DEBIT))
                        .add(logData.getMulLocalAmt(localCur.getBalanceLogField(MCT.DEBIT))));
                param.add(preBal.getMulLoclAmt(localCur.getBalanceField(MCT.YEAR_CREDIT))
                        .add(logData.getMulLocalAmt(localCur.getBalanceLogField(MCT.CREDIT))));
            } else {
                param.add(logData.getMulLocalAmt(localCur.getBalanceLogField(MCT.DEBIT)));
                param.add(logData.getMulLocalAmt(localCur.getBalanceLogField(MCT.CREDIT)));
            }
            BigDecimal endMulLocal = BigDecimal.ZERO;
            if (preBal != null) {
                endMulLocal = preBal.getMulLoclAmt(localCur.getBalanceField(MCT.END));
            }
            param.add(endMulLocal
                    .add(logData.getMulLocalAmt(localCur.getBalanceLogField(MCT.DEBIT)))
                    .subtract(logData.getMulLocalAmt(localCur.getBalanceLogField(MCT.CREDIT))));
        }
        return param;
    }

    /**
     * Values for updating an existing row. With reCal false, every value is an increment for
     * UPD_BAL_AMT_SQL: movements and year totals grow by this batch, and the end grows by debit
     * minus credit. With reCal true, the values are absolute for RE_UPD_BAL_AMT_SQL. The begin is
     * then the previous row's end, or the row's own stored begin when there is no previous row.
     */
    @Override
    protected List<BigDecimal> getUpdateBalAmtParam(long periodId, BalanceLog logData,
            BalanceData bal, BalanceData preBal, boolean reCal, long startPeriodId) {
        List<BigDecimal> param = new ArrayList<>(18);
        if (reCal) {
            param.add(preBal == null ? bal.getBeginFor() : preBal.getEndFor());
            param.add(preBal == null ? bal.getBeginLocal() : preBal.getEndLocal());
            param.add(preBal == null ? bal.getBeginQty() : preBal.getEndQty());
        }
        param.add(logData.getDebitFor());
        param.add(logData.getCreditFor());
        param.add(logData.getDebitLocal());
        param.add(logData.getCreditLocal());
        param.add(logData.getDebitQty());
        param.add(logData.getCreditQty());
        // On recalculation, year totals are rebuilt only when there is no previous row or it lies
        // in the same year bucket. In every other case the year values equal this period's
        // movements. For an increment that means adding them, and for a recalculation into a new
        // year it means restarting from them.
        if (reCal && (preBal == null || (periodId
                / GLUtil.YEAR_PERIOD_L) == (preBal.getPeriodId() / GLUtil.YEAR_PERIOD_L))) {
            if (preBal == null) {
                // With no previous row and a period other than the book's start period, the year
                // totals restart from the new movements.
                if (periodId != startPeriodId) {
                    param.add(logData.getDebitFor());
                    param.add(logData.getCreditFor());
                    param.add(logData.getDebitLocal());
                    param.add(logData.getCreditLocal());
                    param.add(logData.getDebitQty());
                    param.add(logData.getCreditQty());
                } else {
                    param.add(bal.getYearDebitFor().add(logData.getDebitFor())
                            .subtract(bal.getDebitFor()));
                    param.add(bal.getYearCreditFor().add(logData.getCreditFor())
                            .subtract(bal.getCreditFor()));
                    param.add(bal.getYearDebitLocal().add(logData.getDebitLocal())
                            .subtract(bal.getDebitLocal()));
                    param.add(bal.getYearCreditLocal().add(logData.getCreditLocal())
                            .subtract(bal.getCreditLocal()));
                    param.add(bal.getYearDebitQty().add(logData.getDebitQty())
                            .subtract(bal.getDebitQty()));
                    param.add(bal.getYearCreditQty().add(logData.getCreditQty())
                            .subtract(bal.getCreditQty()));
                }
            } else {
                // The previous row's same-year totals plus this period's new movements.
                param.add(preBal.getYearDebitFor().add(logData.getDebitFor()));
                param.add(preBal.getYearCreditFor().add(logData.getCreditFor()));
                param.add(preBal.getYearDebitLocal().add(logData.getDebitLocal()));
                param.add(preBal.getYearCreditLocal().add(logData.getCreditLocal()));
                param.add(preBal.getYearDebitQty().add(logData.getDebitQty()));
                param.add(preBal.getYearCreditQty().add(logData.getCreditQty()));
            }
        } else {
            param.add(logData.getDebitFor());
            param.add(logData.getCreditFor());
            param.add(logData.getDebitLocal());
            param.add(logData.getCreditLocal());
            param.add(logData.getDebitQty());
            param.add(logData.getCreditQty());
        }
        // On recalculation, param.get(0), get(1) and get(2) are the begin values added at the top,
        // so end equals begin plus debit minus credit. Example: begin 100, debit 30 and credit 10
        // give 120. An increment update only needs the net change, which is 20 here.
        if (reCal) {
            param.add(param.get(0).add(logData.getDebitFor()).subtract(logData.getCreditFor()));
            param.add(param.get(1).add(logData.getDebitLocal()).subtract(logData.getCreditLocal()));
            param.add(param.get(2).add(logData.getDebitQty()).subtract(logData.getCreditQty()));
        } else {
            param.add(logData.getDebitFor().subtract(logData.getCreditFor()));
            param.add(logData.getDebitLocal().subtract(logData.getCreditLocal()));
            param.add(logData.getDebitQty().subtract(logData.getCreditQty()));
        }

        // For each local currency, the same rules produce begin (reCal only), debit, credit, year
        // debit, year credit and end. This is the order dynMulLocalUpdateField writes the
        // assignments in.
        for (LocalCurrencyConfigVO localCur : localCurList) {
            BigDecimal beginMulLocal = BigDecimal.ZERO;
            if (reCal) {
                beginMulLocal = preBal == null
                        ? bal.getMulLoclAmt(localCur.getBalanceField(MCT.BEGIN))
                        : preBal.getMulLoclAmt(localCur.getBalanceField(MCT.END));
                param.add(beginMulLocal);
            }
            param.add(logData.getMulLocalAmt(localCur.getBalanceLogField(MCT.DEBIT)));
            param.add(logData.getMulLocalAmt(localCur.getBalanceLogField(MCT.CREDIT)));
            if (reCal && (preBal == null || (periodId
                    / GLUtil.YEAR_PERIOD_L) == (preBal.getPeriodId() / GLUtil.YEAR_PERIOD_L))) {
                if (preBal == null) {
                    if (periodId != startPeriodId) {
                        param.add(logData.getMulLocalAmt(localCur.getBalanceLogField(MCT.DEBIT)));
                        param.add(logData.getMulLocalAmt(localCur.getBalanceLogField(MCT.CREDIT)));
                    } else {
                        param.add(bal.getMulLoclAmt(localCur.getBalanceField(MCT.YEAR_DEBIT))
                                .add(logData.getMulLocalAmt(localCur.getBalanceLogField(MCT.DEBIT)))
                                .subtract(bal.getMulLoclAmt(localCur.getBalanceField(MCT.DEBIT))));
                        param.add(
                                bal.getMulLoclAmt(localCur.getBalanceField(MCT.YEAR_CREDIT))
                                        .add(
                                                logData.getMulLocalAmt(
                                                        localCur.getBalanceLogField(MCT.CREDIT)))
                                        .subtract(bal.getMulLoclAmt(
                                                localCur.getBalanceField(MCT.CREDIT))));
                    }
                } else {
                    param.add(preBal.getMulLoclAmt(localCur.getBalanceField(MCT.YEAR_DEBIT))
                            .add(logData.getMulLocalAmt(localCur.getBalanceLogField(MCT.DEBIT))));
                    param.add(preBal.getMulLoclAmt(localCur.getBalanceField(MCT.YEAR_CREDIT))
                            .add(logData.getMulLocalAmt(localCur.getBalanceLogField(MCT.CREDIT))));
                }
            } else {
                param.add(logData.getMulLocalAmt(localCur.getBalanceLogField(MCT.DEBIT)));
                param.add(logData.getMulLocalAmt(localCur.getBalanceLogField(MCT.CREDIT)));
            }
            if (reCal) {
                param.add(beginMulLocal
                        .add(logData.getMulLocalAmt(localCur.getBalanceLogField(MCT.DEBIT)))
                        .subtract(logData.getMulLocalAmt(localCur.getBalanceLogField(MCT.CREDIT))));
            } else {
                param.add(logData.getMulLocalAmt(localCur.getBalanceLogField(MCT.DEBIT))
                        .subtract(logData.getMulLocalAmt(localCur.getBalanceLogField(MCT.CREDIT))));
            }
        }
        return param;
    }

    /**
     * Compares a stored row with computed amounts using BigDecimal.equals, which also compares
     * scale, so 1.0 and 1.00 count as different. The first 18 entries follow RE_UPD_BAL_AMT_SQL
     * order: begin, movements, year totals, end. The per-currency comparison runs only when all of
     * these match.
     */
    @Override
    protected boolean equals(BalanceData bal, BigDecimal[] amount) {
        boolean equals = bal.getBeginFor().equals(amount[0])
                && bal.getBeginLocal().equals(amount[1])
                && bal.getBeginQty().equals(amount[2])
                && bal.getDebitFor().equals(amount[3])
                && bal.getCreditFor().equals(amount[4])
                && bal.getDebitLocal().equals(amount[5])
                && bal.getCreditLocal().equals(amount[6])
                && bal.getDebitQty().equals(amount[7]) && bal.getCreditQty().equals(amount[8])
                && bal.getYearDebitFor().equals(amount[9])
                && bal.getYearCreditFor().equals(amount[10])
                && bal.getYearDebitLocal().equals(amount[11])
                && bal.getYearCreditLocal().equals(amount[12])
                && bal.getYearDebitQty().equals(amount[13])
                && bal.getYearCreditQty().equals(amount[14])
                && bal.getEndFor().equals(amount[15]) && bal.getEndLocal().equals(amount[16])
                && bal.getEndQty().equals(amount[17]);
        if (equals) {
            int i = 18;
            for (LocalCurrencyConfigVO locaCur : localCurList) {
                boolean mulEq = bal.getMulLoclAmt(locaCur.getBalanceField(MCT.BEGIN))
                        .equals(amount[i++])
                        && bal.getMulLoclAmt(locaCur.getBalanceField(MCT.DEBIT))
                                .equals(amount[i++])
                        && bal.getMulLoclAmt(locaCur.getBalanceField(MCT.CREDIT))
                                .equals(amount[i++])
                        && bal.getMulLoclAmt(locaCur.getBalanceField(MCT.YEAR_DEBIT))
                                .equals(amount[i++])
                        && bal.getMulLoclAmt(locaCur.getBalanceField(MCT.YEAR_CREDIT))
                                .equals(amount[i++])
                        && bal.getMulLoclAmt(locaCur.getBalanceField(MCT.END)).equals(amount[i++]);
                if (!mulEq) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * After a period's incremental update, pushes the net change of the batch into every row that
     * balIt supplies. It also relinks end periods, so each row's end period is set to the next
     * row's period and the last row ends at GLUtil.MAX_PERIOD.
     */
    @Override
    protected void dealNext(long periodId, BalanceLog logData, Iterator<BalanceData> balIt,
            Params params, long curBalId, long endPeriodId) {
        // 取出下个
        if (!balIt.hasNext()) {
            // No row follows, so the current row becomes the open-ended last row unless it already
            // is.
            if (endPeriodId != GLUtil.MAX_PERIOD) {
                params.addUpdateEndPeriodParam(new Object[] { GLUtil.MAX_PERIOD, DateUtils.now(),
                        curBalId });
            }
        }
        // Net change of this batch in each unit. Example: debit 30 and credit 10 give 20, which is
        // added to both begin and end of every following row.
        BigDecimal difffor = logData.getDebitFor().subtract(logData.getCreditFor());
        BigDecimal difflocal = logData.getDebitLocal().subtract(logData.getCreditLocal());
        BigDecimal diffqty = logData.getDebitQty().subtract(logData.getCreditQty());
        // Keyed by each currency's BEGIN field meta id; each value is that currency's log debit
        // minus log credit.
        Map<String, BigDecimal> diff = new HashMap<>(localCurList.size());
        for (LocalCurrencyConfigVO localCur : localCurList) {
            diff.put(localCur.getBalanceField(MCT.BEGIN).getMetaId(),
                    logData.getMulLocalAmt(localCur.getBalanceLogField(MCT.DEBIT)).subtract(
                            logData.getMulLocalAmt(localCur.getBalanceLogField(MCT.CREDIT))));
        }

        while (balIt.hasNext()) {
            BalanceData bal = balIt.next();
            long balId = bal.getId();
            // The first six values are begin for, local and qty, then end for, local and qty. Both
            // the same-year and the later-year templates expect them in this order.
            List<Object> param = new ArrayList<>();
            param.add(difffor);
            param.add(difflocal);
            param.add(diffqty);
            param.add(difffor);
            param.add(difflocal);
            param.add(diffqty);
            // Same year bucket as the posted period: the year debit and credit also grow by the
            // posted movements. After that come four values per currency (begin, end, year debit,
            // year credit) in dynCurYearBalField order.
            if ((periodId / GLUtil.YEAR_PERIOD_L) == (bal.getPeriodId() / GLUtil.YEAR_PERIOD_L)) {
                param.add(logData.getDebitFor());
                param.add(logData.getCreditFor());
                param.add(logData.getDebitLocal());
                param.add(logData.getCreditLocal());
                param.add(logData.getDebitQty());
                param.add(logData.getCreditQty());
                localCurList.forEach(x -> {
                    param.add(diff.get(x.getBalanceField(MCT.BEGIN).getMetaId()));
                    param.add(diff.get(x.getBalanceField(MCT.BEGIN).getMetaId()));
                    param.add(logData.getMulLocalAmt(x.getBalanceLogField(MCT.DEBIT)));
                    param.add(logData.getMulLocalAmt(x.getBalanceLogField(MCT.CREDIT)));
                });
                param.add(DateUtils.now());
                param.add(balId);
                params.addUpdateCurrYBalParam(param.toArray());
            } else {
                // Later year bucket: only begin and end shift, two values per currency in
                // dynLaterYearBalField order.
                localCurList.forEach(x -> {
                    param.add(diff.get(x.getBalanceField(MCT.BEGIN).getMetaId()));
                    param.add(diff.get(x.getBalanceField(MCT.BEGIN).getMetaId()));
                });
                param.add(DateUtils.now());
                param.add(balId);
                params.addUpdateLaterYBalParam(param.toArray());
            }
            // If the previous row's recorded end period is not this row's period, the previous
            // row's end period is queued to become this period. curBalId and endPeriodId then move
            // on to this row for the next step.
            if (bal.getPeriodId() != endPeriodId) {
                params.addUpdateEndPeriodParam(
                        new Object[] { bal.getPeriodId(), DateUtils.now(), curBalId });
            }
            curBalId = bal.getId();
            endPeriodId = bal.getEndPeriodId();

            // For the last row, records its account under its org-book-account-table key and
            // period in the VER_BAL_ACCT map for updateVerBalance. It also queues the row to end
            // at MAX_PERIOD.
            if (!balIt.hasNext()) {
                Map<String, Map<Long, List<Long>>> acct = (Map<String, Map<Long, List<Long>>>) ThreadCache
                        .get(VER_BAL_ACCT);
                if (acct == null) {
                    acct = new HashMap<>(10);
                    ThreadCache.put(VER_BAL_ACCT, acct);
                }
                String key = bal.getOrgId() + "-" + bal.getBtId() + "-" + bal.getAccountTableId();
                if (acct.containsKey(key)) {
                    long pId = bal.getPeriodId();
                    Map<Long, List<Long>> map = acct.get(key);
                    // computeIfAbsent creates the period list on first use; account ids are
                    // appended without checking for duplicates.
                    List<Long> acctIds = map.computeIfAbsent(pId, k -> new ArrayList<>());
                    acctIds.add(bal.getAcctId());
                } else {
                    Map<Long, List<Long>> map = acct.computeIfAbsent(key, k -> new HashMap<>());
                    List<Long> acctIds = new ArrayList<>(10);
                    acctIds.add(bal.getAcctId());
                    map.put(bal.getPeriodId(), acctIds);
                }
                if (bal.getEndPeriodId() != GLUtil.MAX_PERIOD) {

                    params.addUpdateEndPeriodParam(
                            new Object[] { GLUtil.MAX_PERIOD, DateUtils.now(), bal.getId() });
                }
            }
        }
    }

    /**
     * Recalculation counterpart of dealNext. preBal is the stored row of the recalculated period,
     * so the change to propagate is the new movement minus the stored movement, not the whole log
     * amount.
     */
    @Override
    protected void recalDealNext(long periodId, BalanceLog logData, Iterator<BalanceData> balIt,
            Params params, BalanceData preBal, long curBalId, long preEndPeriodId) {
        // 取出下个
        if (!balIt.hasNext()) {
            if (preEndPeriodId != GLUtil.MAX_PERIOD) {
                params.addUpdateEndPeriodParam(new Object[] { GLUtil.MAX_PERIOD, DateUtils.now(),
                        curBalId });
            }
        }
        // Example: a stored debit of 200 and credit of 50 with a new debit of 250 and credit of 50
        // give diffDebit 50, diffCredit 0 and a net change of 50. The begin and end of following
        // rows grow by 50, and same-year rows also gain 50 of year debit.
        BigDecimal diffDebitfor = logData.getDebitFor().subtract(preBal.getDebitFor());
        BigDecimal diffDebitlocal = logData.getDebitLocal().subtract(preBal.getDebitLocal());
        BigDecimal diffDebitqty = logData.getDebitQty().subtract(preBal.getDebitQty());
        BigDecimal diffCreditfor = logData.getCreditFor().subtract(preBal.getCreditFor());
        BigDecimal diffCreditlocal = logData.getCreditLocal().subtract(preBal.getCreditLocal());
        BigDecimal diffCreditqty = logData.getCreditQty().subtract(preBal.getCreditQty());

        BigDecimal difffor = diffDebitfor.subtract(diffCreditfor);
        BigDecimal difflocal = diffDebitlocal.subtract(diffCreditlocal);
        BigDecimal diffqty = diffDebitqty.subtract(diffCreditqty);
        // Besides the net change under each BEGIN meta id, this map holds the debit and credit
        // differences under the DEBIT and CREDIT meta ids. The same-year year-total updates use
        // those two.
        Map<String, BigDecimal> diff = new HashMap<>(localCurList.size());
        for (LocalCurrencyConfigVO localCur : localCurList) {
            BigDecimal difDebit = logData.getMulLocalAmt(localCur.getBalanceLogField(MCT.DEBIT))
                    .subtract(preBal.getMulLoclAmt(localCur.getBalanceField(MCT.DEBIT)));
            BigDecimal difCredit = logData.getMulLocalAmt(localCur.getBalanceLogField(MCT.CREDIT))
                    .subtract(preBal.getMulLoclAmt(localCur.getBalanceField(MCT.CREDIT)));
            diff.put(localCur.getBalanceField(MCT.BEGIN).getMetaId(),
                    difDebit.subtract(difCredit));
            diff.put(localCur.getBalanceField(MCT.DEBIT).getMetaId(), difDebit);
            diff.put(localCur.getBalanceField(MCT.CREDIT).getMetaId(), difCredit);
        }
        while (balIt.hasNext()) {
            BalanceData bal = balIt.next();
            long balId = bal.getId();
            List<Object> param = new ArrayList<>();
            param.add(difffor);
            param.add(difflocal);
            param.add(diffqty);
            param.add(difffor);
            param.add(difflocal);
            param.add(diffqty);
            // Same-year rows receive the debit and credit differences as year increments;
            // later-year rows get only begin and end shifts.
            if ((periodId / GLUtil.YEAR_PERIOD_L) == (bal.getPeriodId() / GLUtil.YEAR_PERIOD_L)) {
                param.add(diffDebitfor);
                param.add(diffCreditfor);
                param.add(diffDebitlocal);
                param.add(diffCreditlocal);
                param.add(diffDebitqty);
                param.add(diffCreditqty);
                localCurList.forEach(x -> {
                    param.add(diff.get(x.getBalanceField(MCT.BEGIN).getMetaId()));
                    param.add(diff.get(x.getBalanceField(MCT.BEGIN).getMetaId()));
                    param.add(diff.get(x.getBalanceField(MCT.DEBIT).getMetaId()));
                    param.add(diff.get(x.getBalanceField(MCT.CREDIT).getMetaId()));
                });
                param.add(DateUtils.now());
                param.add(balId);
                params.addUpdateCurrYBalParam(param.toArray());
            } else {
                localCurList.forEach(x -> {
                    param.add(diff.get(x.getBalanceField(MCT.BEGIN).getMetaId()));
                    param.add(diff.get(x.getBalanceField(MCT.BEGIN).getMetaId()));
                });
                param.add(DateUtils.now());
                param.add(balId);
                params.addUpdateLaterYBalParam(param.toArray());
            }
            // Same end-period relinking as in dealNext, carried forward through preEndPeriodId and
            // curBalId.
            if (bal.getPeriodId() != preEndPeriodId) {
                params.addUpdateEndPeriodParam(
                        new Object[] { bal.getPeriodId(), DateUtils.now(), curBalId });
            }
            curBalId = bal.getId();
            preEndPeriodId = bal.getEndPeriodId();

            // For the last row, records the account in VER_BAL_ACCT and makes the row open-ended,
            // as dealNext does.
            if (!balIt.hasNext()) {
                Map<String, Map<Long, List<Long>>> acct =
                        (Map<String, Map<Long, List<Long>>>) ThreadCache.get(VER_BAL_ACCT);
                if (acct == null) {
                    acct = new HashMap<>(10);
                    ThreadCache.put(VER_BAL_ACCT, acct);
                }
                String key = bal.getOrgId() + "-" + bal.getBtId() + "-" + bal.getAccountTableId();
                if (acct.containsKey(key)) {
                    long pId = bal.getPeriodId();
                    Map<Long, List<Long>> map = acct.get(key);
                    List<Long> acctIds = map.computeIfAbsent(pId, k -> new ArrayList<>());
                    acctIds.add(bal.getAcctId());
                } else {
                    Map<Long, List<Long>> map = acct.computeIfAbsent(key, k -> new HashMap<>());
                    List<Long> acctIds = new ArrayList<>(10);
                    acctIds.add(bal.getAcctId());
                    map.put(bal.getPeriodId(), acctIds);
                }
                if (bal.getEndPeriodId() != GLUtil.MAX_PERIOD) {

                    params.addUpdateEndPeriodParam(
                            new Object[] { GLUtil.MAX_PERIOD, DateUtils.now(), bal.getId() });
                }
            }
        }
    }

    /**
     * Skipped only when a BalanceCalcContext exists and says version balances should not be
     * updated. Otherwise it hands the accounts gathered under VER_BAL_ACCT to
     * BalanceVersionBalCal. The map is read as is and may be null when nothing was recorded in
     * this thread.
     */
    @Override
    protected void updateVerBalance() {
        BalanceCalcContext ctx = BalanceCalcContext.get();
        if (ctx != null && !ctx.isUpdateVerBalance()) {
            return;
        }

        Map<String, Map<Long, List<Long>>> acct = (Map<String, Map<Long, List<Long>>>) ThreadCache
                .get(VER_BAL_ACCT);

        AbstractCalculatorVersionBal bal = new BalanceVersionBalCal();
        bal.updateBal(acct, true);
    }

    /**
     * Records a row's account under its org, book type and account table key and under its period
     * in the VER_BAL_ACCT map. The outer map and the inner map and list are created on first use.
     */
    @Override
    protected void putCache(BalanceData bal) {
        Map<String, Map<Long, List<Long>>> acct = (Map<String, Map<Long, List<Long>>>) ThreadCache
                .get(VER_BAL_ACCT);
        if (acct == null) {
            acct = new HashMap<>(10);
            ThreadCache.put(VER_BAL_ACCT, acct);
        }
        String key = BalanceTransferUtils.getBalTranferKey(bal.getOrgId(), bal.getBtId(),
                bal.getAccountTableId());
        if (acct.containsKey(key)) {
            long periodId = bal.getPeriodId();
            Map<Long, List<Long>> map = acct.get(key);
            List<Long> acctIds = map.computeIfAbsent(periodId, k -> new ArrayList<>());
            acctIds.add(bal.getAcctId());
        } else {
            Map<Long, List<Long>> map = acct.computeIfAbsent(key, k -> new HashMap<>());
            List<Long> acctIds = new ArrayList<>(10);
            acctIds.add(bal.getAcctId());
            map.put(bal.getPeriodId(), acctIds);
        }
    }

    /**
     * Same recording as the other putCache, but built from a log key, with org, book type and
     * period supplied by the caller.
     */
    @Override
    protected void putCache(BalanceLog log, BalanceKey bk, long orgId, long btId, long periodId) {
        Map<String, Map<Long, List<Long>>> acct = (Map<String, Map<Long, List<Long>>>) ThreadCache
                .get(VER_BAL_ACCT);
        if (acct == null) {
            acct = new HashMap<>(10);
            ThreadCache.put(VER_BAL_ACCT, acct);
        }
        String key = BalanceTransferUtils.getBalTranferKey(orgId, btId,
                bk.getAccountTableId());
        if (acct.containsKey(key)) {
            Map<Long, List<Long>> map = acct.get(key);
            List<Long> acctIds = map.computeIfAbsent(periodId,
                    k -> new ArrayList<>());
            acctIds.add(bk.getAccountId());
        } else {
            Map<Long, List<Long>> map = acct.computeIfAbsent(key,
                    k -> new HashMap<>());
            List<Long> acctIds = new ArrayList<>(10);
            acctIds.add(bk.getAccountId());
            map.put(periodId, acctIds);
        }
    }

    /**
     * Reads one period's voucher entries. When t_gl_voucher is sharded and this period's vouchers
     * are in the sharded table, it goes through getBillDataSetSharded without the extra entry
     * filters. Otherwise it runs BILL_SQL on the gl route with org, book type and period.
     */
    @Override
    protected DataSet getBillDataSet(long orgId, long bookTypeId, long periodId) {
        // 判断是否启用分库分表
        if (FIXDBShardingHelper.isDatabaseSharded("t_gl_voucher") && FIXDBShardingHelper.isVoucherInShardingTable(periodId)) {
            return getBillDataSetSharded(orgId, bookTypeId, periodId, false);
        }
        return DB.queryDataSet("queryVoucher", gl,
                getBillSql(orgId),
                getBillParams(orgId, bookTypeId, periodId));
    }

    /**
     * Puts the comassist columns between fassgrpid and fmeasureunitid, then splits the text into
     * single column names.
     */
    @Override
    protected String[] getOrderBy() {
        String orderBy = String.format(
                "faccountid,fcurrencyid,fassgrpid,%1$s fmeasureunitid", getComassistField());
        return orderBy.split(",");
    }

    @Override
    protected String getTab() {
        return "T_GL_BALANCE";
    }

    @Override
    protected String getSumupTab() {
        return "T_GL_ACCTBALANCE";
    }

    @Override
    protected String getLogTab() {
        return "T_GL_BALANCE_LOG";
    }

    /**
     * %1$s is used twice in LOG_SQL, in the select and in the order by. %2$s adds the per-currency
     * log columns that getLogData reads.
     */
    @Override
    protected String getLogSql() {
        return String.format(LOG_SQL, getComassistField(), getMulLocalField());
    }

    /**
     * Lists each currency's debit and credit log columns, each ending with a comma, to fit just
     * before fvoucherid in LOG_SQL. The result is empty when no local currency is configured.
     */
    private String getMulLocalField() {
        StringBuilder sb = new StringBuilder();
        localCurList.forEach(x -> {
            sb.append(x.getSqlBalanceFields(new MCT[] { MCT.DEBIT, MCT.CREDIT })).append(",");
        });
        return sb.toString();
    }

    /**
     * Order matches LOG_SQL's placeholders: forgid, then fbooktypeid.
     */
    protected Object[] getLogParams(long orgId, long bookTypeId) {
        return new Object[] { orgId, bookTypeId };
    }

    /**
     * The reCal flag picks the overwrite or the increment template, and the per-currency fragment
     * is built in the matching form.
     */
    @Override
    protected String getUpdBalSql(boolean reCal) {
        return reCal ? String.format(RE_UPD_BAL_AMT_SQL, dynMulLocalUpdateField(reCal))
                : String.format(UPD_BAL_AMT_SQL, dynMulLocalUpdateField(reCal));
    }

    /**
     * Builds one assignment fragment per local currency for the update templates. Each piece ends
     * in a comma so the fragment sits just before fcount. With reCal, it sets begin, debit,
     * credit, year debit, year credit and end outright. Without reCal, it adds to debit, credit,
     * year debit, year credit and end and leaves begin alone, so one currency gives five 'col =
     * col + ?,' pieces.
     */
    protected String dynMulLocalUpdateField(boolean reCal) {
        StringBuilder sb = new StringBuilder();
        localCurList.forEach(x -> {
            MetaField debit = x.getBalanceField(MCT.DEBIT);
            MetaField credit = x.getBalanceField(MCT.CREDIT);
            MetaField yearDebit = x.getBalanceField(MCT.YEAR_DEBIT);
            MetaField yearCredit = x.getBalanceField(MCT.YEAR_CREDIT);
            MetaField end = x.getBalanceField(MCT.END);
            if (reCal) {
                MetaField begin = x.getBalanceField(MCT.BEGIN);
                sb.append(begin.getDbId()).append(" = ?,");
                sb.append(debit.getDbId()).append(" = ?,");
                sb.append(credit.getDbId()).append(" = ?,");
                sb.append(yearDebit.getDbId()).append(" = ?,");
                sb.append(yearCredit.getDbId()).append(" = ?,");
                sb.append(end.getDbId()).append(" = ?,");
            } else {
                sb.append(debit.getDbId()).append(" = ").append(debit.getDbId()).append(" + ?,");
                sb.append(credit.getDbId()).append(" = ").append(credit.getDbId()).append(" + ?,");
                sb.append(yearDebit.getDbId()).append(" = ").append(yearDebit.getDbId())
                        .append(" + ?,");
                sb.append(yearCredit.getDbId()).append(" = ").append(yearCredit.getDbId())
                        .append(" + ?,");
                sb.append(end.getDbId()).append(" = ").append(end.getDbId()).append(" + ?,");
            }
        });
        return sb.toString();
    }

    /**
     * Extra placeholders equal the comassist count plus six per local currency. Example: two
     * comassist columns and one local currency give 8.
     */
    @Override
    protected String getInsertBalSql() {
        int size = comassist.size() + localCurList.size() * 6;
        String dynSql = String.format(INSERT_BAL_SQL, getComassistField(), getDynparam(size),
                dynMulLocalField());
        return dynSql;
    }

    /**
     * Column names for the insert templates, six per currency in the order begin, debit, credit,
     * year debit, year credit, end. Each name is followed by a comma so the list sits before
     * FCOUNT.
     */
    protected String dynMulLocalField() {
        StringBuilder sb = new StringBuilder();
        localCurList.forEach(x -> {
            MetaField begin = x.getBalanceField(MCT.BEGIN);
            MetaField debit = x.getBalanceField(MCT.DEBIT);
            MetaField credit = x.getBalanceField(MCT.CREDIT);
            MetaField yearDebit = x.getBalanceField(MCT.YEAR_DEBIT);
            MetaField yearCredit = x.getBalanceField(MCT.YEAR_CREDIT);
            MetaField end = x.getBalanceField(MCT.END);
            sb.append(begin.getDbId()).append(",");
            sb.append(debit.getDbId()).append(",");
            sb.append(credit.getDbId()).append(",");
            sb.append(yearDebit.getDbId()).append(",");
            sb.append(yearCredit.getDbId()).append(",");
            sb.append(end.getDbId()).append(",");
        });
        return sb.toString();
    }

    @Override
    protected String getUpdCurrYBalSql() {
        return String.format(UPD_CURR_Y_BAL_SQL, dynCurYearBalField());
    }

    /**
     * Each currency adds a leading comma and four increments: begin, end, year debit, year credit.
     * The template puts this text after FYEARCREDITQTY+? and before its own comma, so an empty
     * result still leaves valid SQL.
     */
    protected String dynCurYearBalField() {
        StringBuilder sb = new StringBuilder();
        localCurList.forEach(x -> {
            MetaField begin = x.getBalanceField(MCT.BEGIN);
            MetaField end = x.getBalanceField(MCT.END);
            MetaField yearDebit = x.getBalanceField(MCT.YEAR_DEBIT);
            MetaField yearCredit = x.getBalanceField(MCT.YEAR_CREDIT);
            sb.append(",")
                    .append(begin.getDbId()).append(" = ").append(begin.getDbId()).append(" + ?,")
                    .append(end.getDbId()).append(" = ").append(end.getDbId()).append(" + ?,")
                    .append(yearDebit.getDbId()).append(" = ").append(yearDebit.getDbId())
                    .append(" + ?,")
                    .append(yearCredit.getDbId()).append(" = ").append(yearCredit.getDbId())
                    .append(" + ?");
        });
        return sb.substring(0, sb.length());
    }

    @Override
    protected String getUpdLaterYBalSql() {
        return String.format(UPD_LATER_Y_BAL_SQL, dynLaterYearBalField());
    }

    /**
     * Two increments per currency, begin then end, in the order dealNext supplies them for
     * later-year rows.
     */
    protected String dynLaterYearBalField() {
        StringBuilder sb = new StringBuilder();
        localCurList.forEach(x -> {
            MetaField begin = x.getBalanceField(MCT.BEGIN);
            MetaField end = x.getBalanceField(MCT.END);
            sb.append(",")
                    .append(begin.getDbId()).append(" = ").append(begin.getDbId()).append(" + ?,")
                    .append(end.getDbId()).append(" = ").append(end.getDbId()).append(" + ?");
        });
        return sb.substring(0, sb.length());
    }

    /**
     * Summary-table form of getUpdBalSql, using the same per-currency fragment.
     */
    @Override
    protected String getUpdSumBalSql(boolean reCal) {
        return reCal ? String.format(RE_UPD_SUM_BAL_AMT_SQL, dynMulLocalUpdateField(reCal))
                : String.format(UPD_SUM_BAL_AMT_SQL, dynMulLocalUpdateField(reCal));
    }

    /**
     * Uses the same placeholder count as getInsertBalSql; only the fixed part differs, with 29
     * placeholders here.
     */
    @Override
    protected String getInsertSumBalSql() {
        int size = comassist.size() + localCurList.size() * 6;
        String dynSql = String.format(INSERT_SUM_BAL_SQL, getComassistField(), getDynparam(size),
                dynMulLocalField());
        return dynSql;
    }

    /**
     * Summary-table form of getUpdCurrYBalSql.
     */
    @Override
    protected String getUpdCurrYSumBalSql() {
        return String.format(UPD_CURR_Y_SUM_BAL_SQL, dynCurYearBalField());
    }

    /**
     * Summary-table form of getUpdLaterYBalSql.
     */
    @Override
    protected String getUpdLaterYSumBalSql() {
        return String.format(UPD_LATER_Y_SUM_BAL_SQL, dynLaterYearBalField());
    }

    /**
     * 分库分表模式下查询凭证数据
     * <p>
     * 适用于 t_gl_voucher 已启用分库分表的场景
     * 先查凭证及分录，再关联科目信息补充 faccounttableid 和 faccountid（masterid）
     *
     * @param orgId 组织ID
     * @param bookTypeId 账簿类型ID
     * @param periodId 期间ID
     * @param enhanceEntryFilter 是否启用增强分录过滤
     * @return 数据集
     */
    private DataSet getBillDataSetSharded(long orgId, long bookTypeId, long periodId, boolean enhanceEntryFilter) {
        // t_gl_voucher 启用了分库分表，查询时需要强制使用分表中的路由
        String voucherOnlySql = buildVoucherOnlySql(orgId, enhanceEntryFilter);
        // Parameter order follows the template from buildVoucherOnlySql: org, book type and
        // period, plus entry org and entry period when the enhanced filter is on.
        Object[] params;
        if (enhanceEntryFilter) {
            params = new Object[]{orgId, bookTypeId, periodId, orgId, periodId};
        } else {
            params = new Object[]{orgId, bookTypeId, periodId};
        }

        // 强制指定走哪一张表
        DataSet voucherDs;
        // The hint routes the t_gl_voucher query to the shard for fperiodid = periodId.
        // Try-with-resources closes the hint context right after the query, so the account lookup
        // below runs outside it.
        try (ShardingHintContext ignored = ShardingHintContext.createAndSet(
                "t_gl_voucher",
                new HintCondition[]{new HintCondition("fperiodid", FilterType.eq, periodId)})) {
            voucherDs = DB.queryDataSet("queryVoucher", DBRoute.of("gl"),
                    voucherOnlySql, params);
        }

        // An empty result is returned as is; it still has the raw entry faccountid column and no
        // faccounttableid.
        if (voucherDs.isEmpty()) {
            return voucherDs;
        }

        // 查科目 id 对应的信息
        Set<Long> accountIds = new HashSet<>();
        // Collects account ids from a copy, so voucherDs itself can still be joined below.
        try (DataSet copyDs = voucherDs.copy()) {
            for (Row row : copyDs) {
                accountIds.add(row.getLong("faccountid"));
            }
        }
        DataSet accountDs = queryAccountInfo(accountIds);

        // The entry's own faccountid is dropped from the output, so the account master id can take
        // that name. This gives the same column set as BILL_SQL.
        List<String> voucherFields = GLUtil.getDataSetCols(voucherDs);
        voucherFields.removeIf(f -> f.equals("faccountid"));

        // A left join keeps entries whose account is not found, with null account table and master
        // id.
        DataSet billDs = voucherDs
                .join(accountDs, JoinType.LEFT)
                .on("faccountid", "faccountid")
                .select(voucherFields.toArray(new String[0]),
                        new String[]{"faccounttableid", "fmasterid faccountid"})
                .finish();
        return billDs;
    }

    /**
     * 构建不关联 t_bd_account 的凭证查询 SQL，分录上直接返回 faccountid
     */
    private String buildVoucherOnlySql(long orgId, boolean enhanceEntryFilter) {
        // Both templates match BILL_SQL without the t_bd_account join and without per-currency
        // voucher columns. The enhanced one adds the entry org and entry period filters, so it
        // binds five parameters.
        String template;
        if (enhanceEntryFilter) {
            template = "SELECT ve.fid,v.fperiodid,ve.faccountid," +
                    "ve.fassgrpid,ve.fmeasureunitid,ve.fcurrencyid,%1$s " +
                    "ve.FORIGINALDEBIT fdebitfor,ve.FORIGINALCREDIT fcreditfor," +
                    "ve.FLOCALDEBIT fdebitlocal,ve.FLOCALCREDIT fcreditlocal," +
                    "case when fentrydc = '1' then fquantity else 0 end fdebitqty," +
                    "case when fentrydc = '-1' then fquantity else 0 end fcreditqty," +
                    "1 fcount FROM t_gl_voucher v " +
                    "inner join t_gl_voucherentry ve ON v.fid = ve.fid " +
                    "WHERE v.forgid=? AND v.fbooktypeid = ? AND v.fperiodid=? " +
                    "AND v.fbillstatus in ('B','C') AND ve.forgid = ? AND ve.fperiodid = ? ";
        } else {
            template = "SELECT ve.fid,v.fperiodid,ve.faccountid," +
                    "ve.fassgrpid,ve.fmeasureunitid,ve.fcurrencyid,%1$s " +
                    "ve.FORIGINALDEBIT fdebitfor,ve.FORIGINALCREDIT fcreditfor," +
                    "ve.FLOCALDEBIT fdebitlocal,ve.FLOCALCREDIT fcreditlocal," +
                    "case when fentrydc = '1' then fquantity else 0 end fdebitqty," +
                    "case when fentrydc = '-1' then fquantity else 0 end fcreditqty," +
                    "1 fcount FROM t_gl_voucher v " +
                    "inner join t_gl_voucherentry ve ON v.fid = ve.fid " +
                    "WHERE v.forgid=? AND v.fbooktypeid = ? AND v.fperiodid=? " +
                    "AND v.fbillstatus in ('B','C') ";
        }
        return String.format(template, getComassistField());
    }

    /**
     * 构建按科目查询凭证 SQL（分库分表模式）
     * 只关联 t_gl_voucher 和 t_gl_voucherentry，不关联 t_bd_account
     * 在 voucherentry 上直接按 faccountid IN 过滤
     */
    protected String buildVoucherOnlySqlForAccount(long orgId, boolean enhanceEntryFilter, int accountCount) {
        // Example: accountCount 3 ends the SQL with 'AND ve.faccountid in (?,?,?)'. The caller
        // passes the size of the detail id set, so the placeholder count matches
        // buildVoucherParams.
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ve.fid,v.fperiodid,ve.faccountid,ve.fassgrpid,ve.fmeasureunitid,ve.fcurrencyid,");
        // No separator is added after the comassist text, so that text must end with its own
        // comma, since the next fragment starts directly with the amount columns.
        sb.append(getComassistField());
        sb.append(" ve.FORIGINALDEBIT fdebitfor,ve.FORIGINALCREDIT fcreditfor,");
        sb.append("ve.FLOCALDEBIT fdebitlocal,ve.FLOCALCREDIT fcreditlocal,");
        sb.append("case when fentrydc = '1' then fquantity else 0 end fdebitqty,");
        sb.append("case when fentrydc = '-1' then fquantity else 0 end fcreditqty,1 fcount ");
        sb.append("FROM t_gl_voucher v INNER JOIN t_gl_voucherentry ve ON v.fid = ve.fid ");
        if (enhanceEntryFilter) {
            sb.append("WHERE v.forgid=? AND v.fbooktypeid = ? AND v.fperiodid=? ");
            sb.append("AND v.fbillstatus in ('B','C') AND ve.forgid = ? AND ve.fperiodid = ? ");
        } else {
            sb.append("WHERE v.forgid=? AND v.fbooktypeid = ? AND v.fperiodid=? ");
            sb.append("AND v.fbillstatus in ('B','C') ");
        }
        sb.append("AND ve.faccountid in (");
        for (int i = 0; i < accountCount; i++) {
            sb.append(i > 0 ? ",?" : "?");
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * 构建按科目查询凭证参数（分库分表模式）
     */
    protected Object[] buildVoucherParams(long orgId, long bookTypeId, long periodId,
            Set<Long> detailAccountIds, boolean enhanceEntryFilter) {
        // Fixed filters come first, then the account ids in the set's iteration order. Together
        // they fill the IN list that was built for the same set size.
        List<Object> params = new ArrayList<>();
        if (enhanceEntryFilter) {
            Collections.addAll(params, orgId, bookTypeId, periodId, orgId, periodId);
        } else {
            Collections.addAll(params, orgId, bookTypeId, periodId);
        }
        params.addAll(detailAccountIds);
        return params.toArray();
    }

    /**
     * Account-filtered read for a sharded t_gl_voucher. Master ids are first turned into the
     * detail account ids of the period's account table. Vouchers are then read by those ids under
     * the period shard hint, and account info is joined in memory.
     */
    @Override
    protected DataSet getBillDataSetByAccountSharded(long orgId, long bookTypeId, long periodId,
            Set<Long> accountMasterIds, boolean enhanceEntryFilter) {
        // Step 1: 先查占用科目明细 id
        Set<Long> detailAccountIds = queryDetailAccountIds(orgId, bookTypeId, periodId, accountMasterIds);

        // Step 2: 拿占用科目明细 id 去查凭证
        String voucherOnlySql = buildVoucherOnlySqlForAccount(orgId, enhanceEntryFilter, detailAccountIds.size());
        Object[] params = buildVoucherParams(orgId, bookTypeId, periodId, detailAccountIds, enhanceEntryFilter);

        DataSet voucherDs;
        // Same period shard hint as in getBillDataSetSharded, closed as soon as the voucher query
        // returns.
        try (ShardingHintContext ignored = ShardingHintContext.createAndSet(
                "t_gl_voucher",
                new HintCondition[]{new HintCondition("fperiodid", FilterType.eq, periodId)})) {
            voucherDs = DB.queryDataSet("reCalculateByAccount", DBRoute.of("gl"),
                    voucherOnlySql, params);
        }

        if (voucherDs.isEmpty()) {
            return voucherDs;
        }

        // 查科目 id 对应的信息（faccountid, fmasterid, faccounttableid）
        Set<Long> voucherAccountIds = new HashSet<>();
        try (DataSet copyDs = voucherDs.copy()) {
            for (Row row : copyDs) {
                voucherAccountIds.add(row.getLong("faccountid"));
            }
        }
        DataSet accountDs = queryAccountInfo(voucherAccountIds);

        // 替换并补 faccounttableid / fmasterid
        List<String> voucherFields = GLUtil.getDataSetCols(voucherDs);
        voucherFields.removeIf(f -> f.equals("faccountid"));

        // The inner join drops entries whose account is not found, as the inner join in
        // BILL_SQL_ACCOUNT_BEGIN does. The account master id then replaces the entry account id
        // under the name faccountid.
        DataSet billDs = voucherDs
                .join(accountDs, JoinType.INNER)
                .on("faccountid", "faccountid")
                .select(voucherFields.toArray(new String[0]),
                        new String[]{"faccounttableid", "fmasterid faccountid"})
                .finish();
        return billDs;
    }

    /**
     * 通过 masterid 查询占用科目明细 id
     */
    protected Set<Long> queryDetailAccountIds(long orgId, long bookTypeId, long periodId, Set<Long> accountMasterIds) {
        // The account table is the one in effect for this org and book type in that period, so
        // master ids resolve to that table's account ids.
        long accountTableId = AccountRefUtils.getCurPeriodAccountTableId(orgId, bookTypeId, periodId);
        IAccountQueryFacadeService accountQueryService = (IAccountQueryFacadeService) BDGLServiceFactory.getService(IAccountQueryFacadeService.class);
        return accountQueryService.queryId(
                java.util.Collections.singletonList(orgId),
                accountTableId, periodId,
                java.util.Collections.singletonList(new QFilter("masterid", "in", accountMasterIds))
        );
    }

    /**
     * 根据科目 id 查科目信息（id → faccountid, masterid → fmasterid, accounttable → faccounttableid）
     */
    protected DataSet queryAccountInfo(Set<Long> accountIds) {
        // Aliases id, accounttable and masterid to the names that the joins and the BalanceKey
        // mapping expect.
        QFilter idFilter = new QFilter("id", "in", accountIds);
        return QueryServiceHelper.queryDataSet("queryAccountInfo", "bd_accountview",
                "id faccountid,accounttable faccounttableid,masterid fmasterid",
                new QFilter[]{idFilter}, null);
    }

    /**
     * %1$s takes the comassist columns and %2$s the per-currency voucher debit and credit columns
     * from getMulVchLocal; orgId does not change the text.
     */
    protected String getBillSql(long orgId) {
        String sql = String.format(BILL_SQL,
                getComassistField(),
                getMulVchLocal());
        return sql;
    }

    /**
     * Each entry ends with a comma because its slot in BILL_SQL sits directly before the quantity
     * case expressions.
     */
    protected String getMulVchLocal() {
        StringBuilder sb = new StringBuilder();
        localCurList.forEach(x -> {
            MetaField debit = x.getVoucherField(MCT.DEBIT);
            MetaField credit = x.getVoucherField(MCT.CREDIT);
            sb.append(debit.getDbId()).append(",");
            sb.append(credit.getDbId()).append(",");
        });
        return sb.toString();
    }

    /**
     * The begin template already holds the first IN placeholder, so size − 1 more are appended.
     * Example: size 3 gives 'in (?,?,?)', and a size of 0 or 1 still gives one placeholder.
     */
    @Override
    protected String getBillSqlAccount(long orgId, int size, boolean enhanceEntryFilter) {
        StringBuilder sb = enhanceEntryFilter
                ? new StringBuilder(BILL_SQL_ACCOUNT_BEGIN_ENHANCE)
                : new StringBuilder(BILL_SQL_ACCOUNT_BEGIN);

        for (int i = 1; i < size; i++) {
            sb.append(",?");
        }
        sb.append(BILL_SQL_ACCOUNT_END);

        String sql = sb.toString();
        // Only %1$s is filled, since the account templates have no per-currency slot.
        String dynSql = String.format(sql, getComassistField());
        return dynSql;
    }

    /**
     * Order matches the three placeholders of BILL_SQL: org, book type, period.
     */
    @Override
    protected Object[] getBillParams(long orgId, long bookTypeId, long periodId) {
        return new Object[] { orgId, bookTypeId, periodId };
    }

    /**
     * Rekeys every detail log with assistant group 0 for the summary table, keeping account table,
     * account, currency, measure unit and comassist values. Several detail keys can therefore map
     * to one summary key here.
     */
    @Override
    protected LogList<BalanceKey> sumLogList(LogList<BalanceKey> logList) {
        LogList<BalanceKey> logList1 = new LogList<>();
        for (Map.Entry<BalanceKey, Log> entry : logList.getData().entrySet()) {
            BalanceKey key = entry.getKey();
            BalanceKey newKey = new BalanceKey(key.getAccountTableId(), key.getAccountId(),
                    key.getCurrencyId(), 0L, key.getMeasureunitId(), key.comassist);
            logList1.add(newKey, entry.getValue());
        }
        return logList1;
    }

    /**
     * Order is org, book type and period, then entry org and entry period when enhanced, then the
     * master ids for the IN list. getBillSqlAccount must be built with the same id count.
     */
    @Override
    protected Object[] getBillParams(long orgId, long bookTypeId, long periodId,
            Set<Long> accountMasterids, boolean enhanceEntryFilter) {
        List<Object> paramList = new ArrayList<>(accountMasterids.size() + 3);
        paramList.addAll(Arrays.asList(orgId, bookTypeId, periodId));
        if (enhanceEntryFilter) {
            paramList.add(orgId);
            paramList.add(periodId);
        }
        paramList.addAll(accountMasterids);
        return paramList.toArray();
    }

    /**
     * Walks the ordered source rows and groups them into batches, each passed to the per-batch
     * updateBalance overload. It then triggers the version-balance update and returns the number
     * of rows read. A batch is flushed when the period changes, or when the key changes and the
     * batch already holds 200 entries. Rows of one key within a period are therefore never split
     * across batches.
     */
    @Override
    protected Integer updateBalance(long orgId, long bookTypeId, DataSet ds, boolean reCal,
            long periodId) {
        long startPeriodId = 0L;
        // Recalculation needs the book's start period. getUpdateBalAmtParam uses it to decide how
        // the year totals of a row with no predecessor are rebuilt.
        if (reCal) {
            QFilter forg = new QFilter("org", "=", orgId);
            QFilter fbt = new QFilter("bookstype", "=", bookTypeId);
            DynamicObject book = QueryServiceHelper.queryOne("gl_accountbook",
                    "startperiod, cashinitperiod", new QFilter[] { forg, fbt });
            startPeriodId = book.getLong("startperiod");
        }

        List<Long> logIds = new ArrayList<>();
        LogList<BalanceKey> logList = new LogList<>();
        Set<Long> voucherIds = new HashSet<>(16);
        List<Long> balPids = null;
        List<Long> sumBalPids = null;
        BalanceKey pk = null;
        long period = 0L;
        long pdId = 0L;
        int index = 0;
        for (Row rs : ds) {
            long pd = rs.getLong("fperiodid");
            BalanceKey lpk = getPK(rs);
            // Voucher ids are collected only on normal runs and only from rows with a positive
            // fcount.
            if (!reCal && rs.getInteger("fcount") > 0) {
                voucherIds.add(rs.getLong("fvoucherid"));
            }

            // Example: rows of one period for keys A, A, B. The batch is flushed before B only if
            // it already holds 200 entries, and it is always flushed before the first row of
            // another period.
            if (!logList.isEmpty() && (period != pd
                    || (!lpk.equals(pk) && logList.size() >= 200))) {
                // Period lists are looked up only when the flushed period differs from the last
                // one looked up. balPids holds the real-time end period ids from this period on
                // plus the carry periods, and sumBalPids holds those for the summary table.
                if (period != pdId) {
                    pdId = period;
                    balPids = PeriodUtil.getAcctBalEndPeriodIdsInRealTime(">=", period, new Long[]{orgId});
                    List<Long> loadCarryPeriod = CarryPeriodUtil.loadCarryPeriod(orgId, bookTypeId);
                    if (!loadCarryPeriod.isEmpty()) {
                        balPids.addAll(loadCarryPeriod);
                    }
                    sumBalPids = PeriodUtil.getAcctBalEndPeriodIds(">=", period, new Long[]{orgId});
                }
                Tuple<List<Long>, List<Long>> periodIdList = new Tuple<>(balPids, sumBalPids);
                updateBalance(orgId, bookTypeId, period, logList, logIds,
                        periodIdList, reCal, startPeriodId, voucherIds);
                logList.clear();
                voucherIds.clear();
            }
            // The row is added after any flush, so it always opens or extends the current batch.
            logList.add(lpk, getLogData(rs));
            // Log row ids are collected only on normal runs and are passed with every batch.
            if (!reCal) {
                logIds.add(rs.getLong("fid"));
            }
            period = pd;
            pk = lpk;
            index++;
        }
        // Flushes the last batch, with the same period lookup as inside the loop.
        if (!logList.isEmpty()) {
            if (period != pdId) {
                balPids = PeriodUtil.getAcctBalEndPeriodIdsInRealTime(">=", period, new Long[]{orgId});
                List<Long> loadCarryPeriod = CarryPeriodUtil.loadCarryPeriod(orgId, bookTypeId);
                if (!loadCarryPeriod.isEmpty()) {
                    balPids.addAll(loadCarryPeriod);
                }
                sumBalPids =
                        PeriodUtil.getAcctBalEndPeriodIds(">=", period, new Long[]{orgId});
            }
            updateBalance(orgId, bookTypeId, period, logList, logIds,
                    new Tuple<List<Long>, List<Long>>(balPids, sumBalPids), reCal, startPeriodId,
                    voucherIds);
        }
        // Runs once per call, after all batches, so the VER_BAL_ACCT map holds every account
        // recorded in this thread.
        updateVerBalance();
        return index;
    }

    /**
     * Returns true only when every begin amount is zero and every year total, after adding this
     * log's movements, is zero, for the base amounts and each local currency. compareTo ignores
     * scale. End values and stored period movements are not checked on their own.
     */
    @Override
    protected boolean isBalZero(BalanceData bal, BalanceLog logData) {
        boolean isZero = bal.getBeginFor().compareTo(BigDecimal.ZERO) == 0
                && bal.getBeginLocal().compareTo(BigDecimal.ZERO) == 0
                && bal.getBeginQty().compareTo(BigDecimal.ZERO) == 0
                && bal.getYearCreditFor().add(logData.getCreditFor()).compareTo(BigDecimal.ZERO) == 0
                && bal.getYearCreditLocal().add(logData.getCreditLocal()).compareTo(BigDecimal.ZERO) == 0
                && bal.getYearCreditQty().add(logData.getCreditQty()).compareTo(BigDecimal.ZERO) == 0
                && bal.getYearDebitFor().add(logData.getDebitFor()).compareTo(BigDecimal.ZERO) == 0
                && bal.getYearDebitLocal().add(logData.getDebitLocal()).compareTo(BigDecimal.ZERO) == 0
                && bal.getYearDebitQty().add(logData.getDebitQty()).compareTo(BigDecimal.ZERO) == 0;
        if (isZero) {
            for (LocalCurrencyConfigVO locaCur : localCurList) {
                boolean mulLocalZero = bal.getMulLoclAmt(locaCur.getBalanceField(MCT.BEGIN)).compareTo(BigDecimal.ZERO) == 0
                        && bal.getMulLoclAmt(locaCur.getBalanceField(MCT.YEAR_DEBIT)).add
                        (logData.getMulLocalAmt(locaCur.getBalanceLogField(MCT.DEBIT))).compareTo(BigDecimal.ZERO) == 0
                        && bal.getMulLoclAmt(locaCur.getBalanceField(MCT.YEAR_CREDIT)).add
                        (logData.getMulLocalAmt(locaCur.getBalanceLogField(MCT.CREDIT))).compareTo(BigDecimal.ZERO) == 0;
                if (!mulLocalZero) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Builds the extension-point key from the detail key, the period range and the current row id;
     * the account table id is not passed on.
     */
    @Override
    protected BalKey buildExtBalKey(BalanceKey key, long periodId, long endPeriodId,
            long curBalId) {
        return new AccountKey(key.getAccountId(), key.getAssgrpId(), key.getCurrencyId(),
                key.getMeasureunitId(), periodId, endPeriodId, curBalId, key.comassist);
    }
}

/*
 * The generic log-to-balance pipeline shared by the account balance and cash-flow calculators.
 * calculate reads the uncalculated log rows of a book (getLogSql) and reCalculate the voucher rows
 * of one period (getBillDataSet, plus a zero row for every key that still has a balance row in the
 * period but no voucher any more); both hand the ordered rows to the subclass's
 * updateBalance(DataSet), which cuts them into batches. For each batch the default per-batch
 * updateBalance loads the balance rows of the batch's keys, turns every key into an insert, an
 * update or a removal of its row in the period (buildBalParams), lets dealNext/recalDealNext push
 * the change into the following rows, does the same for the summary table keyed by sumLogList
 * (on recalculation over every detail row of the summary key in the period), and storeDB writes
 * both tables and marks the log rows calculated in one new transaction.
 * A balance row spans from its fperiodid to its fendperiodid, the period of the next row of the
 * same key; the last row ends at GLUtil.MAX_PERIOD.
 */
package kd.fi.gl.balcal;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.cache.ThreadCache;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.LogFactory;
import kd.fi.bd.business.service.LocalCurrencyConfigService;
import kd.fi.bd.business.vo.LocalCurrencyConfigVO;
import kd.fi.bd.util.DebugTrace;
import kd.fi.bd.util.xdb.FIXDBShardingHelper;
import kd.fi.bd.service.voucher.TempVoucherService;
import kd.fi.bd.vo.CommonAssist;
import kd.fi.gl.balance.ICalculator;
import kd.fi.gl.balcal.log.DataChangeLog;
import kd.fi.gl.comassist.ComassistMidTransterModel;
import kd.fi.gl.comassist.model.ComAssistTable;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.util.DateUtils;
import kd.fi.gl.util.GLUtil;
import kd.sdk.fi.gl.extpoint.bal.BalKey;

/**
 * 余额计算：日志 → 余额表
 *
 * @param <D> 余额数据
 * @param <L> 日志数据
 * @param <K> 维度KEY
 */
public abstract class AbstractCalculator<D extends Data, L extends Log, K extends Key> implements ICalculator {

    private static final kd.bos.logging.Log LOGGER = LogFactory.getLog(AbstractCalculator.class);

    /**
     * 汇总表计算时，本批次将删除的明细余额行id（Set&lt;Long&gt;），isDelete 判断时排除
     */
    private static final String DETAIL_REMOVE_BAL_IDS = "detailRemoveBalIds";

    /**
     * 置为 "false" 时余额写入沿用调用方事务，不再开启新事务
     */
    private static final String STANDALONE_TRANSACTION = "balance_calculator_standalone_transaction";

    protected DBRoute gl = DBRoute.of("gl");

    /**
     * 账簿启用的多本位币
     */
    protected List<LocalCurrencyConfigVO> localCurList = new ArrayList<>(2);

    /**
     * 账簿的通用辅助核算，按位置排列
     */
    protected List<CommonAssist> comassist = new ArrayList<>(2);

    private long comassistOrgId;
    private long comassistBookTypeId;

    private BalChangeLogger balChangeLogger;

    @Override
    public int calculate(long orgId, long bookTypeId) {
        initComassist(orgId, bookTypeId);
        try (DataSet ds = DB.queryDataSet(getClass().getName() + ".calculate", gl, getLogSql(),
                getLogParams(orgId, bookTypeId))) {
            return updateBalance(orgId, bookTypeId, ds, false, 0L);
        }
    }

    /**
     * Rebuilds the period from its vouchers. Keys that have a balance row in the period but no
     * voucher row any more get a zero row, so their stored movements are taken back too.
     */
    @Override
    public void reCalculate(long orgId, long bookTypeId, Long periodId) {
        initComassist(orgId, bookTypeId);
        DataSet bill = transferMid(getBillDataSet(orgId, bookTypeId, periodId));
        DataSet all = addVanishedKeys(orgId, bookTypeId, periodId, bill);
        try (DataSet ordered = all.orderBy(trim(getOrderBy()).toArray(new String[0]))) {
            updateBalance(orgId, bookTypeId, ordered, true, periodId);
        }
    }

    /**
     * 按科目重算一个期间的余额，仅处理指定科目（主数据id）的凭证分录
     */
    public void reCalculateByAccount(long orgId, long bookTypeId, long periodId, Set<Long> accountMasterIds,
            boolean enhanceEntryFilter) {
        initComassist(orgId, bookTypeId);
        DataSet bill;
        if (FIXDBShardingHelper.isDatabaseSharded("t_gl_voucher")
                && FIXDBShardingHelper.isVoucherInShardingTable(periodId)) {
            bill = getBillDataSetByAccountSharded(orgId, bookTypeId, periodId, accountMasterIds, enhanceEntryFilter);
        } else {
            bill = getBillDataSetByAccount(orgId, bookTypeId, periodId, accountMasterIds, enhanceEntryFilter);
        }
        try (DataSet ordered = transferMid(bill).orderBy(trim(getOrderBy()).toArray(new String[0]))) {
            updateBalance(orgId, bookTypeId, ordered, true, periodId);
        }
    }

    /**
     * Loads the book's column layout: its common assists (an org without a book has none) and
     * its extra local currencies.
     */
    protected void initComassist(long orgId, long bookTypeId) {
        comassistOrgId = orgId;
        comassistBookTypeId = bookTypeId;
        comassist = ComAssistTable.get(orgId, bookTypeId).map(ComAssistTable::getCommonAssists)
                .orElse(Collections.emptyList());
        localCurList = new ArrayList<>(LocalCurrencyConfigService.queryEnableCurrencies(orgId, bookTypeId));
    }

    /**
     * Example: two common assists give "fcomassist1id,fcomassist2id,", none gives "".
     */
    protected String getComassistField() {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= comassist.size(); i++) {
            sb.append("fcomassist").append(i).append("id,");
        }
        return sb.toString();
    }

    /**
     * Example: 3 gives ",?,?,?".
     */
    protected String getDynparam(int size) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            sb.append(",?");
        }
        return sb.toString();
    }

    /**
     * Replaces the common-assist ids of the rows (fcomassist{i}id) by their master ids, through
     * the book loaded by initComassist.
     */
    protected DataSet transferMid(DataSet ds) {
        if (comassist.isEmpty()) {
            return ds;
        }
        RowMeta meta = ds.getRowMeta();
        int[] index = new int[comassist.size() + 1];
        Map<Integer, Set<Long>> ids = new HashMap<>(comassist.size());
        for (int i = 1; i <= comassist.size(); i++) {
            index[i] = meta.getFieldIndex("fcomassist" + i + "id", false);
            ids.put(i, new HashSet<>());
        }
        List<Object[]> rows = new ArrayList<>();
        for (Row row : ds) {
            Object[] values = new Object[meta.getFieldCount()];
            for (int j = 0; j < values.length; j++) {
                values[j] = row.get(j);
            }
            for (int i = 1; i <= comassist.size(); i++) {
                Long id = index[i] < 0 ? null : row.getLong(index[i]);
                if (id != null && id != 0L) {
                    ids.get(i).add(id);
                }
            }
            rows.add(values);
        }
        ds.close();
        ComassistMidTransterModel model = new ComassistMidTransterModel(comassistOrgId, comassistBookTypeId);
        model.buildData(ids);
        DataSetBuilder builder = Algo.create(getClass().getName() + ".transferMid").createDataSetBuilder(meta);
        for (Object[] values : rows) {
            for (int i = 1; i <= comassist.size(); i++) {
                if (index[i] >= 0 && values[index[i]] != null) {
                    values[index[i]] = model.convertMid(i, ((Number) values[index[i]]).longValue());
                }
            }
            builder.append(values);
        }
        return builder.build();
    }

    /**
     * Appends a zero row (key columns set, amounts and count 0) for every key that has a row of
     * the detail table in the period but none in the voucher rows.
     */
    private DataSet addVanishedKeys(long orgId, long bookTypeId, long periodId, DataSet bill) {
        RowMeta meta = bill.getRowMeta();
        Set<K> keys = new HashSet<>();
        DataSetBuilder builder = Algo.create(getClass().getName() + ".reCalculate").createDataSetBuilder(meta);
        for (Row row : bill) {
            keys.add(getPK(row));
            Object[] values = new Object[meta.getFieldCount()];
            for (int j = 0; j < values.length; j++) {
                values[j] = row.get(j);
            }
            builder.append(values);
        }
        bill.close();
        List<String> keyFields = trim(getKeyFields());
        SqlBuilder sql = new SqlBuilder().append("SELECT " + String.join(",", keyFields) + " FROM " + getTab()
                + " WHERE forgid = ? AND fbooktypeid = ? AND fperiodid = ?", orgId, bookTypeId, periodId);
        try (DataSet balance = DB.queryDataSet(getClass().getName() + ".reCalculate", gl, sql)) {
            for (Row row : balance) {
                if (!keys.add(getPK(row))) {
                    continue;
                }
                Object[] values = new Object[meta.getFieldCount()];
                for (int j = 0; j < values.length; j++) {
                    String name = meta.getField(j).getName().toLowerCase();
                    Class<?> type = meta.getDataType(j).getJavaType();
                    if (keyFields.contains(name)) {
                        values[j] = row.get(name);
                    } else if ("fperiodid".equals(name)) {
                        values[j] = periodId;
                    } else if (type == String.class) {
                        values[j] = "";
                    } else if (Number.class.isAssignableFrom(type)) {
                        values[j] = 0;
                    }
                }
                builder.append(values);
            }
        }
        return builder.build();
    }

    private DataSet getBillDataSetByAccount(long orgId, long bookTypeId, long periodId, Set<Long> accountMasterIds,
            boolean enhanceEntryFilter) {
        return DB.queryDataSet("reCalculateByAccount", gl,
                getBillSqlAccount(orgId, accountMasterIds.size(), enhanceEntryFilter),
                getBillParams(orgId, bookTypeId, periodId, accountMasterIds, enhanceEntryFilter));
    }

    /**
     * 分库分表时按科目查询凭证；默认与未分表时相同
     */
    protected DataSet getBillDataSetByAccountSharded(long orgId, long bookTypeId, long periodId,
            Set<Long> accountMasterIds, boolean enhanceEntryFilter) {
        return getBillDataSetByAccount(orgId, bookTypeId, periodId, accountMasterIds, enhanceEntryFilter);
    }

    protected Object[] getLogParams(long orgId, long bookTypeId) {
        return new Object[] {orgId, bookTypeId};
    }

    protected BalChangeLogger getBalChangeLogger() {
        if (balChangeLogger == null) {
            balChangeLogger = new BalChangeLogger();
        }
        return balChangeLogger;
    }

    /**
     * One batch: every key of logList lies in period periodId. periodIds.item1 are the end
     * periods the detail rows may have from this period on, item2 those of the summary rows.
     */
    protected void updateBalance(long orgId, long bookTypeId, long periodId, LogList<K> logList, List<Long> logIds,
            Tuple<List<Long>, List<Long>> periodIds, boolean reCal, long startPeriodId, Set<Long> voucherIds) {
        getBalChangeLogger().recordDataChangeSource(getTab(), logIds);
        Map<String, DataChangeLog> dataId2Log = new HashMap<>(8);
        Params detailParams = new Params();
        if (!logList.isEmpty()) {
            Map<K, List<D>> balData = getBalanceData(orgId, bookTypeId, logList, periodIds.item1, reCal, getTab());
            dataId2Log.putAll(getBalChangeLogger().getDataId2Log(getTab(), balData));
            buildBalParams(orgId, bookTypeId, periodId, logList, reCal, startPeriodId, balData, detailParams, true);
        }
        // The summary keys are built after the detail parameters: sumLogList may fold the detail
        // logs into each other.
        Params sumParams = new Params();
        String sumTab = getSumupTab();
        if (sumTab != null && !sumTab.isEmpty()) {
            LogList<K> sumLogs = sumLogList(reCal ? withOtherDetailRows(orgId, bookTypeId, periodId, logList) : logList);
            if (!sumLogs.isEmpty()) {
                getBalChangeLogger().recordDataChangeSource(sumTab, logIds);
                Map<K, List<D>> sumData = getBalanceData(orgId, bookTypeId, sumLogs, periodIds.item2, reCal, sumTab);
                dataId2Log.putAll(getBalChangeLogger().getDataId2Log(sumTab, sumData));
                ThreadCache.put(DETAIL_REMOVE_BAL_IDS, new HashSet<>(detailParams.getRemoveBalIds()));
                try {
                    buildBalParams(orgId, bookTypeId, periodId, sumLogs, reCal, startPeriodId, sumData, sumParams,
                            false);
                } finally {
                    ThreadCache.remove(DETAIL_REMOVE_BAL_IDS);
                }
            }
        }
        storeDB(new Tuple<>(detailParams, sumParams), logIds, reCal, voucherIds, dataId2Log);
    }

    /**
     * On recalculation a batch holds the whole movement of the period for its own detail keys only,
     * while a summary row sums every detail row of its key in the period (other assist groups, keys
     * left to another batch or not repaired). The stored movement of those other detail rows is
     * added, read as logs, so that the summary row is rebuilt from all of them.
     */
    private LogList<K> withOtherDetailRows(long orgId, long bookTypeId, long periodId, LogList<K> logList) {
        LogList<K> all = new LogList<>();
        logList.getData().forEach(all::add);
        if (logList.isEmpty()) {
            return all;
        }
        List<String> sumKeyFields = trim(getSumupKeyFields());
        Set<List<Long>> sumKeys = new HashSet<>();
        List<Set<Long>> keyValues = new ArrayList<>(sumKeyFields.size());
        for (int i = 0; i < sumKeyFields.size(); i++) {
            keyValues.add(new HashSet<>());
        }
        for (K key : logList.getData().keySet()) {
            Long[] values = key.getSumupKeyValues();
            sumKeys.add(Arrays.asList(values));
            for (int i = 0; i < sumKeyFields.size(); i++) {
                keyValues.get(i).add(values[i]);
            }
        }
        SqlBuilder sql = new SqlBuilder();
        sql.append("SELECT fid,fperiodid,fcount," + String.join(",", trim(getKeyFields())) + ","
                + getAmountSelectFields(true) + " FROM " + getTab()
                + " WHERE forgid = ? AND fbooktypeid = ? AND fperiodid = ?", orgId, bookTypeId, periodId);
        for (int i = 0; i < sumKeyFields.size(); i++) {
            sql.appendIn(" AND " + sumKeyFields.get(i), keyValues.get(i).toArray());
        }
        try (DataSet ds = DB.queryDataSet(getClass().getName() + ".getDetailRows", gl, sql)) {
            for (Row row : ds) {
                K key = getPK(row);
                if (!logList.getData().containsKey(key)
                        && sumKeys.contains(Arrays.asList(getSumupPK(row).getSumupKeyValues()))) {
                    all.add(key, getLogData(row));
                }
            }
        }
        return all;
    }

    /**
     * Loads, for the keys of logList, the rows of tab whose end period is one of periodIds, each
     * key's rows in period order. Every key column is filtered by the values the keys hold, so
     * rows of other combinations may come back; they are dropped.
     */
    protected Map<K, List<D>> getBalanceData(long orgId, long bookTypeId, LogList<K> logList, List<Long> periodIds,
            boolean reCal, String tab) {
        Map<K, List<D>> result = new HashMap<>(logList.size());
        if (periodIds == null || periodIds.isEmpty() || logList.isEmpty()) {
            return result;
        }
        boolean detail = tab.equalsIgnoreCase(getTab());
        List<String> keyFields = trim(detail ? getKeyFields() : getSumupKeyFields());
        List<Set<Long>> keyValues = new ArrayList<>(keyFields.size());
        for (int i = 0; i < keyFields.size(); i++) {
            keyValues.add(new HashSet<>());
        }
        for (K key : logList.getData().keySet()) {
            Long[] values = detail ? key.getKeyValues() : key.getSumupKeyValues();
            for (int i = 0; i < keyFields.size(); i++) {
                keyValues.get(i).add(values[i]);
            }
        }
        SqlBuilder sql = new SqlBuilder();
        sql.append("SELECT fid,forgid,fbooktypeid,fperiodid,fendperiodid,fcount," + String.join(",", keyFields) + ","
                + getAmountSelectFields(reCal) + " FROM " + tab + " WHERE forgid = ? AND fbooktypeid = ?",
                orgId, bookTypeId);
        sql.appendIn(" AND fendperiodid", new ArrayList<>(new LinkedHashSet<>(periodIds)));
        for (int i = 0; i < keyFields.size(); i++) {
            sql.appendIn(" AND " + keyFields.get(i), keyValues.get(i).toArray());
        }
        sql.append(" ORDER BY fperiodid");
        try (DataSet ds = DB.queryDataSet(getClass().getName() + ".getBalanceData", gl, sql)) {
            for (Row row : ds) {
                K key = detail ? getPK(row) : getSumupPK(row);
                if (logList.getData().containsKey(key)) {
                    result.computeIfAbsent(key, k -> new ArrayList<>(4)).add(getBalanceData(row, reCal));
                }
            }
        }
        return result;
    }

    /**
     * For each key: the row of the period is updated (or removed when its count drops to 0 and
     * isBalZero says nothing is left in it), or a row is inserted between the row before and the
     * rows after; then the change is pushed into the rows after. detail tells the detail table
     * (getTab, key values getKeyValues) from the summary table (getSumupTab, getSumupKeyValues,
     * whose rows are removed only when isDelete finds no detail row left).
     */
    protected void buildBalParams(long orgId, long bookTypeId, long periodId, LogList<K> logList, boolean reCal,
            long startPeriodId, Map<K, List<D>> balData, Params params, boolean detail) {
        String tab = detail ? getTab() : getSumupTab();
        for (Map.Entry<K, Log> entry : logList.getData().entrySet()) {
            K key = entry.getKey();
            @SuppressWarnings("unchecked")
            L log = (L) entry.getValue();
            List<D> rows = balData.getOrDefault(key, Collections.emptyList());
            D preBal = null;
            D curBal = null;
            List<D> later = new ArrayList<>(rows.size());
            for (D row : rows) {
                if (row.getPeriodId() < periodId) {
                    preBal = row;
                } else if (row.getPeriodId() == periodId) {
                    curBal = row;
                } else {
                    later.add(row);
                }
            }
            if (curBal == null) {
                if (log.isZero()) {
                    continue;
                }
                long newId = DB.genLongId(tab);
                long endPeriodId = later.isEmpty() ? GLUtil.MAX_PERIOD : later.get(0).getPeriodId();
                if (preBal != null) {
                    params.addUpdateEndPeriodParam(new Object[] {periodId, DateUtils.now(), preBal.getId()});
                }
                List<Object> param = new ArrayList<>();
                Collections.addAll(param, newId, orgId, bookTypeId, periodId, endPeriodId);
                param.addAll(Arrays.asList(detail ? key.getKeyValues() : key.getSumupKeyValues()));
                param.addAll(getNewBalAmtParam(key, periodId, log, preBal));
                param.add(log.getCount());
                param.add(DateUtils.now());
                params.addNewBalParam(param.toArray());
                putCache(log, key, orgId, bookTypeId, periodId);
                dealNext(periodId, log, later.iterator(), params, newId, endPeriodId);
                continue;
            }
            int count = reCal ? log.getCount() : curBal.getCount() + log.getCount();
            if (count == 0 && isBalZero(curBal, log)
                    && (detail || isDelete(key, periodId, orgId, bookTypeId))) {
                // The row goes; the row before takes over its end period.
                params.addRemoveBalId(curBal.getId());
                long curBalId = curBal.getId();
                if (preBal != null) {
                    params.addUpdateEndPeriodParam(
                            new Object[] {curBal.getEndPeriodId(), DateUtils.now(), preBal.getId()});
                    curBalId = preBal.getId();
                }
                if (reCal) {
                    recalDealNext(periodId, log, later.iterator(), params, curBal, curBalId, curBal.getEndPeriodId());
                } else {
                    dealNext(periodId, log, later.iterator(), params, curBalId, curBal.getEndPeriodId());
                }
                continue;
            }
            List<BigDecimal> amounts = getUpdateBalAmtParam(periodId, log, curBal, preBal, reCal, startPeriodId);
            if (reCal && curBal.getCount() == log.getCount()
                    && equals(curBal, amounts.toArray(new BigDecimal[0]))) {
                // Nothing changed in the period, so nothing changes after it either.
                continue;
            }
            List<Object> param = new ArrayList<>(amounts);
            param.add(log.getCount());
            param.add(DateUtils.now());
            param.add(curBal.getId());
            params.addUpdateBalParam(param.toArray());
            putCache(curBal);
            if (reCal) {
                recalDealNext(periodId, log, later.iterator(), params, curBal, curBal.getId(),
                        curBal.getEndPeriodId());
            } else {
                dealNext(periodId, log, later.iterator(), params, curBal.getId(), curBal.getEndPeriodId());
            }
        }
    }

    /**
     * 汇总行是否可删除：默认可删除，有汇总表的计算器按明细行是否还存在判断
     */
    protected boolean isDelete(K key, long periodId, long orgId, long bookTypeId) {
        return true;
    }

    /**
     * Writes detail and summary parameters, marks the log rows calculated and drops the
     * temporary vouchers of the batch, in one new transaction unless the thread says
     * balance_calculator_standalone_transaction = "false". logIds is emptied afterwards.
     */
    protected void storeDB(Tuple<Params, Params> params, List<Long> logIds, boolean reCal, Set<Long> voucherIds,
            Map<String, DataChangeLog> dataId2Log) {
        boolean standalone = !"false".equals(ThreadCache.get(STANDALONE_TRANSACTION));
        try (TXHandle h = standalone ? TX.requiresNew(getClass().getName() + "update") : TX.required()) {
            try {
                storeBalData(reCal, params.item1, dataId2Log);
                String sumTab = getSumupTab();
                if (sumTab != null && !sumTab.isEmpty()) {
                    storeTable(sumTab, getInsertSumBalSql(), getUpdSumBalSql(reCal), getUpdCurrYSumBalSql(),
                            getUpdLaterYSumBalSql(), params.item2, dataId2Log);
                }
                setCalculateStatus(logIds);
                if (!voucherIds.isEmpty()) {
                    TempVoucherService.deleteByIds(voucherIds.toArray(new Long[0]));
                }
            } catch (RuntimeException e) {
                h.markRollback();
                throw e;
            } finally {
                logIds.clear();
            }
        }
    }

    protected void storeBalData(boolean reCal, Params params, Map<String, DataChangeLog> dataId2Log) {
        storeTable(getTab(), getInsertBalSql(), getUpdBalSql(reCal), getUpdCurrYBalSql(), getUpdLaterYBalSql(), params,
                dataId2Log);
    }

    /**
     * Order: removals, end-period relinks, inserts, updates, then the following rows of the same
     * and of later years. A null statement means the table has no such update.
     */
    private void storeTable(String tab, String insertSql, String updSql, String currYSql, String laterYSql,
            Params params, Map<String, DataChangeLog> dataId2Log) {
        if (!params.getRemoveBalIds().isEmpty()) {
            SqlBuilder del = new SqlBuilder().appendIn("DELETE FROM " + tab + " WHERE fid", params.getRemoveBalIds());
            DB.execute(gl, del);
            params.getRemoveBalIds().forEach(id -> changed(dataId2Log, tab, id, "delete"));
        }
        if (!params.getUpdateEndPeriodParams().isEmpty()) {
            DB.executeBatch(gl, "UPDATE " + tab + " SET fendperiodid = ?, fmodifytime = ? WHERE fid = ?",
                    params.getUpdateEndPeriodParams());
            params.getUpdateEndPeriodParams().forEach(p -> changed(dataId2Log, tab, p[p.length - 1], "endperiod"));
        }
        if (!params.getNewBalParams().isEmpty()) {
            DB.executeBatch(gl, insertSql, params.getNewBalParams());
        }
        if (!params.getUpdateBalParams().isEmpty()) {
            DB.executeBatch(gl, updSql, params.getUpdateBalParams());
            params.getUpdateBalParams().forEach(p -> changed(dataId2Log, tab, p[p.length - 1], "amount"));
        }
        if (currYSql != null && !params.getUpdateCurrYBalParams().isEmpty()) {
            DB.executeBatch(gl, currYSql, params.getUpdateCurrYBalParams());
            params.getUpdateCurrYBalParams().forEach(p -> changed(dataId2Log, tab, p[p.length - 1], "year"));
        }
        if (laterYSql != null && !params.getUpdateLaterYBalParams().isEmpty()) {
            DB.executeBatch(gl, laterYSql, params.getUpdateLaterYBalParams());
            params.getUpdateLaterYBalParams().forEach(p -> changed(dataId2Log, tab, p[p.length - 1], "lateryear"));
        }
        if (DebugTrace.enable()) {
            dataId2Log.values().stream().filter(x -> tab.equalsIgnoreCase(x.getTab()) && x.isChanged())
                    .forEach(x -> LOGGER.info("balance changed: {}", x));
        }
    }

    private static String dataKey(String tab, long id) {
        return tab.toLowerCase() + "#" + id;
    }

    private static void changed(Map<String, DataChangeLog> dataId2Log, String tab, Object id, String change) {
        DataChangeLog log = dataId2Log.get(dataKey(tab, ((Number) id).longValue()));
        if (log != null) {
            log.addChange(change);
        }
    }

    /**
     * 标记日志已计算
     */
    protected void setCalculateStatus(List<Long> logIds) {
        if (logIds.isEmpty()) {
            return;
        }
        List<Object[]> params = new ArrayList<>(logIds.size());
        logIds.forEach(id -> params.add(new Object[] {id}));
        DB.executeBatch(gl, "UPDATE " + getLogTab() + " SET fcalculated = '1' WHERE fid = ?", params);
    }

    private static List<String> trim(String[] fields) {
        List<String> result = new ArrayList<>(fields.length);
        for (String field : fields) {
            if (!field.trim().isEmpty()) {
                result.add(field.trim().toLowerCase());
            }
        }
        return result;
    }

    protected String getUpdSumBalSql(boolean reCal) {
        return null;
    }

    protected String getInsertSumBalSql() {
        return null;
    }

    protected String getUpdCurrYSumBalSql() {
        return null;
    }

    protected String getUpdLaterYSumBalSql() {
        return null;
    }

    protected abstract L getLogData(Row rs);

    protected abstract D getBalanceData(Row rs, boolean reCal);

    protected abstract K getPK(Row rs);

    protected abstract K getPK(ResultSet rs) throws SQLException;

    protected abstract K getSumupPK(Row rs);

    protected abstract String getAmountSelectFields(boolean reCal);

    protected abstract String[] getKeyFields();

    protected abstract String[] getSumupKeyFields();

    protected abstract String[] getOrderBy();

    protected abstract List<BigDecimal> getNewBalAmtParam(K pk, long periodId, L logData, D preBal);

    protected abstract List<BigDecimal> getUpdateBalAmtParam(long periodId, L logData, D bal, D preBal, boolean reCal,
            long startPeriodId);

    protected abstract boolean equals(D bal, BigDecimal[] amount);

    protected abstract void dealNext(long periodId, L logData, Iterator<D> balIt, Params params, long curBalId,
            long endPeriodId);

    protected abstract void recalDealNext(long periodId, L logData, Iterator<D> balIt, Params params, D preBal,
            long curBalId, long preEndPeriodId);

    protected abstract void updateVerBalance();

    protected abstract void putCache(D bal);

    protected abstract void putCache(L log, K key, long orgId, long bookTypeId, long periodId);

    protected abstract DataSet getBillDataSet(long orgId, long bookTypeId, long periodId);

    protected abstract String getTab();

    protected abstract String getSumupTab();

    protected abstract String getLogTab();

    protected abstract String getLogSql();

    protected abstract String getUpdBalSql(boolean reCal);

    protected abstract String getInsertBalSql();

    protected abstract String getUpdCurrYBalSql();

    protected abstract String getUpdLaterYBalSql();

    protected abstract String getBillSqlAccount(long orgId, int size, boolean enhanceEntryFilter);

    protected abstract Object[] getBillParams(long orgId, long bookTypeId, long periodId);

    protected abstract Object[] getBillParams(long orgId, long bookTypeId, long periodId, Set<Long> accountMasterIds,
            boolean enhanceEntryFilter);

    protected abstract LogList<K> sumLogList(LogList<K> logList);

    protected abstract Integer updateBalance(long orgId, long bookTypeId, DataSet ds, boolean reCal, long periodId);

    protected abstract boolean isBalZero(D bal, L logData);

    protected abstract BalKey buildExtBalKey(K key, long periodId, long endPeriodId, long curBalId);

    /**
     * Keeps, per balance row touched by a batch, which log rows caused the change and what was
     * done to the row, so that a traced run can tell where a balance came from.
     */
    protected class BalChangeLogger {

        private final Map<String, List<Long>> sources = new HashMap<>(4);

        public void recordDataChangeSource(String tab, List<Long> ids) {
            sources.put(tab.toLowerCase(), new ArrayList<>(ids));
        }

        public Map<String, DataChangeLog> getDataId2Log(String tab, Map<K, List<D>> balData) {
            List<Long> sourceIds = sources.getOrDefault(tab.toLowerCase(), Collections.emptyList());
            Map<String, DataChangeLog> result = new HashMap<>(balData.size());
            balData.forEach((key, rows) -> rows.forEach(row -> result.put(dataKey(tab, row.getId()),
                    new DataChangeLog(tab, buildExtBalKey(key, row.getPeriodId(), row.getEndPeriodId(), row.getId()),
                            sourceIds))));
            return result;
        }
    }
}

/*
 * Account-balance form of the version carry: for t_gl_balance and t_gl_acctbalance, the end
 * balance of the old table just before the enable period, carried to the new table's account of
 * the same number, must equal the begin balance of the new table at the enable period. Each new-table key whose begin differs is shifted by the difference from
 * the enable period on (begin and end of every row); a key with no row at the enable period gets
 * one that only carries the balance.
 */
package kd.fi.gl.balcal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.comassist.model.ComAssistTable;
import kd.fi.gl.util.DateUtils;
import kd.fi.gl.util.GLUtil;

/**
 * 科目余额的科目表版本余额计算
 */
public class BalanceVersionBalCal extends AbstractCalculatorVersionBal {

    private static final String[] AMOUNTS = {"fendfor", "fendlocal", "fendqty"};
    private static final String[] BEGINS = {"fbeginfor", "fbeginlocal", "fbeginqty"};

    /**
     * Every read and every batch write of both tables goes through this gl route.
     */
    private final DBRoute gl = DBRoute.of("gl");

    /**
     * Maps the old table's accounts to the new table's accounts by number, then fixes the detail
     * table (keyed also by assist group) and after it the account-level table. When no old account
     * has a same-number account in the new table, neither table is touched.
     */
    @Override
    protected void transfer(long orgId, long bookTypeId, long oldTableId, long newTableId, long enablePeriodId,
            Set<Long> accountIds) {
        Map<Long, Long> ref = mapByNumber(oldTableId, newTableId, accountIds);
        if (ref.isEmpty()) {
            return;
        }
        Set<Long> newAccountIds = new HashSet<>(ref.values());
        // Zero when the org and book type have no common-assist table. The count decides how many
        // fcomassistNid columns join the key, so both tables are keyed alike.
        int comassistSize = ComAssistTable.get(orgId, bookTypeId).map(t -> t.getCommonAssists().size()).orElse(0);
        transfer("t_gl_balance", true, orgId, bookTypeId, oldTableId, newTableId, enablePeriodId, newAccountIds, ref,
                comassistSize);
        transfer("t_gl_acctbalance", false, orgId, bookTypeId, oldTableId, newTableId, enablePeriodId, newAccountIds,
                ref, comassistSize);
    }

    /**
     * End-amount columns of the old table, index-aligned with BEGINS: position 0 is foreign
     * currency, 1 is local currency and 2 is quantity. The diff, want and have arrays from zeros()
     * use the same three positions, so all of these must keep the same length and order.
     */
    private void transfer(String tab, boolean withAssgrp, long orgId, long bookTypeId, long oldTableId,
            long newTableId, long enablePeriodId, Set<Long> newAccountIds, Map<Long, Long> ref, int comassistSize) {
        List<String> keyFields = new ArrayList<>();
        keyFields.add("faccountid");
        keyFields.add("fcurrencyid");
        if (withAssgrp) {
            keyFields.add("fassgrpid");
        }
        keyFields.add("fmeasureunitid");
        for (int i = 1; i <= comassistSize; i++) {
            keyFields.add("fcomassist" + i + "id");
        }
        String keys = String.join(",", keyFields);

        // What the new table should begin with: old ends just before the enable period.
        Map<List<Long>, BigDecimal[]> target = new HashMap<>();
        // Takes the old rows that start before the enable period and end at or after it, which are
        // the last rows before the enable period. For example, a row starting at 202301 that ends
        // at 202305, with enable period 202304, qualifies, and its end amounts are the balance to
        // carry.
        SqlBuilder oldSql = new SqlBuilder().append("SELECT " + keys + "," + String.join(",", AMOUNTS) + " FROM " + tab
                + " WHERE forgid = ? AND fbooktypeid = ? AND faccounttableid = ? AND fperiodid < ? AND fendperiodid >= ?",
                orgId, bookTypeId, oldTableId, enablePeriodId, enablePeriodId).appendIn(" AND faccountid", ref.keySet());
        try (DataSet ds = DB.queryDataSet(getClass().getName() + ".old", gl, oldSql)) {
            for (Row row : ds) {
                Long newAccountId = ref.get(row.getLong("faccountid"));
                // The query already limits accounts to ref.keySet(), so this guard only skips a
                // row whose account somehow has no mapping.
                if (newAccountId == null) {
                    continue;
                }
                List<Long> key = key(row, keyFields);
                key.set(0, newAccountId);
                // Rows that resolve to the same new-table key are summed into one target.
                BigDecimal[] sum = target.computeIfAbsent(key, k -> zeros());
                for (int i = 0; i < AMOUNTS.length; i++) {
                    sum[i] = sum[i].add(row.getBigDecimal(AMOUNTS[i]));
                }
            }
        }

        // What it begins with now.
        Map<List<Long>, BigDecimal[]> current = new HashMap<>();
        Map<List<Long>, Long> nextPeriod = new HashMap<>();
        // Reads new-table rows from the enable period on. A row at the enable period supplies the
        // current begin for its key; later rows only record when the key's next row starts.
        SqlBuilder newSql = new SqlBuilder().append("SELECT fperiodid," + keys + "," + String.join(",", BEGINS)
                + " FROM " + tab + " WHERE forgid = ? AND fbooktypeid = ? AND faccounttableid = ? AND fperiodid >= ?",
                orgId, bookTypeId, newTableId, enablePeriodId).appendIn(" AND faccountid", newAccountIds);
        try (DataSet ds = DB.queryDataSet(getClass().getName() + ".new", gl, newSql)) {
            for (Row row : ds) {
                List<Long> key = key(row, keyFields);
                long periodId = row.getLong("fperiodid");
                if (periodId == enablePeriodId) {
                    BigDecimal[] begin = zeros();
                    for (int i = 0; i < BEGINS.length; i++) {
                        begin[i] = row.getBigDecimal(BEGINS[i]);
                    }
                    current.put(key, begin);
                } else {
                    // Keeps the earliest later period per key. For example, rows at 202306 and
                    // 202308 leave 202306, which becomes the end period of a row inserted at the
                    // enable period.
                    nextPeriod.merge(key, periodId, Math::min);
                }
            }
        }

        // Uses the union of keys: a key found only in the old table has nothing at the enable
        // period yet, and a key found only in the new table has a target of zero, so its balance
        // is shifted down to zero.
        Set<List<Long>> allKeys = new HashSet<>(target.keySet());
        allKeys.addAll(current.keySet());
        List<Object[]> shifts = new ArrayList<>();
        List<Object[]> inserts = new ArrayList<>();
        for (List<Long> key : allKeys) {
            // Example for the local amount: want 100 and have 80 give a diff of 20, which is added
            // to the begin and end of every row of that key from the enable period on.
            BigDecimal[] want = target.getOrDefault(key, zeros());
            BigDecimal[] have = current.getOrDefault(key, zeros());
            BigDecimal[] diff = zeros();
            boolean changed = false;
            for (int i = 0; i < diff.length; i++) {
                diff[i] = want[i].subtract(have[i]);
                changed |= diff[i].signum() != 0;
            }
            if (!changed) {
                continue;
            }
            List<Object> shift = new ArrayList<>();
            for (BigDecimal d : diff) {
                shift.add(d);
            }
            for (BigDecimal d : diff) {
                shift.add(d);
            }
            shift.add(DateUtils.now());
            shift.add(orgId);
            shift.add(bookTypeId);
            shift.add(newTableId);
            shift.add(enablePeriodId);
            shift.addAll(key);
            shifts.add(shift.toArray());
            // A key with no enable-period row still has its later rows shifted by the full target,
            // because have is zero. It also gets a new row whose begin and end both equal want.
            if (!current.containsKey(key)) {
                List<Object> insert = new ArrayList<>();
                insert.add(DB.genLongId(tab));
                insert.add(orgId);
                insert.add(bookTypeId);
                insert.add(newTableId);
                insert.add(enablePeriodId);
                // The new row ends where the key's next existing row starts, or at
                // GLUtil.MAX_PERIOD when the key has no later row.
                insert.add(nextPeriod.getOrDefault(key, GLUtil.MAX_PERIOD));
                insert.addAll(key);
                for (BigDecimal w : want) {
                    insert.add(w);
                }
                for (BigDecimal w : want) {
                    insert.add(w);
                }
                insert.add(DateUtils.now());
                inserts.add(insert.toArray());
            }
        }
        // Updates run before inserts. If the order were reversed, the inserted rows, which already
        // hold want, would match fperiodid >= enable period and be shifted a second time.
        if (!shifts.isEmpty()) {
            StringBuilder where = new StringBuilder();
            keyFields.forEach(f -> where.append(" AND ").append(f).append(" = ?"));
            DB.executeBatch(gl, "UPDATE " + tab + " SET fbeginfor = fbeginfor + ?, fbeginlocal = fbeginlocal + ?,"
                    + " fbeginqty = fbeginqty + ?, fendfor = fendfor + ?, fendlocal = fendlocal + ?,"
                    + " fendqty = fendqty + ?, fmodifytime = ? WHERE forgid = ? AND fbooktypeid = ?"
                    + " AND faccounttableid = ? AND fperiodid >= ?" + where, shifts);
        }
        if (!inserts.isEmpty()) {
            StringBuilder marks = new StringBuilder();
            // Thirteen placeholders beyond the key: six leading columns (fid through
            // fendperiodid), three begins, three ends and fmodifytime, matching the order of the
            // insert arrays.
            for (int i = 0; i < keyFields.size() + 13; i++) {
                marks.append(i == 0 ? "?" : ",?");
            }
            DB.executeBatch(gl, "INSERT INTO " + tab + "(fid,forgid,fbooktypeid,faccounttableid,fperiodid,fendperiodid,"
                    + keys + "," + String.join(",", BEGINS) + "," + String.join(",", AMOUNTS)
                    + ",fmodifytime) VALUES (" + marks + ")", inserts);
        }
    }

    /**
     * Old account master id → master id of the new table's account with the same number.
     */
    private static Map<Long, Long> mapByNumber(long oldTableId, long newTableId, Set<Long> accountIds) {
        // Account number is the join between the two tables: old master ids are grouped by number,
        // then looked up in the new table by the same numbers.
        Map<String, Long> oldByNumber = new HashMap<>(accountIds.size());
        for (DynamicObject account : QueryServiceHelper.query("bd_accountview", "masterid, number", new QFilter[] {
            new QFilter("accounttable", "=", oldTableId), new QFilter("masterid", "in", accountIds)})) {
            oldByNumber.put(account.getString("number"), account.getLong("masterid"));
        }
        Map<Long, Long> ref = new HashMap<>(oldByNumber.size());
        // Returns early so the second query never runs with an empty number list.
        if (oldByNumber.isEmpty()) {
            return ref;
        }
        for (DynamicObject account : QueryServiceHelper.query("bd_accountview", "masterid, number", new QFilter[] {
            new QFilter("accounttable", "=", newTableId), new QFilter("number", "in", oldByNumber.keySet())})) {
            // Each result is keyed by the old master id whose number matched, giving a map from
            // old master id to new master id.
            ref.put(oldByNumber.get(account.getString("number")), account.getLong("masterid"));
        }
        return ref;
    }

    /**
     * Builds the key as a List<Long> so HashMap matches it by value. A NULL column is read as 0,
     * so NULL and 0 dimensions fall under one key.
     */
    private static List<Long> key(Row row, List<String> keyFields) {
        List<Long> key = new ArrayList<>(keyFields.size());
        for (String field : keyFields) {
            Long value = row.getLong(field);
            key.add(value == null ? 0L : value);
        }
        return key;
    }

    /**
     * Returns a new array on each call, because sums and diffs are written into these arrays in
     * place.
     */
    private static BigDecimal[] zeros() {
        return new BigDecimal[] {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
    }
}

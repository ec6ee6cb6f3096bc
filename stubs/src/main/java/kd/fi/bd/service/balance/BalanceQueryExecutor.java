/*
 * Replacement of the base-data module's balance query: the balances of gl_balance over a range of
 * periods, one row per distinct value of the selected non-amount fields.
 *
 * A gl_balance row holds the balances of one key (org, account master id, assist group, currency,
 * measure unit) from its period up to, not including, its end period (PeriodUtil.MAX_PERIOD: no
 * later row). Over the range start..end period, per key: begin* is the begin of the row of the
 * start period, or the end of an earlier row still valid then; debit*, credit* and count are summed
 * over the rows of the range; end* is the end of the row valid at the end period; yeardebit* and
 * yearcredit* are that row's year totals when it lies in the end period's year (else 0). Amount
 * names are begin/debit/credit/end/yeardebit/yearcredit + for/local/qty. A selected field "period"
 * or "period.xxx" is the end period. The keys are then summed by the other selected fields.
 */
package kd.fi.bd.service.balance;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.util.PeriodUtil;

public class BalanceQueryExecutor {

    private static final BalanceQueryExecutor INSTANCE = new BalanceQueryExecutor();

    private static final String[] KINDS = {"begin", "debit", "credit", "end", "yeardebit", "yearcredit"};
    private static final int BEGIN = 0;
    private static final int DEBIT = 1;
    private static final int CREDIT = 2;
    private static final int END = 3;
    private static final int YEAR_DEBIT = 4;
    private static final int YEAR_CREDIT = 5;
    private static final List<String> UNITS = Arrays.asList("for", "local", "qty");
    private static final int LOCAL = 1;
    private static final String[] DIMS = {"org", "account", "assgrp", "currency", "measureunit"};
    private static final int KEY = -1;
    private static final int PERIOD = -2;
    private static final int COUNT = -3;
    private static final Pattern AMOUNT = Pattern.compile("(begin|debit|credit|end|yeardebit|yearcredit)(for|local|qty)");
    private static final Pattern ALIASED = Pattern.compile("(.+?)\\s+(?:as\\s+)?(\\w+)", Pattern.CASE_INSENSITIVE);

    public static BalanceQueryExecutor getInstance() {
        return INSTANCE;
    }

    /** One selected field: an amount (kind 0..5 and unit), count, a key field or a field of the period. */
    private static final class Item {
        String expr;
        String alias;
        int kind = KEY;
        int unit;
    }

    public DataSet getBalance(String selectFields, Long[] orgIds, long bookTypeId, long accountTableId,
            long startPeriodId, long endPeriodId, QueryParam param) {
        List<Item> items = parse(selectFields);
        boolean[] units = new boolean[UNITS.size()];
        units[LOCAL] = true;
        for (Item item : items) {
            if (item.kind >= 0) {
                units[item.unit] = true;
            }
        }
        // the periods of the end period's type in order, and their years
        List<Long> periodIds = new ArrayList<>();
        Map<Long, Integer> index = new HashMap<>();
        Map<Long, Integer> years = new HashMap<>();
        DynamicObject end = QueryServiceHelper.queryOne("bd_period", "periodtype",
                new QFilter[]{new QFilter("id", "=", endPeriodId)});
        if (end != null) {
            for (DynamicObject p : QueryServiceHelper.query("bd_period", "id, periodyear",
                    new QFilter[]{new QFilter("periodtype", "=", end.getLong("periodtype"))}, "periodyear, periodnumber, id")) {
                index.put(p.getLong("id"), periodIds.size());
                years.put(p.getLong("id"), p.getInt("periodyear"));
                periodIds.add(p.getLong("id"));
            }
        }
        int iEnd = index.getOrDefault(endPeriodId, -1);
        int iStart = index.getOrDefault(startPeriodId, 0);
        index.put(PeriodUtil.MAX_PERIOD, Integer.MAX_VALUE);

        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("org", "in", orgIds == null ? new Long[0] : orgIds));
        filters.add(new QFilter("booktype", "=", bookTypeId));
        if (accountTableId != 0) {
            filters.add(new QFilter("accounttable", "=", accountTableId));
        }
        filters.add(new QFilter("period", "in", iEnd < iStart ? new ArrayList<>() : new ArrayList<>(periodIds.subList(0, iEnd + 1))));
        List<Long> endPeriods = new ArrayList<>(periodIds.subList(Math.min(iStart + 1, periodIds.size()), periodIds.size()));
        endPeriods.add(PeriodUtil.MAX_PERIOD);
        filters.add(new QFilter("endperiod", "in", endPeriods));
        Set<Long> accounts = accounts(accountTableId, param);
        if (accounts != null) {
            filters.add(new QFilter("account", "in", accounts));
        }
        addIn(filters, "assgrp", param.getAssGrpIds() == null ? null : param.getAssGrpIds().toArray());
        addIn(filters, "currency", param.getCurrencyIds());
        addIn(filters, "measureunit", param.getMeasureUnitIds());
        if (param.getCustomFilter() != null) {
            param.getCustomFilter().stream().filter(f -> f != null).forEach(filters::add);
        }

        StringBuilder select = new StringBuilder("period b_period, endperiod b_endperiod, count b_count");
        for (String dim : DIMS) {
            select.append(", ").append(dim).append(" b_").append(dim);
        }
        for (int u = 0; u < units.length; u++) {
            for (int k = 0; k < KINDS.length && units[u]; k++) {
                select.append(", ").append(KINDS[k]).append(UNITS.get(u)).append(" b_").append(KINDS[k]).append(UNITS.get(u));
            }
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).kind == KEY) {
                select.append(", ").append(items.get(i).expr).append(" b_k").append(i);
            }
        }
        ORM orm = ORM.create();
        if (param.getBalEntityType() != null) {
            orm.setDataEntityType("gl_balance", param.getBalEntityType());
        }
        DataSet balances = orm.queryDataSet(BalanceQueryExecutor.class.getName() + "#getBalance", "gl_balance",
                select.toString(), filters.toArray(new QFilter[0]), null, -1);

        // per key: [unit][kind] amounts, count, the key fields' values
        Map<List<Object>, BigDecimal[][]> amounts = new LinkedHashMap<>();
        Map<List<Object>, long[]> counts = new HashMap<>();
        Map<List<Object>, Object[]> keyValues = new HashMap<>();
        DataType[] keyTypes = new DataType[items.size()];
        int endYear = years.getOrDefault(endPeriodId, 0);
        for (Row row : balances) {
            List<Object> key = new ArrayList<>();
            for (String dim : DIMS) {
                key.add(row.getLong("b_" + dim));
            }
            int from = index.getOrDefault(row.getLong("b_period"), -1);
            int to = index.getOrDefault(row.getLong("b_endperiod"), Integer.MAX_VALUE);
            BigDecimal[][] a = amounts.computeIfAbsent(key, k -> zeros());
            boolean atStart = from <= iStart && iStart < to;
            boolean atEnd = from <= iEnd && iEnd < to;
            for (int u = 0; u < units.length; u++) {
                if (!units[u]) {
                    continue;
                }
                String unit = UNITS.get(u);
                if (atStart) {
                    a[u][BEGIN] = amount(row, from == iStart ? "begin" : "end", unit);
                }
                if (from >= iStart && from <= iEnd) {
                    a[u][DEBIT] = a[u][DEBIT].add(amount(row, "debit", unit));
                    a[u][CREDIT] = a[u][CREDIT].add(amount(row, "credit", unit));
                }
                if (atEnd) {
                    a[u][END] = amount(row, "end", unit);
                    boolean sameYear = years.getOrDefault(row.getLong("b_period"), -1) == endYear;
                    a[u][YEAR_DEBIT] = sameYear ? amount(row, "yeardebit", unit) : BigDecimal.ZERO;
                    a[u][YEAR_CREDIT] = sameYear ? amount(row, "yearcredit", unit) : BigDecimal.ZERO;
                }
            }
            if (from >= iStart && from <= iEnd) {
                Integer count = row.getInteger("b_count");
                counts.computeIfAbsent(key, k -> new long[1])[0] += count == null ? 0 : count;
            }
            Object[] values = keyValues.computeIfAbsent(key, k -> new Object[items.size()]);
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).kind == KEY) {
                    values[i] = row.get("b_k" + i);
                    keyTypes[i] = balances.getRowMeta().getDataType("b_k" + i);
                }
            }
        }
        if (param.isSubstractPL() && !amounts.isEmpty()) {
            substractPL(amounts, units, orgIds, bookTypeId, periodIds, years, iStart, iEnd);
        }
        return result(items, amounts, counts, keyValues, keyTypes, endPeriodId, param);
    }

    /** The selected fields with their aliases (the field itself when none is given). */
    private static List<Item> parse(String selectFields) {
        List<Item> items = new ArrayList<>();
        int depth = 0;
        int start = 0;
        String text = selectFields + ",";
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            if (c == ',' && depth == 0) {
                String part = text.substring(start, i).trim();
                start = i + 1;
                if (part.isEmpty()) {
                    continue;
                }
                Item item = new Item();
                Matcher aliased = ALIASED.matcher(part);
                item.expr = aliased.matches() ? aliased.group(1).trim() : part;
                item.alias = aliased.matches() ? aliased.group(2) : part;
                String name = item.expr.toLowerCase();
                Matcher amount = AMOUNT.matcher(name);
                if (amount.matches()) {
                    item.kind = Arrays.asList(KINDS).indexOf(amount.group(1));
                    item.unit = UNITS.indexOf(amount.group(2));
                } else if ("count".equals(name)) {
                    item.kind = COUNT;
                } else if ("period".equals(name) || name.startsWith("period.")) {
                    item.kind = PERIOD;
                }
                items.add(item);
            }
        }
        return items;
    }

    /**
     * The master ids of the accounts chosen by the account filter, leaf-only and version options, or
     * null when no option limits the accounts.
     */
    private static Set<Long> accounts(long accountTableId, QueryParam param) {
        if (param.getAccountFilter() == null && !param.isOnlyLeafAcctBal()) {
            return null;
        }
        List<QFilter> filters = new ArrayList<>();
        if (param.getAccountFilter() != null) {
            filters.add(param.getAccountFilter());
        }
        if (accountTableId != 0) {
            filters.add(new QFilter("accounttable", "=", accountTableId));
        }
        if (param.isOnlyLeafAcctBal()) {
            filters.add(new QFilter("isleaf", "=", true));
        }
        if (param.getAccountVersionPeriodId() != 0) {
            DynamicObject period = PeriodUtil.getPeriodByPeriodId(param.getAccountVersionPeriodId(), "enddate");
            if (period != null) {
                filters.add(new QFilter("startdate", "<=", period.getDate("enddate")));
                filters.add(new QFilter("enddate", ">=", period.getDate("enddate")));
            }
        }
        Set<Long> masterIds = new HashSet<>();
        for (DynamicObject account : QueryServiceHelper.query("bd_accountview", "masterid",
                filters.toArray(new QFilter[0]))) {
            masterIds.add(account.getLong("masterid"));
        }
        return masterIds;
    }

    private static void addIn(List<QFilter> filters, String property, Object[] values) {
        if (values != null && values.length > 0) {
            filters.add(new QFilter(property, "in", values));
        }
    }

    private static BigDecimal[][] zeros() {
        BigDecimal[][] a = new BigDecimal[UNITS.size()][KINDS.length];
        for (BigDecimal[] unit : a) {
            Arrays.fill(unit, BigDecimal.ZERO);
        }
        return a;
    }

    private static BigDecimal amount(Row row, String kind, String unit) {
        BigDecimal value = row.getBigDecimal("b_" + kind + unit);
        return value == null ? BigDecimal.ZERO : value;
    }

    /**
     * Takes out the entries of profit-and-loss carry-over vouchers (source type 1, status B or C):
     * those of the range from debit and credit, those of the start period's year before the range
     * from begin, and those of the end period's year up to it from end and the year totals.
     */
    private static void substractPL(Map<List<Object>, BigDecimal[][]> amounts, boolean[] units, Long[] orgIds,
            long bookTypeId, List<Long> periodIds, Map<Long, Integer> years, int iStart, int iEnd) {
        int startYear = years.getOrDefault(periodIds.get(iStart), 0);
        int endYear = years.getOrDefault(periodIds.get(iEnd), 0);
        List<Long> periods = new ArrayList<>();
        for (int i = 0; i <= iEnd; i++) {
            if (years.get(periodIds.get(i)) >= startYear) {
                periods.add(periodIds.get(i));
            }
        }
        SqlBuilder sql = new SqlBuilder().append("SELECT v.forgid, av.fmasterid, ve.fassgrpid, ve.fcurrencyid, "
                + "ve.fmeasureunitid, v.fperiodid, SUM(ve.foriginaldebit), SUM(ve.foriginalcredit), "
                + "SUM(ve.flocaldebit), SUM(ve.flocalcredit), "
                + "SUM(CASE WHEN ve.fentrydc = '1' THEN ve.fquantity ELSE 0 END), "
                + "SUM(CASE WHEN ve.fentrydc = '-1' THEN ve.fquantity ELSE 0 END) "
                + "FROM t_gl_voucher v INNER JOIN t_gl_voucherentry ve ON ve.fid = v.fid "
                + "INNER JOIN t_bd_account av ON av.fid = ve.faccountid "
                + "WHERE v.fbooktypeid = ? AND v.fbillstatus IN ('B','C') AND v.fsourcetype = '1' AND ", bookTypeId)
                .appendIn("v.forgid", orgIds).append(" AND ").appendIn("v.fperiodid", periods)
                .append(" GROUP BY v.forgid, av.fmasterid, ve.fassgrpid, ve.fcurrencyid, ve.fmeasureunitid, v.fperiodid");
        DB.query(DBRoute.of("gl"), sql, rs -> {
            while (rs.next()) {
                List<Object> key = Arrays.asList(rs.getLong(1), rs.getLong(2), rs.getLong(3), rs.getLong(4), rs.getLong(5));
                BigDecimal[][] a = amounts.get(key);
                if (a == null) {
                    continue;
                }
                long periodId = rs.getLong(6);
                int i = periodIds.indexOf(periodId);
                int year = years.get(periodId);
                for (int u = 0; u < units.length; u++) {
                    if (!units[u]) {
                        continue;
                    }
                    BigDecimal debit = orZero(rs.getBigDecimal(7 + 2 * u));
                    BigDecimal credit = orZero(rs.getBigDecimal(8 + 2 * u));
                    if (i >= iStart) {
                        a[u][DEBIT] = a[u][DEBIT].subtract(debit);
                        a[u][CREDIT] = a[u][CREDIT].subtract(credit);
                    } else if (year == startYear) {
                        a[u][BEGIN] = a[u][BEGIN].subtract(debit).add(credit);
                    }
                    if (year == endYear) {
                        a[u][END] = a[u][END].subtract(debit).add(credit);
                        a[u][YEAR_DEBIT] = a[u][YEAR_DEBIT].subtract(debit);
                        a[u][YEAR_CREDIT] = a[u][YEAR_CREDIT].subtract(credit);
                    }
                }
            }
            return null;
        });
    }

    private static BigDecimal orZero(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    /** Sums the keys by the selected non-amount fields and leaves out the rows the options hide. */
    private static DataSet result(List<Item> items, Map<List<Object>, BigDecimal[][]> amounts,
            Map<List<Object>, long[]> counts, Map<List<Object>, Object[]> keyValues, DataType[] keyTypes,
            long endPeriodId, QueryParam param) {
        String[] names = new String[items.size()];
        DataType[] types = new DataType[items.size()];
        Object[] periodValues = new Object[items.size()];
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            names[i] = item.alias;
            types[i] = item.kind >= 0 ? DataType.BigDecimalType : item.kind == COUNT ? DataType.LongType
                    : keyTypes[i] == null ? DataType.AnyType : keyTypes[i];
            if (item.kind == PERIOD) {
                String path = item.expr.contains(".") ? item.expr.substring(item.expr.indexOf('.') + 1) : "id";
                DynamicObject period = QueryServiceHelper.queryOne("bd_period", path + " v",
                        new QFilter[]{new QFilter("id", "=", endPeriodId)});
                periodValues[i] = period == null ? null : period.get("v");
                types[i] = periodValues[i] == null ? DataType.AnyType : DataType.of(periodValues[i].getClass());
            }
        }
        Map<List<Object>, BigDecimal[][]> groups = new LinkedHashMap<>();
        Map<List<Object>, long[]> groupCounts = new HashMap<>();
        amounts.forEach((key, a) -> {
            List<Object> group = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                group.add(items.get(i).kind == KEY ? keyValues.get(key)[i] : periodValues[i]);
            }
            BigDecimal[][] sum = groups.computeIfAbsent(group, g -> zeros());
            for (int u = 0; u < sum.length; u++) {
                for (int k = 0; k < KINDS.length; k++) {
                    sum[u][k] = sum[u][k].add(a[u][k]);
                }
            }
            groupCounts.computeIfAbsent(group, g -> new long[1])[0] += counts.getOrDefault(key, new long[1])[0];
        });
        List<Object[]> rows = new ArrayList<>();
        groups.forEach((group, a) -> {
            BigDecimal[] local = a[LOCAL];
            boolean noBalance = isZero(local[BEGIN]) && isZero(local[END]);
            boolean noMovement = isZero(local[DEBIT]) && isZero(local[CREDIT]) && isZero(local[END]);
            boolean allZero = Arrays.stream(a).flatMap(Arrays::stream).allMatch(BalanceQueryExecutor::isZero);
            if (param.isZeroBalNoDisplay() && noBalance || param.isZeroAmtNoDisplay() && noMovement
                    || param.isAddAmountFilter() && allZero) {
                return;
            }
            Object[] row = group.toArray();
            for (int i = 0; i < items.size(); i++) {
                Item item = items.get(i);
                if (item.kind >= 0) {
                    row[i] = a[item.unit][item.kind];
                } else if (item.kind == COUNT) {
                    row[i] = groupCounts.get(group)[0];
                }
            }
            rows.add(row);
        });
        return Algo.create(BalanceQueryExecutor.class.getName()).createDataSet(rows.iterator(), new RowMeta(names, types));
    }

    private static boolean isZero(BigDecimal value) {
        return value.signum() == 0;
    }
}

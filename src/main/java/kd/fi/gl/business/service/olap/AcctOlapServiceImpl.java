/*
 * Queries the balance cube of the OLAP store (t_gl_olapbal, filled by OlapBalSyncServiceImpl).
 * Each store row holds a balance for the periods [period, endperiod). When a "period" filter is
 * given, every requested period that such a row covers yields a cell: its begin measures are the
 * row's begin values in the row's own period and its end values in the later periods, its debit and
 * credit measures count only in the row's own period, and its end measures are the row's end
 * values. The cells are grouped by the requested dimensions and the measures summed.
 * Dimensions and filters: org, booktype, period, currency, account (master id), assgrp and
 * comassist1 / comassist2 are columns of the store; any other name is an assist flex field, read
 * through the assist group's values in t_gl_assist_bd.
 */
package kd.fi.gl.business.service.olap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.fi.gl.interfaces.service.olap.IAcctOlapService;
import kd.fi.gl.interfaces.service.olap.MeasureType;

/**
 * <p>
 * 科目余额Olap服务实现
 * </p >
 *
 * @see IAcctOlapService
 */
public class AcctOlapServiceImpl implements IAcctOlapService {

    private static final String PERIOD = "period";

    /**
     * 维度 → Olap列
     */
    private static final Map<String, String> DIM_COLUMNS = new HashMap<>(16);

    static {
        DIM_COLUMNS.put("org", "b.forgid");
        DIM_COLUMNS.put("booktype", "b.fbooktypeid");
        DIM_COLUMNS.put("currency", "b.fcurrencyid");
        DIM_COLUMNS.put("account", "b.faccountid");
        DIM_COLUMNS.put("assgrp", "b.fassgrpid");
        DIM_COLUMNS.put("comassist1", "b.fcomassist1id");
        DIM_COLUMNS.put("comassist2", "b.fcomassist2id");
    }

    @Override
    public DataSet queryData(String[] dims, MeasureType[] measures, Map<String, Set<String>> filters) {
        boolean byPeriod = filters.containsKey(PERIOD);
        SqlBuilder from = new SqlBuilder().append(" FROM " + OlapBalSyncServiceImpl.OLAP_TABLE + " b");
        if (byPeriod) {
            from.append(" INNER JOIN t_bd_period p ON ").appendIn("p.fid", toValues(filters.get(PERIOD)))
                    .append(" AND b.fperiodid <= p.fid AND b.fendperiodid > p.fid");
        }
        List<String> dimExprs = new ArrayList<>(dims.length);
        for (String dim : dims) {
            String column = dimColumn(dim, byPeriod);
            if (column == null) {
                // 核算维度：关联核算维度组合的值
                String alias = "x" + dimExprs.size();
                from.append(" LEFT JOIN t_gl_assist_bd " + alias + " ON " + alias + ".fid = b.fassgrpid AND "
                        + alias + ".fflexfield = ?", dim);
                column = alias + ".fvalue";
            }
            dimExprs.add(column);
        }

        SqlBuilder where = new SqlBuilder().append(" WHERE 1 = 1");
        for (Map.Entry<String, Set<String>> filter : filters.entrySet()) {
            if (PERIOD.equals(filter.getKey())) {
                continue;
            }
            String column = dimColumn(filter.getKey(), byPeriod);
            if (column != null) {
                where.append(" AND ").appendIn(column, toValues(filter.getValue()));
            } else {
                where.append(" AND b.fassgrpid IN (SELECT f.fid FROM t_gl_assist_bd f WHERE f.fflexfield = ? AND ",
                        filter.getKey()).appendIn("f.fvalue", toValues(filter.getValue())).append(")");
            }
        }

        StringBuilder select = new StringBuilder("SELECT ");
        for (int i = 0; i < dims.length; i++) {
            select.append(i == 0 ? "" : ", ").append(dimExprs.get(i)).append(" AS ").append(dims[i]);
        }
        for (MeasureType measure : measures) {
            select.append(select.length() > "SELECT ".length() ? ", " : "").append("SUM(")
                    .append(measureExpr(measure, byPeriod)).append(") AS ").append(measure.name());
        }
        SqlBuilder sql = new SqlBuilder().append(select.toString()).appendSqlBuilder(from).appendSqlBuilder(where);
        if (dims.length > 0) {
            sql.append(" GROUP BY " + String.join(", ", dimExprs));
        }
        return DB.queryDataSet("AcctOlapServiceImpl.queryData", OlapBalSyncServiceImpl.OLAP_ROUTE, sql);
    }

    private static String dimColumn(String dim, boolean byPeriod) {
        if (PERIOD.equals(dim)) {
            return byPeriod ? "p.fid" : "b.fperiodid";
        }
        return DIM_COLUMNS.get(dim);
    }

    /**
     * 度量的取值：按期间展开时，期初在余额行自身期间取期初、之后期间取期末，发生额只计自身期间
     */
    private static String measureExpr(MeasureType measure, boolean byPeriod) {
        String column = "b.f" + measure.name();
        String name = measure.name();
        if (!byPeriod || name.startsWith("end")) {
            return column;
        }
        if (name.startsWith("begin")) {
            return "CASE WHEN p.fid = b.fperiodid THEN " + column + " ELSE b.fend" + name.substring("begin".length())
                    + " END";
        }
        return "CASE WHEN p.fid = b.fperiodid THEN " + column + " ELSE 0 END";
    }

    /**
     * 维度值为id时按数值比较
     */
    private static Object[] toValues(Set<String> values) {
        return values.stream().map(v -> {
            try {
                return (Object) Long.valueOf(v.trim());
            } catch (NumberFormatException e) {
                return v;
            }
        }).toArray();
    }
}

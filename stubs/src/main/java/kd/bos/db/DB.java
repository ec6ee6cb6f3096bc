/*
 * Stand-in for the platform's DB API: plain JDBC with ? parameters on the one database
 * (Database), whatever the route, inside the thread's transaction when one is open.
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.dataset.AlgoSql;
import kd.bos.algo.dataset.RowsDataSet;
import kd.bos.algo.env.ThreadContext;

public class DB {

    public static boolean execute(DBRoute route, String sql) {
        return execute(route, sql, null);
    }

    public static boolean execute(DBRoute route, SqlBuilder sql) {
        return execute(route, sql.getSQL(), sql.getParams());
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        return Database.run(c -> {
            try (PreparedStatement ps = prepare(c, sql, params)) {
                // true when the statement gave rows or changed any: an update that matched no row gives false
                return ps.execute() || ps.getUpdateCount() > 0;
            }
        });
    }

    public static int update(DBRoute route, String sql, Object[] params) {
        return Database.run(c -> {
            try (PreparedStatement ps = prepare(c, sql, params)) {
                return ps.executeUpdate();
            }
        });
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        if (paramsList == null || paramsList.isEmpty()) {
            return new int[0];
        }
        return Database.run(c -> {
            try (PreparedStatement ps = c.prepareStatement(SqlAdapter.adapt(sql))) {
                for (Object[] params : paramsList) {
                    bind(ps, params);
                    ps.addBatch();
                }
                return ps.executeBatch();
            }
        });
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return query(route, sql, null, handler);
    }

    public static <T> T query(DBRoute route, SqlBuilder sql, ResultSetHandler<T> handler) {
        return query(route, sql.getSQL(), sql.getParams(), handler);
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return Database.run(c -> {
            try (PreparedStatement ps = prepare(c, sql, params); ResultSet rs = ps.executeQuery()) {
                return handler.handle(rs);
            } catch (SQLException | RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, null);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sql) {
        return queryDataSet(algoKey, route, sql.getSQL(), sql.getParams());
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        RowsDataSet result = query(route, sql, params, rs -> AlgoSql.read(rs, null, null));
        ThreadContext.record(algoKey, result.rows().size());
        return result;
    }

    public static long genLongId(String tableName) {
        return Database.nextId();
    }

    public static long[] genLongIds(String tableName, int count) {
        return Database.nextIds(count);
    }

    public static long[] genGlobalLongIds(int count) {
        return Database.nextIds(count);
    }

    static PreparedStatement prepare(Connection c, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = c.prepareStatement(SqlAdapter.adapt(sql));
        bind(ps, params);
        return ps;
    }

    public static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        if (params == null) {
            return;
        }
        for (int i = 0; i < params.length; i++) {
            Object value = params[i];
            if (value instanceof java.util.Date && !(value instanceof java.sql.Timestamp)) {
                value = new Timestamp(((java.util.Date) value).getTime());
            } else if (value instanceof Boolean) {
                value = (Boolean) value ? "1" : "0";
            } else if (value instanceof Enum) {
                value = value.toString();
            }
            ps.setObject(i + 1, value);
        }
    }
}

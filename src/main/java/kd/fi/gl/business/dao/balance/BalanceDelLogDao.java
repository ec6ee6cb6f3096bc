/*
 * Records deleted balance rows in t_gl_baldellog, one log row per key: the org and book type, the
 * kind of balance ("acct" for gl_balance, "cfitem" for gl_cashflow), the balance row id, its account
 * or cash-flow item, assist group, currency, measure unit (0 for cash flow), period range and its
 * first two common assists, with the time of logging.
 */
package kd.fi.gl.business.dao.balance;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.sdk.fi.gl.extpoint.bal.AccountKey;
import kd.sdk.fi.gl.extpoint.bal.BalKey;
import kd.sdk.fi.gl.extpoint.bal.CashflowItemKey;

/**
 * <p>
 * 余额删除日志
 * </p >
 */
public class BalanceDelLogDao {

    private static final String TABLE = "t_gl_baldellog";

    private static final String INSERT_SQL = "INSERT INTO " + TABLE
            + " (fid, forgid, fbooktypeid, ftype, fbalid, fitemid, fassgrpid, fcurrencyid, fmeasureunitid,"
            + " fperiodid, fendperiodid, fcomassist1id, fcomassist2id, fcreatetime)"
            + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    private BalanceDelLogDao() {
    }

    /**
     * 记录删除的科目余额
     */
    public static void saveAcctLog(long orgId, long bookTypeId, List<BalKey> keys) {
        save(orgId, bookTypeId, "acct", keys);
    }

    /**
     * 记录删除的现金流量余额
     */
    public static void saveCfitemLog(long orgId, long bookTypeId, List<BalKey> keys) {
        save(orgId, bookTypeId, "cfitem", keys);
    }

    private static void save(long orgId, long bookTypeId, String type, List<BalKey> keys) {
        if (keys == null || keys.isEmpty()) {
            return;
        }
        long[] ids = DB.genLongIds(TABLE, keys.size());
        Date now = new Date();
        List<Object[]> params = new ArrayList<>(keys.size());
        for (int i = 0; i < keys.size(); i++) {
            BalKey key = keys.get(i);
            long itemId = 0L;
            long measureunitId = 0L;
            if (key instanceof AccountKey) {
                itemId = ((AccountKey) key).getAccountId();
                measureunitId = ((AccountKey) key).getMeasureunitId();
            } else if (key instanceof CashflowItemKey) {
                itemId = ((CashflowItemKey) key).getCfItemId();
            }
            params.add(new Object[]{ids[i], orgId, bookTypeId, type, key.getBalId(), itemId, key.getAssgrpId(),
                    key.getCurrencyId(), measureunitId, key.getPeriodId(), key.getEndPeriodId(),
                    comassist(key, 0), comassist(key, 1), now});
        }
        DB.executeBatch(DBRoute.of("gl"), INSERT_SQL, params);
    }

    private static long comassist(BalKey key, int index) {
        List<Long> comassist = key.getComassist();
        if (comassist == null || comassist.size() <= index || comassist.get(index) == null) {
            return 0L;
        }
        return comassist.get(index);
    }
}

/*
 * Gives every balance key a row in a closed period. A key whose last row before the period spans
 * over it (its end period lies after the period) gets a row in the period that carries the
 * balance: begin and end equal the previous end, no movement, no entry, year totals carried on
 * within the same year and zero in a new one; the previous row then ends at the period. Done for
 * t_gl_balance and t_gl_acctbalance, with the amounts of each extra local currency.
 */
package kd.fi.gl.balcal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.fi.bd.business.service.LocalCurrencyConfigService;
import kd.fi.bd.business.vo.LocalCurrencyConfigVO;
import kd.fi.bd.consts.MCT;
import kd.fi.gl.comassist.model.ComAssistTable;
import kd.fi.gl.util.DateUtils;
import kd.fi.gl.util.GLUtil;

/**
 * 关闭期间生成全零余额
 */
public class ZeroBalanceCarryover {

    private static final String[] BASE = {"for", "local", "qty"};

    private ZeroBalanceCarryover() {
    }

    /**
     * @param startPeriodId rows before the book's start period are left alone
     * @param carryZero     also give keys whose balance is zero a row
     */
    public static void carryoverBal(long orgId, long bookTypeId, Long periodId, long startPeriodId,
            boolean carryZero) {
        Collection<LocalCurrencyConfigVO> currencies = LocalCurrencyConfigService.queryEnableCurrencies(orgId,
                bookTypeId);
        int comassistSize = ComAssistTable.get(orgId, bookTypeId).map(t -> t.getCommonAssists().size()).orElse(0);
        carryover("t_gl_balance", true, orgId, bookTypeId, periodId, startPeriodId, carryZero, currencies,
                comassistSize);
        carryover("t_gl_acctbalance", false, orgId, bookTypeId, periodId, startPeriodId, carryZero, currencies,
                comassistSize);
    }

    private static void carryover(String tab, boolean withAssgrp, long orgId, long bookTypeId, long periodId,
            long startPeriodId, boolean carryZero, Collection<LocalCurrencyConfigVO> currencies, int comassistSize) {
        List<String> keyFields = new ArrayList<>();
        keyFields.add("faccountid");
        keyFields.add("faccounttableid");
        keyFields.add("fcurrencyid");
        if (withAssgrp) {
            keyFields.add("fassgrpid");
        }
        keyFields.add("fmeasureunitid");
        for (int i = 1; i <= comassistSize; i++) {
            keyFields.add("fcomassist" + i + "id");
        }
        // Per amount kind: the end column carried into begin and end, and the two year columns.
        List<String[]> amounts = new ArrayList<>();
        for (String unit : BASE) {
            amounts.add(new String[] {"fbegin" + unit, "fdebit" + unit, "fcredit" + unit, "fyeardebit" + unit,
                "fyearcredit" + unit, "fend" + unit});
        }
        for (LocalCurrencyConfigVO currency : currencies) {
            amounts.add(new String[] {currency.getBalanceField(MCT.BEGIN).getDbId(),
                currency.getBalanceField(MCT.DEBIT).getDbId(), currency.getBalanceField(MCT.CREDIT).getDbId(),
                currency.getBalanceField(MCT.YEAR_DEBIT).getDbId(),
                currency.getBalanceField(MCT.YEAR_CREDIT).getDbId(), currency.getBalanceField(MCT.END).getDbId()});
        }
        List<String> selects = new ArrayList<>(keyFields);
        List<String> columns = new ArrayList<>(keyFields);
        for (String[] amount : amounts) {
            selects.add(amount[3]);
            selects.add(amount[4]);
            selects.add(amount[5]);
            columns.addAll(java.util.Arrays.asList(amount));
        }
        SqlBuilder sql = new SqlBuilder().append("SELECT fid,fperiodid,fendperiodid," + String.join(",", selects)
                + " FROM " + tab + " WHERE forgid = ? AND fbooktypeid = ? AND fperiodid >= ? AND fperiodid < ?"
                + " AND fendperiodid > ?", orgId, bookTypeId, startPeriodId, periodId, periodId);
        List<Object[]> inserts = new ArrayList<>();
        List<Object[]> relinks = new ArrayList<>();
        try (DataSet ds = DB.queryDataSet(ZeroBalanceCarryover.class.getName(), DBRoute.of("gl"), sql)) {
            for (Row row : ds) {
                boolean sameYear = periodId / GLUtil.YEAR_PERIOD_L == row.getLong("fperiodid") / GLUtil.YEAR_PERIOD_L;
                boolean zero = true;
                List<Object> insert = new ArrayList<>();
                insert.add(DB.genLongId(tab));
                insert.add(orgId);
                insert.add(bookTypeId);
                insert.add(periodId);
                insert.add(row.getLong("fendperiodid"));
                keyFields.forEach(f -> insert.add(row.getLong(f)));
                for (String[] amount : amounts) {
                    BigDecimal end = row.getBigDecimal(amount[5]);
                    zero &= end.signum() == 0;
                    insert.add(end);
                    insert.add(BigDecimal.ZERO);
                    insert.add(BigDecimal.ZERO);
                    insert.add(sameYear ? row.getBigDecimal(amount[3]) : BigDecimal.ZERO);
                    insert.add(sameYear ? row.getBigDecimal(amount[4]) : BigDecimal.ZERO);
                    insert.add(end);
                }
                insert.add(0);
                insert.add(DateUtils.now());
                if (zero && !carryZero) {
                    continue;
                }
                inserts.add(insert.toArray());
                relinks.add(new Object[] {periodId, DateUtils.now(), row.getLong("fid")});
            }
        }
        if (inserts.isEmpty()) {
            return;
        }
        StringBuilder marks = new StringBuilder("?,?,?,?,?");
        for (int i = 0; i < columns.size() + 2; i++) {
            marks.append(",?");
        }
        DB.executeBatch(DBRoute.of("gl"), "INSERT INTO " + tab + "(fid,forgid,fbooktypeid,fperiodid,fendperiodid,"
                + String.join(",", columns) + ",fcount,fmodifytime) VALUES (" + marks + ")", inserts);
        DB.executeBatch(DBRoute.of("gl"), "UPDATE " + tab + " SET fendperiodid = ?, fmodifytime = ? WHERE fid = ?",
                relinks);
    }
}

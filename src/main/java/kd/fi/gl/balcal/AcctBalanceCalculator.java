/*
 * Rebuilds the book-level account balances (t_gl_acctbalance) of a period from the detail
 * balances (t_gl_balance) of that period: the detail rows' movements and counts are fed to the
 * balance recalculation as if they were the period's voucher rows. The detail rows come out
 * unchanged (their own values are written back only where the chain before them changed), and the
 * summary rows get the sums over assist groups.
 */
package kd.fi.gl.balcal;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.fi.bd.consts.MCT;

/**
 * 账簿科目余额重算
 */
public class AcctBalanceCalculator extends BalanceCalculator {

    public void reCalculateAcct(long orgId, long bookTypeId, Long periodId) {
        reCalculate(orgId, bookTypeId, periodId);
    }

    /**
     * Detail balance rows of the period, named like the voucher rows of BalanceCalculator.
     */
    @Override
    protected DataSet getBillDataSet(long orgId, long bookTypeId, long periodId) {
        StringBuilder mulLocal = new StringBuilder();
        localCurList.forEach(x -> mulLocal.append(x.getSqlBalanceFields(new MCT[] {MCT.DEBIT, MCT.CREDIT})).append(","));
        String sql = "SELECT fid,fperiodid,faccounttableid,faccountid,fassgrpid,fmeasureunitid,fcurrencyid,"
                + getComassistField() + "fdebitfor,fcreditfor,fdebitlocal,fcreditlocal,fdebitqty,fcreditqty,"
                + mulLocal + "fcount FROM t_gl_balance WHERE forgid = ? AND fbooktypeid = ? AND fperiodid = ?";
        return DB.queryDataSet(getClass().getName() + ".getBillDataSet", gl, sql,
                new Object[] {orgId, bookTypeId, periodId});
    }
}

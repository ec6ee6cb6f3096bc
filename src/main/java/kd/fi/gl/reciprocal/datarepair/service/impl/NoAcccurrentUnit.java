/*
 * Finds voucher entries on accounts with faccheck '1' that have no reciprocal record, and creates
 * one unwritten record per entry from the voucher and entry data. The check SQL supplies the
 * report rows and every value the new records need, with column aliases matching the field names
 * set in repairSelected.
 */
package kd.fi.gl.reciprocal.datarepair.service.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bd.util.AccountVersionUtil;
import kd.fi.gl.accountref.utils.BalanceTransferUtils;
import kd.fi.gl.reciprocal.datarepair.service.AbstractDataCheckAndRepairService;

/**
 * 往来账记录未生成：往来核算科目上的凭证分录没有往来记录（结果行是凭证分录，id 为分录 id），修复时按分录生成未核销的往来记录
 */
public class NoAcccurrentUnit extends AbstractDataCheckAndRepairService {

    /**
     * The balance columns reuse the amount expressions, so a new record starts with its balance
     * equal to its full amount. The query ends in a where clause, so appended " and" conditions
     * attach to it.
     */
    private static final String CHECK = "select ve.fentryid id, v.forgid org, v.fbooktypeid booktype, v.fperiodid period,"
            + " acc.faccounttableid accounttable, acc.fmasterid account, ve.fassgrpid assgrp, ve.fcurrencyid currency,"
            + signed("original", "amountfor") + "," + signed("original", "amountbalfor") + "," + signed("local", "amount") + ","
            + signed("local", "amountbal") + ", v.flocalcurid localcurrency, v.fbizdate bizdate,"
            + " ve.fexpiredate expiredate, ve.fbusinessnum biznum, ve.fdescription description, v.fid voucherid,"
            + " ve.fentryid voucherentry, v.fbookeddate bookeddate, ve.fentrydc entrydc"
            + " from t_gl_voucherentry ve inner join t_gl_voucher v on ve.fid = v.fid inner join t_bd_account acc on ve.faccountid = acc.fid"
            + " where acc.faccheck = '1' and not exists (select 1 from t_gl_acccurrent a where a.fvchentryid = ve.fentryid)";

    /**
     * 带方向的分录金额（同 AmountErrorUnit）：分录方向一侧的金额 × 科目方向 × 分录方向
     */
    private static String signed(String amount, String alias) {
        // The amount is taken from the debit column when fentrydc is '1', otherwise from the
        // credit column. It is negated when the account's direction differs from the entry's.
        // Example: credit 100 with differing directions gives -100.
        return " (case when acc.fdc = ve.fentrydc then 1 else -1 end) * (case when ve.fentrydc = '1' then ve.f" + amount
                + "debit else ve.f" + amount + "credit end) " + alias;
    }

    @Override
    public DataSet queryCheckDataSet(ReportQueryParam param) {
        // The alias is "v", so an org filter limits the voucher's org and book type.
        return queryByOrg(param, new SqlBuilder().append(CHECK), "v");
    }

    @Override
    public String repairSelected(String checkType, List<Long> selectedIds) {
        if (selectedIds == null || selectedIds.isEmpty()) {
            return repair(checkType, selectedIds, selectedIds, selectedIds, null);
        }
        List<Long> checkedIds = new ArrayList<>(16);
        List<DynamicObject> accts = new ArrayList<>(16);
        // The check is rerun for the selected entry ids, so an entry that has gained a record
        // since selection drops out and fails the later containsAll test.
        try (DataSet checked = DB.queryDataSet(getClass().getSimpleName() + "_repairSelected", DBRoute.of("gl"),
                new SqlBuilder().append(CHECK).appendIn(" and ve.fentryid", selectedIds))) {
            for (Row row : checked) {
                checkedIds.add(row.getLong("id"));
                DynamicObject acct = BusinessDataServiceHelper.newDynamicObject("gl_acccurrent");
                // Each new record gets a fresh id and is its own master, which matches the fid =
                // fmasterid test other units use for master records.
                long id = DB.genLongId("t_gl_acccurrent");
                acct.set("id", id);
                acct.set("masterid", id);
                for (String field : new String[]{"org", "booktype", "period", "accounttable", "account", "assgrp", "currency"}) {
                    // Reference fields are set through their "_id" property with the raw id from
                    // the row.
                    acct.set(field + "_id", row.getLong(field));
                }
                for (String field : new String[]{"amountfor", "amountbalfor", "amount", "amountbal"}) {
                    acct.set(field, row.getBigDecimal(field));
                }
                for (String field : new String[]{"bizdate", "expiredate", "bookeddate"}) {
                    acct.set(field, row.getDate(field));
                }
                for (String field : new String[]{"biznum", "description", "entrydc"}) {
                    acct.set(field, row.getString(field));
                }
                acct.set("voucherid", row.getLong("voucherid"));
                acct.set("voucherentry", row.getLong("voucherentry"));
                acct.set("localcurrency", row.getLong("localcurrency"));
                // Status "0" goes with a balance equal to the full amount, the same case
                // doUnWriteOff marks "0".
                acct.set("status", "0");
                // 来源凭证；一直有效（初始日期至最大日期），核销与模拟按失效日期取当前有效的记录
                acct.set("sourcetype", "1");
                acct.set("effectivedate", AccountVersionUtil.getInitBeginDate());
                acct.set("uneffectivedate", BalanceTransferUtils.getEndDate());
                accts.add(acct);
            }
        }
        // Nothing is reversed, because new records have no write-off logs. The records are
        // inserted with save and are stored only if every selected entry still passed the check.
        return repair(checkType, selectedIds, checkedIds, List.of(),
                () -> SaveServiceHelper.save(accts.toArray(new DynamicObject[0])));
    }
}

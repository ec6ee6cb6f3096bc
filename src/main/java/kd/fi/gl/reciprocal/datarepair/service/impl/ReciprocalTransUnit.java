/*
 * Lists reciprocal records not fully written off whose account table differs from the one their
 * org's book of that book type now uses. Repair moves the selected records to the book's table.
 * For each row it looks up the account mapping between the old and new table, translates the
 * account, and writes table and account back in one batch update. Rows whose account has no
 * mapping keep their old table and account.
 */
package kd.fi.gl.reciprocal.datarepair.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.ext.fi.accountref.AccountRefUtils;
import kd.bos.ext.fi.accountref.AccountTableRef;
import kd.fi.gl.reciprocal.datarepair.service.AbstractDataCheckAndRepairService;

/**
 * 科目表版本化往来余额结转：账簿换用新科目表后，未核销完的往来记录仍挂在旧科目表下，修复时结转到账簿当前的科目表，
 * 科目按科目表对照（AccountRefUtils）换成新科目表的科目；对照中没有对应科目的记录不结转
 */
public class ReciprocalTransUnit extends AbstractDataCheckAndRepairService {

    /**
     * Status '2' is the fully written-off state, which the simulate engine also treats as settled,
     * so those records are not moved.
     */
    private static final String CHECK = "inner join t_bd_accountbooks b on b.forgid = acct.forgid and b.fbookstypeid = acct.fbooktypeid"
            + " where acct.fstatus != '2' and b.faccounttableid != acct.facctableid";

    @Override
    public DataSet queryCheckDataSet(ReportQueryParam param) {
        return queryAcccurrent(param, CHECK);
    }

    @Override
    public String repairSelected(String checkType, List<Long> selectedIds) {
        return repairChecked(checkType, selectedIds, CHECK, false, () -> {
            // 组织-旧科目表-新科目表 -> 科目对照
            Map<String, AccountTableRef> refs = new HashMap<>(4);
            List<Object[]> params = new ArrayList<>(selectedIds.size());
            // CHECK is appended again, so rows that no longer differ or have become settled since
            // the check are left out.
            SqlBuilder sql = new SqlBuilder().append("select acct.fid id, acct.forgid org, acct.facctableid oldtable,"
                    + " acct.faccountid account, b.faccounttableid newtable from t_gl_acccurrent acct " + CHECK)
                    .appendIn(" and acct.fid", selectedIds);
            try (DataSet rows = DB.queryDataSet(getClass().getSimpleName() + "_repairSelected", DBRoute.of("gl"), sql)) {
                for (Row row : rows) {
                    long orgId = row.getLong("org");
                    long oldTable = row.getLong("oldtable");
                    long newTable = row.getLong("newtable");
                    // Mappings are cached per org, old table and new table, so rows sharing a pair
                    // fetch it once. For example, org 101 moving from table 5 to table 9 uses the
                    // key "101-5-9".
                    Long newAccount = refs.computeIfAbsent(orgId + "-" + oldTable + "-" + newTable,
                            key -> AccountRefUtils.getMasterAccountTableRef(orgId, oldTable, newTable))
                            .getNewAccountId(row.getLong("account"));
                    if (newAccount != null) {
                        // The order matches the placeholders: new table, new account, then record
                        // id.
                        params.add(new Object[]{newTable, newAccount, row.getLong("id")});
                    }
                }
            }
            DB.executeBatch(DBRoute.of("gl"), "update t_gl_acccurrent set facctableid = ?, faccountid = ? where fid = ?", params);
        });
    }
}

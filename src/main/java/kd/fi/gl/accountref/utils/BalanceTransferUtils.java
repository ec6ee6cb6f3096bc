/*
 * Helpers of account-table migration (核算迁移) for balances. A book's account table can replace an
 * older one: a reference bd_accounttableref from oldacttable to newacttable, in force from its
 * enabledate and usable by the book's organisation (see AccountRefUtils).
 */
package kd.fi.gl.accountref.utils;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.bd.util.AccountVersionUtil;

/**
 * <p>
 * 核算迁移余额工具
 * </p >
 */
public class BalanceTransferUtils {

    private static final String BD_ACCOUNTTABLEREF = "bd_accounttableref";

    private BalanceTransferUtils() {
    }

    /**
     * 当前有效记录的失效日期（最大日期）：往来记录被核算迁移替换前一直有效
     */
    public static Date getEndDate() {
        return AccountVersionUtil.getEndDate();
    }

    /**
     * 余额按组织、账簿类型、科目表归集的键
     */
    public static String getBalTranferKey(long orgId, long bookTypeId, long accountTableId) {
        return orgId + "-" + bookTypeId + "-" + accountTableId;
    }

    /**
     * 核算迁移的科目过滤：日期时已被新科目表替换的老科目表的科目不再取
     *
     * @param date 日期（如期间结束日）
     * @return 科目（bd_accountview）过滤条件
     */
    public static QFilter getAccountRefFilter(Date date) {
        Set<Long> replacedTables = new HashSet<>(4);
        for (DynamicObject ref : QueryServiceHelper.query(BD_ACCOUNTTABLEREF, "oldacttable",
                new QFilter[]{new QFilter("enabledate", "<=", date)})) {
            replacedTables.add(ref.getLong("oldacttable"));
        }
        return new QFilter("accounttable", "not in", replacedTables);
    }

    /**
     * 账簿的科目表是否由核算迁移替换了老科目表（存在科目表版本）
     */
    public static boolean isAccountTableVersion(Long orgId, Long bookTypeId) {
        DynamicObject book = QueryServiceHelper.queryOne("gl_accountbook", "accounttable",
                new QFilter[]{new QFilter("org", "=", orgId), new QFilter("bookstype", "=", bookTypeId)});
        if (book == null) {
            return false;
        }
        return QueryServiceHelper.exists(BD_ACCOUNTTABLEREF, new QFilter[]{
                new QFilter("newacttable", "=", book.getLong("accounttable")),
                BaseDataServiceHelper.getBaseDataFilter(BD_ACCOUNTTABLEREF, orgId)});
    }
}

/*
 * Stand-in for the finance extension's account-table versions. A book (gl_accountbook) uses its
 * account table now; when the table replaced an older one (a reference bd_accounttableref from
 * oldacttable to newacttable, in force from enabledate, usable by the book's organisation), a
 * period that begins before that date still used the older table, and so on back.
 */
package kd.bos.ext.fi.accountref;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class AccountRefUtils {

    /** The account table the book of the organisation used in the period, or 0 when there is no such book. */
    public static long getCurPeriodAccountTableId(long orgId, long bookTypeId, long periodId) {
        DynamicObject book = QueryServiceHelper.queryOne("gl_accountbook", "accounttable",
                new QFilter[]{new QFilter("org", "=", orgId), new QFilter("bookstype", "=", bookTypeId)});
        if (book == null) {
            return 0L;
        }
        long table = book.getLong("accounttable");
        DynamicObject period = QueryServiceHelper.queryOne("bd_period", "begindate",
                new QFilter[]{new QFilter("id", "=", periodId)});
        if (period == null) {
            return table;
        }
        Date begin = period.getDate("begindate");
        Set<Long> seen = new HashSet<>();
        while (seen.add(table)) {
            DynamicObject ref = QueryServiceHelper.queryOne("bd_accounttableref", "oldacttable",
                    new QFilter[]{new QFilter("newacttable", "=", table), new QFilter("enabledate", ">", begin),
                        BaseDataServiceHelper.getBaseDataFilter("bd_accounttableref", orgId)});
            if (ref == null) {
                break;
            }
            table = ref.getLong("oldacttable");
        }
        return table;
    }

    /** The old-to-new account mapping (by master id) of the references from the old table to the new one. */
    public static AccountTableRef getMasterAccountTableRef(Long orgId, long oldAccountTableId, long newAccountTableId) {
        Map<Long, Long> mapping = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query("bd_accounttableref",
                "mappingentry.oldaccount.masterid oldmid, mappingentry.newaccount.masterid newmid",
                new QFilter[]{new QFilter("oldacttable", "=", oldAccountTableId),
                    new QFilter("newacttable", "=", newAccountTableId),
                    BaseDataServiceHelper.getBaseDataFilter("bd_accounttableref", orgId)})) {
            mapping.put(row.getLong("oldmid"), row.getLong("newmid"));
        }
        return new AccountTableRef(mapping);
    }
}

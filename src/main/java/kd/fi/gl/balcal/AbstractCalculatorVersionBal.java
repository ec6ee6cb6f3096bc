/*
 * Keeps the balances of a newer account-table version in step with the older table it replaced.
 * When a book switches account tables (gl_book_version: oldaccttab replaced by accounttable from
 * enableperiod on), the balances of the old table at the switch were carried into the new table.
 * A later change in an old-table period before the switch changes what had to be carried, so the
 * accounts touched there are carried again (transfer). The map handed in is the one the
 * calculator collected: "org-booktype-accounttable" → period → account master ids.
 */
package kd.fi.gl.balcal;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 科目表版本余额计算
 */
public abstract class AbstractCalculatorVersionBal {

    /**
     * @param acctByBookKeyAndPeriod accounts touched, by book key and period; may be null
     * @param clear                  empty the map once handled, so a later call does not carry
     *                               the same accounts again
     */
    public void updateBal(Map<String, Map<Long, List<Long>>> acctByBookKeyAndPeriod, boolean clear) {
        if (acctByBookKeyAndPeriod == null || acctByBookKeyAndPeriod.isEmpty()) {
            return;
        }
        for (Map.Entry<String, Map<Long, List<Long>>> book : acctByBookKeyAndPeriod.entrySet()) {
            String[] parts = book.getKey().split("-");
            long orgId = Long.parseLong(parts[0]);
            long bookTypeId = Long.parseLong(parts[1]);
            long tableId = Long.parseLong(parts[2]);
            QFilter[] filters = new QFilter[] {new QFilter("org", "=", orgId),
                new QFilter("booktype", "=", bookTypeId), new QFilter("oldaccttab", "=", tableId)};
            for (DynamicObject version : QueryServiceHelper.query("gl_book_version",
                    "accounttable, enableperiod", filters)) {
                long enablePeriodId = version.getLong("enableperiod");
                Set<Long> accountIds = new HashSet<>();
                book.getValue().forEach((periodId, accounts) -> {
                    if (periodId < enablePeriodId) {
                        accountIds.addAll(accounts);
                    }
                });
                if (!accountIds.isEmpty()) {
                    transfer(orgId, bookTypeId, tableId, version.getLong("accounttable"), enablePeriodId, accountIds);
                }
            }
        }
        if (clear) {
            acctByBookKeyAndPeriod.clear();
        }
    }

    /**
     * Carries the balances of the given old-table accounts again into the new table at the
     * period the new table is enabled in.
     */
    protected abstract void transfer(long orgId, long bookTypeId, long oldTableId, long newTableId,
            long enablePeriodId, Set<Long> accountIds);
}

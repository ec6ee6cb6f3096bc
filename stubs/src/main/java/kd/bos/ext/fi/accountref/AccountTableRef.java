/*
 * Stand-in for the finance extension's account-table reference of an organisation: the accounts of
 * an old table mapped to those of the new one (bd_accounttableref mapping entries), by master id.
 */
package kd.bos.ext.fi.accountref;

import java.util.Map;

public class AccountTableRef {

    private final Map<Long, Long> newMasterIdByOld;

    AccountTableRef(Map<Long, Long> newMasterIdByOld) {
        this.newMasterIdByOld = newMasterIdByOld;
    }

    /** The master id of the new account mapped from the old account's master id, or null when unmapped. */
    public Long getNewAccountId(Long oldAccountMasterId) {
        return newMasterIdByOld.get(oldAccountMasterId);
    }
}

/*
 * Replacement of the base-data module's associated-account service: reads the bindings of
 * accounts to descriptive assist groups from bd_associatedaccount.
 */
package kd.fi.bd.business.service.impl;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.interfaces.service.IAssociatedAccountService;

public class AssociatedAccountServiceImpl implements IAssociatedAccountService {

    @Override
    public DataSet getAssociatedAccountInfo(List<Long> orgIds, Long accountTableId) {
        return QueryServiceHelper.queryDataSet(getClass().getName(), "bd_associatedaccount",
                "org, accounttable, account, assistgroup",
                new QFilter("org", "in", orgIds).and("accounttable", "=", accountTableId).toArray(), null);
    }
}

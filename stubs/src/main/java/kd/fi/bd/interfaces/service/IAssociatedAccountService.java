/*
 * Replacement of the base-data module's associated-account service: the accounts of an account
 * table that orgs bind to descriptive assist groups. Implemented by AssociatedAccountServiceImpl.
 */
package kd.fi.bd.interfaces.service;

import java.util.List;

import kd.bos.algo.DataSet;

public interface IAssociatedAccountService {

    /** Rows org, accounttable, account, assistgroup of the orgs' bindings in the table. */
    DataSet getAssociatedAccountInfo(List<Long> orgIds, Long accountTableId);
}

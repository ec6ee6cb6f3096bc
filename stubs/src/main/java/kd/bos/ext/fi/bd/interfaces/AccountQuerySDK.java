/*
 * Stand-in for the finance SDK's account query interface that the general ledger implements
 * (AccountQuerySDKImpl): account versions of an account table for using orgs, by cut-off, with
 * history, by subtrees of long numbers and by flex fields, each handed back as a DataSetDTO.
 */
package kd.bos.ext.fi.bd.interfaces;

import kd.bos.ext.fi.bd.DataSetDTO;
import kd.bos.ext.fi.bd.account.AccountQueryParam;

public interface AccountQuerySDK {

    DataSetDTO query(AccountQueryParam param);

    DataSetDTO queryWithHistory(AccountQueryParam param);

    DataSetDTO queryUseAccountData(AccountQueryParam param);

    DataSetDTO queryAllSubordinate(AccountQueryParam param);

    DataSetDTO queryAllSubordinateLatest(AccountQueryParam param);

    DataSetDTO queryAllSubordinateWithFlex(AccountQueryParam param);

    DataSetDTO queryAllSubordinateWithHistory(AccountQueryParam param);

    DataSetDTO queryAllSubordinateWithHistoryAndFlex(AccountQueryParam param);
}

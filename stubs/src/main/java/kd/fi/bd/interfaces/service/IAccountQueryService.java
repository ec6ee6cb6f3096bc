/*
 * Replacement of the base-data module's account query service: which account versions each org
 * uses. Implemented by AccountQueryServiceImpl.
 */
package kd.fi.bd.interfaces.service;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;

public interface IAccountQueryService {

    /**
     * One row per org and account version of the table that the org may use at the period's end:
     * org, id, masterid, number, longnumber.
     */
    DataSet queryAccountUseRelation(List<Long> orgIds, long endPeriodId, long accountTableId, List<QFilter> filters,
            boolean leafOnly);
}

/*
 * Replacement of the base-data module's account query service: the account versions of
 * bd_accountview that each org uses, read org by org (see AccountVersions for validity and use
 * range).
 */
package kd.fi.bd.business.service.impl;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.orm.query.QFilter;
import kd.fi.bd.interfaces.service.IAccountQueryService;

public class AccountQueryServiceImpl implements IAccountQueryService {

    @Override
    public DataSet queryAccountUseRelation(List<Long> orgIds, long endPeriodId, long accountTableId,
            List<QFilter> filters, boolean leafOnly) {
        Date date = AccountVersions.endDateOf(endPeriodId);
        RowMeta rowMeta = new RowMeta(new String[]{"org", "id", "masterid", "number", "longnumber"},
                new DataType[]{DataType.LongType, DataType.LongType, DataType.LongType, DataType.StringType,
                        DataType.StringType});
        DataSetBuilder builder = Algo.create(getClass().getName()).createDataSetBuilder(rowMeta);
        for (Long orgId : orgIds) {
            List<QFilter> orgFilters = AccountVersions.narrow(
                    AccountVersions.validOn(Collections.singletonList(orgId), accountTableId, date), filters, null,
                    null, accountTableId);
            if (leafOnly) {
                orgFilters.add(new QFilter("isleaf", "=", true));
            }
            try (DataSet accounts = AccountVersions.query("id, masterid, number, longnumber", orgFilters)) {
                for (Row row : accounts) {
                    builder.append(new Object[]{orgId, row.getLong("id"), row.getLong("masterid"),
                            row.getString("number"), row.getString("longnumber")});
                }
            }
        }
        return builder.build();
    }
}

/*
 * Replacement of the base-data module's data-set reader: queries an entity's rows (the platform's
 * query service) and hands each row to the caller, closing the data set afterwards.
 */
package kd.fi.bd.business.dao;

import java.util.function.Consumer;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class DataSetAccessor {

    public static void forEachRow(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBys, int top, Consumer<Row> action) {
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(algoKey, entityName, selectFields, filters, orderBys,
                top)) {
            dataSet.forEach(action);
        }
    }
}

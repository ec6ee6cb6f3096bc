/*
 * Replacement of the base-data module's voucher query: rows of gl_voucher, as the ORM gives them.
 * enhanceFilters gives the filters unchanged: over the one plain voucher table here (no sharding)
 * the module has nothing to add to them.
 */
package kd.fi.bd.service.balance;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class VoucherQueryUtils {

    /** A copy of the filters, unchanged. */
    public static QFilter[] enhanceFilters(QFilter[] filters, boolean selectEntry) {
        return filters.clone();
    }

    public static DataSet queryDataSet(String selectFields, QFilter[] filters, String orderBys, int top) {
        return QueryServiceHelper.queryDataSet(VoucherQueryUtils.class.getName(), "gl_voucher", selectFields, filters,
                orderBys, top);
    }
}

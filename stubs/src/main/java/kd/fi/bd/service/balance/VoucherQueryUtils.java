/*
 * Replacement of the base-data module's voucher query: rows of gl_voucher, as the ORM gives them.
 * enhanceFilters gives the filters unchanged: over the one plain voucher table here (no sharding)
 * the module has nothing to add to them, and a query split by account (VoucherQueryHint) is one query.
 */
package kd.fi.bd.service.balance;

import kd.bos.algo.DataSet;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class VoucherQueryUtils {

    /** A copy of the filters, unchanged. */
    public static QFilter[] enhanceFilters(QFilter[] filters, boolean selectEntry) {
        return filters.clone();
    }

    /** The rows of gl_voucher on the ORM session (its own type of gl_voucher, if one is set). */
    public static DataSet ormQueryDataSet(ORM orm, String selectFields, QFilter[] filters, String orderBys, int top) {
        return orm.queryDataSet(VoucherQueryUtils.class.getName(), "gl_voucher", selectFields, filters, orderBys, top);
    }

    public static DataSet queryDataSet(String selectFields, QFilter[] filters, String orderBys, int top) {
        return QueryServiceHelper.queryDataSet(VoucherQueryUtils.class.getName(), "gl_voucher", selectFields, filters,
                orderBys, top);
    }
}

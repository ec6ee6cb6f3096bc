/* Replacement of the base-data module's voucher query: rows of gl_voucher, as the ORM gives them. */
package kd.fi.bd.service.balance;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class VoucherQueryUtils {

    public static DataSet queryDataSet(String selectFields, QFilter[] filters, String orderBys, int top) {
        return QueryServiceHelper.queryDataSet(VoucherQueryUtils.class.getName(), "gl_voucher", selectFields, filters,
                orderBys, top);
    }
}

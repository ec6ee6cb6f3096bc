/*
 * Replacement of the base-data module's store of temporary vouchers: once a voucher's balances are posted, its
 * temporary rows (table t_gl_tempvoucher, declared in metadata/bd-voucher.meta) are deleted by voucher id.
 */
package kd.fi.bd.service.voucher;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;

public class TempVoucherService {

    public static void deleteByIds(Long[] voucherIds) {
        DB.execute(DBRoute.of("fi"), new SqlBuilder().append("delete from t_gl_tempvoucher").appendIn(" where fvoucherid", (Object[]) voucherIds));
    }
}

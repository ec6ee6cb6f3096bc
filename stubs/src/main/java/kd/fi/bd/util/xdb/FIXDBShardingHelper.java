/*
 * Replacement of the base-data module's sharding helper. There is no sharding here: a table counts
 * as sharded, and a period's vouchers as moved to the archive (sharding) tables, only where the
 * stand-in's record of archived periods (t_xdb_archivedperiod: table, period) says so; it is empty
 * unless data put rows there.
 */
package kd.fi.bd.util.xdb;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class FIXDBShardingHelper {

    /** Whether any period of the table is recorded as archived. */
    public static boolean isDatabaseSharded(String tableName) {
        return DB.query(DBRoute.of("sys"), "SELECT 1 FROM t_xdb_archivedperiod WHERE ftable = ?",
                new Object[]{tableName.toLowerCase()}, rs -> rs.next());
    }

    /** Whether the period's vouchers are recorded as archived. */
    public static boolean isVoucherInShardingTable(long periodId) {
        return DB.query(DBRoute.of("sys"), "SELECT 1 FROM t_xdb_archivedperiod WHERE ftable = 't_gl_voucher' AND fperiodid = ?",
                new Object[]{periodId}, rs -> rs.next());
    }
}

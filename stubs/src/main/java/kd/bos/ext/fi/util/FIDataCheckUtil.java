/*
 * Stand-in for the finance extension's data-check framework helpers: a check asks whether the run was
 * stopped (a row in t_fi_datacheckstop) and saves its result as a row of t_fi_datacheckresult.
 */
package kd.bos.ext.fi.util;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class FIDataCheckUtil {

    /** Whether the data-check run was stopped. */
    public static boolean isStop() {
        return DB.query(DBRoute.of("sys"), "SELECT 1 FROM t_fi_datacheckstop", new Object[0], rs -> rs.next());
    }

    /** Saves the result of a check: its key, app, whether it passed, the message and the task class. */
    public static void saveResult(String checkKey, String appId, boolean passed, String message, String taskClass) {
        DB.execute(DBRoute.of("sys"), "INSERT INTO t_fi_datacheckresult (fid, fcheckkey, fappid, fpassed, fmessage, ftaskclass)"
                + " VALUES (?, ?, ?, ?, ?, ?)", new Object[]{DB.genLongId("t_fi_datacheckresult"), checkKey, appId,
                        passed ? "1" : "0", message, taskClass});
    }
}

/*
 * Stand-in for the platform's schedule service: the schedules are the rows of t_sch_schedule (id,
 * enabled flag); disabling one clears its flag, so the scheduler no longer fires it.
 */
package kd.bos.servicehelper.schedule;

import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;

public class ScheduleServiceHelper {

    public static void disableSchedule(List<String> scheduleIds) {
        if (scheduleIds == null || scheduleIds.isEmpty()) {
            return;
        }
        DB.execute(DBRoute.of("sch"), new SqlBuilder().append("UPDATE t_sch_schedule SET fenable = '0' WHERE ")
                .appendIn("fid", scheduleIds.toArray()));
    }
}

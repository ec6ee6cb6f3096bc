/*
 * Stand-in for the platform's log service: application (operation) log records are written to
 * table t_bos_applog of the one database, one row a record.
 */
package kd.bos.servicehelper.log;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.OpLogAppInfo;

public class LogServiceHelper {

    public static void addBatchLog(List<AppLogInfo> logs) {
        List<Object[]> rows = new ArrayList<>();
        long[] ids = DB.genLongIds("t_bos_applog", logs.size());
        for (int i = 0; i < logs.size(); i++) {
            AppLogInfo log = logs.get(i);
            String keyWord = log instanceof OpLogAppInfo ? ((OpLogAppInfo) log).getKeyWord() : null;
            String opKey = log instanceof OpLogAppInfo ? ((OpLogAppInfo) log).getOpKey() : null;
            rows.add(new Object[]{ids[i], log.getBizAppID(), log.getBizObjID(), keyWord, opKey, log.getOpName(),
                    log.getOpDescription(), log.getOpTime(), log.getOrgID(), log.getUserID(), log.getClientIP(),
                    log.getClientType()});
        }
        DB.executeBatch(DBRoute.of("log"), "INSERT INTO t_bos_applog (fid, fbizappid, fbizobjid, fkeyword, fopkey,"
                + " fopname, fopdescription, foptime, forgid, fuserid, fclientip, fclienttype)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", rows);
    }
}

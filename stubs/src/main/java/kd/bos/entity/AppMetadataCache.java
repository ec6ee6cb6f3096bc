/*
 * Stand-in for the platform's application metadata: the applications registered in table
 * t_meta_bizapp (fid = the application id, fnumber = its number such as "gl").
 */
package kd.bos.entity;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class AppMetadataCache {

    /** The application of that number, or null when it is not registered. */
    public static AppInfo getAppInfo(String appNumber) {
        return DB.query(DBRoute.meta, "SELECT fid FROM t_meta_bizapp WHERE fnumber = ?", new Object[]{appNumber},
                rs -> rs.next() ? new AppInfo(rs.getString(1), appNumber) : null);
    }
}

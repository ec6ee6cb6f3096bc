/*
 * Stand-in for the platform's permission service. Permission answers come from the grants stored
 * in table t_perm_grant of the stand-in (user, dimension type and id such as DIM_ORG and an org,
 * app, entity, permission item): no grant, no permission. Data rules come likewise from table
 * t_perm_datarule: a condition over the entity's property paths (as QFilter.of takes it) for a
 * user, app, entity and permission item; several rules of one user join with "or".
 */
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.PermissionService;

public class PermissionServiceHelper {

    /** 1 when the user holds the grant, 0 when not. */
    public static int checkPermission(long userId, String dimType, long dimId, String appId, String entityNum,
            String permItemId) {
        boolean granted = DB.query(DBRoute.of("sys"), "SELECT 1 FROM t_perm_grant WHERE fuserid = ? AND fdimtype = ?"
                + " AND fdimid = ? AND fappid = ? AND fentity = ? AND fpermitemid = ?",
                new Object[]{userId, dimType, dimId, appId, entityNum, permItemId}, rs -> rs.next());
        return granted ? 1 : 0;
    }

    /** The orgs on which the user holds the grant (never all orgs: every org is granted one by one). */
    public static HasPermOrgResult getAllPermOrgs(long userId, String viewType, String appId, String entityNum,
            String permItemId) {
        List<Long> orgs = DB.query(DBRoute.of("sys"), "SELECT fdimid FROM t_perm_grant WHERE fuserid = ?"
                + " AND fdimtype = 'DIM_ORG' AND fappid = ? AND fentity = ? AND fpermitemid = ?",
                new Object[]{userId, appId, entityNum, permItemId}, rs -> {
                    List<Long> found = new ArrayList<>();
                    while (rs.next()) {
                        found.add(rs.getLong(1));
                    }
                    return found;
                });
        return new HasPermOrgResult(false, orgs);
    }

    /** The service behind kd.bos.service.ServiceFactory: data rules read from t_perm_datarule. */
    public static final class DataRules implements PermissionService {

        @Override
        public QFilter getDataRuleWithoutDim(long userId, String appId, String entityNum, String permItemId,
                List<Long> orgIds) {
            List<String> rules = DB.query(DBRoute.of("sys"), "SELECT frule FROM t_perm_datarule WHERE fuserid = ?"
                    + " AND fappid = ? AND fentity = ? AND fpermitemid = ? ORDER BY frule",
                    new Object[]{userId, appId, entityNum, permItemId}, rs -> {
                        List<String> found = new ArrayList<>();
                        while (rs.next()) {
                            found.add(rs.getString(1));
                        }
                        return found;
                    });
            QFilter result = null;
            for (String rule : rules) {
                result = result == null ? QFilter.of(rule) : result.or(QFilter.of(rule));
            }
            return result;
        }
    }
}

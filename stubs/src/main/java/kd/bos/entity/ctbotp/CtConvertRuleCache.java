/*
 * Stand-in for the platform's cache of cross-tenant conversion rules: the rules are rows of table
 * t_botp_ctconvertrule (source tenant, data centre and entity; target tenant, account and entity),
 * read afresh on each call.
 */
package kd.bos.entity.ctbotp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class CtConvertRuleCache {

    /** The rules from the source tenant's entity to the target tenant's entity, enabled or not. */
    public static List<CtConvertRuleElement> loadRules(String sourceTenant, String sourceDataCenter,
            String sourceEntityNumber, String targetTenant, String targetAccountId, String targetEntityNumber) {
        return DB.query(DBRoute.meta, "SELECT fid, fenable FROM t_botp_ctconvertrule WHERE fsourcetenant = ?"
                + " AND fsourcedatacenter = ? AND fsourceentity = ? AND ftargettenant = ? AND ftargetaccount = ?"
                + " AND ftargetentity = ? ORDER BY fid", new Object[]{sourceTenant, sourceDataCenter,
                sourceEntityNumber, targetTenant, targetAccountId, targetEntityNumber}, rs -> {
                    List<CtConvertRuleElement> rules = new ArrayList<>();
                    while (rs.next()) {
                        rules.add(new CtConvertRuleElement(rs.getString(1), sourceEntityNumber, targetEntityNumber,
                                "1".equals(rs.getString(2))));
                    }
                    return rules;
                });
    }
}

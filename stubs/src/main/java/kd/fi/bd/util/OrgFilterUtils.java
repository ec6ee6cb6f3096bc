/*
 * Replacement of the base-data module's org filters. An org entity keeps its tree in the org
 * structure (bos_org_structure, one row per org and view), so "leaf only" for bos_org means: not a
 * parent in any view, and for bos_adminorg: not a parent in the administrative view (view 1).
 */
package kd.fi.bd.util;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgFilterUtils {

    private static final long ADMIN_VIEW_ID = 1L;

    /** A filter on the org entity: with leafOnly, the orgs that have no child; else every org. */
    public static QFilter getOrgFilterByEntityId(String entityId, Boolean leafOnly) {
        if (!Boolean.TRUE.equals(leafOnly)) {
            return QFilter.of("1=1");
        }
        QFilter parents = new QFilter("isleaf", "=", false);
        if ("bos_adminorg".equals(entityId)) {
            parents.and(new QFilter("view", "=", ADMIN_VIEW_ID));
        }
        Set<Long> parentIds = new HashSet<>();
        for (DynamicObject row : QueryServiceHelper.query("bos_org_structure", "org", new QFilter[]{parents})) {
            parentIds.add(row.getLong("org"));
        }
        return new QFilter("id", "not in", parentIds);
    }
}

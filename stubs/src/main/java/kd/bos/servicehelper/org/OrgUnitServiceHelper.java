/*
 * Stand-in for the platform's organisation service. Each organisation function (bos_org_biz, its
 * number e.g. "01") has one view: a tree of organisations whose nodes are the rows of
 * bos_org_structure (view, org, parent org). The stand-in keeps no disabled organisations, so
 * every organisation of a view counts as enabled.
 */
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgUnitServiceHelper {

    /** Every organisation below the given ones in the view, at any depth; with includeSelf, they too. */
    public static List<Long> getAllSubordinateOrgs(long viewId, List<Long> orgIds, boolean includeSelf,
            boolean onlyEnabled) {
        Set<Long> result = new LinkedHashSet<>();
        if (includeSelf) {
            result.addAll(orgIds);
        }
        Set<Long> parents = new LinkedHashSet<>(orgIds);
        Set<Long> seen = new LinkedHashSet<>(orgIds);
        while (!parents.isEmpty()) {
            Set<Long> children = new LinkedHashSet<>();
            for (DynamicObject row : QueryServiceHelper.query("bos_org_structure", "org",
                    new QFilter[]{new QFilter("view", "=", viewId), new QFilter("parent", "in", parents)})) {
                long org = row.getLong("org");
                if (seen.add(org)) {
                    children.add(org);
                    result.add(org);
                }
            }
            parents = children;
        }
        return new ArrayList<>(result);
    }

    /** The group's root organisation: one at the top of the tree (no parent in its view), the lowest id; 0 when none. */
    public static long getRootOrgId() {
        List<DynamicObject> roots = QueryServiceHelper.query("bos_org_structure", "org",
                new QFilter[]{new QFilter("parent", "=", 0L), new QFilter("org", "!=", 0L)}, "org", 1);
        return roots.isEmpty() ? 0L : roots.get(0).getLong("org");
    }

    /** The view of the organisation function of that number, or 0 when there is none. */
    public static long getViewIdByType(String orgFuncId) {
        DynamicObject view = QueryServiceHelper.queryOne("bos_org_biz", "id",
                new QFilter[]{new QFilter("number", "=", orgFuncId)});
        return view == null ? 0L : view.getLong("id");
    }
}

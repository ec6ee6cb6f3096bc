/*
 * Replacement of the base-data module's accounting-system helper: the orgs of an org view (the rows
 * of bos_org_structure in that view), each org id with the id of its parent in the view (0 at the
 * top), both as text, in org id order.
 */
package kd.fi.bd.util;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class AccountingSysUtil {

    public static Map<String, String> getAllOrgByViewId(long viewId) {
        Map<String, String> orgs = new LinkedHashMap<>();
        for (DynamicObject row : QueryServiceHelper.query("bos_org_structure", "org, parent",
                new QFilter[]{new QFilter("view", "=", viewId)}, "org")) {
            orgs.put(String.valueOf(row.getLong("org")), String.valueOf(row.getLong("parent")));
        }
        return orgs;
    }
}

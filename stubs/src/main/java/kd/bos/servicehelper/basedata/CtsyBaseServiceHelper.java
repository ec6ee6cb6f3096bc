/*
 * Stand-in for the platform's cross-tenant (synergy) base service: the tenant each organisation
 * belongs to, from the organisation entries of the tenants (ctsy_tenant.orgentry).
 */
package kd.bos.servicehelper.basedata;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class CtsyBaseServiceHelper {

    /** The tenant of each organisation that has one, in a map the caller may change. */
    public static Map<Long, CtsyTenant> getCtsyTenant(List<Long> orgIds) {
        Map<Long, CtsyTenant> result = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query("ctsy_tenant", "orgentry.org org, tenantid, accountid, tenanttype",
                new QFilter[]{new QFilter("orgentry.org", "in", orgIds)})) {
            CtsyTenant tenant = new CtsyTenant();
            tenant.setTenantId(row.getString("tenantid"));
            tenant.setAccountId(Long.parseLong(row.getString("accountid")));
            tenant.setTenantType(row.getString("tenanttype"));
            result.put(row.getLong("org"), tenant);
        }
        return result;
    }
}

/*
 * Stand-in for the platform's call of another tenant's web API. The other tenant is answered by a
 * small replacement of its API (TenantWebApi) from that tenant's own data: its own in-memory
 * database (kd.bos.db.Database.inTenant), with a request context of that tenant. A call to the
 * current tenant is answered from the current database.
 */
package kd.bos.servicehelper.ctsy;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.db.Database;

public class CtsyApiDispatchServiceHelper {

    public static Object invokeWebApi(String tenantId, String accountId, String url, Map<String, Object> body) {
        return invokeWebApi(tenantId, accountId, url, body, null, null, true);
    }

    /** headers and query parameters mean nothing to the replacement API; the body carries the request. */
    public static Object invokeWebApi(String tenantId, String accountId, String url, Map<String, Object> body,
            Map<String, String> headers, Map<String, Object> queryParams, boolean post) {
        RequestContext caller = RequestContext.get();
        if (caller.getTenantId().equals(tenantId) && caller.getAccountId().equals(accountId)) {
            return TenantWebApi.answer(url, body);
        }
        RequestContext remote = new RequestContext();
        remote.setTenantId(tenantId);
        remote.setAccountId(accountId);
        RequestContext.set(remote);
        try {
            return Database.inTenant(tenantId + "_" + accountId, () -> TenantWebApi.answer(url, body));
        } finally {
            RequestContext.set(caller);
        }
    }
}

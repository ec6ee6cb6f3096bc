/*
 * Stand-in for the platform's call of another tenant's web API. The other tenant is answered by a
 * small replacement of its API (TenantWebApi) from that tenant's own data: its own in-memory
 * database (kd.bos.db.Database.inTenant), with a request context of that tenant. That database is
 * loaded from the tenant's data file (SQL INSERTs; table t_ctsy_tenantdata of the current
 * database names it) when the tenant is first called after the start. A call to the current
 * tenant is answered from the current database.
 */
package kd.bos.servicehelper.ctsy;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.Database;

public class CtsyApiDispatchServiceHelper {

    /** The tenant databases loaded from their data files since the start. */
    private static final Set<String> LOADED = ConcurrentHashMap.newKeySet();

    public static Object invokeWebApi(String tenantId, String accountId, String url, Map<String, Object> body) {
        return invokeWebApi(tenantId, accountId, url, body, null, null, true);
    }

    public static Object invokeWebApi(String tenantId, String accountId, String url, Map<String, Object> body,
            boolean post) {
        return invokeWebApi(tenantId, accountId, url, body, null, null, post);
    }

    /** A call with query parameters (a GET). */
    public static Object invokeWebApi(String tenantId, String accountId, String url, Map<String, Object> body,
            Map<String, String> headers, Map<String, Object> queryParams) {
        return invokeWebApi(tenantId, accountId, url, body, headers, queryParams, false);
    }

    /**
     * Headers mean nothing to the replacement API; the body carries the request, or the query
     * parameters when there is no body.
     */
    public static Object invokeWebApi(String tenantId, String accountId, String url, Map<String, Object> body,
            Map<String, String> headers, Map<String, Object> queryParams, boolean post) {
        Map<String, Object> request = body != null ? body : queryParams;
        RequestContext caller = RequestContext.get();
        if (caller.getTenantId().equals(tenantId) && caller.getAccountId().equals(accountId)) {
            return TenantWebApi.answer(url, request);
        }
        String dataFile = DB.query(DBRoute.of("sys"), "SELECT fdatafile FROM t_ctsy_tenantdata WHERE ftenantid = ?"
                + " AND faccountid = ?", new Object[]{tenantId, accountId}, rs -> rs.next() ? rs.getString(1) : null);
        RequestContext remote = new RequestContext();
        remote.setTenantId(tenantId);
        remote.setAccountId(accountId);
        RequestContext.set(remote);
        try {
            return Database.inTenant(tenantId + "_" + accountId, () -> {
                if (dataFile != null && LOADED.add(tenantId + "_" + accountId + "@" + Database.resets())) {
                    String path = new File(dataFile).getAbsolutePath().replace("'", "''");
                    Database.run(c -> c.createStatement().execute("RUNSCRIPT FROM '" + path + "' CHARSET 'UTF-8'"));
                }
                return TenantWebApi.answer(url, request);
            });
        } finally {
            RequestContext.set(caller);
        }
    }
}

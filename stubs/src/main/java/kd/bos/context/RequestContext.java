/*
 * Stand-in for the platform's request context: who and where the call runs, from settings
 * (system properties gl.user, gl.org, gl.tenant, gl.account) with plain defaults.
 */
package kd.bos.context;

public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private long currUserId = Long.getLong("gl.user", 1L);
    private long orgId = Long.getLong("gl.org", 1L);
    private String tenantId = System.getProperty("gl.tenant", "gl-tenant");
    /** The account (data centre) id: a number, as the platform's are. */
    private String accountId = System.getProperty("gl.account", "1");

    public static RequestContext get() {
        return getOrCreate();
    }

    public static RequestContext getOrCreate() {
        RequestContext context = CURRENT.get();
        if (context == null) {
            context = new RequestContext();
            CURRENT.set(context);
        }
        return context;
    }

    public static void set(RequestContext context) {
        CURRENT.set(context);
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /** The caller's address: this machine, as nothing calls in over a network here. */
    public String getLoginIP() {
        return "127.0.0.1";
    }

    /** The kind of client the call came from: the start (host.Host) in this stand-in. */
    public String getClient() {
        return "host";
    }
}

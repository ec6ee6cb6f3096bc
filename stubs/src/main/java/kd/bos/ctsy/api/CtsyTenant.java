/*
 * Stand-in for the platform's cross-tenant (synergy) tenant: a tenant id, the account (data
 * centre) id inside it and the tenant type ("0" = the main tenant). Two values are the same
 * tenant when tenant id and account id match.
 */
package kd.bos.ctsy.api;

import java.io.Serializable;
import java.util.Objects;

public class CtsyTenant implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tenantId;
    private Long accountId;
    private String tenantType;

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public String getTenantType() {
        return tenantType;
    }

    public void setTenantType(String tenantType) {
        this.tenantType = tenantType;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CtsyTenant)) {
            return false;
        }
        CtsyTenant other = (CtsyTenant) o;
        return Objects.equals(tenantId, other.tenantId) && Objects.equals(accountId, other.accountId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tenantId, accountId);
    }

    @Override
    public String toString() {
        return tenantId + "/" + accountId;
    }
}

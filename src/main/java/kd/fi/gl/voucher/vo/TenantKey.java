/*
 * Identifies a tenant by its tenant id and data-centre (account) id, so that it can key maps and
 * tables: two keys with the same pair are equal.
 */
package kd.fi.gl.voucher.vo;

import java.util.Objects;

/**
 * <p>
 * 租户标识：租户id + 数据中心id
 * </p >
 */
public class TenantKey {

    private final String tenantId;

    private final String accountId;

    public TenantKey(String tenantId, String accountId) {
        this.tenantId = tenantId;
        this.accountId = accountId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TenantKey)) {
            return false;
        }
        TenantKey other = (TenantKey) o;
        return Objects.equals(tenantId, other.tenantId) && Objects.equals(accountId, other.accountId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tenantId, accountId);
    }

    @Override
    public String toString() {
        return tenantId + "-" + accountId;
    }
}

/*
 * Identifies a balance by difference item id alone. Equality requires the exact same class, so a
 * subclass key never equals a base key that has the same id.
 */
package kd.fi.gl.balcal.govt;

import java.util.Objects;

public class GovDiffBalanceKey {
    // 差异项id
    private final long diffItemId;

    public GovDiffBalanceKey(long diffItemId) {
        this.diffItemId = diffItemId;
    }

    public long getDiffItemId() {
        return diffItemId;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        GovDiffBalanceKey that = (GovDiffBalanceKey) o;
        return diffItemId == that.diffItemId;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(diffItemId);
    }

    @Override
    public String toString() {
        return "GovDiffBalanceKey{" +
                "diffItemId=" + diffItemId +
                '}';
    }
}

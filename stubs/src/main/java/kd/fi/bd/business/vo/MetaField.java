/*
 * Replacement of the base-data module's metadata field: a property name (metaId, such as
 * debitlocal2) and its database column (dbId, such as fdebitlocal2). Equal when both are.
 */
package kd.fi.bd.business.vo;

import java.util.Objects;

public class MetaField {

    private final String metaId;
    private final String dbId;

    public MetaField(String metaId, String dbId) {
        this.metaId = metaId;
        this.dbId = dbId;
    }

    public String getMetaId() {
        return metaId;
    }

    public String getDbId() {
        return dbId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MetaField that = (MetaField) o;
        return Objects.equals(metaId, that.metaId) && Objects.equals(dbId, that.dbId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(metaId, dbId);
    }

    @Override
    public String toString() {
        return metaId;
    }
}

/*
 * Stand-in for the platform's state of a data object: whether it was read from the database, and
 * which properties were set since then (the dirty ones).
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityState {

    private boolean fromDatabase;
    private final Set<IDataEntityProperty> dirty = new LinkedHashSet<>();

    public boolean getFromDatabase() {
        return fromDatabase;
    }

    /** Marks the object as (not) stored; either way it has no dirty property after this. */
    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
        dirty.clear();
    }

    void setDirty(IDataEntityProperty property) {
        if (fromDatabase) {
            dirty.add(property);
        }
    }

    public List<IDataEntityProperty> GetDirtyProperties() {
        return new ArrayList<>(dirty);
    }
}

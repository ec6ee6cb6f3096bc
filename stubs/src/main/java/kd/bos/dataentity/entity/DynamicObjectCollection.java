/*
 * Stand-in for the platform's collection of data objects (entry rows or query rows). It keeps the
 * stored rows that were taken out, so that the inserted, updated and deleted rows can be told.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;

    private final transient DynamicObjectType type;
    private final transient Object parent;
    private final transient List<DynamicObject> deleted = new ArrayList<>();

    public DynamicObjectCollection() {
        this(null, null);
    }

    public DynamicObjectCollection(DynamicObjectType type, Object parent) {
        this.type = type;
        this.parent = parent;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    /** Adds a new row of the collection's type. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(type);
        row.setParent(parent);
        add(row);
        return row;
    }

    /** The rows that are not stored yet. */
    public List<DynamicObject> getInsertRows() {
        return stream().filter(row -> !row.getDataEntityState().getFromDatabase()).collect(Collectors.toList());
    }

    /** The stored rows with a property set since they were read. */
    public List<DynamicObject> getUpdateRows() {
        return stream().filter(row -> row.getDataEntityState().getFromDatabase()
                && !row.getDataEntityState().GetDirtyProperties().isEmpty()).collect(Collectors.toList());
    }

    /** The stored rows that were taken out of the collection. */
    public List<DynamicObject> getDeleteRows() {
        return new ArrayList<>(deleted);
    }

    private void taken(Object row) {
        if (row instanceof DynamicObject && ((DynamicObject) row).getDataEntityState().getFromDatabase()) {
            deleted.add((DynamicObject) row);
        }
    }

    @Override
    public DynamicObject remove(int index) {
        DynamicObject row = super.remove(index);
        taken(row);
        return row;
    }

    @Override
    public boolean remove(Object row) {
        boolean removed = super.remove(row);
        if (removed) {
            taken(row);
        }
        return removed;
    }

    @Override
    public boolean removeIf(Predicate<? super DynamicObject> filter) {
        List<DynamicObject> rows = stream().filter(filter).collect(Collectors.toList());
        rows.forEach(this::taken);
        return super.removeIf(filter);
    }

    @Override
    public void clear() {
        forEach(this::taken);
        super.clear();
    }
}

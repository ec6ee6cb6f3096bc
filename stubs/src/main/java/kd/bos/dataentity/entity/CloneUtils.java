/*
 * Stand-in for the platform's data-object copier: a new object of the same type holding the same
 * values; entries are copied row by row. With clearPrimaryKey the copy (and its entry rows) gets
 * no id, so saving it inserts new rows. onlyDbProperty is kept: every property here is stored.
 */
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class CloneUtils {

    private final boolean clearPrimaryKey;

    public CloneUtils(boolean onlyDbProperty, boolean clearPrimaryKey) {
        this.clearPrimaryKey = clearPrimaryKey;
    }

    public Object clone(DynamicObject source) {
        DynamicObject copy = new DynamicObject(source.getDynamicObjectType());
        for (DynamicProperty property : source.getDynamicObjectType().getProperties()) {
            String name = property.getName();
            if (clearPrimaryKey && "id".equalsIgnoreCase(name)) {
                continue;
            }
            if (property.isCollection()) {
                DynamicObjectCollection rows = copy.getDynamicObjectCollection(name);
                for (DynamicObject row : source.getDynamicObjectCollection(name)) {
                    DynamicObject rowCopy = (DynamicObject) clone(row);
                    rowCopy.setParent(copy);
                    rows.add(rowCopy);
                }
            } else {
                copy.set(name, source.get(name));
            }
        }
        return copy;
    }
}

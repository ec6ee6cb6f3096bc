/*
 * Stand-in for the platform's field of a list's query: its key, the entity it shows, whether it
 * is shown, and the source property it reads, all held as set.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class ListField {

    private final String key;
    private String entityName;
    private boolean visible;
    private DynamicProperty srcFieldProp;

    public ListField(String key, DynamicProperty srcFieldProp) {
        this.key = key;
        this.srcFieldProp = srcFieldProp;
    }

    public String getKey() {
        return key;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public DynamicProperty getSrcFieldProp() {
        return srcFieldProp;
    }

    public void setSrcFieldProp(DynamicProperty srcFieldProp) {
        this.srcFieldProp = srcFieldProp;
    }
}

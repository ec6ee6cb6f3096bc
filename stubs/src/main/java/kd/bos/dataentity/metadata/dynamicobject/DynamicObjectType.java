/*
 * Stand-in for the platform's dynamic entity type: a name, its table (alias), its properties in
 * declaration order, and for an entry type the entry's parent type. A clone copies the properties
 * (and entry types), so what is added to or changed on the clone leaves the original as it was.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType, Cloneable {

    private String name;
    private String alias;
    private DynamicObjectType parent;
    private Map<String, DynamicProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType() {
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    protected void setName(String name) {
        this.name = name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public DynamicObjectType getParent() {
        return parent;
    }

    public void setParent(DynamicObjectType parent) {
        this.parent = parent;
    }

    /** Adds (or replaces) the property of that name; the property now belongs to this type. */
    public void registerSimpleProperty(DynamicProperty property) {
        property.setParent(this);
        if (property.isCollection()) {
            property.getItemType().setParent(this);
        }
        properties.put(property.getName().toLowerCase(), property);
    }

    public void addProperty(DynamicProperty property) {
        registerSimpleProperty(property);
    }

    public DataEntityPropertyCollection getProperties() {
        return new DataEntityPropertyCollection(properties.values());
    }

    /** The property of that name, or null. */
    public DynamicProperty getProperty(String name) {
        return properties.get(name.toLowerCase());
    }

    @Override
    public DynamicProperty getPrimaryKey() {
        return getProperty("id");
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        DynamicObjectType copy = (DynamicObjectType) super.clone();
        copy.properties = new LinkedHashMap<>();
        for (DynamicProperty property : properties.values()) {
            copy.registerSimpleProperty((DynamicProperty) property.clone());
        }
        return copy;
    }

    @Override
    public String toString() {
        return name;
    }
}

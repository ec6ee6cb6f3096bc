/*
 * Stand-in for the platform's dynamic entity type: a name, its table (alias), its properties in
 * declaration order, and for an entry type the entry's parent type.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObjectType implements IDataEntityType {

    private final String name;
    private String alias;
    private DynamicObjectType parent;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public DynamicObjectType getParent() {
        return parent;
    }

    public void setParent(DynamicObjectType parent) {
        this.parent = parent;
    }

    public void registerSimpleProperty(DynamicProperty property) {
        properties.put(property.getName().toLowerCase(), property);
    }

    public List<DynamicProperty> getProperties() {
        return new ArrayList<>(properties.values());
    }

    /** The property of that name, or null. */
    public DynamicProperty getProperty(String name) {
        return properties.get(name.toLowerCase());
    }

    public DynamicProperty getPrimaryKey() {
        return getProperty("id");
    }

    @Override
    public String toString() {
        return name;
    }
}

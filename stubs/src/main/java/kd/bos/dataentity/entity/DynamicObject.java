/*
 * Stand-in for the platform's data object: the values of one entity or entry row, typed by its
 * DynamicObjectType. A reference holds the referenced object (loaded when first read), an entry
 * holds a DynamicObjectCollection; "ref_id" and "ref.id" read, and "ref_id" sets, the id of reference "ref";
 * "ref.name" reads a field of the referenced object. Its state
 * tells whether it was read from the database and which properties were set since. In Java
 * serialization (a report's query passed to another form) an object of an entity travels as its
 * entity and id and is loaded again where it is read.
 */
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.impl.ObjectStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DynamicObject extends DataEntityBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();
    private final DataEntityState state = new DataEntityState();
    private Object parent;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null || referenceOfId(name) != null;
    }

    @Override
    public Object getPkValue() {
        return get("id");
    }

    public Object get(String name) {
        DynamicProperty property = type.getProperty(name);
        int dot = name.indexOf('.');
        if (property == null && dot > 0 && type.getProperty(name.substring(0, dot)) != null) {
            // a path through a reference: "org.id" is the reference's id, "org.number" a field of it
            String rest = name.substring(dot + 1);
            if ("id".equalsIgnoreCase(rest)) {
                return get(name.substring(0, dot) + "_id");
            }
            DynamicObject referenced = (DynamicObject) get(name.substring(0, dot));
            return referenced == null ? null : referenced.get(rest);
        }
        if (property == null) {
            DynamicProperty reference = referenceOfId(name);
            if (reference == null) {
                throw new IllegalArgumentException("property " + name + " is not in entity " + type.getName());
            }
            Object value = values.get(reference.getName().toLowerCase());
            return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value == null ? 0L : value;
        }
        String key = property.getName().toLowerCase();
        Object value = values.get(key);
        if (property.isCollection() && value == null) {
            value = new DynamicObjectCollection(property.getItemType(), this);
            values.put(key, value);
        } else if (property.isReference() && value != null && !(value instanceof DynamicObject)) {
            value = ObjectStore.loadReference(property.getRefEntity(), value);
            values.put(key, value);
        } else if (value == null) {
            value = defaultValue(property.getPropertyType());
        }
        return value;
    }

    public void set(String name, Object value) {
        DynamicProperty property = type.getProperty(name);
        if (property == null) {
            DynamicProperty reference = referenceOfId(name);
            if (reference == null) {
                throw new IllegalArgumentException("property " + name + " is not in entity " + type.getName());
            }
            property = reference;
        }
        Object converted = convert(property, value);
        Object old = values.put(property.getName().toLowerCase(), converted);
        if (!Objects.equals(plain(old), plain(converted))) {
            state.setDirty(property);
        }
    }

    /** A value as compared for change: a referenced object by its id. */
    private static Object plain(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    private DynamicProperty referenceOfId(String name) {
        if (name.endsWith("_id")) {
            DynamicProperty reference = type.getProperty(name.substring(0, name.length() - 3));
            if (reference != null && reference.isReference()) {
                return reference;
            }
        }
        return null;
    }

    private static Object convert(DynamicProperty property, Object value) {
        Class<?> target = property.getPropertyType();
        if (value == null || target.isInstance(value) || property.isCollection()) {
            return value;
        }
        if (property.isReference()) {
            return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
        }
        if (target == Long.class) {
            return toLong(value);
        }
        if (target == Integer.class) {
            return (int) toLong(value);
        }
        if (target == BigDecimal.class) {
            return new BigDecimal(value.toString());
        }
        if (target == Boolean.class) {
            return toBoolean(value);
        }
        if (target == String.class) {
            return value instanceof LocaleString ? value.toString() : String.valueOf(value);
        }
        return value;
    }

    private static Object defaultValue(Class<?> type) {
        if (type == Long.class) {
            return 0L;
        }
        if (type == Integer.class) {
            return 0;
        }
        if (type == BigDecimal.class) {
            return BigDecimal.ZERO;
        }
        if (type == Boolean.class) {
            return Boolean.FALSE;
        }
        return null;
    }

    static long toLong(Object value) {
        if (value == null) {
            return 0L;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof DynamicObject) {
            return toLong(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        String text = value.toString().trim();
        return text.isEmpty() ? 0L : new BigDecimal(text).longValue();
    }

    static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && ("1".equals(value.toString().trim()) || "true".equalsIgnoreCase(value.toString().trim()));
    }

    public long getLong(String name) {
        return toLong(get(name));
    }

    public int getInt(String name) {
        return (int) toLong(get(name));
    }

    /** The value of the type's property at that position (0 the first), as an int. */
    public int getInt(int index) {
        return getInt(type.getProperties().get(index).getName());
    }

    public boolean getBoolean(String name) {
        return toBoolean(get(name));
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return new BigDecimal(value.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public LocaleString getLocaleString(String name) {
        Object value = get(name);
        return value instanceof LocaleString ? (LocaleString) value : new LocaleString(value == null ? null : value.toString());
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }

    private Object writeReplace() {
        return new Reference(type.getName(), getPkValue());
    }

    private static final class Reference implements Serializable {

        private static final long serialVersionUID = 1L;
        private final String entity;
        private final Object id;

        Reference(String entity, Object id) {
            this.entity = entity;
            this.id = id;
        }

        private Object readResolve() {
            return BusinessDataServiceHelper.loadSingle(id, entity);
        }
    }
}

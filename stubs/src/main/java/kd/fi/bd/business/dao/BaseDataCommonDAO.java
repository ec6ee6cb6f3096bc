/*
 * Replacement of the base-data module's common DAO: reads one row of an entity into a plain Java
 * object mapped by the platform's ORM annotations. A getter annotated with
 * SimplePropertyAttribute(alias = COLUMN) gets, through its setter, the entity property kept in
 * that column.
 */
package kd.fi.bd.business.dao;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BaseDataCommonDAO {

    /** The first row in that order, or null when none meets the filters. */
    public static <T> T loadSingle(String entityName, Class<T> type, QFilter[] filters, String orderBys) {
        List<DynamicProperty> properties = new ArrayList<>();
        for (DynamicProperty property : EntityMetadataCache.getDataEntityType(entityName).getProperties()) {
            if (!property.isCollection()) {
                properties.add(property);
            }
        }
        List<String> names = new ArrayList<>();
        properties.forEach(property -> names.add(property.getName()));
        List<DynamicObject> rows = QueryServiceHelper.query(entityName, String.join(",", names), filters, orderBys, 1);
        if (rows.isEmpty()) {
            return null;
        }
        try {
            T object = type.getDeclaredConstructor().newInstance();
            for (Method getter : type.getMethods()) {
                SimplePropertyAttribute column = getter.getAnnotation(SimplePropertyAttribute.class);
                if (column == null) {
                    continue;
                }
                for (DynamicProperty property : properties) {
                    if (property.getAlias().equalsIgnoreCase(column.alias())) {
                        Method setter = type.getMethod("set" + getter.getName().substring(3), getter.getReturnType());
                        setter.invoke(object, convert(rows.get(0).get(property.getName()), getter.getReturnType()));
                    }
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot map " + entityName + " to " + type.getName(), e);
        }
    }

    private static Object convert(Object value, Class<?> target) {
        if (value == null || target.isInstance(value)) {
            return value;
        }
        if (target == Long.class || target == long.class) {
            return ((Number) value).longValue();
        }
        if (target == Integer.class || target == int.class) {
            return ((Number) value).intValue();
        }
        if (target == BigDecimal.class) {
            return new BigDecimal(value.toString());
        }
        if (target == String.class) {
            return value.toString();
        }
        return value;
    }
}

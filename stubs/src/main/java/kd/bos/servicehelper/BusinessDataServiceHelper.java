/*
 * Stand-in for the platform's business-data service: whole data objects of an entity, with their
 * entries and references. The platform's cache is not kept here: the "FromCache" loads read the
 * database like the others.
 */
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.impl.ObjectStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    /** A new object of the entity; with setDefaultValue, each property declared with a default value has it. */
    public static DynamicObject newDynamicObject(String entityName, boolean setDefaultValue, OperateOption option) {
        DynamicObject object = newDynamicObject(entityName);
        for (DynamicProperty property : object.getDynamicObjectType().getProperties()) {
            if (setDefaultValue && property.getDefaultValue() != null) {
                object.set(property.getName(), property.getDefaultValue());
            }
        }
        return object;
    }

    /** The objects that meet the filters, with only the selected properties (see ObjectStore.load). */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return ObjectStore.load(entityName, selectProperties, filters);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters,
            String orderBy) {
        return ObjectStore.load(entityName, filters, orderBy);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return ObjectStore.loadByIds(type.getName(), Arrays.asList(pks));
    }

    /** The object of that id, or null. */
    public static DynamicObject loadSingle(Object pk, String entityName) {
        return ObjectStore.loadReference(entityName, pk);
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        return loadSingle(pk, entityName);
    }

    /** The first object that meets the filters, or null. */
    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] objects = ObjectStore.load(entityName, filters, null);
        return objects.length == 0 ? null : objects[0];
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        return loadSingle(entityName, "", filters);
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return loadSingle(entityName, selectProperties, filters);
    }

    /** The objects that meet the filters, by id. */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties,
            QFilter[] filters) {
        return byId(ObjectStore.load(entityName, filters, null));
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        return byId(ObjectStore.load(entityName, filters, null));
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, String entityName) {
        return byId(ObjectStore.loadByIds(entityName, Arrays.asList(pks)));
    }

    /** The objects of the type's entity with those ids (whole objects, whatever the type holds). */
    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, DynamicObjectType type) {
        return loadFromCache(pks, type.getName());
    }

    private static Map<Object, DynamicObject> byId(DynamicObject[] objects) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject object : objects) {
            result.put(object.getPkValue(), object);
        }
        return result;
    }
}

/*
 * Stand-in for the platform's business-data writer: saves data objects of a type in one
 * transaction. A data object (DynamicObject) is written as the ORM writes it, entries included (id
 * 0 gets a new id); an object of a Java class mapped by DataEntityType is written as one row of its
 * table, a column for each mapped getter.
 */
package kd.bos.data;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.impl.ObjectStore;

public class BusinessDataWriter {

    /** Gives the saved objects back, ids set. */
    public static Object[] save(IDataEntityType type, Object[] objects) {
        try (TXHandle tx = TX.required()) {
            try {
                for (Object object : objects) {
                    if (object instanceof DynamicObject) {
                        ObjectStore.save((DynamicObject) object);
                    } else {
                        insert((DataEntityType) type, object);
                    }
                }
            } catch (RuntimeException e) {
                tx.markRollback();
                throw e;
            }
        }
        return objects;
    }

    public static void update(IDataEntityType type, Object[] objects) {
        save(type, objects);
    }

    private static void insert(DataEntityType type, Object object) {
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (DynamicProperty property : type.getProperties()) {
            String name = property.getName();
            try {
                Method getter = type.getJavaType().getMethod("get" + Character.toUpperCase(name.charAt(0)) + name.substring(1));
                columns.add(property.getAlias());
                values.add(getter.invoke(object));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot read " + name + " of " + type.getName(), e);
            }
        }
        DB.execute(null, "INSERT INTO " + type.getAlias() + " (" + String.join(", ", columns) + ") VALUES ("
                + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")", values.toArray());
    }
}

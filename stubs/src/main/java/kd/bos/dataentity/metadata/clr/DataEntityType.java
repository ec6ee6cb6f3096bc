/*
 * Stand-in for the platform's entity type of a Java class: named after the class, its table from
 * DataEntityTypeAttribute, a property for each getter marked SimplePropertyAttribute (named after
 * the getter, column from the alias).
 */
package kd.bos.dataentity.metadata.clr;

import java.lang.reflect.Method;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DataEntityType extends DynamicObjectType {

    private final Class<?> javaType;

    public DataEntityType(Class<?> javaType) {
        super(javaType.getSimpleName());
        this.javaType = javaType;
        DataEntityTypeAttribute table = javaType.getAnnotation(DataEntityTypeAttribute.class);
        if (table != null) {
            setAlias(table.tableName().toLowerCase());
        }
        for (Method getter : javaType.getMethods()) {
            SimplePropertyAttribute column = getter.getAnnotation(SimplePropertyAttribute.class);
            if (column != null && getter.getName().startsWith("get")) {
                String name = getter.getName().substring(3);
                registerSimpleProperty(new DynamicProperty(Character.toLowerCase(name.charAt(0)) + name.substring(1),
                        column.alias().toLowerCase(), getter.getReturnType(), null, null));
            }
        }
    }

    /** The entity type of a Java class mapped by the ORM annotations. */
    public static IDataEntityType getDataEntityType(Class<?> javaType) {
        return new DataEntityType(javaType);
    }

    /** The Java class whose objects this type describes. */
    public Class<?> getJavaType() {
        return javaType;
    }
}

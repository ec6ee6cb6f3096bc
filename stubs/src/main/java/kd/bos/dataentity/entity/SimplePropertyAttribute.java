/* Stand-in for the platform's ORM annotation of a getter: the column (alias), its SQL type, the key flag. */
package kd.bos.dataentity.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SimplePropertyAttribute {

    String alias() default "";

    int dbType() default java.sql.Types.VARCHAR;

    boolean isPrimaryKey() default false;
}

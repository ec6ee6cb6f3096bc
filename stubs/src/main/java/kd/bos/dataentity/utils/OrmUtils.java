/* Stand-in for the platform's ORM helpers: the entity type of an annotated Java class. */
package kd.bos.dataentity.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.clr.DataEntityType;

public class OrmUtils {

    private static final Map<Class<?>, DataEntityType> TYPES = new ConcurrentHashMap<>();

    public static DataEntityType getDataEntityType(Class<?> type) {
        return TYPES.computeIfAbsent(type, DataEntityType::new);
    }
}

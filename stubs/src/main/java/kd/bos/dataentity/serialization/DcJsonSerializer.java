/*
 * Stand-in for the platform's serializer of data entities to and from JSON maps: a map becomes an
 * object of the known type named by its "_Type_" key (else of the first known type); its keys are
 * bound to the properties of that class (fastjson, names matched loosely).
 */
package kd.bos.dataentity.serialization;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityType;

public class DcJsonSerializer {

    private final List<IDataEntityType> types;

    public DcJsonSerializer(List<IDataEntityType> types) {
        this.types = types;
    }

    /** The object the map describes, or null for a null map. */
    public Object deserializeFromMap(Map<String, Object> map, Object target) {
        if (map == null) {
            return null;
        }
        DataEntityType type = (DataEntityType) types.get(0);
        for (IDataEntityType known : types) {
            if (known.getName().equals(map.get("_Type_"))) {
                type = (DataEntityType) known;
            }
        }
        return new JSONObject(map).toJavaObject(type.getJavaType());
    }
}

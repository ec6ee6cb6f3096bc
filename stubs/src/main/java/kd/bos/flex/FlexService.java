/*
 * Stand-in for the platform's flex service: stores flex records (combinations of dimension values)
 * once each. A record of a flex stored under table T is a row of T (fid, fvalue = the values as a
 * JSON object, flex field → value, in field order) with one row per dimension in T_bd (long values)
 * or T_txt (text values): fid, fflexfield, fvalue. Saving a combination that is stored already
 * gives that record's id; an empty combination is id 0. Flex type 2, the assist flex, is stored
 * under t_gl_assist (the tables of the module's entities gl_assist, gl_assist_bd, gl_assist_txt).
 */
package kd.bos.flex;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.alibaba.fastjson.JSON;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.flex.FlexEntireData;

public class FlexService {

    private static final String ASSIST_TABLE = "t_gl_assist";
    private static final int ASSIST_FLEX_TYPE = 2;

    /** Stores the record under the type's table (if it is new) and gives its id. */
    public static Long saveFlexData(MainEntityType type, FlexEntireData data) {
        return save(DBRoute.of(type.getDBRouteKey()), type.getAlias().toLowerCase(), data);
    }

    /** Stores each record of the flex type (if it is new) and sets its id. */
    public static void batchSaveFlexData(int flexTypeId, List<FlexEntireData> records) {
        if (flexTypeId != ASSIST_FLEX_TYPE) {
            throw new IllegalArgumentException("flex type " + flexTypeId + " is not known here");
        }
        for (FlexEntireData data : records) {
            save(DBRoute.of("gl"), ASSIST_TABLE, data);
        }
    }

    private static Long save(DBRoute route, String table, FlexEntireData data) {
        Map<String, Object> values = new TreeMap<>();
        for (FlexEntireData.FlexData flexData : data.getFlexDatas()) {
            Object value = flexData.getValue();
            values.put(flexData.getFlexProperty().getFlexField(),
                    flexData.getDbType() == FlexEntireData.FlexFieldDataType.STRING ? String.valueOf(value)
                            : value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString()));
        }
        if (values.isEmpty()) {
            data.setId(0L);
            return 0L;
        }
        String json = JSON.toJSONString(values);
        Long id = DB.query(route, "SELECT fid FROM " + table + " WHERE fvalue = ?", new Object[]{json},
                rs -> rs.next() ? rs.getLong(1) : null);
        if (id == null) {
            id = DB.genLongId(table);
            DB.execute(route, "INSERT INTO " + table + " (fid, fvalue) VALUES (?, ?)", new Object[]{id, json});
            for (Map.Entry<String, Object> value : values.entrySet()) {
                String valueTable = table + (value.getValue() instanceof String ? "_txt" : "_bd");
                DB.execute(route, "INSERT INTO " + valueTable + " (fid, fflexfield, fvalue) VALUES (?, ?, ?)",
                        new Object[]{id, value.getKey(), value.getValue()});
            }
        }
        data.setId(id);
        return id;
    }
}

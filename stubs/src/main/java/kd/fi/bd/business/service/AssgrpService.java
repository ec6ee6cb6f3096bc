/*
 * Replacement of the base-data module's assist-dimension combination service: combinations are
 * rows of t_gl_assist, fvalue holding a JSON object from flex field to value.
 */
package kd.fi.bd.business.service;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.fi.bd.business.vo.AssgrpVO;

public class AssgrpService {

    /** The combinations of the ids (no cache here: they are read each time). */
    public static Map<Long, AssgrpVO> load(Long[] ids) {
        return loadWithoutCache(ids);
    }

    /** The combinations of the ids, read from the database. */
    public static Map<Long, AssgrpVO> loadWithoutCache(Long[] ids) {
        Map<Long, AssgrpVO> result = new LinkedHashMap<>();
        SqlBuilder sql = new SqlBuilder().append("select fid, fvalue from t_gl_assist where ").appendIn("fid", ids);
        try (DataSet dataSet = DB.queryDataSet(AssgrpService.class.getName(), DBRoute.of("gl"), sql)) {
            for (Row row : dataSet) {
                long id = row.getLong("fid");
                result.put(id, new AssgrpVO(id, row.getString("fvalue")));
            }
        }
        return result;
    }

    /** A combination's value as flex field to value; whole numbers (ids) come back as Long. */
    public static Map<String, Object> fromJsonStr(String value) {
        Map<String, Object> result = new LinkedHashMap<>();
        if (value == null || value.isEmpty()) {
            return result;
        }
        JSONObject json = JSON.parseObject(value);
        json.forEach((key, v) -> result.put(key, v instanceof Integer ? Long.valueOf((Integer) v) : v));
        return result;
    }
}

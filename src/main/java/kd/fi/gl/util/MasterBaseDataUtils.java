/*
 * Resolves data ids to master ids. It picks masterid or id as the master field from the entity's
 * metadata, queries id and that field for all given values in one query, and maps the results back
 * to the caller's original value objects.
 */
package kd.fi.gl.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 基础资料的主数据 ID（masterid）：有 masterid 的实体，各版本数据共用一个主数据 ID；
 * 没有 masterid 的实体，数据的主数据 ID 即为其自身 ID。
 */
public class MasterBaseDataUtils {

    private MasterBaseDataUtils() {
    }

    /**
     * 一条基础资料的主数据 ID；找不到时为 0
     */
    public static long reloadMasterId(String entity, Object value) {
        Long masterId = batchGetMasterIds(entity, new Object[] { value }).get(value);
        // 0 stands for not found, since ids without a row have no entry in the map.
        return masterId == null ? 0L : masterId;
    }

    /**
     * 多条基础资料的主数据 ID，键为传入的值；找不到的不在其中
     */
    public static Map<Object, Long> batchGetMasterIds(String entity, Object[] values) {
        Map<Long, Object> valueOfId = new HashMap<>(values.length);
        for (Object value : values) {
            // Each value must print as a long, e.g. 42L or "42". Both map to id 42, and the later
            // value replaces the earlier one as the returned key.
            valueOfId.put(Long.valueOf(value.toString()), value);
        }
        String masterField = getMasterIdField(entity);
        Map<Object, Long> masterIds = new HashMap<>(values.length);
        for (DynamicObject row : QueryServiceHelper.query(entity, "id, " + masterField + " mid",
                new QFilter[] { new QFilter("id", "in", valueOfId.keySet()) })) {
            masterIds.put(valueOfId.get(row.getLong("id")), row.getLong("mid"));
        }
        return masterIds;
    }

    /**
     * 实体的主数据 ID 字段：有 masterid 的为 masterid，否则为 id
     */
    public static String getMasterIdField(String entity) {
        return EntityMetadataCache.getDataEntityType(entity).getProperty("masterid") == null ? "id" : "masterid";
    }
}

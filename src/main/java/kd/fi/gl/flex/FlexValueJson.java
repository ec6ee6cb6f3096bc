/*
 * Parses a flex value JSON object into a mutable map from flex field to value.
 */
package kd.fi.gl.flex;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

/**
 * 核算维度组合的值（JSON 对象：维度 flexField → 值）。基础资料、辅助资料的值为 ID（Long），
 * 手工录入的值为文本。
 */
public class FlexValueJson {

    private final Map<String, Object> valueMap = new HashMap<>();

    /**
     * @param json 维度组合的值，可为 null 或空串（即没有维度）
     */
    public FlexValueJson(String json) {
        // A whitespace-only string also counts as empty and leaves the map empty.
        if (json != null && !json.trim().isEmpty()) {
            // fastjson returns small whole numbers as Integer, so they are widened to Long to
            // match Long ids: 42 becomes 42L. All other values are kept exactly as parsed.
            JSON.parseObject(json).forEach((flexField, value) ->
                    valueMap.put(flexField, value instanceof Integer ? Long.valueOf((Integer) value) : value));
        }
    }

    /**
     * 维度到值的映射，可修改
     */
    public Map<String, Object> getValueMap() {
        return valueMap;
    }
}

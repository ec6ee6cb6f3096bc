/* Replacement of the base-data module's JSON adapter: a JSON object text as a map (fastjson). */
package kd.fi.bd.model;

import java.util.Map;

import com.alibaba.fastjson.JSON;

public class JsonObjectAdapter {

    private final Map<String, Object> source;

    private JsonObjectAdapter(Map<String, Object> source) {
        this.source = source;
    }

    public static JsonObjectAdapter fromJson(String json) {
        return new JsonObjectAdapter(JSON.parseObject(json));
    }

    public Map<String, Object> getSource() {
        return source;
    }
}

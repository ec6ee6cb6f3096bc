/* Replacement of the base-data module's JSON adapter: a JSON object text as a map and back (fastjson), e.g. a context's values. */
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

    public static JsonObjectAdapter fromContext(Context context) {
        return new JsonObjectAdapter(context.getRepo());
    }

    public String toJsonStr() {
        return JSON.toJSONString(source);
    }

    public Map<String, Object> getSource() {
        return source;
    }
}

package kd.fi.gl.util;

import java.util.Map;

import com.alibaba.fastjson.JSON;

/**
 * 总账通用工具
 */
public class GLUtil {

    private GLUtil() {
    }

    /**
     * 将键值对序列化为 JSON 文本
     */
    public static String toSerializedString(Map<String, String> map) {
        return JSON.toJSONString(map);
    }
}

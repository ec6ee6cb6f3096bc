package kd.fi.gl.constant;

/**
 * 字段名常量的基类，提供由引用字段名得到其 ID 字段名的方法
 */
public class GLField {

    /**
     * 引用字段的 ID 字段名，如 org 得 org_id
     */
    public static String id_(String field) {
        return field + "_id";
    }
}

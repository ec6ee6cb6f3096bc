/*
 * Holds the entity and property names of the unreconciled current-account entity as string
 * constants, and id_ builds the name of a reference field's id column; the private constructor
 * stops instances.
 */
package kd.fi.gl.constant.reciprocal;

/**
 * 未达往来（未核销往来记录）实体的字段名
 */
public class UnAcccurrent {

    public static final String ENTITY = "gl_unacccurrent";

    public static final String LOCALCURRENCY = "localcurrency";

    /**
     * 对应往来记录（gl_acccurrent）的 id
     */
    public static final String RECORDID = "recordid";

    /**
     * 原币核销完的日期
     */
    public static final String FORWRITEOFFDATE = "forwriteoffdate";

    /**
     * 本位币核销完的日期
     */
    public static final String LOCALWRITEOFFDATE = "localwriteoffdate";

    private UnAcccurrent() {
    }

    /**
     * 引用字段存 id 的字段名，如 org_id
     */
    public static String id_(String prop) {
        // Plain concatenation: "org" gives "org_id", and a null prop gives "null_id".
        return prop + "_id";
    }
}

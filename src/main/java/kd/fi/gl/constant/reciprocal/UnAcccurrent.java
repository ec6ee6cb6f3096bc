package kd.fi.gl.constant.reciprocal;

/**
 * 未达往来（未核销往来记录）实体的字段名
 */
public class UnAcccurrent {

    public static final String ENTITY = "gl_unacccurrent";

    private UnAcccurrent() {
    }
}

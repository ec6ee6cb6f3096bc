package kd.fi.gl.constant;

/**
 * 期初余额（gl_initbalance）的字段名常量；引用字段的 ID 字段名由继承的 id_ 得到
 */
public class InitBalance extends GLField {
}

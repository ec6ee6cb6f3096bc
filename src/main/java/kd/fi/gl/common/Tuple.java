package kd.fi.gl.common;

import java.io.Serializable;

/**
 * 二元组：两个值放在一起传递，字段公开读写
 */
public class Tuple<A, B> implements Serializable {

    private static final long serialVersionUID = 1L;

    public A item1;

    public B item2;

    public Tuple(A item1, B item2) {
        this.item1 = item1;
        this.item2 = item2;
    }
}

/*
 * Serializable mutable pair with public fields, used to pass two values together and to combine
 * two pairs item by item.
 */
package kd.fi.gl.common;

import java.io.Serializable;
import java.util.function.BiFunction;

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

    public static <A, B> Tuple<A, B> create(A item1, B item2) {
        return new Tuple<>(item1, item2);
    }

    /**
     * 与另一个二元组逐项合并，结果写回本对象：item1 = f1(item1, other.item1)，item2 = f2(item2, other.item2)
     */
    public void merge(Tuple<A, B> other, BiFunction<A, A, A> f1, BiFunction<B, B, B> f2) {
        // Both functions run in order and overwrite this pair. For example, with BigDecimal::add,
        // (1, 2) merged with (3, 4) becomes (4, 6); the other pair is left unchanged.
        this.item1 = f1.apply(this.item1, other.item1);
        this.item2 = f2.apply(this.item2, other.item2);
    }

    @Override
    public String toString() {
        return "(" + item1 + ", " + item2 + ")";
    }
}

/* Stand-in for the platform's pair of two values (public item1 and item2); JSON gives it as {"item1":..,"item2":..}. */
package kd.bos.dataentity;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

public class Tuple<T1, T2> {

    public T1 item1;
    public T2 item2;

    @JSONCreator
    public Tuple(@JSONField(name = "item1") T1 item1, @JSONField(name = "item2") T2 item2) {
        this.item1 = item1;
        this.item2 = item2;
    }

    public static <T1, T2> Tuple<T1, T2> create(T1 item1, T2 item2) {
        return new Tuple<>(item1, item2);
    }

    @Override
    public String toString() {
        return "(" + item1 + ", " + item2 + ")";
    }
}

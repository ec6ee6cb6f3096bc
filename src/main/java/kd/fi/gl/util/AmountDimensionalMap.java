/*
 * Accumulates BigDecimal amounts per dimension key in insertion order, alongside a running total,
 * and compares two such maps entry by entry. accumulate, add and subtract change both the per-key
 * values and sum in place. getSubtractMap instead builds a new instance through accumulate, so its
 * sum is the total of the differences. The differenceWith and allDifferenceWith methods compare
 * values numerically through BigDecimalEquivalence, so 1.0 and 1.00 are equal, and report each
 * difference as a Triple of key, left value and right value.
 */
package kd.fi.gl.util;

import com.google.common.base.Equivalence;
import com.google.common.collect.MapDifference;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.tuple.Triple;

public class AmountDimensionalMap<K> {

    /**
     * Insertion-ordered, so iteration and toString follow the order in which keys were first
     * accumulated.
     */
    private final Map<K, BigDecimal> map = new LinkedHashMap<>(8);
    //合计，一般指所有行的总和
    private BigDecimal sum = BigDecimal.ZERO;

    /**
     * Adds amount to every key given but to sum only once, so with several keys sum no longer
     * equals the total of the map values: accumulate(5, a, b) gives a=5, b=5 and sum=5. With no
     * keys only sum changes.
     */
    @SafeVarargs
    public final void accumulate(BigDecimal amount, K... dimension) {
        for (K d : dimension) {
            map.compute(d, (k, v) -> v == null ? amount : v.add(amount));
        }
        this.sum = this.sum.add(amount);
    }

    public BigDecimal getSum() {
        return sum;
    }

    /**
     * True when at least one key holds a nonzero value, tested with compareTo so 0.00 counts as
     * zero. An empty map gives false, and sum is not consulted.
     */
    public boolean isCludeNonZero() {
        return this.map.values().stream().anyMatch(v -> v.compareTo(BigDecimal.ZERO) != 0);
    }

    /**
     * Rounds half up without changing the stored sum, e.g. 2.345 at scale 2 gives 2.35.
     */
    public BigDecimal getSum(int scale) {
        return sum.setScale(scale, RoundingMode.HALF_UP);
    }

    //根据KEY值获取结果
    public BigDecimal getValue(K key){
        // Null for a key that was never accumulated; add and subtract treat that as zero.
        return this.map.get(key);
    }

    //根据KEY值进行减法运算，主要处理场景是某个ORG某个科目下所有维度进行减法运算
    public void subtract(AmountDimensionalMap dimensionalMap) {
        // Only keys already in this map are visited, so keys present only in dimensionalMap are
        // ignored and never reach this map or its sum. For this {A:10} and other {A:3, B:4}, A
        // becomes 7 and sum drops by 3. put only replaces the value of an existing key here, so
        // the map is not structurally changed while forEach runs.
        this.map.forEach((k,v)->{
            BigDecimal subDim=dimensionalMap.getValue(k)==null?BigDecimal.ZERO:dimensionalMap.getValue(k);
            this.map.put(k,v.subtract(subDim));
            this.sum=this.sum.subtract(subDim);
        });
    }
    //根据KEY值进行加法运算，主要处理场景是某个ORG某个科目下所有维度进行加法运算
    public void add(AmountDimensionalMap dimensionalMap) {
        // Mirror of subtract: it visits only this map's keys and raises each value and sum by the
        // other map's value for that key, with an absent key counting as zero.
        this.map.forEach((k,v)->{
            BigDecimal subDim=dimensionalMap.getValue(k)==null?BigDecimal.ZERO:dimensionalMap.getValue(k);
            this.map.put(k,v.add(subDim));
            this.sum=this.sum.add(subDim);
        });
    }

    /**
     * Returns a new map of this minus subDimensionalMap over the union of keys and leaves both
     * inputs unchanged. For this {A:10, B:5} and sub {B:2, C:3} the result is A=10, B=3, C=-3 with
     * sum 10, because each difference goes through accumulate.
     */
    public AmountDimensionalMap getSubtractMap(AmountDimensionalMap<K> subDimensionalMap){
        AmountDimensionalMap<K> result = new AmountDimensionalMap<>();
        for (Map.Entry<K, BigDecimal> entry : this.map.entrySet()) {
            K key = entry.getKey();
            // 获取第一个 BigDecimal 的数量
            BigDecimal val = this.map.get(key);
            // 获取第二个 BigDecimal 的数量，如果不存在，默认为 0
            BigDecimal subVal = subDimensionalMap.map.getOrDefault(key, BigDecimal.ZERO);
            // 计算差值
            result.accumulate(val.subtract(subVal), key);
        }
        // 处理 subDimensionalMap 中独有的键
        for (K key : subDimensionalMap.map.keySet()) {
            // Keys found only in the subtrahend come out negated and are placed after this map's
            // keys in the result.
            if (!this.map.containsKey(key)) {
                BigDecimal subVal = subDimensionalMap.map.get(key);
                result.accumulate(BigDecimal.ZERO.subtract(subVal), key);
            }
        }
        return result;
    }


    /**
     * 比较两个 AmountDimensionalMap 是否相等。
     * @param rightMap 另一个需要比较的 Map
     * @param isClearZero 是否在比较前清除两个 Map 中值为零的条目
     * @return 如果两个 Map 相等，返回 Optional.empty()；否则，返回包含第一个不同条目的 Optional Triple 对象
     */
    public Optional<Triple<K, BigDecimal, BigDecimal>> differenceWith(AmountDimensionalMap<K> rightMap, boolean isClearZero) {
        // Removing zero entries first makes a key holding zero equal to an absent key. The removal
        // is permanent on both this map and rightMap; sum is unaffected because the removed values
        // are zero.
        if (isClearZero) {
            this.map.entrySet().removeIf(entry -> entry.getValue() == null || entry.getValue().compareTo(BigDecimal.ZERO) == 0);
            rightMap.map.entrySet().removeIf(entry -> entry.getValue() == null || entry.getValue().compareTo(BigDecimal.ZERO) == 0);
        }

        // Values match by compareTo, so 1.0 and 1.00 count as equal.
        MapDifference<K, BigDecimal> difference = Maps.difference(this.map, rightMap.map, new BigDecimalEquivalence());
        if (difference.areEqual()) {
            return Optional.empty();
        }

        Map<K, BigDecimal> diff;
        // Only one Triple is returned, chosen in this priority: a key only on the left, then a key
        // only on the right, then a key whose values differ. The missing side is reported as zero.
        if ((diff = difference.entriesOnlyOnLeft()) != null && !diff.isEmpty()) {
            Map.Entry<K, BigDecimal> entry = diff.entrySet().iterator().next();
            return Optional.of(Triple.of(entry.getKey(), entry.getValue(), BigDecimal.ZERO));
        }

        if ((diff = difference.entriesOnlyOnRight()) != null && !diff.isEmpty()) {
            Map.Entry<K, BigDecimal> entry = diff.entrySet().iterator().next();
            return Optional.of(Triple.of(entry.getKey(), BigDecimal.ZERO, entry.getValue()));
        }

        Map<K, MapDifference.ValueDifference<BigDecimal>> entriesDiffering = difference.entriesDiffering();
        // Reaching this point means the maps are unequal and have no one-sided keys, so at least
        // one differing entry exists and next() has an element to return.
        Map.Entry<K, MapDifference.ValueDifference<BigDecimal>> differingEntry = entriesDiffering.entrySet().iterator().next();
        return Optional.of(Triple.of(differingEntry.getKey(), differingEntry.getValue().leftValue(), differingEntry.getValue().rightValue()));
    }
    /**
     * Same comparison but without removing zeros, so a key holding zero on one side and absent on
     * the other is reported. Equality is decided at full precision, and scale only rounds the
     * reported values half up. For example, left 1.005 and right 1.00 at scale 2 are unequal and
     * are reported as 1.01 and 1.00; the zero for a missing side keeps its own scale.
     */
    public Optional<Triple<K, BigDecimal, BigDecimal>> differenceWith(AmountDimensionalMap<K> rightMap, int scale) {
        MapDifference<K, BigDecimal> difference = Maps.difference(this.map, rightMap.map, new BigDecimalEquivalence());
        if (difference.areEqual()) {
            return Optional.empty();
        }

        Map<K, BigDecimal> diff;
        if ((diff = difference.entriesOnlyOnLeft()) != null && !diff.isEmpty()) {
            Map.Entry<K, BigDecimal> entry = diff.entrySet().iterator().next();
            return Optional.of(Triple.of(entry.getKey(), entry.getValue().setScale(scale, RoundingMode.HALF_UP), BigDecimal.ZERO));
        }

        if ((diff = difference.entriesOnlyOnRight()) != null && !diff.isEmpty()) {
            Map.Entry<K, BigDecimal> entry = diff.entrySet().iterator().next();
            return Optional.of(Triple.of(entry.getKey(), BigDecimal.ZERO, entry.getValue().setScale(scale, RoundingMode.HALF_UP)));
        }

        Map<K, MapDifference.ValueDifference<BigDecimal>> entriesDiffering = difference.entriesDiffering();
        Map.Entry<K, MapDifference.ValueDifference<BigDecimal>> differingEntry = entriesDiffering.entrySet().iterator().next();
        return Optional.of(Triple.of(differingEntry.getKey(), differingEntry.getValue().leftValue().setScale(scale, RoundingMode.HALF_UP), differingEntry.getValue().rightValue().setScale(scale, RoundingMode.HALF_UP)));
    }

    /**
     * Returns every difference rather than the first, in the order left-only, right-only, then
     * differing values; an empty list means the maps match. Neither map is modified.
     */
    public List<Triple<K, BigDecimal, BigDecimal>> allDifferenceWith(AmountDimensionalMap<K> rightMap) {
        MapDifference<K, BigDecimal> difference = Maps.difference(this.map, rightMap.map, new BigDecimalEquivalence());
        List<Triple<K, BigDecimal, BigDecimal>> differences = new ArrayList<>(3);

        Map<K, BigDecimal> diff;
        if ((diff = difference.entriesOnlyOnLeft()) != null && !diff.isEmpty()) {
            for (Map.Entry<K, BigDecimal> entry : diff.entrySet()) {
                // A one-sided zero equals the implied zero of the missing side, so it is not
                // reported. Differing entries need no such check because their values already
                // differ.
                if (entry.getValue().signum() == 0){
                    continue;
                }
                differences.add(Triple.of(entry.getKey(), entry.getValue(), BigDecimal.ZERO));
            }
        }

        if ((diff = difference.entriesOnlyOnRight()) != null && !diff.isEmpty()) {
            for (Map.Entry<K, BigDecimal> entry : diff.entrySet()) {
                if (entry.getValue().signum() == 0){
                    continue;
                }
                differences.add(Triple.of(entry.getKey(), BigDecimal.ZERO, entry.getValue()));
            }
        }

        Map<K, MapDifference.ValueDifference<BigDecimal>> entriesDiffering = difference.entriesDiffering();
        for (Map.Entry<K, MapDifference.ValueDifference<BigDecimal>> differingEntry : entriesDiffering.entrySet()) {
            differences.add(Triple.of(differingEntry.getKey(), differingEntry.getValue().leftValue(), differingEntry.getValue().rightValue()));
        }

        return differences;
    }

    /**
     * Treats two values as equal when compareTo returns zero, ignoring scale.
     */
    private static class BigDecimalEquivalence extends Equivalence<BigDecimal> {
        @Override
        protected boolean doEquivalent(BigDecimal b1, BigDecimal b2) {
            return b1.compareTo(b2) == 0;
        }

        @Override
        protected int doHash(BigDecimal bigDecimal) {
            return bigDecimal.hashCode();
        }
    }

    @Override
    public String toString() {
        return "AmountDimensionalMap{" +
                "map=" + map +
                ", sum=" + sum +
                '}';
    }
}

/*
 * Sums per-period amortization results into one map. Each stream element maps a row key to an
 * (original, local) amount pair, and the collector adds every pair into a running total kept for
 * that key. The totals are separate pairs seeded at zero, so the input maps are only read. The
 * supplier, accumulator and combiner all work through the shared add method.
 */
package kd.fi.gl.finalprocessing.info;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;

import kd.fi.gl.common.Tuple;

/**
 * 汇总以前各期的摊销结果：按分录行的键把（原币，本位币）金额相加，不改动被汇总的金额
 */
public class AmortInfoSummaryCollector implements Collector<Map<AmortRowKey, Tuple<BigDecimal, BigDecimal>>,
        Map<AmortRowKey, Tuple<BigDecimal, BigDecimal>>, Map<AmortRowKey, Tuple<BigDecimal, BigDecimal>>> {

    @Override
    public Supplier<Map<AmortRowKey, Tuple<BigDecimal, BigDecimal>>> supplier() {
        return HashMap::new;
    }

    @Override
    public BiConsumer<Map<AmortRowKey, Tuple<BigDecimal, BigDecimal>>, Map<AmortRowKey, Tuple<BigDecimal, BigDecimal>>> accumulator() {
        return AmortInfoSummaryCollector::add;
    }

    @Override
    public BinaryOperator<Map<AmortRowKey, Tuple<BigDecimal, BigDecimal>>> combiner() {
        // Joins two partial maps from a parallel stream by adding the second into the first and
        // returning the first.
        return (sum, other) -> {
            add(sum, other);
            return sum;
        };
    }

    @Override
    public Function<Map<AmortRowKey, Tuple<BigDecimal, BigDecimal>>, Map<AmortRowKey, Tuple<BigDecimal, BigDecimal>>> finisher() {
        return Function.identity();
    }

    @Override
    public Set<Characteristics> characteristics() {
        // IDENTITY_FINISH lets the stream skip the identity finisher. The collector is not
        // CONCURRENT, so a parallel stream gives each thread its own HashMap and joins them with
        // the combiner.
        return Collections.singleton(Characteristics.IDENTITY_FINISH);
    }

    private static void add(Map<AmortRowKey, Tuple<BigDecimal, BigDecimal>> sum,
            Map<AmortRowKey, Tuple<BigDecimal, BigDecimal>> periodDetail) {
        // computeIfAbsent seeds an unseen key with a (0, 0) pair, then merge adds both components.
        // For one key, period pairs (10, 70) and (5, 35) sum to (15, 105).
        periodDetail.forEach((key, amount) -> sum.computeIfAbsent(key, k -> Tuple.create(BigDecimal.ZERO, BigDecimal.ZERO))
                .merge(amount, BigDecimal::add, BigDecimal::add));
    }
}

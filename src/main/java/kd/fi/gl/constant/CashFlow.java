/*
 * Names the gl_cashflow entity with its endperiod, amount and count field keys, adding them to
 * what it inherits from GLField and ICashFlow.
 */
package kd.fi.gl.constant;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * 现金流量常量
 */
public class CashFlow extends GLField implements ICashFlow {

    public static final String ENTITY = "gl_cashflow";

    public static final String END_PERIOD = "endperiod";

    public static final String AMOUNT_LOC = "amount";

    public static final String AMOUNT_FOR = "amountfor";

    public static final String COUNT = "count";

    /**
     * Guava's ImmutableSet throws on add or remove, so these four amount keys stay fixed for every
     * reader.
     */
    public static final Set<String> AMOUNT_FIELD_SET = ImmutableSet.of(AMOUNT_LOC, AMOUNT_FOR, "yearamount", "yearamountfor");
}

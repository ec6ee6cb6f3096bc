/*
 * Replacement of the base-data module's rate service, over the rate rows of bd_exrate_tree: a row
 * of a rate table (exctable) says 1 orgcur = excval cur from effectdate on, quoted directly
 * (foreignexcid "2") or indirectly ("1"), with the precision of rates between the two currencies.
 * The row in force on a date is the one with the latest effectdate on or before it.
 */
package kd.fi.bd.rate;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class RateServiceHelper {

    private static final String RATE = "bd_exrate_tree";
    private static final String INDIRECT = "1";

    /** How the source currency is quoted against the target on the date, in any table; direct when no row says. */
    public static RateType getRateType(long srcCurrencyId, long tgtCurrencyId, Date date) {
        DynamicObject row = inForce(date, new QFilter("orgcur", "=", srcCurrencyId), new QFilter("cur", "=", tgtCurrencyId));
        return row != null && INDIRECT.equals(row.getString("foreignexcid")) ? RateType.INDIRECT_RATE : RateType.DIRECT_RATE;
    }

    /**
     * The precision of rates between the two currencies (either way round) in the table on the
     * date; 0 for one currency with itself, whose rate is 1.
     */
    public static int getRatePrecision(long srcCurrencyId, long tgtCurrencyId, long rateTableId, Date date) {
        if (srcCurrencyId == tgtCurrencyId) {
            return 0;
        }
        DynamicObject row = inForce(date, new QFilter("exctable", "=", rateTableId),
                new QFilter("orgcur", "in", Arrays.asList(srcCurrencyId, tgtCurrencyId)),
                new QFilter("cur", "in", Arrays.asList(srcCurrencyId, tgtCurrencyId)));
        if (row == null) {
            throw new KDBizException(String.format("汇率表 %s 中没有币别 %s 与 %s 在 %tF 的汇率。", rateTableId,
                    srcCurrencyId, tgtCurrencyId, date));
        }
        return row.getInt("precision");
    }

    /** The rate of the source currency to the target in the table on the date, or null when there is none. */
    public static ExchangeRate getExchangeRate(long srcCurrencyId, long tgtCurrencyId, long rateTableId, Date date) {
        DynamicObject row = inForce(date, new QFilter("exctable", "=", rateTableId),
                new QFilter("orgcur", "=", srcCurrencyId), new QFilter("cur", "=", tgtCurrencyId));
        return row == null ? null : new ExchangeRate(row.getBigDecimal("excval"),
                INDIRECT.equals(row.getString("foreignexcid")) ? RateType.INDIRECT_RATE : RateType.DIRECT_RATE,
                row.getInt("precision"));
    }

    /** The rate 1, for currencies without a rate. */
    public static ExchangeRate getDefaultOne() {
        return new ExchangeRate(BigDecimal.ONE, RateType.DIRECT_RATE, 0);
    }

    private static DynamicObject inForce(Date date, QFilter... filters) {
        QFilter[] all = Arrays.copyOf(filters, filters.length + 1);
        all[filters.length] = new QFilter("effectdate", "<=", date);
        DynamicObjectCollection rows = QueryServiceHelper.query(RATE, "excval, foreignexcid, precision", all,
                "effectdate desc", 1);
        return rows.isEmpty() ? null : rows.get(0);
    }
}

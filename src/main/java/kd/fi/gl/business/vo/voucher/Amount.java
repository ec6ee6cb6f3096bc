/*
 * Immutable pair of a debit amount and a credit amount; null values are kept as given.
 */
package kd.fi.gl.business.vo.voucher;

import java.math.BigDecimal;

/**
 * 一组借贷金额
 */
public class Amount {

    private final BigDecimal debit;

    private final BigDecimal credit;

    public Amount(BigDecimal debit, BigDecimal credit) {
        this.debit = debit;
        this.credit = credit;
    }
}

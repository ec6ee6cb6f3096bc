/*
 * Accumulates debit, credit and end-of-period sums for local amount, original amount and quantity.
 * Every set method adds its argument to the stored total instead of replacing it. update folds in
 * one AmountInfo by its direction, and sum merges another BalanceInfo's nine totals. While only
 * update and sum are used, each end sum equals its debit sum minus its credit sum.
 * subtractEndLocalSum is the one step that changes an end total without touching debit or credit.
 */
package kd.fi.gl.finalprocess.info;

import java.math.BigDecimal;

public class BalanceInfo {

    /**
     * 期末原币
     */
    private BigDecimal endForSum = BigDecimal.ZERO;

    /**
     * 期末本位币
     */
    private BigDecimal endLocalSum = BigDecimal.ZERO;

    /**
     * 期末数量
     */
    private BigDecimal endQtySum = BigDecimal.ZERO;

    /**
     * 贷方原币合计
     */
    private BigDecimal creditForSum = BigDecimal.ZERO;

    /**
     * 贷方本位币合计
     */
    private BigDecimal creditLocalSum = BigDecimal.ZERO;

    /**
     * 贷方数量合计
     */
    private BigDecimal creditQtySum = BigDecimal.ZERO;

    /**
     * 借方原币合计
     */
    private BigDecimal debitForSum = BigDecimal.ZERO;

    /**
     * 借方本位币合计
     */
    private BigDecimal debitLocalSum = BigDecimal.ZERO;

    /**
     * 借方数量合计
     */
    private BigDecimal debitQtySum = BigDecimal.ZERO;

    public BigDecimal getEndForSum() {
        return endForSum;
    }

    /**
     * Adds instead of assigning: calling setEndForSum(5) twice leaves 10. A null argument throws
     * NullPointerException.
     */
    public void setEndForSum(BigDecimal endForSum) {
        this.endForSum = this.endForSum.add(endForSum);
    }

    public BigDecimal getEndLocalSum() {
        return endLocalSum;
    }

    public void setEndLocalSum(BigDecimal endLocalSum) {
        this.endLocalSum = this.endLocalSum.add(endLocalSum);
    }

    /**
     * Lowers only the local end sum. The local debit and credit sums stay as they were, so
     * afterwards the end no longer equals debit minus credit.
     */
    public void subtractEndLocalSum(BigDecimal shortAmount) {
        this.endLocalSum = this.endLocalSum.subtract(shortAmount);
    }

    public BigDecimal getEndQtySum() {
        return endQtySum;
    }

    public void setEndQtySum(BigDecimal endQtySum) {
        this.endQtySum = this.endQtySum.add(endQtySum);
    }

    public BigDecimal getCreditForSum() {
        return creditForSum;
    }

    public void setCreditForSum(BigDecimal creditForSum) {
        this.creditForSum = this.creditForSum.add(creditForSum);
    }

    public BigDecimal getCreditLocalSum() {
        return creditLocalSum;
    }

    public void setCreditLocalSum(BigDecimal creditLocalSum) {
        this.creditLocalSum = this.creditLocalSum.add(creditLocalSum);
    }

    public BigDecimal getCreditQtySum() {
        return creditQtySum;
    }

    public void setCreditQtySum(BigDecimal creditQtySum) {
        this.creditQtySum = this.creditQtySum.add(creditQtySum);
    }

    public BigDecimal getDebitForSum() {
        return debitForSum;
    }

    public void setDebitForSum(BigDecimal debitForSum) {
        this.debitForSum = this.debitForSum.add(debitForSum);
    }

    public BigDecimal getDebitLocalSum() {
        return debitLocalSum;
    }

    public void setDebitLocalSum(BigDecimal debitLocalSum) {
        this.debitLocalSum = this.debitLocalSum.add(debitLocalSum);
    }

    public BigDecimal getDebitQtySum() {
        return debitQtySum;
    }

    public void setDebitQtySum(BigDecimal debitQtySum) {
        this.debitQtySum = this.debitQtySum.add(debitQtySum);
    }

    /**
     * A null amount is ignored. For example, a debit of 100 local followed by a credit of 30 gives
     * debitLocalSum 100, creditLocalSum 30 and endLocalSum 70.
     */
    public void update(AmountInfo amount) {
        if (amount == null) {
            return;
        }
        // "1" 表示借方
        if ("1".equals(amount.getDc())) {
            setDebitLocalSum(amount.getLocAmount());
            setEndLocalSum(amount.getLocAmount());
            setDebitForSum(amount.getOriAmount());
            setEndForSum(amount.getOriAmount());
            setDebitQtySum(amount.getQty());
            setEndQtySum(amount.getQty());
        } else {
            setCreditLocalSum(amount.getLocAmount());
            setEndLocalSum(amount.getLocAmount().negate());
            setCreditForSum(amount.getOriAmount());
            setEndForSum(amount.getOriAmount().negate());
            setCreditQtySum(amount.getQty());
            setEndQtySum(amount.getQty().negate());
        }
    }

    /**
     * Adds all nine totals of the argument, end sums included, so merged ends are the sum of both
     * ends. A null argument throws NullPointerException.
     */
    public void sum(BalanceInfo balanceInfo) {
        setDebitLocalSum(balanceInfo.getDebitLocalSum());
        setDebitForSum(balanceInfo.getDebitForSum());
        setCreditLocalSum(balanceInfo.getCreditLocalSum());
        setCreditForSum(balanceInfo.getCreditForSum());
        setEndLocalSum(balanceInfo.getEndLocalSum());
        setEndForSum(balanceInfo.getEndForSum());
        setDebitQtySum(balanceInfo.getDebitQtySum());
        setCreditQtySum(balanceInfo.getCreditQtySum());
        setEndQtySum(balanceInfo.getEndQtySum());
    }

}

/*
 * Keeps a balance as an amount plus a BalDirection instead of one signed number. addDebitAmount
 * and addCreditAmount net each posting against the current side, and flip or zero the direction
 * when the result crosses zero. adjustDirection turns a negative amount into a positive one on the
 * opposite side. convertToDirection does the reverse: it restates the balance on a requested side,
 * which can leave a negative amount. Every mutator changes this object in place, and toString
 * prints the localized direction name followed by the amount.
 */
package kd.fi.gl.domain;

import java.math.BigDecimal;

import kd.fi.gl.enums.BalDirection;

/**
 * 辅助核算余额数据对象，包括余额方向和金额
 */
public class RptBalanceVo {

    /**
     * 余额方向
     */
    private BalDirection direction;

    /**
     * 余额金额
     */
    private BigDecimal amount;

    /**
     * 余额对象初始为0
     */
    public RptBalanceVo() {
        // A new empty balance is BALANCED with zero, so the first non-zero debit or credit takes
        // the else branch of the add methods and adopts that posting's side and amount.
        direction = BalDirection.BALANCED;
        amount = BigDecimal.ZERO;
    }

    /**
     * 根据方向和金额初始化余额对象
     *
     * @param direction 方向
     * @param amount    金额，为{@code null}时按{@code BigDecimal.ZERO}处理
     */
    public RptBalanceVo(BalDirection direction, BigDecimal amount) {
        this.direction = direction;
        // The direction is not checked; with a null direction, isDebit and isCredit are both
        // false, so the add methods fall to their else branch and take the posting's side.
        this.amount = amount == null ? BigDecimal.ZERO : amount;
    }

    /**
     * 获取方向
     *
     * @return 方向
     */
    public BalDirection getDirection() {
        return direction;
    }

    /**
     * 获取金额
     *
     * @return 金额
     */
    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * 判断是否为借方余额
     *
     * @return 为借方余额时为{@code true}，否则为{@code false}
     */
    public boolean isDebit() {
        return direction == BalDirection.DEBIT;
    }

    /**
     * 判断是否为贷方余额
     *
     * @return 为贷方余额时为{@code true}，否则为{@code false}
     */
    public boolean isCredit() {
        return direction == BalDirection.CREDIT;
    }

    /**
     * 判断是否平衡
     *
     * @return 平衡时为{@code true}，否则为{@code false}
     */
    public boolean isBalanced() {
        return direction == BalDirection.BALANCED;
    }

    /**
     * 新增借方金额
     *
     * @param debitAmount 借方金额
     */
    public void addDebitAmount(BigDecimal debitAmount) {
        // A null or zero debit returns early, so a zero posting never moves a BALANCED balance to
        // DEBIT.
        if (debitAmount == null || debitAmount.compareTo(BigDecimal.ZERO) == 0) {
            return;
        }
        if (isDebit()) {
            amount = amount.add(debitAmount);
        } else if (isCredit()) {
            // 余额方向为贷方，则新增借方金额后，余额可能为0、贷方，也可能变为借方
            BigDecimal result = debitAmount.subtract(amount);
            int sigNum = result.signum();
            if (sigNum > 0) {
                direction = BalDirection.DEBIT;
                amount = result;
            } else if (sigNum == 0) {
                direction = BalDirection.BALANCED;
                amount = BigDecimal.ZERO;
            } else {
                direction = BalDirection.CREDIT;
                amount = result.negate();
            }
        } else {
            // The current amount is replaced, not added to. A negative debit here leaves DEBIT
            // with a negative amount, which adjustDirection can later turn into a positive CREDIT
            // amount.
            direction = BalDirection.DEBIT;
            amount = debitAmount;
        }
    }

    /**
     * 新增贷方金额
     *
     * @param creditAmount 贷方金额
     */
    public void addCreditAmount(BigDecimal creditAmount) {
        if (creditAmount == null || creditAmount.compareTo(BigDecimal.ZERO) == 0) {
            return;
        }
        if (isCredit()) {
            amount = amount.add(creditAmount);
        } else if (isDebit()) {
            // 余额方向为借方，则新增贷方金额后，余额可能为0、借方，也可能变为贷方
            BigDecimal result = amount.subtract(creditAmount);
            int sigNum = result.signum();
            if (sigNum < 0) {
                direction = BalDirection.CREDIT;
                amount = result.negate();
            } else if (sigNum == 0) {
                direction = BalDirection.BALANCED;
                amount = BigDecimal.ZERO;
            } else {
                direction = BalDirection.DEBIT;
                amount = result;
            }
        } else {
            direction = BalDirection.CREDIT;
            amount = creditAmount;
        }
    }

    /**
     * 余额的方向与金额连接成字符串的形式
     *
     * @return 字符串的形式
     */
    @Override
    public String toString() {
        if (amount == null) {
            return direction.getName() + " " + "0";
        }
        return direction.getName() + " " + amount.toString();
    }

    /**
     * 计算余额的方向，根据金额的大小判断，
     * 若amount为空则不调整，若金额小于0，则将金额变成相反数的同时也将方向变成相反的方向，若金额等于0，则方向更新为平，否则为原方向不变
     * 注意：更新结果会影响当前余额对象
     */
    public RptBalanceVo adjustDirection() {
        // Example: DEBIT -20 becomes CREDIT 20 and CREDIT -5 becomes DEBIT 5. BALANCED -20 gets
        // amount 20 but keeps BALANCED, because only DEBIT and CREDIT are flipped.
        if (amount != null) {
            int comparisonResult = amount.compareTo(BigDecimal.ZERO);
            if (comparisonResult < 0) {
                // 小于0的情况，金额取反，方向翻转
                amount = amount.abs();
                if (direction == BalDirection.DEBIT) {
                    direction = BalDirection.CREDIT;
                } else if (direction == BalDirection.CREDIT) {
                    direction = BalDirection.DEBIT;
                }
            } else if (comparisonResult == 0) {
                // 等于0的情况，方向强制为平
                direction = BalDirection.BALANCED;
            }
            // 大于0的情况不变
        }
        // Returns this object, not a copy, so a call can be chained after construction while still
        // changing the original.
        return this;
    }

    /**
     * 将余额按照目的方向进行转换，余额方向相同时不做处理，不同则进行金额取反同时修改方向
     * 注意：目的方向不能为平
     *
     * @param targetDirection 目的方向
     */
    public void convertToDirection(BalDirection targetDirection) {
        // A null target is a no-op, and so is a BALANCED current direction (below).
        if (targetDirection == null) {
            return;
        }
        if (targetDirection == BalDirection.BALANCED) {
            // 目标方向为平时抛出异常，外部需针对此场景自行实现，不应该进入此方法
            throw new IllegalArgumentException("Cannot convert to balanced direction.");
        }
        if (direction == BalDirection.BALANCED) {
            // 本身方向为平，则不做调整
            return;
        }
        // Example: CREDIT 30 converted to DEBIT gives DEBIT -30, a signed amount on the target
        // side. Converting that back to CREDIT restores CREDIT 30.
        if (direction != targetDirection) {
            direction = targetDirection;
            amount = amount.negate();
        }
    }

}

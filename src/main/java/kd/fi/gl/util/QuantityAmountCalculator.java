/*
 * Decides whether quantity, price and amount agree within their precisions by trying three
 * derivations in turn. It tries quantity times price rounded to the amount precision, then amount
 * over quantity at the price precision, then amount over price at the quantity precision; any one
 * match passes.
 */
package kd.fi.gl.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class QuantityAmountCalculator {

  /**
   * 数量、单价、金额一致性检查
   * @param quantity 数量
   * @param quantityPrecision 数量精度
   * @param price 单价
   * @param pricePrecision 单价精度
   * @param amount 金额
   * @param amountPrecision 金额精度
   * @param abs 是否计算绝对值
   */
  public static boolean consistencyCheck(BigDecimal quantity, int quantityPrecision,
                                         BigDecimal price, int pricePrecision,
                                         BigDecimal amount, int amountPrecision,
                                         boolean abs) {
    // A missing value passes unchecked, and so does the case where quantity and price are both
    // zero, whatever the amount.
    if (quantity == null || price == null || amount == null) {
      return true;
    }
    if (quantity.signum() == 0 && price.signum() == 0) {
      return true;
    }
    quantity = abs ? quantity.abs() : quantity;
    price = abs ? price.abs() : price;
    amount = abs ? amount.abs() : amount;
    BigDecimal amountCalculated = price.multiply(quantity).setScale(amountPrecision, RoundingMode.HALF_UP);
    // compareTo ignores scale. For example, 3 × 3.333 = 9.999 rounds to 10.00 and matches an
    // amount of 10.
    if (amountCalculated.compareTo(amount) == 0) {
      return true;
    } else {
      if (quantity.signum() != 0) {
        try {
          // For example, quantity 3, price 3.33, amount 10.00: 9.99 differs from 10.00, but 10.00
          // / 3 at two places is 3.33, so the check passes.
          BigDecimal priceCalculated = amount.divide(quantity, pricePrecision, RoundingMode.HALF_UP);
          if (priceCalculated.compareTo(price) == 0) {
            return true;
          }
        } catch (ArithmeticException e) {

        }
      }
      if (price.signum() != 0) {
        try {
          BigDecimal quantityCalculated = amount.divide(price, quantityPrecision, RoundingMode.HALF_UP);
          return quantityCalculated.compareTo(quantity) == 0;
        } catch (ArithmeticException e) {
          return false;
        }
      }
    }

    // Reached only when the product differs and price is zero; the quantity-based derivation has
    // then failed too.
    return false;
  }

}

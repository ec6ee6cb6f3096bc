/*
 * Replacement of the base-data module's multi-currency view of a book: Info is one extra local
 * currency of the book (its currency).
 */
package kd.fi.bd.business.vo;

public class AccountBookMCVO {

    private AccountBookMCVO() {
    }

    public static class Info {

        private final long currencyId;

        public Info(long currencyId) {
            this.currencyId = currencyId;
        }

        public long getCurrencyId() {
            return currencyId;
        }
    }
}

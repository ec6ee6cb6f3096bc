/*
 * Immutable key made of org, book type, account table, account master id and currency. Two groups
 * are equal when all five parts match, so groups can key hash sets and maps, and equal groups
 * collapse to one entry.
 */
package kd.fi.gl.business.vo.reciprocal;

import java.util.Objects;

/**
 * 往来核算组：组织、账簿类型、科目表、科目（主数据）、币别；作为键使用（按值相等）
 */
public final class AccountGroup {

    private final Long org;
    private final Long bookType;
    private final Long acctTable;
    private final Long acctMasterId;
    private final Long currency;

    private AccountGroup(Long org, Long bookType, Long acctTable, Long acctMasterId, Long currency) {
        this.org = org;
        this.bookType = bookType;
        this.acctTable = acctTable;
        this.acctMasterId = acctMasterId;
        this.currency = currency;
    }

    public static AccountGroup of(Long org, Long bookType, Long acctTable, Long acctMasterId, Long currency) {
        return new AccountGroup(org, bookType, acctTable, acctMasterId, currency);
    }

    public Long getOrg() {
        return org;
    }

    public Long getBookType() {
        return bookType;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AccountGroup)) {
            return false;
        }
        AccountGroup that = (AccountGroup) o;
        // Objects.equals treats two null parts as equal, so a group with a null currency matches
        // another group whose currency is also null.
        return Objects.equals(org, that.org) && Objects.equals(bookType, that.bookType)
                && Objects.equals(acctTable, that.acctTable) && Objects.equals(acctMasterId, that.acctMasterId)
                && Objects.equals(currency, that.currency);
    }

    @Override
    public int hashCode() {
        // Hashes the same five parts that equals compares, which keeps equal groups in the same
        // hash bucket.
        return Objects.hash(org, bookType, acctTable, acctMasterId, currency);
    }

    @Override
    public String toString() {
        // Parts are joined by hyphens, giving for example 1-2-3-4-5; a null part prints as null.
        return org + "-" + bookType + "-" + acctTable + "-" + acctMasterId + "-" + currency;
    }
}

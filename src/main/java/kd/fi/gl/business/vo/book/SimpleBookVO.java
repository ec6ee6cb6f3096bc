/*
 * Value object pairing an organization id with a book type id, usable as a map or set key because
 * equality and hashing cover exactly those two fields. Both fields are primitive longs, so a
 * no-argument instance holds 0 and 0.
 */
package kd.fi.gl.business.vo.book;

import java.io.Serializable;
import java.util.Objects;

public class SimpleBookVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private long orgId;
    private long bookTypeId;

    public SimpleBookVO() {
    }

    public SimpleBookVO(long orgId, long bookTypeId) {
        this.orgId = orgId;
        this.bookTypeId = bookTypeId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getBookTypeId() {
        return bookTypeId;
    }

    public void setBookTypeId(long bookTypeId) {
        this.bookTypeId = bookTypeId;
    }

    @Override
    public boolean equals(Object o) {
        // Requires the exact same runtime class, so a subclass instance never equals a
        // SimpleBookVO even when both ids match.
        if (o != null && getClass() == o.getClass()) {
            SimpleBookVO that = (SimpleBookVO) o;
            return orgId == that.orgId &&
                    bookTypeId == that.bookTypeId;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(orgId, bookTypeId);
    }

    @Override
    public String toString() {
        return "SimpleBookVO{" +
                "orgId=" + orgId +
                ", bookTypeId=" + bookTypeId +
                '}';
    }

}

/*
 * Replacement of the base-data module's common-assist book: the common assists one org keeps for
 * one book type (a row of bd_comassistbook with its entries). An entry's seq is the assist's
 * column: seq 2 is the field comassist2.
 */
package kd.fi.bd.business.vo.comassist;

import java.util.List;

public class CommonAssistBook {

    private final long orgId;
    private final long bookTypeId;
    private final List<Entry> entries;

    public CommonAssistBook(long orgId, long bookTypeId, List<Entry> entries) {
        this.orgId = orgId;
        this.bookTypeId = bookTypeId;
        this.entries = entries;
    }

    public long getOrgId() {
        return orgId;
    }

    public long getBookTypeId() {
        return bookTypeId;
    }

    /** The entries in seq order. */
    public List<Entry> getEntries() {
        return entries;
    }

    /** One configured assist of the book. */
    public static class Entry {

        private final int seq;
        private final Long propertyId;
        private final boolean balanced;
        private final boolean accheck;
        private final boolean required;

        public Entry(int seq, Long propertyId, boolean balanced, boolean accheck, boolean required) {
            this.seq = seq;
            this.propertyId = propertyId;
            this.balanced = balanced;
            this.accheck = accheck;
            this.required = required;
        }

        public int getSeq() {
            return seq;
        }

        /** The field the assist's values are kept in: comassist + seq. */
        public String getKey() {
            return "comassist" + seq;
        }

        public Long getPropertyId() {
            return propertyId;
        }

        public boolean isBalanced() {
            return balanced;
        }

        public boolean isAccheck() {
            return accheck;
        }

        public boolean isRequired() {
            return required;
        }
    }
}

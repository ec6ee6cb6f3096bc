/* Stand-in for the finance extension's bill-to-voucher relations: which bill of which type made which voucher. */
package kd.bos.ext.fi.ai.v2.fah.dto;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BillToVchRelationDto implements Iterable<BillToVchRelationDto.BillToVoucherRelation> {

    /** One relation: a bill (its type, the bill entity, and id) and the voucher made from it. */
    public static class BillToVoucherRelation {

        private final String billType;
        private final Long billId;
        private final Long voucherId;

        public BillToVoucherRelation(String billType, Long billId, Long voucherId) {
            this.billType = billType;
            this.billId = billId;
            this.voucherId = voucherId;
        }

        public String getBillType() {
            return billType;
        }

        public Long getBillId() {
            return billId;
        }

        public Long getVoucherId() {
            return voucherId;
        }
    }

    private final List<BillToVoucherRelation> relations;

    public BillToVchRelationDto(List<BillToVoucherRelation> relations) {
        this.relations = new ArrayList<>(relations);
    }

    @Override
    public Iterator<BillToVoucherRelation> iterator() {
        return relations.iterator();
    }
}

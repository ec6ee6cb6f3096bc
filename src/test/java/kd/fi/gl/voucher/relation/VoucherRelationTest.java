/*
 * Relations of a voucher are checked two ways. IVoucherRelationService, taken from
 * GLServiceFactory, answers DAP and BOTP lookups and two switches. VoucherRelationHelper lists a
 * voucher's relations and fills their display fields. ids renders each relation as entity, bill
 * id, direct flag and voucher id set, keeping the helper's order.
 */
package kd.fi.gl.voucher.relation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.interfaces.service.voucher.rel.IVoucherRelationService;

/** The bills and vouchers related to a voucher, through DAP, BOTP and the voucher's own relations. */
class VoucherRelationTest {

    @BeforeEach
    void load() {
        Host.start("src/test/resources/relation/bills.sql");
    }

    /** entity:bill:direct:voucher ids, one a relation. */
    private static List<String> ids(long voucherId) {
        // The voucher id set is joined by string concatenation, so a missing set shows as "null"
        // and a set as "[16]".
        return VoucherRelationHelper.getVoucherRelationIds(voucherId).stream()
                .map(r -> r.getEntityId() + ":" + r.getBillId() + ":" + r.getDirectRelationBill() + ":" + r.getVchIdSet())
                .collect(Collectors.toList());
    }

    @Test
    void dapBillsAndVouchersBotpSourcesAndTargetsAndTheSwitches() {
        IVoucherRelationService service = GLServiceFactory.getService(IVoucherRelationService.class);
        // A voucher id maps to the DAP bills it came from, by entity.
        assertEquals(Map.of("ap_finapbill", Set.of(101L, 102L)), service.findDAPRelatedBills(11L));
        // Bill ids map back to the vouchers made from each, nested by entity and then bill.
        assertEquals(Map.of("ap_busbill", Map.of(201L, Set.of(12L)), "cas_paybill", Map.of(301L, Set.of(16L))),
                service.findDAPRelatedVouchers(List.of(201L, 301L)));
        // Source bills of ap_finapbill 101 are found in ap_busbill; 341 runs the other way.
        assertEquals(Map.of("ap_busbill", Set.of(201L)), service.findBOTPSourceBills(Map.of("ap_finapbill", Set.of(101L))));
        assertEquals(Map.of("ap_finapbill", Set.of(101L), "cas_paybill", Set.of(301L)),
                service.findBOTPTargetBills(Map.of("ap_busbill", Set.of(201L))));
        assertTrue(service.isJoinRelatedBillAuthRequired(), "an earlier install with joinrelauth saved on");
        // The entity name matches here despite its padding and mixed case.
        assertTrue(service.isJoinQueryDisabledForEntity(" HSAS_AgencyPayBill "));
        assertFalse(service.isJoinQueryDisabledForEntity("ap_finapbill"));
    }

    @Test
    void dapVoucherRelatedBillsWithNumbersCreatorsAndVoucherNumbers() {
        // Voucher 11's own DAP bills are the only ones flagged direct; the related vouchers' bills
        // follow with their voucher ids.
        assertEquals(List.of("cas_paybill:301:false:[16]", "ap_finapbill:101:true:null", "ap_finapbill:102:true:null",
                "ap_busbill:201:false:[12]", "gl_voucher:13:false:null"), ids(11));
        // With "ap_finapbill" given, bill number and creator are filled only on those rows. Rows
        // with a voucher id set get that voucher's number; the rest keep null and 0.
        List<String> shown = VoucherRelationHelper.fillRelationBillInfo(VoucherRelationHelper.getVoucherRelationIds(11),
                "ap_finapbill").stream().map(r -> r.getBillId() + ":" + r.getBillNo() + ":" + r.getCreatorId() + ":"
                + r.getVchBillNo()).collect(Collectors.toList());
        assertEquals(List.of("301:null:0:V-016", "101:AP-101:7:null", "102:AP-102:8:null", "201:null:0:V-012",
                "13:null:0:null"), shown);
    }

    @Test
    void otherSourceTypesRouteToTheirRelations() {
        // made by a service from 11: 11 and its DAP bills, none direct
        assertEquals(List.of("gl_voucher:11:false:null", "cas_paybill:301:false:[16]", "ap_finapbill:101:false:null",
                "ap_finapbill:102:false:null", "ap_busbill:201:false:[12]"), ids(14));
        // Voucher 15 leads to automatic-transfer record 21 only.
        assertEquals(List.of("gl_autotrans:21:false:null"), ids(15));
        // a reversal without DAP bills: only the voucher it reverses
        assertEquals(List.of("gl_voucher:11:false:null"), ids(13));
        // An unknown voucher gives an empty list.
        assertEquals(List.of(), ids(99));
    }
}

/*
 * Every test starts from tenants.sql. IVoucherSynRelationService reads, saves and deletes the
 * links between vouchers here and their copies in the sub-tenant, and opens linked vouchers.
 * VoucherIntegrationUtil, MulTenantUtil and MulTenantVoucherUtil push vouchers and read the other
 * tenant's data. Results are checked from FormView's recorded URLs and tips, and from rows that
 * Host.show reads from the link, copy-task and push tables.
 */
package kd.fi.gl.voucher.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.util.MulTenantUtil;
import kd.fi.gl.util.voucher.VoucherIntegrationUtil;
import kd.fi.gl.voucher.multenant.MulTenantVoucherUtil;

/** Cross-tenant voucher links, opening the linked voucher, integration, push and the other tenant's API. */
class CrossTenantVoucherTest {

    /**
     * The exact tip expected where an upward lookup finds nothing to open; 396 is its downward
     * counterpart.
     */
    private static final String UP_TIP = "上查：无关联的上游凭证。";
    private static final String DOWN_TIP = "下查：无关联的下游凭证。";

    /**
     * The service is fetched when JUnit builds the test instance, before load runs for that test.
     */
    private final IVoucherSynRelationService service = GLServiceFactory.getService(IVoucherSynRelationService.class);

    @BeforeEach
    void load() {
        Host.start("src/test/resources/relation/tenants.sql");
    }

    /**
     * Each link row becomes a list of id, target voucher, source tenant and target tenant, in that
     * column order.
     */
    private static List<Object> synRelationRows() {
        return Host.show("select fid, ftargetvoucherid, fsourcetenantid, ftargettenantid from t_gl_voucher_mtr order by fid")
                .stream().map(r -> List.copyOf(r.values())).collect(Collectors.toList());
    }

    @Test
    void linksReadHereAndFromTheSubTenantSavedAndDeleted() {
        // 31 was copied in here; 41 was copied to the sub-tenant, whose API answers with its own link
        List<String> links = service.getVoucherSynRelationEntityById(List.of(31L, 41L, 43L)).stream()
                .map(e -> e.getId() + ">" + e.getTargetVoucherId() + " " + e.getSourceTenant().getTenantId() + ">"
                        + e.getTargetTenant().getTenantId() + " " + e.getOrgId())
                .sorted().collect(Collectors.toList());
        // Sorted strings keep the comparison independent of the order in which local and remote
        // links arrive; 43 has no link and is absent.
        assertEquals(List.of("41>904 gl-tenant>sub-tenant 52", "901>31 sub-tenant>gl-tenant 2"), links);

        // The saved pair 33 → 903 appears as the row with id 903 targeting voucher 33; deleting 31
        // removes its row, leaving 902 and 903.
        service.saveVoucherSynRelation(Map.of(33L, 903L), List.of(BusinessDataServiceHelper.loadSingle(33L, "gl_voucher")));
        service.deleteVoucherSynRelation(List.of(31L));
        assertEquals(List.of(List.of(902L, 32L, 2L, 1L), List.of(903L, 33L, 2L, 1L)), synRelationRows());
    }

    @Test
    void linkedVouchersOpenedInTheOtherTenantAndTipsWhereThereIsNone() {
        // The expected authorize address whose redirect opens the sub-tenant's voucher form; the
        // linked voucher's id is appended to it.
        String prefix = "http://main.test:8080/ierp/auth/authorize.do?app_client_id=main-app&accountId=1"
                + "&response_code=code&redirect_uri=http%3A%2F%2Fsub.test%3A8080%2Fierp%2Findex.html%3FformId%3Dgl_voucher%26pkId%3D";
        // The form view records the URLs it opens and the tips it shows.
        FormView up = new FormView(null, null);
        // true asks upward: only 31 has a source, 901, to open.
        service.linkVoucher(up, List.of(31L, 33L, 41L), true);
        assertEquals(List.of(prefix + "901"), up.getOpenedUrls());
        assertEquals(List.of(UP_TIP, UP_TIP), up.getTipNotifications(), "41 is made here, 33 has no link");

        FormView down = new FormView(null, null);
        service.linkVoucher(down, List.of(41L, 42L, 43L, 31L), false);
        // Compared as a set, since the order of the opened URLs is not asserted.
        assertEquals(Set.of(prefix + "904", prefix + "905"), Set.copyOf(down.getOpenedUrls()));
        assertEquals(List.of(DOWN_TIP, DOWN_TIP), down.getTipNotifications(), "31 is a copy, 43 has no link");
    }

    @Test
    @SuppressWarnings("unchecked")
    void integrationPushAndTheSubTenantsVoucherApi() {
        // org 2's vouchers made here go to the sub-tenant's data source; 43 (org 1) and the copy 31 stay
        List<Map<String, Object>> runs = VoucherIntegrationUtil.executeIntegrationScheme(List.of(41L, 42L, 43L, 31L));
        assertEquals(1, runs.size());
        assertEquals(List.of(true, "DS-SUB", 2), List.of(runs.get(0).get("success"), runs.get(0).get("dataSource"),
                runs.get(0).get("count")));
        // Each carried voucher leaves one copy-task row.
        assertEquals(2, Host.show("select fdataid from t_isc_copytask where fdatasource = 'DS-SUB'").size());

        assertEquals(true, MulTenantUtil.push("sub-tenant", "2", "gl_voucher", "gl_voucher", "R1", List.of(41L)).isSuccess());
        // Push with rule R9 fails, so only R1's push leaves a row.
        assertEquals(false, MulTenantUtil.push("sub-tenant", "2", "gl_voucher", "gl_voucher", "R9", List.of(42L)).isSuccess());
        assertEquals(1, Host.show("select fsourcebillid from t_botp_ctpush").size());

        CtsyTenant sub = new CtsyTenant();
        sub.setTenantId("sub-tenant");
        sub.setAccountId(2L);
        // Sets 904's billno in the sub-tenant, which the query below then reads back.
        MulTenantVoucherUtil.updateVchInfo(Map.of(904L, Map.of("billno", "M-041-A")), sub);
        Map<String, Object> info = MulTenantUtil.queryVoucherInfo(List.of(904L, 905L, 906L), 52L, "sub-tenant", "2");
        // Rows sit under data.rows in the answer, in the order of the ids asked.
        List<Map<String, Object>> rows = (List<Map<String, Object>>) ((Map<String, Object>) info.get("data")).get("rows");
        assertEquals(List.of("M-041-A", "M-042", "S-906"), rows.stream().map(r -> r.get("billno")).collect(Collectors.toList()));
    }

    @Test
    void aPushGoesFromItsSourceEntityToItsTargetEntity() {
        // A push whose source entity differs from its target entity still succeeds.
        assertEquals(true, MulTenantUtil.push("sub-tenant", "2", "ap_finapbill", "gl_voucher", "R2", List.of(71L)).isSuccess());
    }

    @Test
    void onePageLoopReadsTheSubTenantsFirstPage() {
        CtsyTenant sub = new CtsyTenant();
        sub.setTenantId("sub-tenant");
        sub.setAccountId(2L);
        // Only page 1 is read; the answer is keyed by voucher id.
        assertEquals(Set.of(901L, 902L, 903L, 904L, 905L),
                MulTenantVoucherUtil.queryVoucherByOrgApi(sub, "SUB", "MAIN", "202402", 1).keySet());
    }
}

/*
 * Calls tenant web APIs to update voucher fields and to read vouchers page by page for one org,
 * book type and period. Both methods address the target through the CtsyTenant's tenant id and its
 * account id as a string. When DebugTrace is enabled, request bodies and responses are logged.
 */
package kd.fi.gl.voucher.multenant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.ctsy.CtsyApiDispatchServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.util.DebugTrace;

import org.apache.commons.collections.MapUtils;

/**
 * 多租户凭证相关功能工具类
 */
public class MulTenantVoucherUtil {

    private static final Log LOG = LogFactory.getLog(MulTenantVoucherUtil.class);
    private static final String QUERY_VOUCHER_URL = "/v2/gl/gl_voucher/queryVoucherByOrg";
    private static final String UPDATE_VOUCHER_FIELD_URL = "/v2/gl/updateVoucherField";
    /**
     * Rows asked for on every page request.
     */
    private static final int PAGE_SIZE = 2000;

    /**
     * 更新凭证信息
     *
     * @param vchInfo    凭证信息
     * @param ctsyTenant 多租户信息
     */
    public static void updateVchInfo(Map<Long, Map<String, Object>> vchInfo, CtsyTenant ctsyTenant) {
        Map<String, Object> body = new HashMap<>();
        // The whole map is sent under the single key id2NumMap; the call's result is only logged,
        // so failures are not reported to the caller.
        body.put("id2NumMap", vchInfo);
        if (DebugTrace.enable()) {
            LOG.info("api:{},body:{}", UPDATE_VOUCHER_FIELD_URL, body);
        }
        Object result = CtsyApiDispatchServiceHelper.invokeWebApi(ctsyTenant.getTenantId(),
                String.valueOf(ctsyTenant.getAccountId()), UPDATE_VOUCHER_FIELD_URL, body);
        if (DebugTrace.enable()) {
            LOG.info("api:{},result:{}", UPDATE_VOUCHER_FIELD_URL, result);
        }
    }

    /**
     * 根据组织、账簿、期间分页查询凭证
     *
     * @param ctsyTenant       多租户信息
     * @param orgNumber        组织号码
     * @param bookTypeNumber   账簿类型号码
     * @param periodNumber     期间号码
     * @param pageQueryNumbers 循环次数
     * @return Map(凭证id, VoucherRow(凭证ID，凭证号码，是否主凭证))
     */
    public static Map<Long, VoucherRow> queryVoucherByOrgApi(CtsyTenant ctsyTenant, String orgNumber,
                                                             String bookTypeNumber, String periodNumber, int pageQueryNumbers) {
        // Keyed by voucher id; a row seen again on a later page replaces the earlier entry.
        Map<Long, VoucherRow> idToVoucherRowMap = new HashMap<>(128);
        Map<String, Object> body = new HashMap<>(6);
        body.put("org_number", orgNumber);
        body.put("booktype_number", bookTypeNumber);
        body.put("period_periodnumber", periodNumber);
        if (DebugTrace.enable()) {
            LOG.info("api:{},body：{}", QUERY_VOUCHER_URL, body);
        }
        // Pages start at 1 and end at pageQueryNumbers, so at most pageQueryNumbers
        // requests are made; for example 3 asks for pages 1, 2 and 3, and 0 or less makes no call and
        // returns an empty map.
        for (int i = 1; i <= pageQueryNumbers; i++) {
            // The same body map is reused, so only pageNo changes between requests.
            body.put("pageNo", i);
            body.put("pageSize", PAGE_SIZE);
            Map<String, Object> resultMap = (Map) CtsyApiDispatchServiceHelper.invokeWebApi(
                    ctsyTenant.getTenantId(), String.valueOf(ctsyTenant.getAccountId()),
                    QUERY_VOUCHER_URL, null, null, body);
            if (DebugTrace.enable()) {
                LOG.info("api:{},resultMap:{}", QUERY_VOUCHER_URL, String.format(
                        "voucherapi return：orgNumber: %s, bookTypeNumber: %s, periodNumber: %s, pageNo: %s, pageSize: %s, "
                                + "status: %s, lastPage: %s, resultMap: %s", orgNumber, bookTypeNumber,
                        periodNumber, i, PAGE_SIZE, resultMap == null ? null : resultMap.get("status"),
                        resultMap == null ? null : resultMap.get("lastPage"), resultMap));
            }
            // Stops on a null or empty response, status "false" or missing data, keeping whatever
            // earlier pages collected.
            if (!MapUtils.isNotEmpty(resultMap) || "false".equals(resultMap.get("status")) || !Objects.nonNull(resultMap.get("data"))) {
                break;
            }
            Map<String, Object> data = (Map<String, Object>) resultMap.get("data");
            List<Map<String, Object>> rows = (List<Map<String, Object>>) data.get("rows");
            if (DebugTrace.enable()) {
                LOG.info("api:{},detailinfo：{}", QUERY_VOUCHER_URL, String.format(
                        "voucherapi count: %s; islastPage: %s; voucher: %s", rows.size(),
                        data.get("lastPage"), rows));
            }
            if (!CollectionUtils.isNotEmpty(rows)) {
                break;
            }
            for (Map<String, Object> row : rows) {
                // The id and sourcetenant values are cast to long, so the response must hold them
                // as Long; sourcetenant 0 gives true for the third VoucherRow argument.
                long vId = (long) row.get("id");
                String billNo = (String) row.get("billno");
                VoucherRow voucherRow = new VoucherRow(vId, billNo, 0L == (long) row.get("sourcetenant"));
                idToVoucherRowMap.put(vId, voucherRow);
            }
            // Continues only when lastPage is exactly "false"; a missing lastPage becomes "null"
            // and also ends the loop.
            if (!"false".equals(String.valueOf(data.get("lastPage")))) {
                break;
            }
        }
        return idToVoucherRowMap;
    }


}

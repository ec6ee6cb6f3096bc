/*
 * Keeps the links between vouchers copied across tenants and their source vouchers, and lets a
 * user jump from one voucher to its related voucher. Reads group voucher ids by tenant. The
 * current tenant's relations come from the DAO, and other tenants' relations come from a web API
 * call. For linking, the ids are first filtered by direction. Then an authorize URL for the
 * current tenant is built as a prefix. Each related voucher's URL on its own tenant server is
 * URL-encoded and appended as the redirect target, and the result is opened in the view.
 */
package kd.fi.gl.voucher.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.ctsy.CtsyApiDispatchServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.util.MulTenantUtil;
import kd.fi.gl.util.voucher.VoucherIntegrationUtil;
import kd.fi.gl.voucher.dao.IVoucherSynRelationDAO;
import kd.fi.gl.voucher.vo.TenantKey;
import kd.fi.gl.voucher.vo.VoucherSynRelationEntity;
import kd.fi.gl.voucher.vo.VoucherSynRelationVO;

public class VoucherSynRelationServiceImpl implements IVoucherSynRelationService {

    private static final IVoucherSynRelationDAO VOUCHER_SYN_RELATION_DAO = GLServiceFactory.getService(IVoucherSynRelationDAO.class);
    /**
     * Path of the web API called on other tenants to read their relation records. The body is
     * {"voucherIds": set}, and the reply carries "status" and a JSON string in "data".
     */
    private static final String QUERY_VOUCHER_RELATION_URL = "/v2/gl/getVoucherRelation";

    @Override
    public List<VoucherSynRelationEntity> getVoucherSynRelationEntityById(Collection<Long> voucherIds) {
        if (CollectionUtils.isEmpty(voucherIds)) {
            return Collections.emptyList();
        }
        // Each tenant bucket is resolved separately, so results from several tenants are merged
        // into one list in no fixed order.
        Map<CtsyTenant, Set<Long>> tenantToVchIdMap = VoucherIntegrationUtil.getTenantToIdMap(voucherIds);
        CtsyTenant curTenant = MulTenantUtil.getCurTenant();
        List<VoucherSynRelationEntity> result = new ArrayList<>(8);
        tenantToVchIdMap.forEach((tenant, voucherIdSet) -> {
            // Relations stored in the current tenant are read directly by target voucher id; no
            // remote call is made for them.
            if (MulTenantUtil.equals(tenant, curTenant)) {
                result.addAll(VOUCHER_SYN_RELATION_DAO.batchQueryByTargetIds(voucherIdSet));
            } else {
                Map<String, Object> body = new HashMap<>(1);
                body.put("voucherIds", voucherIdSet);
                Map<String, Object> apiResult = (Map<String, Object>) CtsyApiDispatchServiceHelper.invokeWebApi(tenant.getTenantId(),
                        String.valueOf(tenant.getAccountId()), QUERY_VOUCHER_RELATION_URL, body);
                // Only a reply with status true adds entries. A null reply or a false status
                // leaves that tenant's vouchers out of the result without an error.
                if (apiResult != null && (Boolean) apiResult.get("status")) {
                    // "data" is a JSON array string. Each element is re-serialized and bound to
                    // the entity type.
                    List<JSONObject> data = (List<JSONObject>) JSON.parseObject((String) apiResult.get("data"), List.class);
                    data.forEach(vchRelation ->
                            result.add(JSON.parseObject(vchRelation.toJSONString(), VoucherSynRelationEntity.class)));
                }
            }
        });
        return result;
    }

    @Override
    public void saveVoucherSynRelation(Map<Long, Long> targetVchIdToSourceVchIdMap, Collection<DynamicObject> targetVchDyns) {
        List<VoucherSynRelationEntity> voucherSynRelationEntityList = new ArrayList<>(8);
        targetVchDyns.forEach(targetVchDyn -> {
            long targetVchId = targetVchDyn.getLong("id");
            // Every target voucher must have its id as a key in the map. A missing key yields
            // null, and unboxing it to long throws.
            long sourceVchId = targetVchIdToSourceVchIdMap.get(targetVchId);
            long orgId = targetVchDyn.getLong("org.id");
            Optional<CtsyTenant> sourceTenantOptional = MulTenantUtil.getTenantByPk(targetVchDyn.getLong("sourcetenant.id"));
            // A voucher whose source tenant cannot be resolved from "sourcetenant.id" gets no
            // relation row; it is skipped quietly.
            if (sourceTenantOptional.isPresent()) {
                CtsyTenant sourceTenant = sourceTenantOptional.get();
                CtsyTenant targetTenant = MulTenantUtil.getCurTenant();
                long periodId = targetVchDyn.getLong("period.id");
                Date createTime = new Date();
                // The source side comes from the voucher and the map; the target tenant is always
                // the current one, and the creation time is the moment of saving.
                voucherSynRelationEntityList.add(new VoucherSynRelationEntity(
                        sourceVchId, targetVchId, sourceTenant, targetTenant, orgId, periodId, createTime));
            }
        });
        // One batch save covers all collected rows and is called even when the list is empty.
        VOUCHER_SYN_RELATION_DAO.save(voucherSynRelationEntityList);
    }

    @Override
    public void deleteVoucherSynRelation(Collection<Long> targetVchIds) {
        VOUCHER_SYN_RELATION_DAO.deleteByTargetIds(targetVchIds);
    }

    @Override
    public void linkVoucher(IFormView view, Collection<Long> voucherId, boolean upLink) {
        // The steps must run in order. Only ids valid for the direction reach URL building, and
        // the prefix is built once and shared by every redirect.
        Set<Long> validVoucherIdSet = getValidVoucherId(view, voucherId, upLink);
        String preUrl = getPreUrl();
        List<String> redirectUrlList = buildRedirectUrl(view, validVoucherIdSet, upLink);
        redirectUrlList.forEach(redirectUrl -> {
            try {
                // The redirect URL is encoded because it travels as the redirect_uri parameter of
                // the authorize URL. Its own query string would otherwise merge into the outer
                // one.
                view.openUrl(preUrl + URLEncoder.encode(redirectUrl, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a standard charset, so this branch is not expected to run. It rethrows
                // unchecked because the lambda cannot throw checked exceptions.
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Splits the vouchers into those created in the current tenant and those synchronized
     * from another tenant, and returns the part that can be linked in the given direction.
     */
    private Set<Long> getValidVoucherId(IFormView view, Collection<Long> voucherIds, boolean upLink) {
        Set<Long> curTenantVoucherIdSet = new HashSet<>(8);
        Set<Long> notCurTenantVoucherIdSet = new HashSet<>(8);
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "gl_voucher", "id,sourcetenant",
                new QFilter[]{new QFilter("id", "in", voucherIds)}, null)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                // A sourcetenant of 0 marks a voucher created in the current tenant, which has no
                // upstream voucher. Any other value marks a synchronized copy, which has no
                // downstream voucher here.
                if (row.getLong("sourcetenant") == 0) {
                    curTenantVoucherIdSet.add(row.getLong("id"));
                    if (upLink) {
                        // The tip is shown once per rejected voucher, so selecting several such
                        // vouchers repeats it.
                        view.showTipNotification(ResManager.loadKDString("上查：无关联的上游凭证。", "VoucherList_27", "fi-gl-formplugin"));
                    }
                } else {
                    notCurTenantVoucherIdSet.add(row.getLong("id"));
                    if (!upLink) {
                        view.showTipNotification(ResManager.loadKDString("下查：无关联的下游凭证。", "VoucherList_28", "fi-gl-formplugin"));
                    }
                }
            }
        }
        // Up-linking keeps only synchronized copies; down-linking keeps only locally created
        // vouchers.
        if (upLink) {
            return notCurTenantVoucherIdSet;
        }
        return curTenantVoucherIdSet;
    }

    private String getPreUrl() {
        try (DataSet dataSet = MulTenantUtil.getCurTenant("serverip, serverport, web_app, accountid, appid")) {
            StringBuilder preUrlStrBuild = new StringBuilder();
            if (dataSet.hasNext()) {
                Row row = dataSet.next();
                String url = getUrl(row.getString("serverip"), row.getString("serverport"), row.getString("web_app"));
                if (StringUtils.isNotBlank(url)) {
                    // The prefix points at the current tenant's OAuth-style authorize endpoint and
                    // ends with "redirect_uri=", so the encoded target can be appended directly.
                    // If the server URL is blank, the prefix stays empty.
                    preUrlStrBuild.append(url).append("auth/authorize.do?app_client_id=").append(row.getString("appid"))
                            .append("&accountId=").append(row.getString("accountid")).append("&response_code=code&redirect_uri=");
                }
            } else {
                // A missing current-tenant row aborts the whole link action before any URL is
                // opened.
                throw new KDBizException(ResManager.loadKDString("获取当前租户信息失败。", "VoucherList_29", "fi-gl-formplugin"));
            }
            return preUrlStrBuild.toString();
        }
    }

    private List<String> buildRedirectUrl(IFormView view, Collection<Long> voucherIds, boolean upLink) {
        List<String> redirectUrlList = new ArrayList<>(voucherIds.size());
        Map<Long, VoucherSynRelationVO> synVoucherRelation = VoucherIntegrationUtil.getSynVoucherRelationVO(voucherIds);
        Set<CtsyTenant> tenantSet = synVoucherRelation.values().stream().map(VoucherSynRelationVO::getRelationVchTenant).collect(Collectors.toSet());
        Table<TenantKey, String, String> tenantInfoTable = HashBasedTable.create();
        List<QFilter> filterList = new ArrayList<>(2);
        // Tenant ids and account ids are filtered as two separate IN lists, so rows for other
        // pairings can come back. The table is keyed by the exact tenant/account pair, so lookups
        // still only hit matching tenants.
        filterList.add(new QFilter("tenantid", "in", tenantSet.stream().map(CtsyTenant::getTenantId).collect(Collectors.toSet())));
        filterList.add(new QFilter("accountid", "in", tenantSet.stream().map(tenant -> String.valueOf(tenant.getAccountId())).collect(Collectors.toSet())));
        try (DataSet dataSet = MulTenantUtil.getTenant("serverip, serverport, web_app, accountid, tenantid", filterList.toArray(new QFilter[0]))) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                TenantKey tenantKey = MulTenantUtil.getTenantKey(row.getString("tenantid"), row.getString("accountid"));
                // Each tenant's server fields are stored as one table row keyed by tenant, with
                // the columns "ip", "port", "webApp" and "accountId".
                tenantInfoTable.put(tenantKey, "ip", row.getString("serverip"));
                tenantInfoTable.put(tenantKey, "port", row.getString("serverport"));
                tenantInfoTable.put(tenantKey, "webApp", row.getString("web_app"));
                tenantInfoTable.put(tenantKey, "accountId", row.getString("accountid"));
            }
        }
        voucherIds.forEach(voucherId -> {
            VoucherSynRelationVO voucherSynRelationVO = synVoucherRelation.get(voucherId);
            if (Objects.nonNull(voucherSynRelationVO)) {
                CtsyTenant tenant = voucherSynRelationVO.getRelationVchTenant();
                TenantKey tenantKey = MulTenantUtil.getTenantKey(tenant);
                Map<String, String> tenantInfoMap = tenantInfoTable.row(tenantKey);
                // A related voucher whose tenant has no server row gets no URL and no tip; it is
                // skipped without notice.
                if (!tenantInfoMap.isEmpty()) {
                    StringBuilder redirectUrlBuilder = new StringBuilder(getUrl(tenantInfoMap.get("ip"),
                            tenantInfoMap.get("port"), tenantInfoMap.get("webApp")));
                    if (redirectUrlBuilder.length() > 0) {
                        // The related voucher's id is used as pkId, so the page opens the voucher
                        // on the other tenant's side. With an empty base, the URL stays empty but
                        // is still added.
                        redirectUrlBuilder.append("index.html?formId=gl_voucher&pkId=").append(voucherSynRelationVO.getRelationVchId());
                    }
                    redirectUrlList.add(redirectUrlBuilder.toString());
                }
            } else {
                // A voucher that passed the direction filter but has no relation record reports
                // the same tip as the filter step.
                if (upLink) {
                    view.showTipNotification(ResManager.loadKDString("上查：无关联的上游凭证。", "VoucherList_27", "fi-gl-formplugin"));
                } else {
                    view.showTipNotification(ResManager.loadKDString("下查：无关联的下游凭证。", "VoucherList_28", "fi-gl-formplugin"));
                }
            }
        });
        return redirectUrlList;
    }

    private String getUrl(String ip, String port, String webApp) {
        StringBuilder urlBuilder = new StringBuilder();
        // Host and port are joined with ":". webApp is appended as it stands, with no separator
        // added, so it needs its own leading slash.
        urlBuilder.append(ip).append(":").append(port);
        if (!StringUtils.isEmpty(webApp)) {
            urlBuilder.append(webApp);
        }
        if (StringUtils.isBlank(ip) && StringUtils.isBlank(port) && StringUtils.isBlank(webApp)) {
            return "";
        }
        // A trailing slash is ensured so callers can append a path directly. For example, ip "h",
        // port "80" and webApp "/w" give "h:80/w/".
        if (!urlBuilder.toString().endsWith("/")) {
            urlBuilder.append("/");
        }
        return urlBuilder.toString();
    }

}

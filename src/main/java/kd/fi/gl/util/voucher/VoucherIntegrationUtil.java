/*
 * Moves general-ledger vouchers between tenants through a remote data-copy service and answers
 * which tenant each voucher belongs to or should go to. executeIntegrationScheme keeps only
 * vouchers whose sourcetenant column is 0, groups them by the tenant of their org, and for each
 * group calls the copy service with the voucher ids and a target data source number chosen by
 * getDataSourceNumByTenant. getTenantToIdMap and getVchIdGroupByOrg build tenant-to-voucher maps
 * from the voucher's org, with different rules for vouchers that already carry a source tenant.
 * getSynVoucherRelationVO looks up the stored link between a voucher and its synced counterpart.
 */
package kd.fi.gl.util.voucher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.util.BatchProcessUtil;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.util.MulTenantUtil;
import kd.fi.gl.voucher.service.IVoucherSynRelationService;
import kd.fi.gl.voucher.vo.VoucherSynRelationEntity;
import kd.fi.gl.voucher.vo.VoucherSynRelationVO;

/**
 * 凭证集成工具
 */
public class VoucherIntegrationUtil {
    private static final Log log = LogFactory.getLog(VoucherIntegrationUtil.class.getName());
    /**
     * Sent as the first argument of every copy call to name the trigger to run.
     */
    private static final String TRIGGER_NUMBER = "KD_CTSY_GL_VOUCHER（IERP-IERP）";
    /**
     * Keys of the params map sent to the copy service.
     */
    private static final String DATA_FILTER_KEY = "voucherId";
    private static final String SYN_BILL_NUMBER = "synBillNumber";
    private static final String TENANT_NUMBER = "tenantNumber";
    public static final String IGNORE_NON_CUR_TENANT_KEY = "ignoreNonCurTenantValidator";

    /**
     * 执行集成
     * @param vchIds 计划执行集成凭证id
     * @return 执行结果
     */
    public static List<Map<String, Object>> executeIntegrationScheme(Collection<Long> vchIds) {
        // Holds one result map per tenant group that had vouchers.
        List<Map<String, Object>> resultList = new ArrayList<>(8);
        // 获取当前租户凭证
        Set<Long> curTenantVoucherIdSet = getCurTenantVoucherIds(vchIds);

        // 获取租户与凭证的映射
        Map<CtsyTenant, Set<Long>> tenantToVchIdMap = getVchIdGroupByOrg(curTenantVoucherIdSet);

        // 获取主租户
        CtsyTenant mainTenant = MulTenantUtil.getMainTenant();
        // Checked before any copy call, so a missing main tenant stops the whole run with nothing
        // sent.
        if(Objects.isNull(mainTenant)) {
            throw new KDBizException(ResManager.loadKDString("未找到“主租户”。", "VoucherIntegrationUtil_0", "fi-gl-common"));
        }

        // 遍历租户进行数据传输
        tenantToVchIdMap.forEach((tenant, voucherIdSet) -> {
            if (CollectionUtils.isNotEmpty(voucherIdSet)) {
                Map<String, Object> params = new HashMap<>(8);
                params.put(DATA_FILTER_KEY, voucherIdSet);

                // 是否同步单据至集团租户
                boolean synToMainTenant = !MulTenantUtil.isMainTenant();

                // 是否同步集团凭证业务单据
                params.put(SYN_BILL_NUMBER, !synToMainTenant);
                params.put(TENANT_NUMBER, MulTenantUtil.getCurTenantNumber());

                String realDataTarget;
                // A non-main current tenant sends everything to the main tenant's data source; the
                // main tenant sends each group to its own tenant's source, and only then is the
                // bill-sync flag true.
                if (synToMainTenant) {
                    realDataTarget = getDataSourceNumByTenant(mainTenant);
                } else {
                    realDataTarget = getDataSourceNumByTenant(tenant);
                }

                // Runs synchronously once per tenant group; the returned object is cast to a map
                // and collected unchanged.
                Map<String, Object> res = (Map<String, Object>) DispatchServiceHelper.invokeBizService("isc", "iscb", "ISCDataCopyService",
                        "synExecuteWithRealDataSource", new Object[]{TRIGGER_NUMBER, params, "", realDataTarget});

                resultList.add(res);
            }
        });

        return resultList;
    }

    /**
     * 获取当前租户对应的主表id
     */
    private static Set<Long> getCurTenantVoucherIds(Collection<Long> voucherIds) {
        // Ids not present in gl_voucher are silently dropped.
        Set<Long> curTenantVchIdSet = new HashSet<>(8);
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(VoucherIntegrationUtil.class.getName(), "gl_voucher",
                "id, sourcetenant",
                new QFilter[]{new QFilter("id", "in", voucherIds)},
                null)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                // A zero source tenant marks vouchers created in this tenant rather than copied in
                // from another one.
                if (row.getLong("sourcetenant") == 0L) {
                    curTenantVchIdSet.add(row.getLong("id"));
                }
            }
        }
        return curTenantVchIdSet;
    }

    /**
     * 同步凭证传输关系
     * voucherIds 未同步前为凭证id，同步后有关联id，通过该id查找两边的id
     * @return 凭证id+对应的传输关系实体
     */
    public static Map<Long, VoucherSynRelationVO> getSynVoucherRelationVO(Collection<Long> voucherIds) {
        // A relation row links a voucher to its target voucher; the result is keyed by whichever
        // of the two ids was asked for, and gets two entries when both were.
        Map<Long, VoucherSynRelationVO> result = new HashMap<>(8);

        IVoucherSynRelationService service = GLServiceFactory.getService(IVoucherSynRelationService.class);
        List<VoucherSynRelationEntity> voucherSynRelationEntityList = service.getVoucherSynRelationEntityById(voucherIds);

        voucherSynRelationEntityList.forEach(voucherSynRelationEntity -> {
            long voucherId = voucherSynRelationEntity.getId();
            if (voucherIds.contains(voucherId)) {
                result.put(voucherId, voucherSynRelationEntity.toVoucherSynRelationVO(voucherId));
            }

            long targetVoucherId = voucherSynRelationEntity.getTargetVoucherId();
            if (voucherIds.contains(targetVoucherId)) {
                result.put(targetVoucherId, voucherSynRelationEntity.toVoucherSynRelationVO(targetVoucherId));
            }
        });

        return result;
    }

    /**
     * 获取租户与凭证id的映射
     */
    public static Map<CtsyTenant, Set<Long>> getTenantToIdMap(Collection<Long> voucherIds) {
        // Empty input returns an empty map without querying or looking up tenants.
        final Map<CtsyTenant, Set<Long>> tenantToVchIdMap = new HashMap<>(8);

        if(CollectionUtils.isEmpty(voucherIds)) {
            return tenantToVchIdMap;
        }

        // 组织id与凭证id的映射
        final Map<Long, Set<Long>> orgIdToVchIdMap = new HashMap<>(8);
        // 当前租户凭证id
        final Set<Long> curTenantVchIdSet = new HashSet<>();

        // Ids are queried in batches and read as one data set.
        try(DataSet dataSet = BatchProcessUtil.batchQueryDataSet(voucherIds, batchIds -> QueryServiceHelper.queryDataSet(VoucherIntegrationUtil.class.getName(),
                    "gl_voucher", "id, org, sourcetenant", new QFilter[]{new QFilter("id", "in", batchIds)}, null))) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                Long sourceTenantId = row.getLong("sourcetenant");
                Long vchId = row.getLong("id");
                // Vouchers that already carry a source tenant are mapped to the current tenant;
                // the rest are grouped by org.
                if (sourceTenantId != 0L) {
                    // 添加对侧租户凭证id
                    curTenantVchIdSet.add(vchId);
                } else {
                    orgIdToVchIdMap.computeIfAbsent(row.getLong("org"), k -> new HashSet<>()).add(vchId);
                }
            }
        }

        // 通过组织id获取对应的租户
        final Map<Long, CtsyTenant> tenantMap = MulTenantUtil.getTenantByOrgIds(orgIdToVchIdMap.keySet());

        // 查询当前租户与集团租户
        final CtsyTenant curTenant = MulTenantUtil.getCurTenant();
        final CtsyTenant mainTenant = MulTenantUtil.getMainTenant();
        if(CollectionUtils.isNotEmpty(curTenantVchIdSet)) {
            tenantToVchIdMap.put(curTenant, curTenantVchIdSet);
        }

        orgIdToVchIdMap.forEach((orgId, vchIdSet) -> {
            CtsyTenant ctsyTenant = tenantMap.get(orgId);
            // An org's tenant is used only when the current tenant is the main tenant and the org
            // resolves to a tenant; otherwise the vouchers go to the main tenant. For example, on
            // a non-main tenant every org group lands under the main tenant.
            CtsyTenant targetTenant = (ctsyTenant != null && MulTenantUtil.equals(curTenant, mainTenant)) ? ctsyTenant : mainTenant;
            tenantToVchIdMap.computeIfAbsent(targetTenant, k -> new HashSet<>()).addAll(vchIdSet);
        });

        // The map is logged with tenant ids as keys to keep the line readable.
        log.info("getTenantToIdMap:{},curTenant:{},mainTenant:{}",
                tenantToVchIdMap.entrySet().stream().collect(Collectors.toMap(entry -> entry.getKey().getTenantId(), Map.Entry::getValue)),
                curTenant.getTenantId(),
                mainTenant.getTenantId());

        return tenantToVchIdMap;
    }

    /**
     * 获取租户与凭证id的映射
     */
    public static Map<CtsyTenant, Set<Long>> getVchIdGroupByOrg(Collection<Long> voucherIds) {
        // Unlike getTenantToIdMap, vouchers whose org has no tenant are dropped, and the source
        // tenant is not considered.
        final Map<CtsyTenant, Set<Long>> tenantToVchIdMap = new HashMap<>(8);

        if(CollectionUtils.isEmpty(voucherIds)) {
            return tenantToVchIdMap;
        }

        // 组织id与凭证id的映射
        final Map<Long, Set<Long>> orgIdToVchIdMap = new HashMap<>(8);

        try(DataSet dataSet = BatchProcessUtil.batchQueryDataSet(voucherIds, batchIds -> QueryServiceHelper.queryDataSet(VoucherIntegrationUtil.class.getName(),
                "gl_voucher", "id, org", new QFilter[]{new QFilter("id", "in", batchIds)}, null))) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                Long orgId = row.getLong("org");
                Long vchId = row.getLong("id");
                orgIdToVchIdMap.computeIfAbsent(orgId, k -> new HashSet<>()).add(vchId);
            }
        }

        // 通过组织id获取对应的租户
        final Map<Long, CtsyTenant> orgIdToCtsyTenantMap = MulTenantUtil.getTenantByOrgIds(new ArrayList<>(orgIdToVchIdMap.keySet()));

        orgIdToVchIdMap.forEach((orgId, vchIdSet) -> {
            CtsyTenant ctsyTenant = orgIdToCtsyTenantMap.get(orgId);
            if (Objects.nonNull(ctsyTenant)) {
                tenantToVchIdMap.computeIfAbsent(ctsyTenant, k -> new HashSet<>()).addAll(vchIdSet);
            }
        });

        return tenantToVchIdMap;
    }

    static String getDataSourceNumByTenant(CtsyTenant tenant) {
        // Finds the database links of type ierp registered for the tenant's account and tenant id,
        // then the data source bound to any of them.
        Set<Long> dataBaseLinkIdSet = new HashSet<>(8);
        try(DataSet dataSet = QueryServiceHelper.queryDataSet(VoucherIntegrationUtil.class.getName(), "isc_database_link",
                "id", new QFilter[]{
                        new QFilter("account", "=", String.valueOf(tenant.getAccountId())),
                        new QFilter("tenant", "=", tenant.getTenantId()),
                        new QFilter("database_type", "=", "ierp")
                }, null, -1)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                dataBaseLinkIdSet.add(row.getLong("id"));
            }
        }

        try(DataSet dataSet = QueryServiceHelper.queryDataSet(VoucherIntegrationUtil.class.getName(), "isc_data_source",
                "number", new QFilter[]{
                        new QFilter("dblink", "in", dataBaseLinkIdSet)
                }, null, -1)) {
            // Only the first matching data source is used; when none matches the method returns an
            // empty string.
            if (dataSet.hasNext()) {
                Row row = dataSet.next();
                return row.getString("number");
            }
        }
        return "";
    }
}

/*
 * Links general-ledger vouchers to internal-transaction records and decides, per voucher
 * organization, which vouchers are blocked, which linked records exist and which get removed. Most
 * entry points group vouchers by org and read the per-org "crosscheck" system parameter of the
 * "ict" app through GLUtil.getSystemParam. They then keep only orgs whose value string is "2" or
 * "3", or, on the unaudit path, not "3". Matching vouchers are looked up in the ict record
 * entities through queries whose DataSets are closed by try-with-resources. Results are wrapped in
 * IctDataResult or BlockedCfResult, and deletes run either synchronously through the delete
 * operation or asynchronously as batches registered on an ECGlobalSession.
 */
package kd.fi.gl.util;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.exception.DtxErrorCodeConstants;
import kd.bos.kdtx.sdk.exception.BeginDtxException;
import kd.bos.kdtx.sdk.session.ec.ECGlobalSession;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * 内部交易公用方法类
 */
public class IctRecordUtil {

    private static final Log logger = LogFactory.getLog(IctRecordUtil.class);

    /**
     * 校验凭证是否可删除 (判断是否关联内部交易记录)
     * <br/>
     *  仅校验内部交易控制策略为2的组织下的凭证
     *  @param dynColl 校验凭证集合
     *  @return 返回ids
     */
    public static Set<Long> checkIctRecordStatus(List<DynamicObject> dynColl) {

        // Groups voucher ids by org so the parameter is fetched once for all orgs and a whole org
        // can be dropped at once; e.g. vouchers 1 and 2 in org 10 and voucher 3 in org 20 give
        // {10:[1,2], 20:[3]}.
        Map<Long, Set<Long>> orgToVchId = new HashMap<>(8);
        for (DynamicObject dynObj : dynColl) {
            orgToVchId.computeIfAbsent(
                    dynObj.getLong("org.id"),
                    x -> new HashSet<>(8)
            ).add(dynObj.getLong("id"));
        }

        // 获取内部交易控制策略
        Map<String, Object> crossCheck = GLUtil.getSystemParam("ict", "crosscheck", new ArrayList<>(orgToVchId.keySet()));

        // Removal goes through the iterator, because removing through the map while looping over
        // entrySet would throw ConcurrentModificationException. An org with no parameter value
        // yields String.valueOf(null), which is "null" and not "2", so that org is dropped too.
        for (Iterator<Map.Entry<Long, Set<Long>>> iterator = orgToVchId.entrySet().iterator(); iterator.hasNext(); ) {
            Long orgId = iterator.next().getKey();
            Object value = crossCheck.get(String.valueOf(orgId));
            if (!"2".equals(String.valueOf(value))) {
                iterator.remove();
            }
        }

        // When no org uses policy 2, no queries are run and a fresh empty set is returned.
        if (orgToVchId.isEmpty()) {
            return new HashSet<>(0);
        } else {
            Set<Long> vchIds = orgToVchId.values().stream()
                    .flatMap(Collection::stream)
                    .collect(Collectors.toSet());
            // Collects only vouchers that actually appear in a check or cash record; vouchers of
            // policy-2 orgs without such a record are left out of the result.
            Set<Long> checkVchIds = new HashSet<>(dynColl.size());

            /* 校验内交检查 */
            QFilter filter = new QFilter("entryentity.voucherid", "in", vchIds);
            // One row comes back per matching entry, so a record listing several of the vouchers
            // yields several rows, and the set removes repeats.
            try (DataSet checkRecordSet = QueryServiceHelper.queryDataSet(IctRecordUtil.class.getName(), "ict_check_record"
                    , "id, entryentity.voucherid", filter.toArray(), null)) {

                while (checkRecordSet.hasNext()) {
                    Row next = checkRecordSet.next();
                    checkVchIds.add(next.getLong("entryentity.voucherid"));
                }

            }

            /* 资金结算记录 */
            filter = new QFilter("entryentity.voucherid", "in", vchIds);
            // Same pattern against the cash record entity; its hits are merged into the same set,
            // so a voucher found in both entities is reported once.
            try (DataSet cashRecordSet = QueryServiceHelper.queryDataSet(IctRecordUtil.class.getName(), "ict_check_cash_record"
                    , "id, entryentity.voucherid", filter.toArray(), null)) {

                while (cashRecordSet.hasNext()) {
                    Row next = cashRecordSet.next();
                    checkVchIds.add(next.getLong("entryentity.voucherid"));
                }

            }

            return checkVchIds;
        }

    }

    /**
     * 获取凭证对应的内部交易记录信息
     * <br/>
     * 内部交易记录的控制查找：
     *  当凭证所属组织的内部交易控制策略为3时，查找凭证对应的内部交易记录信息
     * @param dynColl 凭证集合
     * @return IctDataResult 内部交易记录结果对象，包含关联的凭证ID和分录ID
     */
    public static IctDataResult findIctData(List<DynamicObject> dynColl) {

        Map<Long, Set<Long>> orgToVchId = new HashMap<>(8);
        for (DynamicObject dynObj : dynColl) {
            orgToVchId.computeIfAbsent(
                    dynObj.getLong("org.id"),
                    x -> new HashSet<>(8)
            ).add(dynObj.getLong("id"));
        }

        // 获取内部交易控制策略
        Map<String, Object> crossCheck = GLUtil.getSystemParam("ict", "crosscheck", new ArrayList<>(orgToVchId.keySet()));

        // Grouping and filtering match checkIctRecordStatus, except that only orgs whose value is
        // exactly "3" are kept.
        for (Iterator<Map.Entry<Long, Set<Long>>> iterator = orgToVchId.entrySet().iterator(); iterator.hasNext(); ) {
            Long orgId = iterator.next().getKey();
            Object value = crossCheck.get(String.valueOf(orgId));
            if (!"3".equals(String.valueOf(value))) {
                iterator.remove();
            }
        }

        // With no policy-3 org, the shared EMPTY result is returned and no query is run.
        if (orgToVchId.isEmpty()) {
            return IctDataResult.EMPTY;
        } else {
            Set<Long> vchIds = orgToVchId.values().stream()
                    .flatMap(Collection::stream)
                    .collect(Collectors.toSet());

            // All three collections are filled from the same rows, so they stay consistent: every
            // voucher in voucherIds is a key of voucherToEntryIds, and entryIds is the union of
            // that map's values.
            Set<Long> voucherIds = new HashSet<>(dynColl.size());
            Set<Long> entryIds = new HashSet<>(dynColl.size());
            Map<Long, Set<Long>> voucherToEntryIds = new HashMap<>(dynColl.size());

            // 1. 关联账务记录
            QFilter filter = new QFilter("voucherid", "in", vchIds);
            // Rows from both relation entities go into the same collections; e.g. voucher 7 with
            // entry 70 in the acct record and entry 71 in the cf record ends up as 7 -> {70, 71}.
            try (DataSet relAcctSet = QueryServiceHelper.queryDataSet(IctRecordUtil.class.getName(), "ict_relacctrecord",
                    "voucherid, voucherentry", filter.toArray(), null)) {
                while (relAcctSet.hasNext()) {
                    Row next = relAcctSet.next();
                    Long vchId = next.getLong("voucherid");
                    Long entryId = next.getLong("voucherentry");
                    voucherIds.add(vchId);
                    entryIds.add(entryId);
                    voucherToEntryIds.computeIfAbsent(vchId, k -> new HashSet<>(4)).add(entryId);
                }
            }

            // 2. 关联资金流记录
            filter = new QFilter("voucherid", "in", vchIds);
            try (DataSet relCfSet = QueryServiceHelper.queryDataSet(IctRecordUtil.class.getName(), "ict_relcfrecord",
                    "voucherid, voucherentry", filter.toArray(), null)) {
                while (relCfSet.hasNext()) {
                    Row next = relCfSet.next();
                    Long vchId = next.getLong("voucherid");
                    Long entryId = next.getLong("voucherentry");
                    voucherIds.add(vchId);
                    entryIds.add(entryId);
                    voucherToEntryIds.computeIfAbsent(vchId, k -> new HashSet<>(4)).add(entryId);
                }
            }

            // Vouchers of policy-3 orgs with no relation row are absent, so isEmpty can be true
            // even when such vouchers were passed in.
            return new IctDataResult(voucherIds, entryIds, voucherToEntryIds);
        }

    }

    /**
     * 内部交易记录查询结果封装类
     */
    public static class IctDataResult {
        /** 空结果集 */
        public static final IctDataResult EMPTY = new IctDataResult(new HashSet<>(0), new HashSet<>(0), new HashMap<>(0));

        private final Set<Long> voucherIds;
        private final Set<Long> entryIds;
        private final Map<Long, Set<Long>> voucherToEntryIds;

        /**
         * Stores the given collections as they are; the getters hand back these same objects, not
         * copies.
         */
        public IctDataResult(Set<Long> voucherIds, Set<Long> entryIds, Map<Long, Set<Long>> voucherToEntryIds) {
            this.voucherIds = voucherIds;
            this.entryIds = entryIds;
            this.voucherToEntryIds = voucherToEntryIds;
        }

        public Set<Long> getVoucherIds() {
            return voucherIds;
        }

        public Set<Long> getEntryIds() {
            return entryIds;
        }

        /**
         * 获取指定凭证关联的分录ID集合
         *
         * @param voucherId 凭证ID
         * @return 该凭证下的分录ID集合，如果不存在则返回空集合
         */
        public Set<Long> getEntryIdsByVoucher(Long voucherId) {
            // A new empty set is made on each miss, so adding to the returned set never changes
            // this result.
            return voucherToEntryIds.getOrDefault(voucherId, new HashSet<>(0));
        }

        public boolean isEmpty() {
            return voucherIds.isEmpty();
        }

    }

    /**
     * 获取关联资金流记录中需阻止操作的凭证ID
     * @param voucherIds 凭证Id
     * @return 需阻止操作的凭证ID集合
     */
    public static Set<Long> getBlockedCfVoucherIds(Set<Long> voucherIds) {
        // Drops the entry ids from getBlockedCfInfo and keeps only the voucher ids.
        BlockedCfResult result = getBlockedCfInfo(voucherIds);
        return result.getBlockedVoucherIds();
    }

    /**
     * 获取关联资金流记录中需阻止操作的凭证信息（包括凭证ID和分录ID）
     * 仅返回内部交易控制策略为3的组织下的凭证相关信息
     * @param voucherIds 凭证ID集合
     * @return BlockedCfResult 包含需要阻止操作的凭证ID和分录ID
     */
    public static BlockedCfResult getBlockedCfInfo(Set<Long> voucherIds) {
        // Null or empty input returns the shared EMPTY without any query.
        if (voucherIds == null || voucherIds.isEmpty()) {
            return BlockedCfResult.EMPTY;
        }

        // 构建凭证ID到组织ID的映射，以及凭证到分录的映射
        Map<Long, Long> vchToOrg = new HashMap<>(voucherIds.size());
        Map<Long, Set<Long>> vchToEntryIds = new HashMap<>(voucherIds.size());

        // 1. 从关联资金流记录获取凭证信息和分录信息
        QFilter filter = new QFilter("voucherid", "in", voucherIds);
        // Unlike findIctData, the org comes from the cf relation row rather than from the voucher,
        // and only this one entity is read.
        try (DataSet relCfDataSet = QueryServiceHelper.queryDataSet(IctRecordUtil.class.getName(), "ict_relcfrecord",
                "voucherid, org, voucherentry", filter.toArray(), null)) {
            while (relCfDataSet.hasNext()) {
                Row row = relCfDataSet.next();
                Long vchId = row.getLong("voucherid");
                // putIfAbsent keeps the org of the first row seen for a voucher; later rows of
                // that voucher still add their entry ids on the next line.
                vchToOrg.putIfAbsent(vchId, row.getLong("org"));
                // 收集该凭证关联的所有分录ID
                vchToEntryIds.computeIfAbsent(vchId, k -> new HashSet<>(4)).add(row.getLong("voucherentry"));
            }
        }

        // When no voucher has a cf relation row, there is nothing to block and the parameter
        // lookup is skipped.
        if (vchToOrg.isEmpty()) {
            return BlockedCfResult.EMPTY;
        }

        // 2. 获取组织的内部交易控制策略参数
        Set<Long> orgIds = new HashSet<>(vchToOrg.values());
        Map<String, Object> crossCheck = GLUtil.getSystemParam("ict", "crosscheck", new ArrayList<>(orgIds));

        // 3. 筛选出控制策略为3的组织ID
        Set<Long> noControlOrgs = new HashSet<>();
        for (Long orgId : orgIds) {
            Object value = crossCheck.get(String.valueOf(orgId));
            if ("3".equals(String.valueOf(value))) {
                noControlOrgs.add(orgId);
            }
        }

        if (noControlOrgs.isEmpty()) {
            return BlockedCfResult.EMPTY;
        }

        // 4. 返回控制策略为3的组织对应的凭证ID和分录ID
        Set<Long> blockedVoucherIds = new HashSet<>();
        Set<Long> blockedEntryIds = new HashSet<>();
        // Example: with vchToOrg {5:10, 6:20} and only org 10 at policy 3, the result holds
        // voucher 5 and every entry id gathered for voucher 5.
        for (Map.Entry<Long, Long> entry : vchToOrg.entrySet()) {
            if (noControlOrgs.contains(entry.getValue())) {
                blockedVoucherIds.add(entry.getKey());

                // 收集该凭证关联的所有分录ID
                Set<Long> entryIds = vchToEntryIds.get(entry.getKey());
                if (entryIds != null) {
                    blockedEntryIds.addAll(entryIds);
                }
            }
        }

        return new BlockedCfResult(blockedVoucherIds, blockedEntryIds);
    }

    /**
     * 需阻止操作的凭证信息封装类
     * 包含需要阻止操作的凭证ID和分录ID
     */
    public static class BlockedCfResult {
        /**
         * A shared empty instance, returned by every early exit of getBlockedCfInfo.
         */
        public static final BlockedCfResult EMPTY = new BlockedCfResult(new HashSet<>(0), new HashSet<>(0));

        private final Set<Long> blockedVoucherIds;
        private final Set<Long> blockedEntryIds;

        public BlockedCfResult(Set<Long> blockedVoucherIds, Set<Long> blockedEntryIds) {
            this.blockedVoucherIds = blockedVoucherIds;
            this.blockedEntryIds = blockedEntryIds;
        }

        public Set<Long> getBlockedVoucherIds() {
            return blockedVoucherIds;
        }

        public Set<Long> getBlockedEntryIds() {
            return blockedEntryIds;
        }

        public boolean isEmpty() {
            return blockedVoucherIds.isEmpty();
        }

    }

    /**
     * 同步调用 内交记录处理
     *
     * @param dataEntities 凭证数据集合
     * @return List<OperateErrorInfo>
     */
    public static List<OperateErrorInfo> syncIctRecordHandle(DynamicObject[] dataEntities) {

        // Null or empty input returns an immutable empty list, so callers must not add to it.
        if (Objects.isNull(dataEntities) || dataEntities.length == 0)
            return Collections.emptyList();

        List<OperateErrorInfo> errorInfos = new ArrayList<>(dataEntities.length);
        List<Long> vchIds = Arrays.stream(dataEntities)
                .map(v -> v.getLong("id"))
                .collect(Collectors.toList());

        // Acct relation records are deleted before cf relation records. Errors from both calls are
        // concatenated, and a failure in the first call does not stop the second.
        errorInfos.addAll(syncIctRecordHandle("ict_relacctrecord", vchIds));
        errorInfos.addAll(syncIctRecordHandle("ict_relcfrecord", vchIds));

        return errorInfos;
    }

    /**
     * 同步调用 内交记录处理
     * <br/>
     * @param entityName   实体名称
     * @param vchIds       凭证id列表
     * @return 删除失败的错误信息，主键值替换为凭证id
     */
    public static List<OperateErrorInfo> syncIctRecordHandle(String entityName, List<Long> vchIds) {

        List<OperateErrorInfo> errorInfos = new ArrayList<>(vchIds.size());
        // Maps each relation record id to its voucher id, so that delete errors, which are
        // reported per record, can be translated back to vouchers.
        Map<Long, Long> recordIds = new HashMap<>(vchIds.size());

        QFilter filter = new QFilter("voucherid", "in", vchIds);
        try (DataSet recordSet = QueryServiceHelper.queryDataSet(IctRecordUtil.class.getName(), entityName,
                "id, voucherid", filter.toArray(), null)) {
            while (recordSet.hasNext()) {
                Row next = recordSet.next();
                recordIds.put(next.getLong("id"), next.getLong("voucherid"));
            }
        }

        // The delete runs only when records were found; with none, an empty error list is
        // returned.
        if (recordIds.size() > 0) {
            // All found records are deleted in one operation call, and on failure every error of
            // every validation result is collected.
            OperationResult result = OperationServiceHelper.executeOperate("delete", entityName, recordIds.keySet().toArray(), OperateOption.create());
            if (!result.isSuccess()) {
                for (ValidateResult validateError : result.getValidateResult().getValidateErrors()) {
                    List<OperateErrorInfo> allErrorInfo = validateError.getAllErrorInfo();
                    for (OperateErrorInfo errorInfo : allErrorInfo) {
                        // The error's pk value is the record id and is replaced by that record's
                        // voucher id; e.g. record 11 of voucher 5 now reports 5. The cast requires
                        // the pk value to be a Long.
                        errorInfo.setPkValue(recordIds.get((Long) errorInfo.getPkValue()));
                        errorInfos.add(errorInfo);
                    }
                }
            }
        }

        return errorInfos;
    }

    /**
     * 凭证反审核处理内部交易关联关系
     * <br/>
     * 所属组织内部交易控制策略非3的凭证，异步处理内交记录
     * @param dataEntities 凭证数据集合
     */
    public static void handleAntiAuditIctRecord(DynamicObject[] dataEntities) {

        if (dataEntities == null || dataEntities.length == 0) { return; }

        // 根据所属组织id 获取校验参数
        Set<Long> orgIds = new HashSet<>(8);
        for (DynamicObject entity : dataEntities) {
            orgIds.add(entity.getLong("org.id"));
        }

        // 校验参数: key = orgId , value = 内部交易策略
        Map<String, Object> crossCheckParams = GLUtil.getSystemParam("ict", "crosscheck",
                new ArrayList<>(orgIds));

        List<DynamicObject> asyncDeleteList = new ArrayList<>();
        // Vouchers whose org parameter is not "3", including orgs with no value ("null"), go to
        // the async path; policy-3 vouchers are skipped here.
        for (DynamicObject entity : dataEntities) {
            Long orgId      = entity.getLong("org.id");
            Object value    = crossCheckParams.get(String.valueOf(orgId));
            String crossCheckValue = String.valueOf(value);
            if ("3".equals(crossCheckValue))
                continue;
            asyncDeleteList.add(entity);
        }

        if (!asyncDeleteList.isEmpty())
            asyncIctRecordHandle(asyncDeleteList.toArray(new DynamicObject[0]));

    }

    /**
     * 异步调用内交记录处理
     * @param dataEntities 凭证数据集合
     */
    public static void asyncIctRecordHandle(DynamicObject[] dataEntities) {
        if (Objects.isNull(dataEntities) || dataEntities.length == 0) {
            return;
        }

        // Ids are read as strings because the async handler takes a list of string ids.
        List<String> vchIds = Arrays.stream(dataEntities)
                .map(v -> v.getString("id"))
                .collect(Collectors.toList());

        // This voucher-array entry point always passes the UnAudit operator.
        asyncIctRecordHandle(vchIds, OperatorType.UnAudit);
    }

    /**
     * Same async path with the PreCf operator; callers pass the voucher ids already as strings.
     */
    public static void asyncIctRecordCfValue(List<String> vchIds) {
        asyncIctRecordHandle(vchIds, OperatorType.PreCf);
    }

    public static void asyncIctRecordHandle(List<String> vchIds, OperatorType operator) {
        // Reads at most one row, with no filter, from each relation entity. If both are empty, the
        // info is logged and no session is opened.
        DynamicObject dynAcctObj = QueryServiceHelper.queryOne("ict_relacctrecord", "id", null);
        DynamicObject dynCfObj = QueryServiceHelper.queryOne("ict_relcfrecord", "id", null);
        if (Objects.isNull(dynAcctObj) && Objects.isNull(dynCfObj)) {
            logger.info("=IctRecordUtil 内部交易没启用");
            return;
        }

        /* 已处于分布式事务中时，忽略嵌套事务异常 BeginDtxException，其余异常继续抛出 */
        try {
            // Opens a global session named modify_voucher on the fi route, then tags it with the
            // voucher business type and the full id list before any call is registered.
            ECGlobalSession.begin("modify_voucher", DBRoute.of("fi"), true);
            ECGlobalSession.setBusinessType("voucher");
            ECGlobalSession.setBusinessInfo(vchIds);
            ECGlobalSession.setAsync(true);
            logger.info("=IctRecordUtil vchIds：{}", vchIds);
        } catch (Exception bde) {
            // Any exception other than BeginDtxException is rethrown unchanged. A
            // BeginDtxException is swallowed only when its code equals the nested-transaction
            // code: the session already begun keeps its tags and takes the calls below.
            if (!(bde instanceof BeginDtxException)) {
                throw bde;
            } else if (!DtxErrorCodeConstants.NEST_DTX_ERROR.getErrorCode().equals(((BeginDtxException) bde).getErrorCode().getCode())) {
                throw bde;
            }
        }

        // Splits the ids into chunks of at most 1000; e.g. 2500 ids become chunks of 1000,
        // 1000 and 500. Each chunk is registered as its own IctVoucherModifyService call
        // carrying the operator name and that chunk.
        Lists.partition(vchIds, 1000)
                .forEach(v -> {
                    CommonParam param = new CommonParam();
                    param.put("operator", operator.name());
                    // 凭证数据
                    param.put("vchInfo", v);
                    ECGlobalSession.register("fi", "ict", "IctVoucherModifyService",
                            param, "modify_voucher_ict_record");
                });
    }

    /**
     * Constant names are sent as text via name(), so renaming a constant changes the operator
     * value that the registered service receives.
     */
    enum OperatorType {
        UnAudit,
        PreCf;
    }

}

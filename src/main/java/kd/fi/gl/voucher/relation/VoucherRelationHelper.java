/*
 * Collects the bills and vouchers related to one voucher and turns them into displayable rows.
 * getVoucherRelationIds picks a lookup by the voucher's source type: ending-process relation rows,
 * DAP-linked bills widened by their BOTP upstream and downstream bills, or a cross-service source
 * voucher. When the voucher is or has a reversal, it then appends the linked reversal vouchers.
 * Each hit becomes a VchRelationId holding entity id, bill id, a direct-relation flag and, for
 * indirect bills, the voucher ids tied to that bill. fillRelationBillInfo takes such a list for
 * one entity type, batch-loads each bill's number and creator fields chosen from metadata, and
 * adds the joined voucher numbers. No state is shared between calls.
 */
package kd.fi.gl.voucher.relation;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.ext.fi.ai.v2.fah.dto.BillToVchRelationDto;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.business.dao.DataSetAccessor;
import kd.fi.bd.util.BatchProcessUtil;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.enums.VoucherRelationTypeEnum;
import kd.fi.gl.interfaces.service.dap.IDAPService;
import kd.fi.gl.interfaces.service.voucher.IVoucherQueryService;
import kd.fi.gl.interfaces.service.voucher.rel.IVoucherRelationService;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 与凭证存在业务关系的单据信息
 */
public class VoucherRelationHelper {

    /**
     * Fallback field names, used only when the entity metadata names no bill number field, or for
     * the creator field. They are accepted only if the field sits on the main entity itself.
     */
    private static final String NUMBER = "number";
    private static final String BILLNO = "billno";
    private static final String CREATOR = "creator";

    private VoucherRelationHelper() {
    }

    protected static IVoucherRelationService getService() {
        return GLServiceFactory.getService(IVoucherRelationService.class);
    }

    private static IDAPService getDAPService() {
        return GLServiceFactory.getService(IDAPService.class);
    }

    /**
     * 获取凭证的业务关系单据id
     *
     * @param vchId 凭证的内码id
     * @return 获取与凭证的业务关系id
     */
    @SdkDeprecated
    public static List<VchRelationId> getVoucherRelationIds(long vchId) {
        // Only the three fields needed for routing are loaded. A voucher id that loads nothing
        // yields an empty list.
        DynamicObject vchDyn = BusinessDataServiceHelper.loadSingleFromCache(vchId, "gl_voucher",
                String.join(",", "sourcetype", "isreverse",
                        "hasreverse"));
        if (vchDyn == null) {
            return Collections.emptyList();
        }
        String srcType = vchDyn.getString("sourcetype");
        List<VchRelationId> vchRelations = null;
        // Cases "6", "2", "1", "5" and "e" use the ending-process relation table, "4" uses DAP,
        // and "a" and "b" use voucher references. Any other source type leaves vchRelations null,
        // so only the reversal lookup below can fill it.
        switch (srcType) {
            case "6": //结转类凭证通过gl_voucherrelation关联出来
            case "2":
            case "1":
            case "5":
            case "e": {
                vchRelations = getEndingProcessRelation(vchId);
                break;
            }
            case "4": //单据类凭证通过DAP关联业务单据
                vchRelations = getDapRelations(vchId);
                break;
            case "a":
            case "b":
                vchRelations = getVoucherRefRelation(vchId);
                break;
            default:
                break;
        }
        if (vchDyn.getBoolean("hasreverse") || vchDyn.getBoolean(
                "isreverse")) { //红字凭证需要追加查询关联的凭证
            // When the first lookup gave an empty result, the list is replaced rather than
            // appended to. The helpers return Collections.emptyList() in that case, and addAll on
            // it would throw UnsupportedOperationException.
            if (vchRelations == null || vchRelations.isEmpty()) {
                vchRelations = getVoucherReverseRelation(vchId);
            } else {
                vchRelations.addAll(getVoucherReverseRelation(vchId));
            }
        }
        // Still null only when the source type matched no case and neither reversal flag is set.
        if (vchRelations == null) {
            return Collections.emptyList();
        }
        return vchRelations;
    }

    /**
     * 查询结转类的业务关系单据，通过gl_voucherrelation的关联查询
     *
     * @param vchId 凭证id
     * @return 业务关系单据
     */
    private static List<VchRelationId> getEndingProcessRelation(long vchId) {
        // Each gl_voucherrelation row whose targentity is this voucher names one source bill in
        // srcentity.
        QFilter qFilter = new QFilter("targentity", "=", vchId);
        Collection<DynamicObject> relationDyns = BusinessDataServiceHelper.loadFromCache(
                "gl_voucherrelation", qFilter.toArray()).values();
        if (relationDyns.isEmpty()) {
            return Collections.emptyList();
        }
        // The relation type is read from the first row only, and every srcentity id is tagged with
        // that type's entity id. An unknown type drops all rows.
        DynamicObject relationDyn = relationDyns.iterator().next();
        String relationType = relationDyn.getString("type");
        VoucherRelationTypeEnum typeEnum = VoucherRelationTypeEnum.getTypeByValue(relationType);
        if (typeEnum == null) {
            return Collections.emptyList();
        }
        List<Long> srcIdList = relationDyns.stream()
                .map(x -> x.getLong("srcentity"))
                .collect(Collectors.toList());
        return buildVchRelationIdNoVoucher(typeEnum.getEntityId(), srcIdList);
    }

    /**
     * 查询当前红字凭证/蓝字凭证关联的，蓝字凭证/红字凭证红冲单据
     *
     * @param vchId 凭证id
     * @return 业务关系单据
     */
    private static List<VchRelationId> getVoucherReverseRelation(long vchId) {
        // Finds the root of the reversal group. If this voucher is a target in gl_reverserelation,
        // its srcentity is the root; otherwise the voucher itself is treated as the root.
        long srcVchId = vchId;
        QFilter tarVchFilter = new QFilter("targentity", "=", vchId);
        DynamicObject relationDyn = BusinessDataServiceHelper.loadSingleFromCache("gl_reverserelation",
                tarVchFilter.toArray());
        if (relationDyn != null) {
            srcVchId = relationDyn.getLong("srcentity");
        }
        QFilter srcVchFilter = new QFilter("srcentity", "=", srcVchId);
        DynamicObjectCollection relationDynColl = QueryServiceHelper.query(
                "gl_reverserelation",
                "targentity",
                srcVchFilter.toArray());
        List<Long> relationVchIdList = relationDynColl.stream().
                map(x -> x.getLong("targentity"))
                .collect(Collectors.toList());
        // Example: voucher 10 is reversed by 20 and 21. Called with 20, the root is 10, targets
        // give [20,21], adding the root gives [20,21,10], and removing 20 leaves [21,10]. Called
        // with 10, the result is [20,21].
        relationVchIdList.add(srcVchId);
        // Long.valueOf forces remove(Object) rather than remove(int index). Only the first equal
        // element is removed.
        relationVchIdList.remove(Long.valueOf(vchId));
        return buildVchRelationIdNoVoucher("gl_voucher", relationVchIdList);
    }

    /**
     * 服务间的引用/互调关联的红字业务凭证+红字业务凭证关联的凭证
     */
    public static List<VchRelationId> getVoucherRefRelation(long vchId) {
        // Only the first gl_voucher_relation row pointing at this voucher is used, even if several
        // match.
        QFilter qFilter = new QFilter("destvoucherid", "=", vchId);
        DynamicObjectCollection relationDynColl = QueryServiceHelper.query(
                "gl_voucher_relation",
                "srcvoucherid",
                qFilter.toArray()
        );
        if (relationDynColl.isEmpty()) {
            return Collections.emptyList();
        }
        DynamicObject relationDyn = relationDynColl.iterator().next();
        if (relationDyn == null) {
            return Collections.emptyList();
        }
        long srcVoucherId = relationDyn.getLong("srcvoucherid");
        // The list built here comes from Collectors.toList, and addAll below extends it. The DAP
        // list may be an immutable empty list, but it is only read.
        List<VchRelationId> vchRelations = buildVchRelationIdNoVoucher("gl_voucher",
                Collections.singletonList(srcVoucherId));
        // The source voucher's own DAP bills, with their upstream and downstream bills, are listed
        // as related to this voucher too.
        vchRelations.addAll(getDapRelations(srcVoucherId));
        // 关联的凭证与单据都不作为直接关联单据
        vchRelations.forEach(x -> x.setDirectRelationBill(false));
        return vchRelations;
    }

    /**
     * Used for vouchers and ending-process bills. These never carry voucher id sets and are never
     * flagged as direct.
     */
    private static List<VchRelationId> buildVchRelationIdNoVoucher(String entityId, Collection<Long> billIds) {
        return billIds.stream()
                .map(x -> buildVchRelationId(entityId, x, false))
                .collect(Collectors.toList());
    }

    /**
     * A null billIdVchIdMap leaves vchIdSet unset. A bill id missing from the map gets a null set,
     * which fillRelationBillInfo treats as "no voucher numbers".
     */
    private static List<VchRelationId> buildVchRelationIdList(String entityId,
                                                              Collection<Long> billIds,
                                                              Map<Long, Set<Long>> billIdVchIdMap,
                                                              boolean directRelationBill) {
        return billIds.stream()
                .map(x -> {
                    VchRelationId vchRelationId = buildVchRelationId(entityId, x, directRelationBill);
                    if (billIdVchIdMap != null) {
                        vchRelationId.setVchIdSet(billIdVchIdMap.get(x));
                    }
                    return vchRelationId;
                })
                .collect(Collectors.toList());
    }

    private static VchRelationId buildVchRelationId(String entityId, long billId, boolean directRelationBill) {
        VchRelationId vchRelationId = new VchRelationId();
        vchRelationId.setEntityId(entityId);
        vchRelationId.setBillId(billId);
        vchRelationId.setDirectRelationBill(directRelationBill);
        return vchRelationId;
    }

    /**
     * 获取直接关联单据，以及和关联单据存在上下游关系的单据
     *
     * @param vchId 凭证id
     * @return 关联单据
     */
    private static List<VchRelationId> getDapRelations(long vchId) {
        // 直接与凭证通过DAP关联的单据
        Map<String, Set<Long>> directRelationBillMap = getService().findDAPRelatedBills(vchId);
        // With no DAP-linked bills, upstream and downstream lookups are skipped entirely.
        if (directRelationBillMap.isEmpty()) {
            return Collections.emptyList();
        }
        // Used below to flag direct relations per entity type, not per bill.
        Set<String> directRelationBillTypeSet = directRelationBillMap.keySet();
        // 与单据存在上游关系的单据
        Map<String, Set<Long>> sourceRelationBillMap = getDirectBillSourceRelationBill(directRelationBillMap);
        // 与单据存在下游关系的单据
        Map<String, Set<Long>> targetRelationBillMap = getDirectBillTargetRelationBill(directRelationBillMap);

        Set<Long> directRelationBillIds = directRelationBillMap.values().stream()
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());

        Set<Long> sourceRelationBillIdSet = sourceRelationBillMap.values().stream()
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());
        Set<Long> targetRelationBillIdSet = targetRelationBillMap.values().stream()
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());
        // Merges the upstream and downstream ids, then drops the direct ones, so only indirect
        // bills are queried for their own vouchers. Example: direct {1}, upstream {2}, downstream
        // {1,3} gives {2,3}.
        sourceRelationBillIdSet.addAll(targetRelationBillIdSet);
        sourceRelationBillIdSet.removeAll(directRelationBillIds);
        // 获取虚拟关联单据中关联的凭证id
        Map<String, Map<Long, Set<Long>>> billRelationVoucherMap = getBillRelationVoucher(
                sourceRelationBillMap.size() + targetRelationBillMap.size(), sourceRelationBillIdSet);

        // Both merges write into the downstream map returned by the service, so it must be
        // mutable. New entity types are added after the downstream types in that map's own
        // iteration order.
        mergeMap(targetRelationBillMap, directRelationBillMap);
        mergeMap(targetRelationBillMap, sourceRelationBillMap);
        // Capacity hint only. The loop may add a different number of rows, since the same id can
        // appear under different types.
        int billCount = directRelationBillIds.size() + sourceRelationBillIdSet.size();
        List<VchRelationId> vchRelationIds = new ArrayList<>(billCount);
        for (Map.Entry<String, Set<Long>> entry : targetRelationBillMap.entrySet()) {
            String entityId = entry.getKey();
            // Every bill of an entity type that has any direct bill is flagged direct, including
            // upstream or downstream bills of that type merged into its set.
            boolean directRelationBill = directRelationBillTypeSet.contains(entityId);
            vchRelationIds.addAll(
                    buildVchRelationIdList(entityId, entry.getValue(), billRelationVoucherMap.get(entityId), directRelationBill)
            );
        }
        return vchRelationIds;
    }

    /**
     * 获取与凭证有直接业务关系的单据
     *
     * @param vchId 凭证id
     * @return 单据与关联单据id
     */
    public static Map<String, HashSet<Long>> getDirectRelationBill(long vchId) {
        // Wraps the single id in a set because the DAP service takes a set of voucher ids.
        Set<Long> vchIds = new HashSet<>(1);
        vchIds.add(vchId);
        BillToVchRelationDto voucherRelations = getDAPService().getBillToVchRelationDtoByVchIDSet(vchIds);
        //按单据类型分类
        Map<String, HashSet<Long>> billTypeToBillIdsMap = new LinkedHashMap<>(8);
        voucherRelations.forEach(x->{
            String billType = x.getBillType();
            billTypeToBillIdsMap.computeIfAbsent(billType, k -> new HashSet<>(8)).add(x.getBillId());
        });
        return billTypeToBillIdsMap;
    }

    /**
     * 获取与传入单据存在上游关系的单据
     *
     * @param directSrcRelationBillMap 与凭证直接有业务关系的单据
     * @return 上游单据，按单据类型聚集
     */
    private static Map<String, Set<Long>> getDirectBillSourceRelationBill(Map<String, Set<Long>> directSrcRelationBillMap) {
        return getService().findBOTPSourceBills(directSrcRelationBillMap);
    }

    /**
     * 通过bos botp获取下游单据
     *
     * @param directSrcRelationBillMap 需要获取下游单据的单据
     */
    private static Map<String, Set<Long>> getDirectBillTargetRelationBill(Map<String, Set<Long>> directSrcRelationBillMap) {
        // Reverses the entry order of the service result in place. The entries are copied to a
        // list and the map is cleared. A ListIterator starting at size walks the list backwards to
        // re-put them. The reversal only shows if the returned map keeps insertion order.
        Map<String, Set<Long>> relationBillMap = getService().findBOTPTargetBills(directSrcRelationBillMap);
        List<Map.Entry<String, Set<Long>>> entryList = new ArrayList<>(relationBillMap.entrySet());
        ListIterator<Map.Entry<String, Set<Long>>> iterator = entryList.listIterator(relationBillMap.size());
        relationBillMap.clear();
        while (iterator.hasPrevious()) {
            Map.Entry<String, Set<Long>> previous = iterator.previous();
            // 顺序反一下
            relationBillMap.put(previous.getKey(), previous.getValue());
        }
        return relationBillMap;
    }

    /**
     * 根据关联的单据与虚拟关联单据，查询相关联的虚拟单据与凭证
     *
     * @param typeSize         有多少种虚拟单据
     * @param relationBillIdSet 用于查询虚拟单据的单据id
     * @return 虚拟单据关联的凭证
     */
    private static Map<String, Map<Long, Set<Long>>> getBillRelationVoucher(int typeSize, Set<Long> relationBillIdSet) {

        // Returns, per entity type, a map from bill id to the ids of vouchers linked to that bill.
        return getService().findDAPRelatedVouchers(relationBillIdSet);
    }

    /**
     * 将map的内容放入resultMap，如果结果map已经存在key,则用结果map的key的set集合追加所有的value
     */
    private static void mergeMap(Map<String, Set<Long>> resultMap, Map<String, Set<Long>> map) {
        for (Map.Entry<String, Set<Long>> entry : map.entrySet()) {
            // A new key gets a copy of the incoming set, so later merges never mutate the source
            // map's sets. An existing key's set in resultMap is extended in place.
            resultMap.compute(entry.getKey(), (k, v) -> {
                if (v == null) {
                    v = new HashSet<>(entry.getValue());
                } else {
                    v.addAll(entry.getValue());
                }
                return v;
            });
        }
    }

    /**
     * 填充业务关系单据的信息
     */
    @SdkDeprecated
    public static List<VchRelation> fillRelationBillInfo(List<VchRelationId> vchRelationIdList, String entityId) {
        // Null and zero bill ids are left out of the query, but every input entry still yields a
        // VchRelation, just without a bill number or creator.
        Set<Long> billIdSet = vchRelationIdList.stream()
                .map(VchRelationId::getBillId)
                .filter(x -> x != null && x != 0)
                .collect(Collectors.toSet());
        Set<Long> allVchIdSet = vchRelationIdList.stream()
                .filter(x -> x.getVchIdSet() != null)
                .flatMap(x -> x.getVchIdSet().stream())
                .filter(x -> x != null && x != 0)
                .collect(Collectors.toSet());
        // Fields and the table are resolved from entityId only. Entries of another entity type
        // simply find no bill row.
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityId);
        String numberField = getNumberField(entityType);
        String creatorField = getCreatorField(entityType);
        // 查询单据数据 【id,numberField,creatorField】
        Map<Long, Row> bills = selectBill(entityId, billIdSet, getPKField(entityType), numberField, creatorField);
        // 查询关联的凭证数据
        Map<Long, String> voucherNumbers = selectVoucherNumber(allVchIdSet);
        return vchRelationIdList.stream()
                .map(x -> {
                    VchRelation vchRelation = new VchRelation();
                    vchRelation.setEntityId(x.getEntityId());
                    vchRelation.setBillId(x.getBillId());
                    vchRelation.setDirectRelationBill(x.getDirectRelationBill());
                    Set<Long> vchIdSet = x.getVchIdSet();
                    vchRelation.setVchIdSet(vchIdSet);
                    // 填充单据数据，不存在情况兼容
                    Row bill = bills.get(x.getBillId());
                    if (bill != null) {
                        if (StringUtils.isNotBlank(numberField)) {
                            vchRelation.setBillNo(bill.getString(numberField));
                        }
                        if (StringUtils.isNotBlank(creatorField)) {
                            vchRelation.setCreatorId(bill.getLong(creatorField));
                        }
                    }
                    // 填充凭证编码
                    if (vchIdSet == null || vchIdSet.isEmpty()) {
                        return vchRelation;
                    }
                    // Joined with "、" in the set's iteration order. Unknown ids and blank numbers
                    // are skipped. Example: ids {7,8} where only 7 has number "V1" gives "V1"; if
                    // 8 has "V2", it gives "V1、V2" in set order.
                    String voucherNumber = vchIdSet.stream()
                            .map(voucherNumbers::get)
                            .filter(StringUtils::isNotBlank)
                            .collect(Collectors.joining("、"));
                    vchRelation.setVchBillNo(voucherNumber);
                    return vchRelation;
                })
                .collect(Collectors.toList());
    }

    /**
     * Returns null when there is no primary key or its alias is blank. selectBill then refuses to
     * query. Otherwise the property name, not the alias, is returned.
     */
    private static String getPKField(MainEntityType entityType) {
        if (entityType == null
                || entityType.getPrimaryKey() == null
                || StringUtils.isBlank(entityType.getPrimaryKey().getAlias())) {
            return null;
        }
        return entityType.getPrimaryKey().getName();
    }


    /**
     * Precedence: the number field declared by a BillEntityType, then "billno", then "number".
     * Either fallback must be a field of the main entity itself with a non-blank alias. Otherwise
     * null, and no bill number is filled.
     */
    private static String getNumberField(MainEntityType entityType) {
        // 判断是否是单据类型
        if (entityType instanceof BillEntityType) {
            // 优先使用实体中定义的单据编号字段
            String numberField = ((BillEntityType) entityType).getBillNo();
            if (StringUtils.isNotBlank(numberField)) { //单据编号字段
                return numberField;
            }
        }
        IDataEntityProperty property = entityType.getAllFields().get(BILLNO);
        if (property != null
                && property.getParent() == entityType
                && StringUtils.isNotBlank(property.getAlias())) {
            return BILLNO;
        }
        property = entityType.getAllFields().get(NUMBER);
        if (property != null
                && property.getParent() == entityType
                && StringUtils.isNotBlank(property.getAlias())) {
            return NUMBER;
        }
        return null;
    }

    private static String getCreatorField(MainEntityType entityType) {
        // Same rule as the number fallbacks. The field must belong directly to the main entity,
        // not an entry, and have a non-blank alias.
        IDataEntityProperty property = entityType.getAllFields().get(CREATOR);
        if (property != null
                && property.getParent() == entityType
                && StringUtils.isNotBlank(property.getAlias())) {
            return CREATOR;
        }
        return null;
    }

    /**
     * 查询单据数据 【id，字段名】
     *
     * @param entityId 单据类型
     * @param billIds  单据id
     * @param selects  查询字段名
     * @return map key 单据id val 单据行数据
     */
    private static Map<Long, Row> selectBill(String entityId, Collection<Long> billIds, String pkField, String... selects) {
        // Any missing input returns an immutable empty map, and callers only read from it.
        if (StringUtils.isBlank(entityId) || CollectionUtils.isEmpty(billIds)
                || StringUtils.isBlank(pkField) || ArrayUtils.isEmpty(selects)) {
            return Collections.emptyMap();
        }
        // The primary key always comes first and blank selects are skipped. Example: pk "id" with
        // selects "billno" and null gives "id,billno".
        StringBuilder select = new StringBuilder(pkField);
        for (String field : selects) {
            if(StringUtils.isNotBlank(field)){
                select.append(",").append(field);
            }
        }
        Map<Long, Row> ret = new HashMap<>(billIds.size());
        DataSetAccessor.forEachRow("kd.fi.gl.voucher.relation.VoucherRelationHelper.batchLoadBillDyn", entityId,
                select.toString(), new QFilter(pkField, "in", billIds).toArray(),
                null, -1, row -> {
                    // Rows are kept after the callback returns, so each is stored through
                    // RowUtil.persist rather than as the live row. A repeated key keeps the last
                    // row.
                    ret.put(row.getLong(pkField), RowUtil.persist(row));
                });
        return ret;
    }

    private static Map<Long, String> selectVoucherNumber(Set<Long> voucherIds) {
        if (CollectionUtils.isEmpty(voucherIds)) {
            // Returns a mutable empty map when no voucher ids are given.
            return new HashMap<>(1);
        }
        Map<Long, String> ret = new HashMap<>(voucherIds.size());

        // BatchProcessUtil splits the ids into batches. Each batch's DataSet is closed by
        // try-with-resources, and results are gathered into ret, so the lambda's return value is
        // null.
        BatchProcessUtil.batchProcess(voucherIds, batch -> {
            try (DataSet dataSet = GLServiceFactory.getService(IVoucherQueryService.class)
                    .queryByIds(Sets.newHashSet(batch), null, "id,billno", null)) {
                // Columns are read by position and match the select order "id,billno": 0 is the
                // voucher id, 1 its number.
                dataSet.forEach(row -> ret.put(row.getLong(0), row.getString(1)));
            }
            return null;
        });


        return ret;
    }
}

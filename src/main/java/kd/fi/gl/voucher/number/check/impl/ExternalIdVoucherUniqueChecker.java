/*
 * Finds duplicate vouchers by their external voucher ID, read from the extsystemvchid property.
 * Vouchers that share an ID within the batch are all flagged without a lookup. IDs held by a
 * single voucher are then queried through ImrVoucherUtil, and a voucher is flagged when a stored
 * relation ties its ID to a different voucher. The result is the union of both sets of primary
 * keys, and vouchers with no ID are never flagged.
 */
package kd.fi.gl.voucher.number.check.impl;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.util.StringUtils;
import kd.fi.gl.business.vo.voucher.ImrVoucherRelationVO;
import kd.fi.gl.util.ImrVoucherUtil;
import kd.fi.gl.voucher.number.check.VoucherUniqueChecker;

/**
 * 外部编号查重策略实现
 * 基于外部编号进行查重
 */
public class ExternalIdVoucherUniqueChecker implements VoucherUniqueChecker {

    @Override
    public Set<Long> checkDuplicates(List<DynamicObject> voucherDyns, OperateOption operateOption) {
        // Null or empty input returns an empty set before the property lookup, which reads the
        // first element.
        if (voucherDyns == null || voucherDyns.isEmpty()) {
            return Collections.emptySet();
        }

        // The first voucher's type is used for all of them, so every voucher in the list is
        // expected to share that type; a type without extsystemvchid turns the check off.
        DynamicProperty externalVoucherIdProperty = getExternalVoucherIdProperty(voucherDyns);
        if (externalVoucherIdProperty == null) {
            return Collections.emptySet();
        }

        Map<String, List<DynamicObject>> groupedByExternalId = groupByExternalId(voucherDyns, externalVoucherIdProperty);
        Set<Long> duplicates = new HashSet<>();

        // Fills duplicates as a side effect and returns the IDs it flagged; for example, IDs A, A,
        // B flag both A vouchers and return {A}, leaving only B to query.
        Set<String> batchDuplicateExternalIds = collectBatchDuplicates(groupedByExternalId, duplicates);
        Set<String> externalIdsToCheck = groupedByExternalId.keySet().stream()
                .filter(id -> !batchDuplicateExternalIds.contains(id))
                .collect(Collectors.toSet());
        // Every ID was already duplicated within the batch, so the query is skipped.
        if (externalIdsToCheck.isEmpty()) {
            return duplicates;
        }

        List<ImrVoucherRelationVO> existedRelations = ImrVoucherUtil.queryRelationByExternalVoucherId(externalIdsToCheck);
        if (existedRelations.isEmpty()) {
            return duplicates;
        }

        Set<Long> dbConflicts = collectDbConflicts(groupedByExternalId, existedRelations);
        duplicates.addAll(dbConflicts);

        return duplicates;
    }

    private DynamicProperty getExternalVoucherIdProperty(List<DynamicObject> voucherDyns) {
        return voucherDyns.get(0).getDynamicObjectType().getProperty("extsystemvchid");
    }

    /**
     * Drops null vouchers and those whose ID is null or empty, then groups by the ID string, so
     * each key maps to every voucher that carries it.
     */
    private Map<String, List<DynamicObject>> groupByExternalId(List<DynamicObject> voucherDyns, DynamicProperty externalVoucherIdProperty) {
        return voucherDyns.stream()
                .filter(Objects::nonNull)
                .filter(dyn -> {
                    Object val = externalVoucherIdProperty.getValueFast(dyn);
                    return val != null && StringUtils.isNotEmpty(val.toString());
                })
                .collect(Collectors.groupingBy(dyn -> (String) externalVoucherIdProperty.getValueFast(dyn)));
    }

    private Set<String> collectBatchDuplicates(Map<String, List<DynamicObject>> groupedByExternalId, Set<Long> duplicates) {
        Set<String> batchDuplicateExternalIds = new HashSet<>();

        for (Map.Entry<String, List<DynamicObject>> entry : groupedByExternalId.entrySet()) {
            List<DynamicObject> group = entry.getValue();
            // Only groups of two or more count, and every member's primary key is added, cast to
            // Long.
            if (group.size() > 1) {
                String externalId = entry.getKey();
                batchDuplicateExternalIds.add(externalId);
                for (DynamicObject dyn : group) {
                    duplicates.add((Long) dyn.getPkValue());
                }
            }
        }
        return batchDuplicateExternalIds;
    }

    private Set<Long> collectDbConflicts(Map<String, List<DynamicObject>> groupedByExternalId, List<ImrVoucherRelationVO> existedRelations) {
        Set<Long> conflicts = new HashSet<>();

        for (ImrVoucherRelationVO relationVO : existedRelations) {
            String externalVoucherId = relationVO.getExternalVoucherId();
            if (externalVoucherId == null) {
                continue;
            }

            // No voucher in the batch carries this ID, so the relation is ignored.
            List<DynamicObject> currentBatchObjects = groupedByExternalId.get(externalVoucherId);
            if (currentBatchObjects == null || currentBatchObjects.isEmpty()) {
                continue;
            }

            // The first voucher of the group is compared; the IDs sent to the query came from
            // single-voucher groups.
            DynamicObject dyn = currentBatchObjects.get(0);
            Long batchPk = (Long) dyn.getPkValue();
            Long existedVoucherId = relationVO.getVoucherId();

            // A relation that points to the same voucher is not a conflict: voucher 10 with ID B
            // passes when B is linked to 10 and is flagged when B is linked to 20.
            if (!Objects.equals(batchPk, existedVoucherId)) {
                conflicts.add(batchPk);
            }
        }
        return conflicts;
    }
}

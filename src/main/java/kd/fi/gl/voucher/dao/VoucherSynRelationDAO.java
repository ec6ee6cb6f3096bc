/*
 * Stores and reads voucher synchronization relations in the gl_voucher_mtr entity. Each bulk
 * method splits its input with BatchProcessUtil and makes one ORM call per chunk. Both lookups
 * share the private query method, which reads the SELECTOR columns, resolves the two tenant ids
 * and builds a VoucherSynRelationEntity per row. Rows whose tenants cannot be resolved are
 * dropped, so a lookup can return fewer records than there are matching ids.
 */
package kd.fi.gl.voucher.dao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.util.BatchProcessUtil;
import kd.fi.gl.util.MulTenantUtil;
import kd.fi.gl.voucher.vo.VoucherSynRelationEntity;

public class VoucherSynRelationDAO implements IVoucherSynRelationDAO {

    /**
     * Columns read by query; each is read back from the row under the same name, so a column added
     * here also needs a read there.
     */
    private static final String SELECTOR = String.join(",",
            "id",
            "targetvoucherid",
            "sourcetenant",
            "targettenant",
            "org",
            "period",
            "createtime");

    @Override
    public List<VoucherSynRelationEntity> batchQueryByIds(Collection<Long> ids) {
        // An empty id collection returns Collections.emptyList(), which is immutable, while a
        // non-empty one returns a mutable ArrayList, so callers must not rely on adding to the
        // result.
        if (CollectionUtils.isEmpty(ids)) {
            return Collections.emptyList();
        }
        List<VoucherSynRelationEntity> voucherSynRelationEntityList = new ArrayList<>(8);
        // Each chunk of ids becomes one "id in" query; the per-chunk lists come back as a list of
        // lists and are flattened into one result.
        List<List<VoucherSynRelationEntity>> queryResult = BatchProcessUtil.batchProcess(ids,
                batchIds -> query(new QFilter[]{
                        new QFilter("id", "in", batchIds)
                }));
        queryResult.forEach(voucherSynRelationEntityList::addAll);
        return voucherSynRelationEntityList;
    }

    @Override
    public List<VoucherSynRelationEntity> batchQueryByTargetIds(Collection<Long> ids) {
        if (CollectionUtils.isEmpty(ids)) {
            return Collections.emptyList();
        }
        List<VoucherSynRelationEntity> voucherSynRelationEntityList = new ArrayList<>(8);
        List<List<VoucherSynRelationEntity>> queryResult = BatchProcessUtil.batchProcess(ids,
                batchIds -> query(new QFilter[]{
                        new QFilter("targetvoucherid", "in", batchIds)
                }));
        queryResult.forEach(voucherSynRelationEntityList::addAll);
        return voucherSynRelationEntityList;
    }

    @Override
    public void save(Collection<VoucherSynRelationEntity> relationEntities) {
        // All entities are converted first and then saved chunk by chunk; the lambda returns null
        // because only the save is wanted. Unlike the lookups, this method has no early return for
        // an empty collection.
        List<DynamicObject> voucherDynList = relationEntities.stream()
                .map(VoucherSynRelationEntity::toDynamicObject)
                .collect(Collectors.toList());
        BatchProcessUtil.batchProcess(voucherDynList, batchData -> {
            SaveServiceHelper.save(batchData.toArray(new DynamicObject[0]));
            return null;
        });
    }

    @Override
    public void deleteByTargetIds(Collection<Long> ids) {
        // Each chunk of target voucher ids gives one delete of every gl_voucher_mtr record that
        // points at those vouchers.
        BatchProcessUtil.batchProcess(ids, batchIds -> {
            DeleteServiceHelper.delete("gl_voucher_mtr",
                    new QFilter[]{
                            new QFilter("targetvoucherid", "in", batchIds)
                    });
            return null;
        });
    }

    /**
     * Runs one unordered dataset query with the given filters, so row order is whatever the query
     * returns; try-with-resources closes the DataSet even when reading a row throws.
     */
    private List<VoucherSynRelationEntity> query(QFilter[] qFilters) {
        List<VoucherSynRelationEntity> voucherSynRelationEntityList = new ArrayList<>(8);
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(getClass().getName(),
                "gl_voucher_mtr",
                SELECTOR,
                qFilters,
                null)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                Optional<CtsyTenant> sourceTenantOptional = MulTenantUtil.getTenantByPk(row.getLong("sourcetenant"));
                Optional<CtsyTenant> targetTenantOptional = MulTenantUtil.getTenantByPk(row.getLong("targettenant"));
                // Both tenants must resolve, otherwise the row is skipped without notice; for
                // example, a relation whose source tenant id maps to no tenant is left out.
                if (sourceTenantOptional.isPresent() && targetTenantOptional.isPresent()) {
                    voucherSynRelationEntityList.add(
                            new VoucherSynRelationEntity(
                                    row.getLong("id"),
                                    row.getLong("targetvoucherid"),
                                    sourceTenantOptional.get(),
                                    targetTenantOptional.get(),
                                    row.getLong("org"),
                                    row.getLong("period"),
                                    row.getDate("createtime")));
                }
            }
        }
        return voucherSynRelationEntityList;
    }
}

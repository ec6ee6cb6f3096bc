/*
 * Declares the storage contract for voucher synchronization relation records: lookup by record id
 * or by target voucher id, saving many relations at once, and deleting by target voucher id. Every
 * method takes a collection, so callers work in bulk.
 */
package kd.fi.gl.voucher.dao;

import java.util.Collection;
import java.util.List;

import kd.fi.gl.voucher.vo.VoucherSynRelationEntity;

public interface IVoucherSynRelationDAO {
    /**
     * 通过id查询
     * @param ids id
     * @return 数据
     */
    List<VoucherSynRelationEntity> batchQueryByIds(Collection<Long> ids);

    /**
     * 通过目标单据id查询
     * @param ids 目标单据id
     * @return 数据
     */
    List<VoucherSynRelationEntity> batchQueryByTargetIds(Collection<Long> ids);

    /**
     * 记录下凭证同步关系
     * @param relationEntities 多条关系
     */
    void save(Collection<VoucherSynRelationEntity> relationEntities);

    /**
     * 根据目标单据id删除记录
     * @param ids 目标单据id
     */
    void deleteByTargetIds(Collection<Long> ids);
}

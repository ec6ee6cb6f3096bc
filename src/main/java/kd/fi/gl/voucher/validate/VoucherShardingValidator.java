/*
 * Rejects vouchers whose accounting period already has its vouchers in a sharding table, but only
 * when the t_gl_voucher table is sharded. It gathers the distinct non-zero period ids of the batch
 * and asks the sharding helper once per period. It then adds an error to each entity whose period
 * is in the resulting set.
 */
package kd.fi.gl.voucher.validate;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.bd.util.xdb.FIXDBShardingHelper;

/**
 * 凭证保存时，验证所有凭证对应的期间是否已归档
 */
public class VoucherShardingValidator extends AbstractValidator {
    @Override
    public void validate() {
        boolean shardDatabase = FIXDBShardingHelper.isDatabaseSharded("t_gl_voucher");
        // On an unsharded database nothing is checked and no entity gets an error.
        if (!shardDatabase) {
            return;
        }
        // 1. 获取所有单据的期间
        Set<Long> periodIds = new HashSet<>();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            long periodId = dataEntity.getDataEntity().getLong("period.id");
            // Entities without a period (id 0) are skipped here and can never be flagged later.
            if (periodId != 0L) {
                periodIds.add(periodId);
            }
        }
        // 2. 判断这些期间是否已归档
        Set<Long> shardedPeriodIds = new HashSet<>();
        // Because the ids are deduplicated first, ten vouchers in one period cost one helper call,
        // not ten.
        for (Long periodId : periodIds) {
            if (FIXDBShardingHelper.isVoucherInShardingTable(periodId)) {
                shardedPeriodIds.add(periodId);
            }
        }
        // 3. 判断单据的期间是否已归档
        if (!shardedPeriodIds.isEmpty()) {
            for (ExtendedDataEntity dataEntity : dataEntities) {
                long periodId = dataEntity.getDataEntity().getLong("period.id");
                // Period 0 never lands in shardedPeriodIds, so entities with an unset period pass
                // here too.
                if (shardedPeriodIds.contains(periodId)) {
                    this.addErrorMessage(dataEntity,
                            ResManager.loadKDString("凭证已归档，不允许操作。",
                                    "VoucherShardingValidator_0", "fi-gl-opplugin", new Object[0]));
                }
            }
        }
    }
}

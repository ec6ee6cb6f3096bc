package kd.fi.gl.voucher.number.check;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * 凭证编号查重策略接口
 */
public interface VoucherUniqueChecker {

    /**
     * 检查重复
     *
     * @param voucherDyns 凭证对象集合
     * @param operateOption 操作选项
     * @return 重复的凭证 ID 集合
     */
    Set<Long> checkDuplicates(List<DynamicObject> voucherDyns, OperateOption operateOption);
}

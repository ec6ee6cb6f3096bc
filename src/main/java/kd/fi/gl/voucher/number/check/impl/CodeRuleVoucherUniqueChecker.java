/*
 * Finds duplicate voucher numbers under the number-rule mode by first narrowing the batch to the
 * vouchers that VoucherNumberUtils.maybeRepeat flags for the given option, then passing only those
 * to VoucherNumberUtils.checkRepeatNos, whose result is returned unchanged.
 */
package kd.fi.gl.voucher.number.check.impl;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.gl.util.voucher.VoucherNumberUtils;
import kd.fi.gl.voucher.number.check.VoucherUniqueChecker;

/**
 * 默认查重策略实现
 * 基于编号规则进行查重
 */
public class CodeRuleVoucherUniqueChecker implements VoucherUniqueChecker {

    /**
     * 基于编号规则查重
     *
     * @param voucherDyns 凭证对象集合
     * @param operateOption 操作选项
     * @return 重复的凭证 ID 集合
     */
    @Override
    public Set<Long> checkDuplicates(List<DynamicObject> voucherDyns, OperateOption operateOption) {
        // Collecting into a set means a voucher object listed twice is checked once.
        Set<DynamicObject> needCheckVoucherDyns = voucherDyns.stream()
                .filter(voucherDyn -> VoucherNumberUtils.maybeRepeat(voucherDyn, operateOption))
                .collect(Collectors.toSet());
        return VoucherNumberUtils.checkRepeatNos(needCheckVoucherDyns, "B");
    }
}

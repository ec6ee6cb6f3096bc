/*
 * Backs the NONE strategy by reporting no duplicates for any input and ignoring both arguments, so
 * every voucher passes the uniqueness check.
 */
package kd.fi.gl.voucher.number.check.impl;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.gl.voucher.number.check.VoucherUniqueChecker;

/**
 * 不进行查重策略实现
 */
public class NoneUniqueChecker implements VoucherUniqueChecker {

    @Override
    public Set<Long> checkDuplicates(List<DynamicObject> voucherDyns, OperateOption operateOption) {
        return Collections.emptySet();
    }
}

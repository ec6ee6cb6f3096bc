/*
 * Checks whether the context user may act on a voucher. It looks up the voucher's org through the
 * voucher query service, then asks the platform permission service for that org under the DIM_ORG
 * dimension and the given entity. Only a result of 1 counts as granted.
 */
package kd.fi.gl.business.service.voucher;

import com.google.common.collect.Sets;

import kd.bos.algo.DataSet;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.interfaces.service.voucher.IVoucherPermissionService;
import kd.fi.gl.interfaces.service.voucher.IVoucherQueryService;
import kd.fi.gl.util.ContextUtil;

/**
 * <p>
 * 凭证权限服务实现
 * </p >
 *
 * @see IVoucherPermissionService
 */
public class VoucherPermissionServiceImpl implements IVoucherPermissionService {

    private static final String DIM_ORG = "DIM_ORG";

    @Override
    public boolean checkPermission(long voucherId, long userId, String entityId, String permItemId) {
        try (DataSet dataSet = GLServiceFactory.getService(IVoucherQueryService.class).queryByIds(
                Sets.newHashSet(voucherId), null, "org", null)) {
            // An unknown voucher id yields no row, so the check fails without calling the
            // permission service.
            if (!dataSet.hasNext()) {
                return false;
            }

            // Column 0 is the org, the only field requested from queryByIds.
            Long orgId = dataSet.next().getLong(0);
            int result = PermissionServiceHelper.checkPermission(
                    ContextUtil.getUserId(), DIM_ORG, orgId, "83bfebc8000017ac", entityId, permItemId);
            return 1 == result;
        }
    }
}

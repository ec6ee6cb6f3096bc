/*
 * Queries gl_voucher by voucher ids through the ORM, with an optional extra filter, the caller's
 * fields (entry fields give one row per entry) and an optional order.
 */
package kd.fi.gl.business.service.voucher;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.interfaces.service.voucher.IVoucherQueryService;

/**
 * <p>
 * 凭证查询服务实现
 * </p >
 *
 * @see IVoucherQueryService
 */
public class VoucherQueryServiceImpl implements IVoucherQueryService {

    @Override
    public DataSet queryByIds(Set<Long> ids, QFilter filter, String selectFields, String orderBy) {
        List<QFilter> filters = new ArrayList<>(2);
        filters.add(new QFilter("id", "in", ids));
        if (filter != null) {
            filters.add(filter);
        }
        return QueryServiceHelper.queryDataSet("VoucherQueryServiceImpl.queryByIds", "gl_voucher", selectFields,
                filters.toArray(new QFilter[0]), orderBy);
    }
}

/*
 * Declares a query of vouchers (gl_voucher) by their ids.
 */
package kd.fi.gl.interfaces.service.voucher;

import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;

/**
 * <p>
 * 凭证查询服务
 * </p >
 */
public interface IVoucherQueryService {

    /**
     * 按凭证id查询凭证
     *
     * @param ids          凭证id
     * @param filter       附加过滤条件，可为空
     * @param selectFields 查询字段，可含分录字段（每条分录一行）
     * @param orderBy      排序字段，可为空
     * @return 凭证数据集
     */
    DataSet queryByIds(Set<Long> ids, QFilter filter, String selectFields, String orderBy);
}

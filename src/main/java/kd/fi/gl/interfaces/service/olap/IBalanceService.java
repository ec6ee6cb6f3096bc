/*
 * Declares a balance query answered from the OLAP store.
 */
package kd.fi.gl.interfaces.service.olap;

import kd.bos.algo.DataSet;

/**
 * <p>
 * 余额查询服务
 * </p >
 */
public interface IBalanceService {

    /**
     * 基于Olap查询余额
     *
     * @param selector       维度和度量，逗号分隔
     * @param orgIds         组织
     * @param bookTypeId     账簿类型
     * @param accountTableId 科目表
     * @param beginPeriodId  开始期间
     * @param endPeriodId    结束期间
     * @param param          过滤参数
     * @return 余额数据
     */
    DataSet getBalanceByOlap(String selector, Long[] orgIds, long bookTypeId, long accountTableId,
                             long beginPeriodId, long endPeriodId, OlapBalQueryParam param);
}

/*
 * Declares the reciprocal-accounting (current-account) queries: the account-version segments of a
 * period, the segment queries over the current-account, unreconciled, initialization-state and
 * reciprocal-log entities, and the initialization checks built on them.
 */
package kd.fi.gl.interfaces.service.reciprocal;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.fi.bd.vo.AccCheckAccountInfo;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.reciprocal.vo.AcccuQueryParam;
import kd.fi.gl.reciprocal.vo.AcccuSegParam;
import kd.fi.gl.reciprocal.vo.ReciprocalAccountVo;

/**
 * <p>
 * 往来核算服务
 * </p >
 */
public interface IReciprocalService {

    /**
     * 通过账簿信息，期间，科目信息查询往来余额表
     */
    DataSet queryAcccuDataSet(String algoKey, AcccuQueryParam acccuQueryParam, Collection<QFilter> customerFilters,
                              String selectFields, String orderBys);

    /**
     * 按科目版本分段查询往来余额表
     */
    DataSet queryAcccuDataSet(String algoKey, List<AcccuSegParam> acccuSegParams, Collection<QFilter> customerFilters,
                              String selectFields, String orderBys);

    /**
     * 通过账簿信息，期间，科目信息查询未核销往来
     */
    DataSet queryUnAcccuDataSet(String algoKey, AcccuQueryParam acccuQueryParam, Collection<QFilter> customerFilters,
                                String selectFields, String orderBys);

    /**
     * 按科目版本分段查询未核销往来
     */
    DataSet queryUnAcccuDataSet(String algoKey, List<AcccuSegParam> acccuSegParams,
                                Collection<QFilter> customerFilters, String selectFields, String orderBys);

    /**
     * 按组织、科目表、科目主数据和期间获取科目版本分段
     */
    List<AcccuSegParam> getAcccuQueryParams(Long orgId, Long accountTableId, Set<Long> acctMIdList,
                                            Long currentPeriodId);

    /**
     * 按期间和科目版本信息获取科目版本分段
     */
    List<AcccuSegParam> getAcccuQueryParams(Long periodId, Set<AccCheckAccountInfo> accCheckAccountInfos);

    /**
     * 按账簿和起止期间获取科目版本分段
     */
    Set<AcccuSegParam> getAcccuQueryParams(AccountBookInfo accountBookInfo, Long accountTableId,
                                           Set<Long> acctMasterIds, DynamicObject startPeriod, DynamicObject endPeriod);

    /**
     * 查询账簿下需要初启用的科目
     */
    DataSet queryNeedEndInitByBookInfo(AccountBookInfo accountBookInfo, Long accountTableId, Set<Long> acctMasterIds,
                                       boolean isTableRefInitAccount);

    /**
     * 查询当前期间已初启用的科目
     */
    DataSet queryCurEndInitDataSet(Set<Long> orgIds, Set<Long> bookTypeIds, Long accountTableId, long periodId,
                                   Collection<Long> acctMasterIds);

    /**
     * 查询当前期间已初启用的科目
     */
    DataSet queryCurEndInitDataSet(String algoKey, Long orgId, Long bookTypeId, Long accountTableId, long periodId,
                                   Set<Long> acctMasterIds, String selectFields, String orderBys);

    /**
     * 查询往来初始化状态
     */
    DataSet queryReciInitState(String algoKey, AcccuQueryParam acccuQueryParam, List<QFilter> customFilters,
                               String selectFields, String orderBys);

    /**
     * 按科目版本分段查询往来初始化状态
     */
    DataSet queryReciInitState(String algoKey, List<AcccuSegParam> acccuSegParams, List<QFilter> customFilters,
                               String selectFields, String orderBys);

    /**
     * 组装已初启用科目的主数据过滤条件
     */
    QFilter getEndInitAcctMIdFilter(Set<Long> orgIds, Set<Long> bookTypeIds, Long accountTableId, Long periodId,
                                    Set<Long> acctMasterIds);

    /**
     * 组装已初启用科目的过滤条件，并叠加核算迁移的科目过滤条件
     */
    QFilter queryEndInitFilter(Set<Long> orgs, Long bookType, Long accountTableId, Long periodId,
                               Set<Long> acctMasterIds);

    /**
     * 按科目版本分段查询往来核算日志
     */
    DataSet queryReciLogDataSet(String algoKey, List<QFilter> logFilters, List<AcccuSegParam> acccuSegParams,
                                String selectFields, String orderBys);

    /**
     * 查询往来核算日志
     */
    DataSet queryReciLogDataSet(String algoKey, List<QFilter> logFilters, AcccuQueryParam acccuQueryParam,
                                String selectFields, String orderBys);

    /**
     * 根据科目id获取其各版本的科目id
     */
    Set<Long> queryVersionAcctIds(Long orgId, Long accountId);

    /**
     * 通过核算迁移的新科目id查询老科目已初启用的对应新科目
     */
    Set<Long> queryAccountTableRefIds(Long orgId, Long bookTypeId, long accountTableId, Set<Long> acctIds);

    /**
     * 获取账簿下所有初启用科目的id
     */
    Set<Long> getAllInitAcctIds(Long orgId, Long bookTypeId, Long accountTableId);

    /**
     * 获取往来查询的期间过滤条件
     */
    List<QFilter> getReciPeriodFilter(Long orgId, Long periodId, Long accountMId, Long accountTableId);

    /**
     * 科目是否已初启用
     */
    boolean existsEndInitState(long orgId, long bookTypeId, Long accountId);

    /**
     * 查询科目的版本信息及核算项目
     */
    Collection<ReciprocalAccountVo> queryAccountVersionInfos(long orgId, long accountTableId, long endPeriodId,
                                                             Set<Long> masterIds);
}

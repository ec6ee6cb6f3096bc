/*
 * Declares report queries that return DataSet results of account-level data for a list of
 * organizations over a begin-to-end period range, optionally broken down by assist items. Two
 * variants read opening balances, using a history period for balance carry-forward and a
 * caller-supplied SqlBuilder instead of a QFilter. Another returns the distinct account long
 * numbers together with their master ids for one account table, starting from a begin period. The
 * entity name and field set are passed in by the caller, so one method serves several balance
 * entities.
 */
package kd.fi.gl.interfaces.service.rpt;

import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.db.SqlBuilder;
import kd.bos.orm.query.QFilter;

public interface IReportAccountService {
    /**
     * 查询账户层级的数据
     *
     * @param orgs
     * @param beginPeriod
     * @param endPeriod
     * @param entity
     * @param fields
     * @param filter
     * @return
     */
    DataSet queryAccountData(List<Long> orgs, long beginPeriod, long endPeriod, String entity, Set<String> fields, QFilter filter);

    /**
     * 查询去重的科目编码，科目master id
     *
     * @param accountTableId
     * @param longNumbers
     * @return
     */
    DataSet queryDistinctLongNumAndMId(long accountTableId, long beginPeriod, Set<String> longNumbers, QFilter filter);

    /**
     * 查询科目维度下辅助属性层级的数据（注意！当传成本核算类别时，从科目核算体系中取全部科目，不按科目维度区分）
     *
     * @param orgs
     * @param beginPeriod
     * @param endPeriod
     * @param entity
     * @param fields
     * @param assistItems
     * @return
     */
    DataSet queryAccountByAssistItems(List<Long> orgs, long beginPeriod, long endPeriod, String entity, Set<String> fields, List<String> assistItems, QFilter filterItem);

    /**
     * 账户余额期初表查询期初数据
     *
     * @param histryPeriod 余额传递的历史会计期间
     * @param sqlBuilder   前端sql语句
     * @return DataSet
     */
    DataSet queryHistoryAccount(List<Long> orgs, long beginPeriod, long endPeriod, long histryPeriod, String entity, Set<String> accountTableLongNumbers, SqlBuilder sqlBuilder);

    /**
     * 账户余额期初表查询科目维度下辅助属性层级的期初数据
     *
     * @param histryPeriod 余额传递的历史会计期间
     * @param sqlBuilder   前端sql语句
     * @return DataSet
     */
    DataSet queryHistoryAccountByAssistItems(List<Long> orgs, long beginPeriod, long endPeriod, long histryPeriod, String entity, Set<String> accountTableLongNumbers, List<String> assistItems, SqlBuilder sqlBuilder);
}

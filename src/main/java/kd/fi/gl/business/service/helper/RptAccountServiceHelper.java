/*
 * Offers static helpers that look up report accounts, as DataSets or id sets, for given orgs, an
 * account table and a period range. Most methods switch on IMCConfig's query pattern. OLD uses the
 * report account service, NEW uses the account query facade, and any other pattern runs both,
 * checks that they match, and returns the old result. When the two results differ, both are logged
 * and a KDBizException is thrown. Overloads that take QueryParamRpt gather account long numbers
 * from the filter's "account" entries and property names from its flex filter items, then pass
 * them on. Id variants turn a DataSet into a Set<Long> through ReportAccountServiceImpl.getLongs.
 */
package kd.fi.gl.business.service.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.configuration.IMCConfig;
import kd.fi.bd.interfaces.service.account.IAccountQueryFacadeService;
import kd.fi.bd.util.DataSetHelper;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.business.service.rpt.ReportAccountServiceImpl;
import kd.fi.gl.configuration.ReportConfiguration;
import kd.fi.gl.interfaces.service.rpt.IReportAccountService;
import kd.fi.gl.interfaces.service.rpt.RptVchAccountFilterService;
import kd.fi.gl.report.QueryParamRpt;

public class RptAccountServiceHelper {

    /**
     * The report account service is fetched once when the class loads and serves as the "old" path
     * in every pattern switch.
     */
    private static final IReportAccountService svc = GLServiceFactory.getService(IReportAccountService.class);
    /**
     * A public shared filter that limits results to leaf accounts (isleaf = true).
     */
    public static final QFilter LEAF_FILTER = new QFilter("isleaf", "=", true);

    /**
     * 查询科目数据
     */
    @Deprecated
    public static DataSet queryAccountData(List<Long> org, long acctTable, long endPeriod, String selectFields,
        Set<String> acctLongNumRange, QFilter extFilter) {
        // The facade is fetched before the pattern is checked, so it is obtained even on the OLD
        // path.
        IAccountQueryFacadeService accFacadeService =
            (IAccountQueryFacadeService) BDGLServiceFactory.getService(IAccountQueryFacadeService.class);
        // A null or empty org list always takes the old service, whatever the pattern.
        if (CollectionUtils.isEmpty(org) || IMCConfig.getQueryPattern() == IMCConfig.QueryPattern.OLD) {
            return svc.queryAccountData(org, acctTable, endPeriod, selectFields, acctLongNumRange, extFilter);
        } else {
            if (IMCConfig.getQueryPattern() == IMCConfig.QueryPattern.NEW) {
                // The facade takes a list of filters; a null extFilter is passed as a null list
                // rather than a list holding null.
                return accFacadeService.queryAllSubordinate(selectFields, org, acctTable, endPeriod,
                    null == extFilter ? null : Collections.singletonList(extFilter), acctLongNumRange);
            } else {
                // Comparison mode: the same query runs on both paths with the same arguments.
                DataSet ds1 = svc.queryAccountData(org, acctTable, endPeriod, selectFields, acctLongNumRange,
                    extFilter);
                DataSet ds2 = accFacadeService.queryAllSubordinate(selectFields, org, acctTable, endPeriod,
                    null == extFilter ? null : Collections.singletonList(extFilter), acctLongNumRange);
                // A mismatch is not tolerated: both DataSets are logged with OLD/NEW prefixes and
                // the query fails, so differences surface at once instead of reaching a report.
                boolean isSame = DataSetHelper.compareIgnoreEmpty(ds1, ds2);
                if (!isSame) {
                    DataSetHelper.logDataSet("OLD_DATASET:", ds1);
                    DataSetHelper.logDataSet("NEW_DATASET:", ds2);
                    ds1.close();
                    ds2.close();
                    throw new KDBizException("account query interface check failed. ");
                }
                ds2.close();
                return ds1;
            }
        }
    }

    // 查询历史科目
    public static DataSet queryHistoryAccountData(List<Long> org, long acctTable, long beginPeriod, long endPeriod,
        String selectFields, Set<String> acctLongNumRange, SqlBuilder extFilter) {
        // No pattern switch applies here; history accounts always come from the old service with a
        // SqlBuilder filter.
        return svc.queryHistoryAccount(org, acctTable, beginPeriod, endPeriod, selectFields, acctLongNumRange,
            extFilter);
    }

    // 查询历史科目ID，支持核算维度过滤
    @Deprecated
    public static Set<Long> queryHistoryAccountIdsByAssistItems(List<Long> org, long acctTable, long beginPeriod,
        long endPeriod, Set<String> acctLongNumRange, List<String> flexFields, Set<Long> specificMids) {
        // When the new account filter switch is on, the query pattern is ignored and
        // RptVchAccountFilterService decides the ids using both beginPeriod and endPeriod.
        if (ReportConfiguration.ENABLE_NEW_ACCOUNT_FILTER.getBoolean()) {
            return RptVchAccountFilterService.getAcctIds(org, acctTable, beginPeriod, endPeriod, specificMids,
                flexFields, acctLongNumRange);
        } else {
            IAccountQueryFacadeService accFacadeService =
                (IAccountQueryFacadeService) BDGLServiceFactory.getService(IAccountQueryFacadeService.class);
            // With null specificMids the SqlBuilder stays empty, so the old path adds no master-id
            // limit; otherwise it adds an IN on column a.fmasterid.
            SqlBuilder midFilter = new SqlBuilder();
            if (specificMids != null) {
                midFilter.appendIn(" a.fmasterid ", specificMids.toArray());
            }
            if (IMCConfig.getQueryPattern() == IMCConfig.QueryPattern.OLD) {
                // The column is aliased "a.fid id" so that getLongs can read it as "id".
                DataSet acctDs = svc.queryHistoryAccountByAssistItems(org, acctTable, beginPeriod, endPeriod,
                    "a.fid id", acctLongNumRange, flexFields, midFilter);
                return ReportAccountServiceImpl.getLongs(acctDs, "id");
            } else if (IMCConfig.getQueryPattern() == IMCConfig.QueryPattern.NEW) {
                // The facade call takes only endPeriod, not beginPeriod, and receives the
                // master-id limit as a QFilter "masterid in" converted to an array and then a
                // list.
                return accFacadeService.queryAllSubordinateWithHistoryAndFlexId(flexFields, org, acctTable,
                    endPeriod,
                    specificMids != null ? Arrays.asList(new QFilter("masterid", "in", specificMids).toArray())
                        : null,
                    acctLongNumRange);
            } else {
                DataSet ds1 = svc.queryHistoryAccountByAssistItems(org, acctTable, beginPeriod, endPeriod,
                    "a.fid id", acctLongNumRange, flexFields, midFilter);
                DataSet ds2 =
                    accFacadeService.queryAllSubordinateWithHistoryAndFlex(flexFields, "id", org, acctTable,
                        endPeriod,
                        specificMids != null ? Arrays.asList(new QFilter("masterid", "in", specificMids).toArray())
                            : null,
                        acctLongNumRange);
                // Copies are read for the comparison, so ds1 and ds2 remain available for logging,
                // and ds1 for the final getLongs; the ids are compared as sets, so row order does
                // not matter.
                if (!ReportAccountServiceImpl.getLongs(ds1.copy(), "id")
                    .equals(ReportAccountServiceImpl.getLongs(ds2.copy(), "id"))) {
                    DataSetHelper.logDataSet("OLD_DATASET:", ds1);
                    DataSetHelper.logDataSet("NEW_DATASET:", ds2);
                    ds1.close();
                    ds2.close();
                    throw new KDBizException("account query interface check failed. ");
                }
                ds2.close();
                return ReportAccountServiceImpl.getLongs(ds1, "id");
            }
        }
    }

    // 按组织查询科目
    @Deprecated
    public static DataSet queryAccountDataByEOrg(QueryParamRpt param, String selectFields, QFilter extFilter) {
        // Long numbers of the accounts picked in the report filter; with none picked the set stays
        // empty and is passed on as is.
        Set<String> longNums = new HashSet<>(16);
        DynamicObjectCollection acctDyos = param.getFilterInfo().getDynamicObjectCollection("account");
        if (CollectionUtils.isNotEmpty(acctDyos)) {
            acctDyos.forEach(acctDyo -> {
                longNums.add(acctDyo.getString("longnumber"));
            });
        }
        IAccountQueryFacadeService accFacadeService =
            (IAccountQueryFacadeService) BDGLServiceFactory.getService(IAccountQueryFacadeService.class);
        // Unlike queryAccountData, there is no shortcut for an empty org list; the pattern alone
        // picks the path, and the orgs are the param's full entity org list.
        if (IMCConfig.getQueryPattern() == IMCConfig.QueryPattern.OLD) {
            return svc.queryAccountData(param.getAllEntityOrgs(), param.getAccountTable(), param.getEndPeriod(),
                selectFields, longNums, extFilter);
        } else if (IMCConfig.getQueryPattern() == IMCConfig.QueryPattern.NEW) {
            return accFacadeService.queryAllSubordinate(selectFields, param.getAllEntityOrgs(),
                param.getAccountTable(), param.getEndPeriod(),
                null == extFilter ? null : Collections.singletonList(extFilter), longNums);
        } else {
            DataSet ds1 = svc.queryAccountData(param.getAllEntityOrgs(), param.getAccountTable(), param.getEndPeriod(),
                selectFields, longNums, extFilter);
            DataSet ds2 = accFacadeService.queryAllSubordinate(selectFields, param.getAllEntityOrgs(), param.getAccountTable(), param.getEndPeriod(),
                null == extFilter ? null : Collections.singletonList(extFilter), longNums);
            // Same rule as the other comparisons: the old result is returned only when both
            // DataSets match.
            boolean isSame = DataSetHelper.compareIgnoreEmpty(ds1, ds2);
            if (!isSame) {
                DataSetHelper.logDataSet("OLD_DATASET:", ds1);
                DataSetHelper.logDataSet("NEW_DATASET:", ds2);
                ds1.close();
                ds2.close();
                throw new KDBizException("account query interface check failed. ");
            }
            ds2.close();
            return ds1;
        }
    }

    // 按组织和核算维度查询科目
    @Deprecated
    public static DataSet queryAccountByEOrgAndAssistItems(QueryParamRpt param, String selectFields,
        QFilter extFilter) {
        // Flex filter items become a list of property names that both paths use to filter by
        // accounting dimension.
        List<String> flexFields = param.getFilterInfo().getFlexFilterItems().stream()
            .map(FilterItemInfo::getPropName).collect(Collectors.toList());
        Set<String> longNums = new HashSet<>(16);
        DynamicObjectCollection acctDyos = param.getFilterInfo().getDynamicObjectCollection("account");
        if (CollectionUtils.isNotEmpty(acctDyos)) {
            acctDyos.forEach(acctDyo -> {
                longNums.add(acctDyo.getString("longnumber"));
            });
        }
        IAccountQueryFacadeService accFacadeService =
            (IAccountQueryFacadeService) BDGLServiceFactory.getService(IAccountQueryFacadeService.class);
        // OLD passes extFilter as a single QFilter, while NEW and comparison mode wrap it in a
        // one-element list, or null when it is absent.
        if (IMCConfig.getQueryPattern() == IMCConfig.QueryPattern.OLD) {
            return svc.queryAccountByAssistItems(param.getAllEntityOrgs(), param.getAccountTable(),
                param.getEndPeriod(), selectFields, longNums, flexFields, extFilter);
        } else if (IMCConfig.getQueryPattern() == IMCConfig.QueryPattern.NEW) {
            return accFacadeService.queryAllSubordinateWithFlex(flexFields, selectFields, param.getAllEntityOrgs(),
                param.getAccountTable(), param.getEndPeriod(),
                null == extFilter ? null : Collections.singletonList(extFilter), longNums);
        } else {
            DataSet ds1 = svc.queryAccountByAssistItems(param.getAllEntityOrgs(), param.getAccountTable(),
                param.getEndPeriod(), selectFields, longNums, flexFields, extFilter);
            DataSet ds2 = accFacadeService.queryAllSubordinateWithFlex(flexFields, selectFields,
                param.getAllEntityOrgs(),
                param.getAccountTable(), param.getEndPeriod(),
                null == extFilter ? null : Collections.singletonList(extFilter), longNums);
            // Matching DataSets return the old-service result; a mismatch logs both and throws.
            boolean isSame = DataSetHelper.compareIgnoreEmpty(ds1, ds2);
            if (!isSame) {
                DataSetHelper.logDataSet("OLD_DATASET:", ds1);
                DataSetHelper.logDataSet("NEW_DATASET:", ds2);
                ds1.close();
                ds2.close();
                throw new KDBizException("account query interface check failed. ");
            }
            ds2.close();
            return ds1;
        }
    }

    /**
     * 按组织查询历史科目
     */
    @Deprecated
    public static DataSet queryHistoryAccountData(QueryParamRpt param, String selectFields, SqlBuilder extFilter) {
        Set<String> longNums = new HashSet<>(16);
        DynamicObjectCollection acctDyos = param.getFilterInfo().getDynamicObjectCollection("account");
        if (CollectionUtils.isNotEmpty(acctDyos)) {
            acctDyos.forEach(acctDyo -> {
                longNums.add(acctDyo.getString("longnumber"));
            });
        }

        // No pattern switch; always the old service, over the range from the param's start period
        // to its end period.
        return svc.queryHistoryAccount(param.getAllEntityOrgs(), param.getAccountTable(), param.getStartPeriod(),
            param.getEndPeriod(), selectFields, longNums, extFilter);
    }

    @Deprecated
    public static Set<Long> queryAccountIds(List<Long> org, long acctTable, long endPeriod,
        Set<String> acctLongNumRange, QFilter extFilter) {
        // Goes through queryAccountData, so the pattern switch and the empty-org shortcut apply,
        // and only the "id" column is selected.
        DataSet acctDs = queryAccountData(org, acctTable, endPeriod, "id", acctLongNumRange, extFilter);
        return ReportAccountServiceImpl.getLongs(acctDs, "id");
    }

    public static Set<Long> queryAccountIds2(List<Long> org, long acctTable, long endPeriod,
        Set<String> acctLongNumRange, QFilter extFilter) {
        IAccountQueryFacadeService accFacadeService =
            (IAccountQueryFacadeService) BDGLServiceFactory.getService(IAccountQueryFacadeService.class);
        // Always the facade, with no pattern check, returning ids directly without a DataSet.
        return accFacadeService.queryAllSubordinateId(org, acctTable, endPeriod,
            null == extFilter ? null : Collections.singletonList(extFilter), acctLongNumRange);
    }

    @Deprecated
    public static Set<Long> queryAccountIdsByEOrg(QueryParamRpt param, QFilter extFilter) {
        DataSet acctDs = queryAccountDataByEOrg(param, "id", extFilter);
        return ReportAccountServiceImpl.getLongs(acctDs, "id");
    }

    @Deprecated
    public static Set<Long> queryAccountMIdsByEOrg(QueryParamRpt param, QFilter extFilter) {
        // Selects and reads "masterid" rather than "id", so the set holds master ids.
        DataSet acctDs = queryAccountDataByEOrg(param, "masterid", extFilter);
        return ReportAccountServiceImpl.getLongs(acctDs, "masterid");
    }

    @Deprecated
    public static Set<Long> queryHistoryAccountIdsByEOrg(QueryParamRpt param, SqlBuilder extFilter) {
        // The "a.fid id" alias matches the SQL-style select of the history query, so getLongs
        // reads "id".
        DataSet acctDs = queryHistoryAccountData(param, "a.fid id", extFilter);
        return ReportAccountServiceImpl.getLongs(acctDs, "id");
    }

    @Deprecated
    public static Set<Long> queryAcctMIdsByEOrgAndAssistItems(QueryParamRpt param, QFilter extFilter) {
        // Master ids filtered by org and accounting dimension, through the pattern switch of
        // queryAccountByEOrgAndAssistItems.
        return ReportAccountServiceImpl
            .getLongs(queryAccountByEOrgAndAssistItems(param, "masterid", extFilter), "masterid");
    }

    @Deprecated
    public static Set<Long> queryAcctIdsByEOrgAndAssistItems(QueryParamRpt param, QFilter extFilter) {
        return ReportAccountServiceImpl.getLongs(queryAccountByEOrgAndAssistItems(param, "id", extFilter),
            "id");
    }

    /**
     * 按组织和核算维度查询历史科目ID
     */
    @Deprecated
    public static Set<Long> queryHistoryAcctIdsByEOrgAndAssistItems(QueryParamRpt param, Set<Long> specificMids) {
        // Builds the same long-number set and flex field list as the other overloads, then relies
        // on the id query above for the feature switch and the pattern choice.
        FilterInfo filterInfo = param.getFilterInfo();
        Set<String> longNums = new HashSet<>(16);
        DynamicObjectCollection acctDyos = param.getFilterInfo().getDynamicObjectCollection("account");
        if (CollectionUtils.isNotEmpty(acctDyos)) {
            acctDyos.forEach(acctDyo -> {
                longNums.add(acctDyo.getString("longnumber"));
            });
        }
        List<String> flexFields = filterInfo.getFlexFilterItems().stream().map(FilterItemInfo::getPropName)
                .collect(Collectors.toList());
        // The param's start period is passed as beginPeriod, which only the old service and the
        // new account filter use.
        return queryHistoryAccountIdsByAssistItems(param.getAllEntityOrgs(), param.getAccountTable(), param.getStartPeriod(),
                param.getEndPeriod(), longNums, flexFields, specificMids);
    }

    //查询凭证用的历史科目ID，过滤条件单独传入
    public static Set<Long> queryHistoryAcctIdsByEOrgAndAssistItemsForVoucher(FilterInfo filterInfo, List<Long> orgs, Long accountTableId, Long endPeriod, Set<Long> accMasterIds) {
        Set<String> acctLongNumRange = new HashSet<>(16);
        DynamicObjectCollection acctDyos = filterInfo.getDynamicObjectCollection("account");
        // Long numbers from the filter's "account" entries, left empty when none are selected.
        if (null != acctDyos && CollectionUtils.isNotEmpty(acctDyos)) {
            acctDyos.forEach(acctDyo -> {
                acctLongNumRange.add(acctDyo.getString("longnumber"));
            });
        }
        List<String> flexFields = filterInfo.getFlexFilterItems().stream().map(FilterItemInfo::getPropName)
                .collect(Collectors.toList());

        // The leaf and master-id filters are used only by the facade branch; when accMasterIds is
        // null or empty, no master-id limit is added there.
        List<QFilter> extFilters = new ArrayList<>(4);
        extFilters.add(new QFilter("isleaf", "=", true));
        if (CollectionUtils.isNotEmpty(accMasterIds)) {
            extFilters.add(new QFilter("masterid", "in", accMasterIds));
        }

        if (ReportConfiguration.ENABLE_NEW_ACCOUNT_FILTER.getBoolean()) {
            // The start period is read from the filter's "startperiod" only on this branch; the
            // facade branch uses endPeriod alone.
            long beginPeriod = filterInfo.getLong("startperiod");
            return RptVchAccountFilterService.getAcctIds(orgs, accountTableId, beginPeriod, endPeriod, accMasterIds,
                    flexFields, acctLongNumRange);
        } else {
            IAccountQueryFacadeService accFacadeService = (IAccountQueryFacadeService) BDGLServiceFactory.getService(IAccountQueryFacadeService.class);

            // The facade branch always limits to leaf accounts and never compares against the old
            // service.
            Set<Long> historyIds = accFacadeService.queryAllSubordinateWithHistoryAndFlexId(flexFields, orgs,
                    accountTableId, endPeriod,
                    extFilters, acctLongNumRange);
            return historyIds;
        }
    }
}

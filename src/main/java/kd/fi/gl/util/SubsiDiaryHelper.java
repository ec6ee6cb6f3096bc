/*
 * Resolves which accounts, organizations and dimension-value combinations a general-ledger
 * auxiliary report should cover, and builds the balance queries, report columns and in-memory data
 * sets that report needs. Report filters flow in as FilterInfo or QueryParamRpt. They are turned
 * into account id or master id sets, optionally narrowed by plugins and by balance, then fed into
 * a QueryParam for BalanceQueryExecutor or into QFilters for direct queries. The tree helpers fill
 * caller-owned maps in place, and createTreeMapSet and createMulTreeMapSet later read those same
 * maps, so they must be called in that order. All members are static; the only shared state is the
 * constant keys, the class-level account service and ThreadCache entries.
 */
package kd.fi.gl.util;

import com.google.common.collect.Iterators;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowMetaFactory;
import kd.bos.algo.util.Tuple2;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.extplugin.PluginProxy;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.configuration.IMCConfig;
import kd.fi.bd.interfaces.service.account.IAccountQueryFacadeService;
import kd.fi.bd.service.balance.BalanceQueryExecutor;
import kd.fi.bd.service.balance.QueryParam;
import kd.fi.bd.util.BatchProcessUtil;
import kd.fi.bd.util.DebugTrace;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.assistitem.IEntityRelationValueMapper;
import kd.fi.gl.business.service.helper.RptAccountServiceHelper;
import kd.fi.gl.business.service.rpt.RptVchAccountFilterServiceImpl;
import kd.fi.gl.configuration.ReportConfiguration;
import kd.fi.gl.interfaces.service.rpt.RptVchAccountFilterService;
import kd.fi.gl.report.QueryParamRpt;
import kd.fi.gl.report.ReportUtils;
import kd.fi.gl.report.subsidiary.SubsidiaryAccount;
import kd.sdk.annotation.SdkDeprecated;
import kd.sdk.fi.gl.extpoint.report.IAuxAccountExtProcessor;

/**
 *
 * @Description 辅助账数据过滤帮助类
 * @deprecated
 */
@SdkDeprecated
public class SubsiDiaryHelper {
    /**
     * Filter property keys for the period range; getBalance and getAcctIdsForAuxFilterByBalance
     * read the period ids through them.
     */
    private static final String startPeriod = "startperiod";
    private static final String endPeriod = "endperiod";
    private static final String account = "account";
    /**
     * Account-view entity that every direct account query in this class targets.
     */
    private static final String acctKey = "bd_accountview";
    /**
     * Assist-value table for text dimensions. Its assval column is compared as a string, so
     * filters against it use "0" rather than 0.
     */
    private static final String assistTxt = "gl_assist_txt";
    /**
     * Marker stored in Tuple2.t1 of an assistMap entry; when it matches, the dimension is read
     * from the text table and given a string column.
     */
    private static final String TYPE_TXT = "type_txt";
    /**
     * Assist-value table used by assToAssgrp for every dimension whose tuple type is not the text
     * marker.
     */
    private static final String assistDb = "gl_assist_bd";

    //数据结构树
    private static final String[] structreTreeKeys = {"bos_org", "bos_adminorg"};
    /**
     * Parallel to structreTreeKeys: the entity at index i here is the structure entity for the key
     * at index i there. queryStructTree resolves the pair by indexOf, so both arrays must keep the
     * same order and length.
     */
    private static final String[] structureTreeValues = {"bos_org_structure", "bos_adminorg_structure"};

    /**
     * 科目查询服务
     */
    private static final IAccountQueryFacadeService accFacadeService;

    static {
        // Looked up once when the class loads and used by getAcctIDs. The other methods fetch
        // their own service instance locally.
        accFacadeService = BDGLServiceFactory.getService(IAccountQueryFacadeService.class);
    }

    /**
     * 科目余额表查询
     *
     * @param filterInfo
     * @param balanceSel
     * @param assgrpIds
     * @return
     */
    public static DataSet getBalance(FilterInfo filterInfo, String balanceSel, List<Long> assgrpIds) {
        //起始期间与截至期间
        long startPeriodId = filterInfo.getLong(startPeriod);
        // The period range comes from the filter itself; callers who need a different range use
        // the six-argument overload.
        long endPeriodId = filterInfo.getLong(endPeriod);

        return getBalance(filterInfo, balanceSel, assgrpIds, startPeriodId, endPeriodId);
    }

    /**
     * 科目余额表查询
     *
     * @param filterInfo
     * @param balanceSel
     * @param assgrpIds
     * @param startPeriodId
     * @param endPeriodId
     * @return
     */
    public static DataSet getBalance(FilterInfo filterInfo, String balanceSel, List<Long> assgrpIds,
                                     long startPeriodId, long endPeriodId) {
        //组织
        long orgId = filterInfo.getLong("org");
        // The org set is built before the book type is resolved because the balance query takes
        // every org at once. Adding orgId makes sure the filter's own org is queried even when
        // getChildOrgId did not return it.
        Set<Long> childOrgId = getChildOrgId(filterInfo);
        childOrgId.add(orgId);
        //账簿类型
        long bookTypeId = filterInfo.getLong("booktype");
        // A book type of 0 means none was chosen. The default book of the filter org is then used;
        // if the accounting system has none, 0 is passed on unchanged.
        if (bookTypeId == 0) {
            AccountBookInfo defaultBook = AccSysUtil
                    .getDefaultBookFromAccSys((Long) filterInfo.getDynamicObject("org").getPkValue());
            if (defaultBook != null) {
                bookTypeId = defaultBook.getBookTypeId();
            }
        }

        BalanceQueryExecutor be = BalanceQueryExecutor.getInstance();
        //查询余额
        // The account filter inside the QueryParam comes from getAcctIDs(filterInfo), which is
        // scoped to the single "org" value, even though balances are read for all of childOrgId.
        // Passing null for otherParam leaves the amount-filter flag at its default.
        return be.getBalance(balanceSel, childOrgId.toArray(new Long[0]), bookTypeId,
                filterInfo.getLong("accounttable"), startPeriodId, endPeriodId,
                getParam(filterInfo, assgrpIds, null));
    }


    /**
     * 获取科目主键
     * @param masterIdSet
     * @return
     */
	public static Object[] getAcctIdByMasterId(Set<Long> masterIdSet){
        // A set, so an id returned by several rows is kept once.
        Set<Long> acctIdSet=new HashSet<>(64);
        QFilter acctIdFilter=new QFilter("masterid","in",masterIdSet);
        // The query name uses AccountUtils' class name only as a trace tag; try-with-resources
        // closes the DataSet after iteration.
        try(DataSet dataSet= QueryServiceHelper.queryDataSet(AccountUtils.class.getName()+"#getAcctIdByMasterId", acctKey,"id", acctIdFilter.toArray(), null)){
            for (Row row : dataSet) {
                acctIdSet.add(row.getLong("id"));
            }
        }
        // Returned as Object[] so callers can feed it straight into an "in" QFilter.
        return acctIdSet.toArray();
    }


    /**
     * 获取科目主键（过滤期初余额没有数据的科目）
     *
     * @param param 参数对象
     * @return 主键集合
     */
    public static Set<Long> getAcctMasterIdsNew(QueryParamRpt param) {
        // The result is held in ThreadCache under a key built from the filter's string form, so
        // repeated calls in one thread with the same filter rendering can share one Set instance.
        // Callers should not modify the returned set.
        return ThreadCache.get("getAcctMasterIdsNew#" + param.getFilterInfo(),
                () -> {
                    Set<Long> mIds = RptAccountServiceHelper.queryAcctMIdsByEOrgAndAssistItems(param, null);
                    // Balance-based narrowing runs only while the configuration switch is on. It
                    // uses all entity orgs of the query and its end period.
                    if (ReportConfiguration.ENABLE_NEW_ACCOUNT_FILTER.getBoolean()) {
                        RptVchAccountFilterService svc = new RptVchAccountFilterServiceImpl();
                        mIds = svc.filterAcctMIdsByBalance(param.getAllEntityOrgs(), param.getEndPeriod(), mIds);
                    }
                    return mIds;
                });
    }


    /**
     * 帐簿选择辅助账核算维度时获取科目
     *
     * @param filterInfo
     * @param orgIds
     * @param accountTableId
     * @param endPeriod
     * @return
     */
    public static Set<Long> getAcctMasterIdsForAux(FilterInfo filterInfo, List<Long> orgIds, Long accountTableId, Long endPeriod) {
        // A local instance that hides the static field of the same name; both are obtained from
        // BDGLServiceFactory.
        IAccountQueryFacadeService accFacadeService = BDGLServiceFactory.getService(IAccountQueryFacadeService.class);
        // Names of the dimension filter items; the WithFlex queries below use them to restrict
        // accounts to those carrying these dimensions.
        List<String> flexFields = filterInfo.getFlexFilterItems().stream().map(FilterItemInfo::getPropName)
                .collect(Collectors.toList());
        Set<String> longNums = new HashSet<>(16);
        DynamicObjectCollection acctDyos = filterInfo.getDynamicObjectCollection("account");
        Set<Long> selectedMIds = new HashSet<>(128);
        if (CollectionUtils.isNotEmpty(acctDyos)) {
            // The long numbers of the selected accounts serve as roots: the subordinate queries
            // return each root and everything below it.
            acctDyos.forEach(acctDyo -> longNums.add(acctDyo.getString("longnumber")));
            boolean retainSelected = true;
            // Extension point: every registered IAuxAccountExtProcessor is asked whether the
            // selected accounts should keep the dimension restriction.
            PluginProxy<IAuxAccountExtProcessor> pluginProxy = PluginProxy.create(null,
                    IAuxAccountExtProcessor.class, "kd.sdk.fi.gl.extpoint.report.IAuxAccountExtProcessor", null);
            List<Boolean> extCheckList = pluginProxy.callReplace(processor -> processor.retainSelected(filterInfo));
            // A single false answer wins. For replies [true, false] the filter finds false and
            // retainSelected becomes false; with no plugins the list is empty and the default true
            // stays.
            Optional<Boolean> checkOptional = extCheckList.stream().filter(x -> !x).findAny();
            if (checkOptional.isPresent()) {
                retainSelected = checkOptional.get();
            }
            if (retainSelected) {
                // Keeps both limits, the selected account roots and the dimension fields. The else
                // branch keeps only the roots and ignores the dimensions.
                DataSet dataSet = accFacadeService.queryAllSubordinateWithFlex(flexFields, "masterid", orgIds, accountTableId,
                        endPeriod, null, longNums);
                dataSet.forEachRemaining(r -> selectedMIds.add(r.getLong("masterid")));
            } else {
                DataSet dataSet = accFacadeService.queryAllSubordinate("masterid", orgIds, accountTableId, endPeriod, null, longNums);
                dataSet.forEachRemaining(r -> selectedMIds.add(r.getLong("masterid")));
            }
        } else {
            // With no account chosen, every account carrying the dimensions is taken; null removes
            // the long-number limit.
            DataSet dataSet = accFacadeService.queryAllSubordinateWithFlex(flexFields, "masterid", orgIds, accountTableId, endPeriod, null, null);
            dataSet.forEachRemaining(r -> selectedMIds.add(r.getLong("masterid")));
        }
        Set<Long> mIds = selectedMIds;
        // The same configuration switch as getAcctMasterIdsNew decides whether master ids with no
        // balance in the org list up to endPeriod are dropped.
        if (ReportConfiguration.ENABLE_NEW_ACCOUNT_FILTER.getBoolean()) {// 根据余额过滤科目
            RptVchAccountFilterService svc = new RptVchAccountFilterServiceImpl();
            mIds = svc.filterAcctMIdsByBalance(orgIds, endPeriod, mIds);
        }
        return mIds;
    }

    /**
     * Unlike getAcctMasterIdsForAux, this returns account ids including history versions and only
     * leaf accounts, and it uses the same plugin vote on retainSelected.
     */
    public static Set<Long> getAcctIdsForAux(FilterInfo filterInfo, List<Long> orgs, Long accountTableId, Long endPeriod) {
        Set<String> acctLongNumRange = new HashSet<>(16);
        DynamicObjectCollection acctDyos = filterInfo.getDynamicObjectCollection(account);
        // When nothing is selected, acctLongNumRange stays empty and is only used by the branch
        // for selected accounts.
        if (null != acctDyos && CollectionUtils.isNotEmpty(acctDyos)) {
            acctDyos.forEach(acctDyo -> acctLongNumRange.add(acctDyo.getString("longnumber")));
        }
        List<String> flexFields = filterInfo.getFlexFilterItems().stream().map(FilterItemInfo::getPropName)
                .collect(Collectors.toList());
        // With balance filtering on, the work is handed off completely: master ids are resolved
        // first, filtered by balance, and only then expanded to version ids.
        if (ReportConfiguration.ENABLE_NEW_ACCOUNT_FILTER.getBoolean()) {
            return getAcctIdsForAuxFilterByBalance(filterInfo, orgs, accountTableId, endPeriod, acctLongNumRange, acctDyos, flexFields);
        }
        List<QFilter> extFilters = new ArrayList<>(4);
        // Only leaf accounts are returned, because balances and vouchers are kept on leaves.
        extFilters.add(new QFilter("isleaf", "=", true));
        IAccountQueryFacadeService accFacadeService = BDGLServiceFactory.getService(IAccountQueryFacadeService.class);
        Set<Long> acctIds;
        if (CollectionUtils.isNotEmpty(acctDyos)) {
            boolean retainSelected = true;
            PluginProxy<IAuxAccountExtProcessor> pluginProxy = PluginProxy.create(null,
                    IAuxAccountExtProcessor.class, "kd.sdk.fi.gl.extpoint.report.IAuxAccountExtProcessor", null);
            List<Boolean> extCheckList = pluginProxy.callReplace(processor -> processor.retainSelected(filterInfo));
            Optional<Boolean> checkOptional = extCheckList.stream().filter(x -> !x).findAny();
            if (checkOptional.isPresent()) {
                retainSelected = checkOptional.get();
            }
            if (retainSelected) {
                // History-aware queries return the ids of every version of the matching accounts
                // that is valid up to endPeriod.
                acctIds = accFacadeService.queryAllSubordinateWithHistoryAndFlexId(flexFields, orgs, accountTableId, endPeriod, extFilters, acctLongNumRange);
            } else {
                acctIds = accFacadeService.queryAllSubordinateWithHistoryId(orgs, accountTableId, endPeriod, extFilters, acctLongNumRange);
            }
        } else {
            acctIds = accFacadeService.queryAllSubordinateWithHistoryAndFlexId(flexFields, orgs, accountTableId, endPeriod, extFilters, null);
        }
        return acctIds;
    }

    /**
     * Runs in two phases. It first collects master ids within the selection and dimensions,
     * removes those with no balance between the filter's start period and endPeriod, and then maps
     * the survivors to leaf account version ids.
     */
    public static Set<Long> getAcctIdsForAuxFilterByBalance(FilterInfo filterInfo, List<Long> orgs, Long accountTableId, Long endPeriod,
                                                             Set<String> acctLongNumRange, DynamicObjectCollection acctDyos, List<String> flexFields) {
        // Only the start period comes from the filter; the end period is the argument, so the
        // caller can bound the range on its own.
        long beginPeriod = filterInfo.getLong(startPeriod);
        // Step 1. 查询出科目主键及相关属性值
        IAccountQueryFacadeService accFacadeService = BDGLServiceFactory.getService(IAccountQueryFacadeService.class);
        RptVchAccountFilterService svc = new RptVchAccountFilterServiceImpl();
        if (CollectionUtils.isNotEmpty(acctDyos)) { //已选择科目
            boolean retainSelected = true;
            PluginProxy<IAuxAccountExtProcessor> pluginProxy = PluginProxy.create(null,
                    IAuxAccountExtProcessor.class, "kd.sdk.fi.gl.extpoint.report.IAuxAccountExtProcessor", null);
            // The same plugin vote as in getAcctIdsForAux: any false reply drops the dimension
            // restriction for the selected accounts.
            List<Boolean> extCheckList = pluginProxy.callReplace(processor -> processor.retainSelected(filterInfo));
            Optional<Boolean> checkOptional = extCheckList.stream().filter(x -> !x).findAny();
            if (checkOptional.isPresent()) {
                retainSelected = checkOptional.get();
            }
            Set<Long> mIds;
            if (retainSelected) {
                DataSet mIdDataSet = accFacadeService.queryAllSubordinateWithFlex(flexFields, "masterid", orgs, accountTableId, endPeriod, null, acctLongNumRange);
                // Column 0 is the only selected field, masterid; the Guava transform drains the
                // DataSet straight into a HashSet.
                mIds = Sets.newHashSet(Iterators.transform(mIdDataSet, row -> row.getLong(0)));
            } else {
                DataSet mIdDataSet = accFacadeService.queryAllSubordinate("masterid", orgs, accountTableId, endPeriod, null, acctLongNumRange);
                mIds = Sets.newHashSet(Iterators.transform(mIdDataSet, row -> row.getLong(0)));
            }
            // Unlike the three-argument overload used elsewhere, this one also receives the begin
            // period, so balances are checked over the whole reporting range.
            mIds = svc.filterAcctMIdsByBalance(orgs, beginPeriod, endPeriod, mIds);
            // The balance-filtered master ids and the leaf flag are combined into one filter list
            // for the version query.
            List<QFilter> filters = new kd.fi.bd.util.QFBuilder("masterid", "in", mIds).add("isleaf", "=", true).toList();
            // No dimension fields are applied here, because the master ids were already narrowed
            // (or deliberately not narrowed) by the plugin vote above.
            return accFacadeService.queryAllSubordinateWithHistoryId(orgs, accountTableId, endPeriod, filters, null);
        } else {
            // Nothing selected: start from every account carrying the dimensions, then apply the
            // same balance-and-leaf steps.
            DataSet mIdDs = accFacadeService.queryAllSubordinateWithFlex(flexFields, "masterid", orgs, accountTableId, endPeriod, null, null);
            Set<Long> mIds = Sets.newHashSet(Iterators.transform(mIdDs, row -> row.getLong(0)));
            mIds = svc.filterAcctMIdsByBalance(orgs, beginPeriod, endPeriod, mIds);
            List<QFilter> filters = new kd.fi.bd.util.QFBuilder("masterid", "in", mIds).add("isleaf", "=", true).toList();
            // This path applies the dimension fields a second time on the version query, together
            // with the balance-filtered master ids.
            return accFacadeService.queryAllSubordinateWithHistoryAndFlexId(flexFields, orgs, accountTableId, endPeriod, filters, null);
        }
    }

    /**
     * 获取科目主ID集合
     *
     * @param filterInfo
     * @param orgId
     * @return
     */
    public static Set<Long> getAcctMasterIds2(FilterInfo filterInfo, long orgId) {
        // Cached in ThreadCache under the int from Objects.hash(filterInfo, orgId). Within one
        // thread, a later call that produces the same hash receives the earlier Set.
        return ThreadCache.get(Objects.hash(filterInfo, orgId),
                () -> {
                    Set<Long> acctMasterIdSet = new HashSet<>(64);
                    //根据辅助项查询所有满足条件的科目
                    Object[] acctIds = getAcctIDs(filterInfo, orgId);

                    QFilter acctIdFilter = new QFilter("id", "in", acctIds);
                    // An empty acctIds array yields an "in" filter over no values, so the set
                    // stays empty.
                    try(DataSet dataSet = QueryServiceHelper.queryDataSet(AccountUtils.class.getName()+"#getAcctMasterIds", acctKey, "masterid",
                            acctIdFilter.toArray(), null)) {
                        for (Row row : dataSet) {
                            acctMasterIdSet.add(row.getLong("masterid"));
                        }
                    }
                    return acctMasterIdSet;
                });
    }

    /**
     * 获取科目主键
     *
     * @param filterInfo
     * @param orgId
     * @return
     */
    public static Object[] getAcctMasterIds(FilterInfo filterInfo, long orgId) {

        // Array form of the cached master-id set, for callers that build "in" filters.
        return getAcctMasterIds2(filterInfo, orgId).toArray();
    }

    /**
     * 获取科目主键
     *
     * @param queryParamRpt
     * @return
     */
    public static Set<Long> getAcctIDsNew(QueryParamRpt queryParamRpt) {
        // Resolves version ids of accounts by the query's entity orgs and dimension items; null
        // means no extra filter.
        return RptAccountServiceHelper.queryHistoryAcctIdsByEOrgAndAssistItems(queryParamRpt, null);
    }

    /**
     * 获取科目主键
     *
     * @param filter
     * @return
     */
    public static Object[] getAcctIDs(FilterInfo filter) {

        // A filter without "org" makes getLong return 0 here, and that id is then used as the
        // single org.
        long orgId = filter.getLong("org");

        return getAcctIDs(filter, orgId);
    }

    /**
     * 获取科目主键
     *
     * @param filter
     * @param orgId
     * @return
     */
    public static Object[] getAcctIDs(FilterInfo filter, Long orgId) {
        // get all valid accounts by selected flex fields and the 'and' relationship(all valid selected flex fields)
        Set<String> flexField = filter.getFlexFilterItems().stream().map(FilterItemInfo::getPropName).collect(Collectors.toSet());
        // Both branches below return account ids valid for this org and account table at the
        // filter's end period, restricted to accounts carrying every selected dimension.
        long accountTable = filter.getLong("accounttable");
        Set<Long> allValidAcctIds;
        // The global query pattern chooses between the ReportUtils lookup and the facade service;
        // in both cases the result is a mutable set that retainAll changes below.
        if (IMCConfig.getQueryPattern() == IMCConfig.QueryPattern.OLD) {
            allValidAcctIds = ReportUtils.getAccIdsByFlexFields(Collections.singletonList(orgId), accountTable, flexField, filter.getLong("endperiod"));
        } else {
            allValidAcctIds = accFacadeService.queryAllSubordinateWithHistoryAndFlexId(new ArrayList<>(flexField), Collections.singletonList(orgId), accountTable, filter.getLong("endperiod"), null, null);
        }

        // Logs the full id set only when debug tracing is on, since the set can be large.
        if (DebugTrace.enable()) {
            IEntityRelationValueMapper.LOG.info("allValidAcctIds:{}", allValidAcctIds);
        }

        // Any non-null selection narrows the result, including an empty one: no ids then pass
        // getAllSubAccountMasterID and acctMasterIDToID, and retainAll leaves the set empty.
        if (filter.getDynamicObjectCollection(account) != null) {
            // accounts selected
            Set<Long> accountIDsSelected = filter.getDynamicObjectCollection(account)
                    .stream()
                    .map(DataEntityBase::getPkValue)
                    .map(Long.class::cast)
                    .collect(Collectors.toSet());
            // all sub accounts included
            HashSet<Long> allSubAccountMasterIDsSelected = getAllSubAccountMasterID(accountIDsSelected, orgId, accountTable);
            // convert to account ids
            HashSet<Long> selectedAcctIds = acctMasterIDToID(allSubAccountMasterIDsSelected);
            // join conditions
            allValidAcctIds.retainAll(selectedAcctIds);
        }
        // Object[] so the result can go straight into QFilter("id", "in", ...), as getParam does.
        return allValidAcctIds.toArray();
    }


    /**
     * 查出所选辅助核算包含的明细科目
     * @return 需要取的科目
     */
    public static Set<Long> queryDetailVoucherAccountIds(FilterInfo filterInfo, List<Long> orgs, Long accounttable, Long startPeriod, Long endPeriod) {
        // Long numbers of the selected accounts limit the lookup to those subtrees; when none are
        // selected the set is empty.
        Set<String> longNums = new HashSet<>(16);
        DynamicObjectCollection acctDyos = filterInfo.getDynamicObjectCollection("account");
        if (CollectionUtils.isNotEmpty(acctDyos)) {
            acctDyos.forEach(acctDyo -> longNums.add(acctDyo.getString("longnumber")));
        }
        List<String> flexFields = filterInfo.getFlexFilterItems().stream().map(FilterItemInfo::getPropName)
                .collect(Collectors.toList());
        // The lookup spans startPeriod to endPeriod and covers history versions, so accounts used
        // by vouchers in that range are included; null means no extra filter.
        return RptAccountServiceHelper.queryHistoryAccountIdsByAssistItems(orgs, accounttable, startPeriod, endPeriod, longNums, flexFields, null);
    }


    /**
     * 获取所有包含科目主键
     * 例如 输入1001 返回 1001,100101,100102等子节点
     *
     * @param parentAcctIDs 父科目
     * @param orgID         组织ID
     * @param accountTable  科目表
     * @return 所有下级科目
     */
    @Deprecated
    public static HashSet<Long> getAllSubAccountMasterID(Set<Long> parentAcctIDs, Long orgID, long accountTable) {
        // The result starts as a copy of the input, so the parents are always included and the
        // caller's set is never changed.
        HashSet<Long> res = new HashSet<>(parentAcctIDs);
        if (parentAcctIDs.size() > 0) {
            // The parents' long numbers come from the cached account view; ids that do not exist
            // simply add no prefix.
            Set<String> longNums = BusinessDataServiceHelper.loadFromCache(
                    "bd_accountview",
                    "longnumber",
                    new QFilter("id", "in", parentAcctIDs.toArray()).toArray())
                    .values()
                    .stream()
                    .map(dynamicObject -> dynamicObject.getString("longnumber"))
                    .collect(Collectors.toSet());

            // Every account of the table is loaded and tested in memory with a plain string
            // prefix. For example, a parent long number 1001 matches any long number that begins
            // with 1001, and that account's masterid is added.
            QueryServiceHelper.query("bd_accountview", String.join(", ", "longnumber", "masterid"), new QFilter("accounttable", "=", accountTable).toArray())
                    .stream()
                    .filter(acctDyo -> {
                        String currentNum = acctDyo.getString("longnumber");
                        return longNums.stream().anyMatch(currentNum::startsWith);
                    })
                    .map(acctDyo -> acctDyo.getLong("masterid"))
                    .forEach(res::add);
        }
        return res;
    }

    /**
     * 构建余额查询参数
     *
     * @param filterInfo
     * @param assgrpIds
     * @return
     */
    public static QueryParam getParam(FilterInfo filterInfo, List<Long> assgrpIds, Map<String, Object> otherParam) {
        // The account filter is built from getAcctIDs(filterInfo), so accounts are resolved for
        // the filter's "org" only.
        return getParam(filterInfo, assgrpIds, new QFilter("id", "in", getAcctIDs(filterInfo)), otherParam);
    }

    /**
     * 构建余额查询参数
     *
     * @param filterInfo
     * @param assgrpIds
     * @return
     */
    public static QueryParam getParam(FilterInfo filterInfo, List<Long> assgrpIds, QFilter acctF, Map<String, Object> otherParam) {
        // Builds the balance query options from the filter's switches. Every boolean read here is
        // taken directly from a filter key of the same meaning.
        QueryParam param = new QueryParam();
        param.setZeroAmtNoDisplay(filterInfo.getBoolean("nodisplayforzero"));  //发生额为0且余额为0不显示
        param.setZeroBalNoDisplay(filterInfo.getBoolean("balancezero"));  //期初余额与期末余额都为0不显示
        // When set, the query subtracts profit and loss carry-over amounts, as the flag passed to
        // QueryParam indicates.
        param.setSubstractPL(filterInfo.getBoolean("issubstractpl"));
        param.setAccountVersionPeriodId(filterInfo.getLong("endperiod"));  //根据科目版本生效期间去过滤科目，与查询截止期间保持一致
        param.setAccountFilter(acctF);//设置科目过滤条件
        // Balances are always read from leaf accounts only, which matches the leaf-only account
        // sets built above.
        param.setOnlyLeafAcctBal(true);
        // Null or empty leaves the dimension-group limit unset; copying into a HashSet drops
        // duplicate ids.
        if ((assgrpIds != null) && !assgrpIds.isEmpty()) {
            param.setAssGrpIds(new HashSet<>(assgrpIds)); //设置核算维度
        }
        // Measurement units are passed only when the filter carries them; each unit is referenced
        // by its "id".
        if (filterInfo.getDynamicObjectCollection("measureunits") != null) {
            DynamicObjectCollection unitsDynColl = filterInfo.getDynamicObjectCollection("measureunits");
            List<Long> uList = new ArrayList<>(unitsDynColl.size());
            for (DynamicObject dyn : unitsDynColl) {
                uList.add(dyn.getLong("id"));
            }
            param.setMeasureUnitIds(uList.toArray(new Long[0]));
        }
        long currencyId = 0l;
        String currencyVal = filterInfo.getString("currency");
        // The two keyword values leave the currency limit unset. Any other value must parse as a
        // long: "2" becomes [2], while null or non-numeric text throws NumberFormatException.
        if (!"basecurrency".equals(currencyVal) && !"allcurrency".equals(currencyVal)) {
            currencyId = Long.parseLong(filterInfo.getString("currency")); //指定查询币别

            param.setCurrencyIds(new Long[]{currencyId}); //设置币别
        }

        // otherParam is optional. Its "isAddAmountFilter" entry must be a Boolean if present,
        // otherwise the cast throws.
        if (otherParam != null) {
            Boolean isAddFilter = (Boolean) otherParam.get("isAddAmountFilter");
            if (isAddFilter != null) {
                param.setAddAmountFilter(isAddFilter);
            }
        }
        return param;
    }

    /**
     * 构建余额查询参数
     *
     * @param queryParam
     * @param assgrpIds
     * @return
     */
    public static QueryParam getParam(QueryParamRpt queryParam, List<Long> assgrpIds, Map<String, Object> otherParam) {
        // The account filter here comes from the entity orgs and dimension items of QueryParamRpt,
        // not from getAcctIDs.
        return getParam(queryParam.getFilterInfo(), assgrpIds, new QFilter("id", "in", RptAccountServiceHelper.queryAcctIdsByEOrgAndAssistItems(queryParam, null)), otherParam);
    }

    /**
     * 获取过滤组织子组织
     *
     * @param filterInfo
     * @return
     */
    public static Set<Long> getChildOrgId(FilterInfo filterInfo) {
        // The org list comes from the multi-select "orgs" property when the filter has one,
        // otherwise from the single "org".
        List<Long> orgs = null;
        Set<Long> childOrg = new HashSet<>();
        if (filterInfo.containProp("orgs")) {
            DynamicObjectCollection dyns = filterInfo.getDynamicObjectCollection("orgs");
            orgs = dyns.stream().map(x -> x.getLong("id")).collect(Collectors.toList());
        } else {
            orgs = new ArrayList<>();
            orgs.add(filterInfo.getLong("org"));
        }
        DynamicObject orgViewItem = filterInfo.getDynamicObject("orgview");
        // The org view is used only when exactly one org is chosen; the children are then read
        // through that view for the assist balance report form.
        if (orgs.size() == 1 && orgViewItem != null) {
            childOrg = AccSysUtil.getChildOrgsByView(orgs.get(0), orgViewItem.getLong("id"), "gl_rpt_assistbalance");
        } else {
            // Without a usable view, the result keeps only those input orgs that have an account
            // book and are business units. No children are added, and duplicates collapse in the
            // Set.
            QFilter entityFilter = new QFilter("isbizunit", "=", true);
            // Orgs are queried in batches so that a long org list does not build one huge "in"
            // clause.
            DynamicObjectCollection btCol = BatchProcessUtil.batchQueryDynColl(orgs,
                    batchOrgs -> QueryServiceHelper.query("gl_accountbook", "org,bookstype id, bookstype.accounttype type", new QFilter[]{new QFilter("org", "in", batchOrgs), entityFilter}));
            childOrg = btCol.stream().map(x -> x.getLong("org")).collect(Collectors.toSet());
        }
        return childOrg;
    }

    /**
     * 将科目主键转换为同一主ID下所有版本的科目主键
     *
     * @param ids 科目主键
     * @return 匹配的科目主键
     */
    private static HashSet<Long> acctMasterIDToID(HashSet<Long> ids) {
        // Returns a new empty set without querying when the input is null or empty.
        HashSet<Long> masterIds = new HashSet<>();
        if (ids == null || ids.isEmpty()) {
            return masterIds;
        }
        QFilter filter = new QFilter("id", "in", ids);
        // First step: map each given account id to its master id. Ids that match nothing are
        // dropped.
        DataSet masterSet = QueryServiceHelper.queryDataSet("SubsiDiaryHelper.acctMasterIDToID", "bd_accountview", "masterid", new QFilter[]{filter}, null);
        for (Row row : masterSet) {
            long masterId = row.getLong("masterid");
            masterIds.add(masterId);
        }
        masterSet.close();
        HashSet<Long> acctIds = new HashSet<>();
        QFilter mFilter = new QFilter("masterid", "in", masterIds);
        // Second step: collect every version id under those master ids. For example, id 10 with
        // master 5, where master 5 has versions 10 and 11, gives {10, 11}.
        DataSet accSet = QueryServiceHelper.queryDataSet("SubsiDiaryHelper.acctMasterIDToID", "bd_accountview", "id", new QFilter[]{mFilter}, null);
        for (Row row : accSet) {
            long accId = row.getLong("id");
            acctIds.add(accId);
        }
        accSet.close();
        return acctIds;
    }

    /**
     * 创建核算维度栏目
     *
     * @param reportColumns
     * @param filterInfo
     */
    public static void createAccountancyTypeColumns(List<AbstractReportColumn> reportColumns, FilterInfo filterInfo) {
        // One or more columns are added per dimension filter item, in filter order, and appended
        // to the caller's list.
        for (FilterItemInfo itemInfo : filterInfo.getFlexFilterItems()) {
            // Starting value only; it is replaced by the property's display setting whenever the
            // dimension is not text.
            String displayProperty = "2";// 初始值名称
            FlexProperty flexProp = FlexEntityMetaUtils.getFlexProperty(itemInfo.getPropName());
            if (flexProp != null) {
                ReportColumn column = null;

                // Text dimensions get one plain text column keyed by the property name and skip
                // the metadata lookup.
                if ("3".equals(flexProp.getValueType())) {//文本
                    column = new ReportColumn();
                    column.setFieldType("text");
                    column.setCaption(flexProp.getName());
                    column.setFieldKey(itemInfo.getPropName());
                    reportColumns.add(column);
                    continue;
                }

                // Non-text dimensions are expected to point at a base-data entity. Its number
                // property supplies the field for the code column.
                BasedataEntityType entity = (BasedataEntityType) MetadataServiceHelper.getDataEntityType(flexProp.getValueSource());
                String numField = entity.getNumberProperty();
                if (flexProp != null) {
                    displayProperty = flexProp.getDisplayStyle().getDisplayProperty().getValue();
                    // With display value 1 the code column is visible and the name column is
                    // hidden. Values other than 1, 2, 3 or null add no column in this method.
                    if ("1".equals(displayProperty)) {// 显示名称与编码
                        addNumberColumn(reportColumns, itemInfo, flexProp, false, numField);
                        addNameColumn(reportColumns, itemInfo, flexProp, true);
                    } else if ("2".equals(displayProperty) || displayProperty == null) {// 显示名称(默认)
                        addNameColumn(reportColumns, itemInfo, flexProp, false);
                    } else if ("3".equals(displayProperty)) {// 显示编码+显示名称
                        addNumberColumn(reportColumns, itemInfo, flexProp, false, numField);
                        addNameColumn(reportColumns, itemInfo, flexProp, false);
                    }
                }
            }
        }
    }


    /**
     * 创建核算维度栏目(适用 科目余额表、核算维度明细账)
     *
     * @param reportColumns
     * @param filterInfo
     */
    public static void createAccountancyTypeColumns2(List<AbstractReportColumn> reportColumns, FilterInfo filterInfo) {
        // Same column rules as createAccountancyTypeColumns, plus an extra branch for long-number
        // and full-name display styles.
        for (FilterItemInfo itemInfo : filterInfo.getFlexFilterItems()) {
            String displayProperty = "2";// 初始值名称
            FlexProperty flexProp = FlexEntityMetaUtils.getFlexProperty(itemInfo.getPropName());
            if (flexProp != null) {
                ReportColumn column = null;

                if ("3".equals(flexProp.getValueType())) {//文本
                    column = new ReportColumn();
                    column.setFieldType("text");
                    column.setCaption(flexProp.getName());
                    column.setFieldKey(itemInfo.getPropName());
                    reportColumns.add(column);
                    continue;
                }

                // The cast requires the value source to be a base-data entity type.
                BasedataEntityType entity = (BasedataEntityType) MetadataServiceHelper.getDataEntityType(flexProp.getValueSource());

                String numField = entity.getNumberProperty();
                if (flexProp != null) {
                    displayProperty = flexProp.getDisplayStyle().getDisplayProperty().getValue();
                    if ("1".equals(displayProperty)) {// 显示名称与编码
                        addNumberColumn(reportColumns, itemInfo, flexProp, false, numField);
                        addNameColumn(reportColumns, itemInfo, flexProp, true);
                    } else if ("2".equals(displayProperty) || displayProperty == null) {// 显示名称(默认)
                        addNameColumn(reportColumns, itemInfo, flexProp, false);
                    } else if ("3".equals(displayProperty)) {// 显示编码+显示名称
                        addNumberColumn(reportColumns, itemInfo, flexProp, false, numField);
                        addNameColumn(reportColumns, itemInfo, flexProp, false);
                    } else {
                        // Any display value other than 1, 2, 3 or null ends up here: 4 shows
                        // longNumber and every other value shows fullName, each with its own
                        // localized caption.
                        String displayField = "4".equals(displayProperty) ? "longNumber" : "fullName";
                        String caption = "4".equals(displayProperty) ? String.format(ResManager.loadKDString("%s长编码", "SubsiDiaryHelper_10", "fi-gl-common"), flexProp.getName()) :
                                String.format(ResManager.loadKDString("%s长名称", "SubsiDiaryHelper_11", "fi-gl-common"), flexProp.getName());
                        // This column is keyed by the property's flex field, whereas the name and
                        // code columns are keyed by the filter item's property name.
                        ReportColumn column2 = ReportColumn.createBaseDataColumn(flexProp.getFlexField(), flexProp.getValueSource());
                        // The display property is set on the column before the field property is
                        // rebuilt, because initFieldProperty reads the column's display property
                        // while it runs.
                        column2.setDisplayProp(displayField);
                        initFieldProperty(column2);
                        column2.setCaption(new LocaleString(caption));
                        column2.setFreeze(true);
                        column2.setHide(Boolean.FALSE);

                        reportColumns.add(column2);
                    }
                }
            }
        }
    }

    /**
     * 手动构建基础资料栏目的字段属性（不含分录属性），不使用
     * {@link ReportColumn#createBaseDataColumn(String, String)} 默认的取值方式
     *
     * @param column
     */
    public static void initFieldProperty(ReportColumn column) {
        // Only base-data columns whose entity is not in FlexUtils.specialEntity are rebuilt; all
        // others keep the property created by the factory.
        if (!(Objects.equals("basedata", column.getFieldType()) && !FlexUtils.specialEntity.contains(column.getEntityId()))) {
            return;
        }
        BasedataProp prop = new BasedataProp();
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(column.getEntityId());
        DataEntityPropertyCollection entityTypeProperties = entityType.getProperties();
        Set<String> selectedProperties = new HashSet<>(16);
        // Entry (child-table) properties are skipped so that the sub type holds only header-level
        // properties.
        for (IDataEntityProperty property : entityTypeProperties) {
            if (property instanceof EntryProp) {
                continue;
            }
            selectedProperties.add(property.getName());
        }
        // The sub type is limited to the collected names, so loaded base-data objects carry
        // exactly those header properties.
        DynamicObjectType dataEntityType = EntityMetadataCache.getSubDataEntityType(column.getEntityId(), selectedProperties);
        prop.setComplexType(dataEntityType);
        prop.setBaseEntityId(column.getEntityId());
        // The reference id property is named after the column key, so a key "f1" gives "f1_Id".
        // The id property below uses the same name.
        prop.setRefIdPropName(column.getFieldKey() + "_Id");
        PKFieldProp idProp = null;
        // The id property follows the entity's primary key type: a long key gives LongProp,
        // anything else gives VarcharProp.
        if (entityType.getPrimaryKey() instanceof LongProp) {
            idProp = new LongProp();
        } else {
            idProp = new VarcharProp();
        }
        idProp.setName(column.getFieldKey() + "_Id");
        prop.setRefIdProp((IDataEntityProperty) idProp);
        prop.setDisplayProp(column.getDisplayProp());
        column.setFieldProperty(prop);
    }

    /**
     * A name column is created only for base data that has a value source or for assistant data
     * that has an assistant type. Any other dimension adds nothing.
     */
    private static void addNameColumn(List<AbstractReportColumn> reportColumns, FilterItemInfo itemInfo, FlexProperty flexProp, Boolean isHide) {
        ReportColumn column = null;
        if ("1".equals(flexProp.getValueType()) && flexProp.getValueSource() != null) {//基础资料
            column = ReportColumn.createBaseDataColumn(itemInfo.getPropName(), flexProp.getValueSource());
            initFieldProperty(column);
        } else if ("2".equals(flexProp.getValueType()) && flexProp.getAssistantType() != null) { //辅助资料
            // All assistant data values resolve against the single assistant-data detail entity,
            // and no field property rebuild is done for them.
            column = ReportColumn.createBaseDataColumn(itemInfo.getPropName(), "bos_assistantdata_detail");
        }
        if (column != null) {
            // The caption is a localized pattern filled with the dimension's display name.
            column.setCaption(new LocaleString(String.format(
                    ResManager.loadKDString("%s名称", "SubsiDiaryHelper_0", "fi-gl-common", new Object[]{}),
                    flexProp.getName())));
            column.setHide(isHide);
            reportColumns.add(column);
        }
    }

    /**
     * The column reads the base-data sub-field "<propName>.<numField>". It is always frozen, so
     * the code stays visible while scrolling.
     */
    private static void addNumberColumn(List<AbstractReportColumn> reportColumns, FilterItemInfo itemInfo, FlexProperty flexProp, Boolean isHide, String numField) {
        ReportColumn column = ReportColumn.createBaseDataPropColumn(itemInfo.getPropName() + "." + numField, itemInfo.getPropName(), numField);
        column.setCaption(new LocaleString(
                String.format(ResManager.loadKDString("%s编码", "SubsiDiaryHelper_1", "fi-gl-common", new Object[]{}), flexProp.getName())));
        column.setFreeze(true);
        column.setHide(isHide);
        reportColumns.add(column);
    }

    /**
     * 创建数据表
     *
     * @param fileds
     * @param dataType
     * @param fValList
     * @return
     */
    public static DataSet createDatSet(List<String> fileds, List<DataType> dataType, List<List<Long>> fValList) {
        // Field names and types must have the same length and order, and every row must supply one
        // Long per field in that order.
        RowMeta rowMeta = RowMetaFactory.createRowMeta(fileds.toArray(new String[fileds.size()]), dataType.toArray(new DataType[dataType.size()]));
        Algo algo = Algo.create("query");
        DataSetBuilder builder = algo.createDataSetBuilder(rowMeta);
        for (List<Long> row : fValList) {
            builder.append(row.toArray(new Long[row.size()]));
        }
        return builder.build();
    }

    /**
     * 创建数据表
     *
     * @param fileds
     * @param dataType
     * @param fValList
     * @return
     */
    public static DataSet createObjSet(List<String> fileds, List<DataType> dataType, List<List<Object>> fValList) {
        // Same as createDatSet but with Object rows, so columns can mix longs, integers and
        // strings as the declared types allow.
        RowMeta rowMeta = RowMetaFactory.createRowMeta(fileds.toArray(new String[fileds.size()]), dataType.toArray(new DataType[dataType.size()]));
        Algo algo = Algo.create("query");
        DataSetBuilder builder = algo.createDataSetBuilder(rowMeta);
        for (List<Object> row : fValList) {
            builder.append(row.toArray(new Object[row.size()]));
        }
        return builder.build();
    }

    /**
     * 递归获取所有下级节点
     *
     * @param ids
     * @param idList 返回的下级节点
     */
    public static void getLeafIds(HashSet<Long> ids, HashSet<Long> idList) {
        // Collects every descendant account id into idList, leaf or not. It queries one level of
        // children per call and recurses on that level until a level returns no rows.
        QFilter fparent = new QFilter("parent", "in", ids);
        DynamicObjectCollection col = QueryServiceHelper.query("bd_accountview",
                "id,parent,level,isleaf", fparent.toArray());
        HashSet<Long> unLeafAcctIds = new HashSet<>();
        if (col != null) {
            for (DynamicObject obj : col) {
                long acctId = obj.getLong("id");
                idList.add(acctId);
                // Every child is passed to the next round because its own children are unknown
                // until queried; leaves simply return no rows there.
                unLeafAcctIds.add(acctId);
            }
        }
        if (unLeafAcctIds.size() > 0) {
            getLeafIds(unLeafAcctIds, idList);
        }
    }

    /**
     * 获取其中的叶子科目
     *
     * @param ids 科目主键
     * @return 叶子科目主键
     */
    public static HashSet<Long> getLeafAcct(HashSet<Long> ids) {
        // Keeps only those given ids whose isleaf flag is set. Ids that do not exist are ignored.
        QFilter fparent = new QFilter("id", "in", ids);
        DynamicObjectCollection col = QueryServiceHelper.query("bd_accountview",
                "id,parent,level,isleaf", fparent.toArray());
        HashSet<Long> leafIds = new HashSet<>();
        if (col != null) {
            for (DynamicObject obj : col) {
                long acctId = obj.getLong("id");
                if (obj.getBoolean("isleaf")) {
                    leafIds.add(acctId);
                }
            }
        }
        return leafIds;
    }

    /**
     * @param leafIdToIdMap <叶子id，父id>id映射
     * @param ids  ids
     */
    public static void getMulTreeLeafIdToMap(Map<Long, Map<Long, Long>> leafIdToMap,
        Map<Long, Long> leafIdToIdMap, Set<Long> ids, String entityNumber,
        Set<Long> noLeafIds, Map<Long, Integer> levelMap, Map<Long, String> longNumberMap,
        Map<Long, Long> relationMap, Map<String, Long> indexMap, Set<Long> pids) {
        // 查询当前id集合的节点及其父节点
        QFilter fid = new QFilter("id", "in", ids);
        // Walks upward from the starting nodes one level per query, filling the caller's maps in
        // place.
        String sel = "parent pid, id, isleaf, level, longnumber";
        DataSet childSet = QueryServiceHelper.queryDataSet("SubsiDiaryHelper.getPIdToIdMap",
                entityNumber, sel, new QFilter[] {fid}, null);

        // Holds the next lookup for each leaf: leaf id to the parent found in this round.
        Map<Long, Long> tempIdToLeafIdMap = new HashMap<Long, Long>();
        // ids is reused as the next round's input, so it is cleared and refilled with the parents
        // found.
        ids.clear();
        for (Row row : childSet) {
            long pid = row.getLong("pid");
            long id = row.getLong("id");
            // Each node id gets a sequential index the first time it is seen. indexMap must
            // already hold "index", or unboxing the missing value throws.
            if (relationMap.get(id) == null) {
                long index = indexMap.get("index");
                relationMap.put(id, index);
                // Example: with index at 100, the first new id maps to 100 and the counter moves
                // to 101.
                ++index;
                indexMap.put("index", index);
            }
            // Every leaf whose current node is this row records node-to-parent in its chain.
            // Starting from leafIdToIdMap {7=7}, row 7 with parent 3 gives {7={7=3}}, and a later
            // row 3 with parent 0 gives {7={7=3, 3=0}}.
            for (Map.Entry<Long, Long> entryVal : leafIdToIdMap.entrySet()) {
                long idVal = entryVal.getValue();
                if (idVal == id) {
                    long leafId = entryVal.getKey();
                    if (leafIdToMap.get(leafId) == null) {
                        Map<Long, Long> idToPidMap = new HashMap<Long, Long>();
                        idToPidMap.put(id, pid);
                        leafIdToMap.put(leafId, idToPidMap);
                    } else {
                        leafIdToMap.get(leafId).put(id, pid);
                    }
                    // A parent of 0 marks a root, so that chain stops climbing.
                    if (pid != 0) {
                        ids.add(pid);
                        tempIdToLeafIdMap.put(leafId, pid);
                    }
                }
            }
            if (!row.getBoolean("isleaf")) {
                noLeafIds.add(id);
            }
            levelMap.put(id, row.getInteger("level"));
            longNumberMap.put(id, row.getString("longnumber"));
        }
        // Replaced rather than merged, so leaves whose chain reached a root drop out of later
        // rounds.
        leafIdToIdMap.clear(); // 清除
        leafIdToIdMap.putAll(tempIdToLeafIdMap); // 赋值
        if (!ids.isEmpty()) {
            // pids collects the parents of every level; further levels continue in
            // getTreeLeafIdToMap with view id 0.
            pids.addAll(ids);
            getTreeLeafIdToMap(leafIdToMap, leafIdToIdMap, ids, entityNumber,
                noLeafIds, levelMap, longNumberMap, relationMap, indexMap, pids, 0);
        }
    }

    /**
     * @param leafIdToIdMap <叶子id，父id>id映射
     * @param ids  ids
     */
    public static void getTreeLeafIdToMap(Map<Long, Map<Long, Long>> leafIdToMap,
        Map<Long, Long> leafIdToIdMap, Set<Long> ids, String entityNumber,
        Set<Long> noLeafIds, Map<Long, Integer> levelMap, Map<Long, String> longNumberMap,
        Map<Long, Long> relationMap, Map<String, Long> indexMap, Set<Long> pids, long orgViewId) {
        // 查询当前id集合的节点及其父节点
        DataSet childSet;
        // For org entities with a structure table, parents are read from that structure within the
        // given org view; any other tree entity uses its own parent column.
        if (isContainsStructTree(entityNumber)) {
            childSet = queryStructTree(ids, entityNumber, orgViewId);
        } else {
            QFilter fid = new QFilter("id", "in", ids);
            String sel = "parent pid, id, isleaf, level, longnumber";
            childSet = QueryServiceHelper.queryDataSet("SubsiDiaryHelper.getPIdToIdMap", entityNumber, sel,
                new QFilter[] {fid}, null);
        }
        // The per-row logic matches getMulTreeLeafIdToMap: assign indexes, extend each leaf's
        // chain, and queue the non-root parents for the next round.
        Map<Long, Long> tempIdToLeafIdMap = new HashMap<Long, Long>();
        ids.clear();
        for (Row row : childSet) {
            long pid = row.getLong("pid");
            long id = row.getLong("id");
            if (relationMap.get(id) == null) {
                long index = indexMap.get("index");
                relationMap.put(id, index);
                ++index;
                indexMap.put("index", index);
            }
            for (Map.Entry<Long, Long> entryVal : leafIdToIdMap.entrySet()) {
                long idVal = entryVal.getValue();
                if (idVal == id) {
                    long leafId = entryVal.getKey();
                    if (leafIdToMap.get(leafId) == null) {
                        Map<Long, Long> idToPidMap = new HashMap<Long, Long>();
                        idToPidMap.put(id, pid);
                        leafIdToMap.put(leafId, idToPidMap);
                    } else {
                        leafIdToMap.get(leafId).put(id, pid);
                    }
                    if (pid != 0) {
                        ids.add(pid);
                        tempIdToLeafIdMap.put(leafId, pid);
                    }
                }
            }
            if (!row.getBoolean("isleaf")) {
                noLeafIds.add(id);
            }
            levelMap.put(id, row.getInteger("level"));
            longNumberMap.put(id, row.getString("longnumber"));
        }
        leafIdToIdMap.clear(); // 清除
        leafIdToIdMap.putAll(tempIdToLeafIdMap); // 赋值
        // Recursion ends once a round finds only roots, that is pid 0, or finds no rows.
        if (!ids.isEmpty()) { //继续向上查询父节点
            pids.addAll(ids);
            getTreeLeafIdToMap(leafIdToMap, leafIdToIdMap, ids, entityNumber,
                noLeafIds, levelMap, longNumberMap, relationMap, indexMap, pids, orgViewId);
        }
    }

    /**
     * True only for the org entities listed in structreTreeKeys.
     */
    private static boolean isContainsStructTree(String entityName) {
        List<String> list = Arrays.asList(structreTreeKeys);
        return list.contains(entityName);
    }

    /**
     * Returns null for entities without a structure table; getTreeLeafIdToMap calls it only after
     * isContainsStructTree confirms the entity.
     */
    private static DataSet queryStructTree(Set<Long> ids, String entityName, long orgViewId) {

        List<String> keyList = Arrays.asList(structreTreeKeys);
        List<String> valueList = Arrays.asList(structureTreeValues);
        if (!keyList.contains(entityName)) {
            return null;
        }
        int index = keyList.indexOf(entityName);
        String structureEntityName = valueList.get(index);
        QFilter fview = new QFilter("view", "=", orgViewId);
        // The structure's org column is aliased as id, so rows have the same shape as the plain
        // entity query in getTreeLeafIdToMap.
        String sel = "parent pid, org id, isleaf, level, longnumber";
        // The ids are queried in batches, each one limited to the given view, and the batch
        // results are combined into one DataSet.
        return BatchProcessUtil.batchQueryDataSet(ids,
                batchOrgs -> {
                    QFilter forg = new QFilter("org", "in", batchOrgs);
                    return QueryServiceHelper.queryDataSet("SubsiDiaryHelper.queryStructTree", structureEntityName, sel,
                            new QFilter[] {forg, fview}, null);
                });
    }

    /**
     * For every leaf that is also in parents, adds a synthetic node to that leaf's chain, keyed by
     * a fresh index whose parent is the leaf itself. relationMap then records index to leaf id,
     * which is the reverse of how getTreeLeafIdToMap fills it.
     */
    public static void getDetailOrParent(Set<Long> parents, Map<Long, Map<Long, Long>> leafIdToMap,
        Map<Long, Long> relationMap, Map<String, Long> indexMap) {
        Set<Long> result = new HashSet<>();
        result.addAll(leafIdToMap.keySet());
        result.retainAll(parents);
        if (!result.isEmpty()) {
            Iterator<Map.Entry<Long, Map<Long, Long>>> iterator = leafIdToMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Long, Map<Long, Long>> entryMap = iterator.next();
                if (result.contains(entryMap.getKey())) {
                    Long index = indexMap.get("index");
                    // Uses the current counter value and then advances it, so each such leaf gets
                    // a distinct index. createTreeMapSet later recognizes these entries by that
                    // index.
                    entryMap.getValue().put(index, entryMap.getKey());
                    relationMap.put(index, entryMap.getKey());
                    indexMap.put("index", ++index);
                    result.remove(entryMap.getKey());
                }
            }
        }
    }


    /**
     * 创建数据集
     * 多层级（树）情况下：实际id按叶子分类，而树id是唯一的，单独存储
     *
     * @param leafIdToMap 叶子id和实际id关系表
     * @param listField   列
     * @param relationMap 实际id的唯一容错id
     * @param levelMap    层级
     * @param relationSet 唯一id与树查询的id关系
     * @return
     */
    public static DataSet createMulTreeMapSet(Map<Long, Map<Long, Long>> leafIdToMap, String groupEntityId,
        List<String> listField, Map<Long, Integer> levelMap, Map<Long, String> longNumberMap,
        Map<Long, Long> relationMap, DataSet relationSet) {
        // Every node id of every chain is treated as a group id, and their names and numbers are
        // read from the group entity.
        Set<Long> groupIds = getKeyMap(leafIdToMap);
        QFilter fgroupId = new QFilter("id", "in", groupIds);
        String sel = "name treename, number treenumber, id";
        DataSet groupNameSet = QueryServiceHelper.queryDataSet("SubsiDiaryHelper.getPIdToIdMap",
                groupEntityId, sel, new QFilter[] {fgroupId}, null);
        List<List<Object>> listSetVal = new ArrayList<>();
        for (Map.Entry<Long, Map<Long, Long>> entryMap : leafIdToMap.entrySet()) {
            long leafId = entryMap.getKey();
            Map<Long, Long> allParentMap = entryMap.getValue();
            for (Map.Entry<Long, Long> parentMap : allParentMap.entrySet()) {
                List<Object> listRow = new ArrayList<>();
                long groupId = parentMap.getKey();
                long pid = parentMap.getValue();

                // Each row holds the parent's index, the node's index, the leaf id, the flag "1",
                // the level and the long number. listField must name these six columns in that
                // order and include a field named "id".
                listRow.add(relationMap.get(pid));
                listRow.add(relationMap.get(groupId));
                listRow.add(leafId);
                listRow.add("1");
                // 层级、长编号
                listRow.add(levelMap.get(groupId));
                listRow.add(longNumberMap.get(groupId));
                listSetVal.add(listRow);
            }
        }
        List<DataType> listData = new ArrayList<>();
        listData.add(DataType.LongType);
        listData.add(DataType.LongType);
        listData.add(DataType.LongType);
        listData.add(DataType.IntegerType);
        listData.add(DataType.IntegerType);
        listData.add(DataType.StringType);
        DataSet groupSet = createObjSet(listField, listData, listSetVal);

        // relationSet must provide id and pid columns; it attaches a pid to each group name row so
        // the name can be matched against the row's index column.
        groupNameSet = groupNameSet.join(relationSet, JoinType.LEFT).on("id", "id")
                .select(new String[] { "treename", "treenumber", "pid" })
                .finish();
        // A left join keeps rows whose group has no name row, with empty name and number.
        groupSet = groupSet.join(groupNameSet, JoinType.LEFT).on("id", "pid")
                .select(listField.toArray(new String[0]),
                        new String[] { "treename", "treenumber" }).finish();
        return groupSet;
    }

    /**
     * 获取所有树节点id
     *
     * @return
     */
    public static Set<Long> getKeyMap(Map<Long, Map<Long, Long>> leafIdToMap) {
        // Union of the node ids over all chains, including nodes shared by several leaves.
        Set<Long> keys = new HashSet<>();
        for (Map.Entry<Long, Map<Long, Long>> entryMap : leafIdToMap.entrySet()) {
            Map<Long, Long> allParentMap = entryMap.getValue();
            for (Map.Entry<Long, Long> parentMap : allParentMap.entrySet()) {
                keys.add(parentMap.getKey());
            }
        }
        return keys;
    }

    public static DataSet createTreeMapSet(Map<Long, Map<Long, Long>> leafIdToMap, List<String> listField,
        Set<Long> noLeafIds, Map<Long, Integer> levelMap, Map<Long, String> longNumberMap,
        Map<Long, Long> relationMap) {
        // Emits one row per node of each leaf's chain: node id, parent index, own index, leaf id,
        // a "1"/"0" flag, level and long number.
        List<List<Object>> listSetVal = new ArrayList<>();
        for (Map.Entry<Long, Map<Long, Long>> entryMap : leafIdToMap.entrySet()) {
            long leafId = entryMap.getKey();
            Map<Long, Long> allToMap = entryMap.getValue();
            // The bottom node of the chain, the one that is nobody's parent in it, is written with
            // flag "0" even when it is a non-leaf.
            Set<Long> leafList = isLeafMap(allToMap);
            for (Map.Entry<Long, Long> allMap : allToMap.entrySet()) {
                List<Object> listRow = new ArrayList<>();
                long id = allMap.getKey();
                long pid = allMap.getValue();
                // Non-leaf nodes above the bottom of the chain become rows with flag "1".
                if (noLeafIds.contains(id) && (!leafList.contains(id))) {
                    listRow.add(id);
                    // 父id转为相应的唯一值
                    listRow.add(relationMap.get(pid));
                    listRow.add(relationMap.get(id));
                    listRow.add(leafId);
                    listRow.add("1");
                } else {
                    long rId = relationMap.get(id);
                    if (relationMap.get(id) != null) {
                        long idVal = relationMap.get(id);
                        // 避免leaf值出现自己父级的自身
                        if (idVal == pid) {
                            rId = id;
                            id = idVal;
                        }
                    }
                    listRow.add(id);
                    listRow.add(relationMap.get(pid));
                    listRow.add(rId);
                    listRow.add(leafId);
                    listRow.add("0");
                }
                // 层级、长编号
                listRow.add(levelMap.get(id));
                listRow.add(longNumberMap.get(id));
                listSetVal.add(listRow);
            }
        }
        List<DataType> listData = new ArrayList<>();
        listData.add(DataType.LongType);
        listData.add(DataType.LongType);
        listData.add(DataType.LongType);
        listData.add(DataType.LongType);
        listData.add(DataType.IntegerType);
        listData.add(DataType.IntegerType);
        listData.add(DataType.StringType);
        return createObjSet(listField, listData, listSetVal);
    }

    /**
     * Returns the chain members that never appear as a parent. For {7=3, 3=0}, ids {7, 3} minus
     * pids {3, 0} leaves {7}.
     */
    private static Set<Long> isLeafMap(Map<Long, Long> idToPidMap) {
        Set<Long> ids = new HashSet<Long>(idToPidMap.size());
        Set<Long> pids = new HashSet<Long>(idToPidMap.size());
        for (Map.Entry<Long, Long> entry : idToPidMap.entrySet()) {
            long id = entry.getKey();
            ids.add(id);
            long pid = entry.getValue();
            pids.add(pid);
        }
        ids.removeAll(pids);
        return ids;
    }

    /**
     * @param idToPidMap map
     * @return 数据集
     */
    public static DataSet buildTreeByMap(Map<Long, Long> idToPidMap) {
        // Turns each map entry into one two-column row, id and pid, in the map's iteration order.
        List<List<Long>> listSetVal = new ArrayList<List<Long>>(idToPidMap.size());
        for (Map.Entry<Long, Long> entryMap : idToPidMap.entrySet()) {
            long id = entryMap.getKey();
            long pid = entryMap.getValue();
            List<Long> ids = new ArrayList<Long>(2);
            ids.add(id);
            ids.add(pid);
            listSetVal.add(ids);
        }
        List<DataType> listDataType = new ArrayList<>();
        listDataType.add(DataType.LongType);
        listDataType.add(DataType.LongType);
        List<String> fieldKeys = new ArrayList<>();
        fieldKeys.add("id");
        fieldKeys.add("pid");
        return createDatSet(fieldKeys, listDataType, listSetVal);
    }

    /**
     * 通过entityName，获取enityName对应组织的推荐组织视图
     * @param entityName
     */
    public static long getOrgViewId(String valuetype, String entityName, String flexField) {
        String orgFuncId = getOrgFuncId(valuetype, entityName, flexField);
        // When getOrgFuncId returns null, the fixed fallback function code is used, so a view id
        // is always requested.
        orgFuncId = orgFuncId == null ? "01" : orgFuncId;
        return OrgUnitServiceHelper.getViewIdByType(orgFuncId);
    }

    /**
     * 通过entityName，获取enityName对应的组织视图
     *
     */
    public static String getOrgFuncId(String valuetype, String entityName, String flexField) {
        // The admin org entity always gets its own fixed code, before any other check.
        if ("bos_adminorg".equals(entityName)) {
            return "01";
        }
        String orgFuncId = "15";
        // Any other non-org entity that is not of value type 1 and has a flex field returns null,
        // which getOrgViewId maps to the fallback.
        if (!"1".equals(valuetype) && !"bos_org".equals(entityName) && StringUtils.isNotBlank(flexField)) {
            return null;
        }
        FlexProperty flexProperty = FlexEntityMetaUtils.getFlexProperty(flexField);
        // A function number set on the flex property replaces the default code; a blank one keeps
        // it.
        if (null != flexProperty && StringUtils.isNotBlank(flexProperty.getOrgFuncNumber())) {
            orgFuncId = flexProperty.getOrgFuncNumber();
        }
        return orgFuncId;
    }

    /**
     * 对核算维度组合进行二次过滤：剔除含有所选核算维度以外、且值不为零的维度的组合
     * @param assSet            前面过滤出的数据集
     * @param entityNameFlexsMap key: entityName     value:核算维度
     * @return
     */
    public static DataSet acctBalanceHyper(DataSet assSet, Map<String, List<String>> entityNameFlexsMap) {
        // With nothing to check, the input is returned unchanged.
        if (assSet == null || entityNameFlexsMap == null || entityNameFlexsMap.isEmpty()) {
            return assSet;
        }

        List<Long> hgIds = new ArrayList<Long>();
        //优先取"id"字段，没有时取"hg"字段
        Field field = assSet.getRowMeta().getField("id", false);
        if (field == null) {
            field = assSet.getRowMeta().getField("hg", false);
        }
        String fieldAlias = field.getAlias();
        //收集前面过滤出来的组合数据
        for (Row row : assSet.copy()) {
            hgIds.add(row.getLong(fieldAlias));
        }
        // 查询含有其他核算维度且值不为零的组合ID
        DataSet hgSet = null;
        for (Map.Entry<String, List<String>> entry : entityNameFlexsMap.entrySet()) {
            String entityName = entry.getKey();
            List<String> flexs = entry.getValue();
            // Looks for combinations that also hold a dimension outside the selected ones with a
            // real (non-zero) value, limited to the combinations already found.
            QFilter fflex = new QFilter("asstype", "not in", flexs); //核算维度
            QFilter fval = null;
            //核算维度值
            if (assistTxt.equals(entityName)) {
                fval = new QFilter("assval", "!=", "0");
            } else {
                fval = new QFilter("assval", "!=", 0);
            }
            QFilter fhg = new QFilter("hg", "in", hgIds); //组合ID
            List<QFilter> list = new ArrayList<>();
            list.add(fflex);
            list.add(fval);
            list.add(fhg);
            String selectFields = "hg";
            DataSet dataSet = QueryServiceHelper.queryDataSet("SubsiDiaryHelper.acctBalanceHyper", entityName, selectFields,
                    list.toArray(new QFilter[0]), null);
            //多个实体时取各轮数据集的交集
            hgSet = hgSet == null ? dataSet :
                    dataSet.join(hgSet, JoinType.INNER).on("hg", "hg")
                            .select(new String[]{"hg"}, new String[]{}).finish();
        }
        // 移除无需显示的
        Set<Long> noHgIds = new HashSet<>();
        if(hgSet != null) {
            for (Row row : hgSet) {
                noHgIds.add(row.getLong("hg"));
            }
        }

        //剔除含有其他核算维度值的组合
        hgIds.removeAll(noHgIds);

        Map<String, Object> hgIdsMap = new HashMap<>();
        hgIdsMap.put("hgIds", hgIds);
        assSet = assSet.filter(fieldAlias + " in hgIds", hgIdsMap);

        return assSet;
    }

    /**
     * 将核算维度组合值转换成核算项目组
     *
     * @param filterInfo 过滤条件
     * @param obj dataset过滤条件
     * @param assistMap  核算维度信息<核算类型：<核算维度类型（基础资料/辅助资料）：值ids>>
     * @return 核算维度组合表
     */
    public static DataSet assToAssgrp(FilterInfo filterInfo, Object obj, Map<String, Tuple2<String, Set<Object>>> assistMap) {
        DataSet assTypeData = null;
        // Outside export-all, when every selected dimension value is 0, -1 or empty, no query runs
        // and a single row of nulls with hg 0 is returned.
        if (!isExportAll(filterInfo) && SubsiDiaryHelper.isAllNull(obj)) {
            return SubsiDiaryHelper.createNullDataSet((Map<String, Object>) obj, assistMap);
        }
        Map<String, List<String>> entityNameFlexsMap = new HashMap<>();

        // This flag turns on collecting the selected dimensions per table and, at the end,
        // removing combinations that hold other dimensions.
        boolean isOnlyQueryeAssist = filterInfo.getBoolean("firstHyperFormId");
        boolean preFilter = false, curFilter = false;
        int i = 0;
        String dsFilter = null;
        for (FilterItemInfo itemInfo : filterInfo.getFlexFilterItems()) {
            String assType = itemInfo.getPropName();
            QFilter filter = new QFilter("asstype", "=", assType);
            QFilter fassVal = null;
            Tuple2<String, Set<Object>> tuple2 = assistMap.get(assType);
            // assistMap must hold an entry for every dimension filter item; t2 holds the chosen
            // values, and null or empty means none were chosen.
            Set<Object> assval = tuple2.t2;
            if (assval != null && assval.size() > 0) {
                curFilter = true;
            } else {
                curFilter = false;
            }

            //导出全部时按所选核算维度值过滤
            if (isExportAll(filterInfo)) {
                if (assval != null && assval.size() > 0) {
                    fassVal = new QFilter("assval", "in", assval);
                }
            } else {
                // left join
                fassVal = getLeftFilter(obj, assType);
            }

            // The first dimension keeps the combination column as hg, and later ones alias it hg1
            // so the join can tell the two apart. For example, "assval f1, hg" is followed by
            // "assval f2,hg hg1".
            String selectFields = "assval " + assType + (i == 0 ? ", hg" : ",hg hg1");
            String entityName = assistDb;
            QFilter fnotZero = new QFilter("assval", "!=", 0);
            // Text dimensions read the text table, and the value there is excluded when it equals
            // the character zero rather than the number.
            if (TYPE_TXT.equals(tuple2.t1)) {
                entityName = assistTxt;
                fnotZero = new QFilter("assval", "!=", '0');
            }

            //是否仅查询辅助核算维度
            if (isOnlyQueryeAssist) {
                // Groups the selected dimension keys by table for acctBalanceHyper.
                if (entityNameFlexsMap.get(entityName) == null) {
                    List<String> flexs = new ArrayList<String>();
                    flexs.add(assType);
                    entityNameFlexsMap.put(entityName, flexs);
                } else {
                    List<String> flexs = entityNameFlexsMap.get(entityName);
                    flexs.add(assType);
                }
            }

            if (fassVal != null) {
                filter = filter.and(fassVal);
            }
            DataSet assSet = QueryServiceHelper.queryDataSet("SubsiDiaryHelper.assToAssgrp", entityName, selectFields,
                    new QFilter[]{filter.and(fnotZero)}, null);

            if (assTypeData == null) {
                assTypeData = assSet;
            } else {
                List<String> selField = SubsiDiaryHelper.getSetField(assTypeData);
                List<String> newField = SubsiDiaryHelper.getSel(selField, assType);
                // The join type follows which sides carry chosen values: earlier and current give
                // INNER, earlier only gives LEFT, current only gives RIGHT, neither gives FULL.
                // Sides that were not narrowed are kept whole.
                JoinType joinType = preFilter && curFilter ? JoinType.INNER :
                        preFilter ? JoinType.LEFT :
                                curFilter ? JoinType.RIGHT : JoinType.FULL;
                // After the join, getSel merges hg and hg1 back into one hg column, so the next
                // dimension can join on hg again.
                assTypeData = assTypeData.join(assSet, joinType).on("hg", "hg1")
                        .select(selField.toArray(new String[0]),
                                new String[]{assType, "hg1"}).finish().select(newField.toArray(new String[0]));
                // dsFilter still holds the previous dimension's condition here; it is applied
                // after this join because the join can add rows with nulls in that column.
                if (dsFilter != null) {
                    assTypeData = assTypeData.filter(dsFilter);
                }
            }

            //记录本核算维度的过滤条件，用于下一次连接后过滤
            if (!isExportAll(filterInfo)) {
                dsFilter = getDsFilter(obj, assType);
            }

            // Stays true once any earlier dimension had chosen values.
            preFilter = curFilter || preFilter;
            i++;
        }
        //按所有核算维度值过滤
        if (dsFilter != null) {
            // The final filter combines all dimensions with and, not just the last one.
            assTypeData = assTypeData.filter(getDsFilter(obj));
        }

        //剔除含有其他核算维度的组合
        if (isOnlyQueryeAssist) {
            assTypeData = SubsiDiaryHelper.acctBalanceHyper(assTypeData, entityNameFlexsMap);
        }

        return assTypeData;
    }

    /**
     * 构建全部为 null 的数据集
     *
     * @param param     核算维度及其值
     * @param assistMap 核算维度信息，t1为核算维度类型
     * @return
     */
    private static DataSet createNullDataSet(Map<String, Object> param, Map<String, Tuple2<String, Set<Object>>> assistMap) {
        // Builds one column per parameter key, string for text dimensions and long for the rest,
        // plus hg. assistMap must hold every key.
        List<Field> fields = new ArrayList<>(16);
        for (Map.Entry<String, Object> entry : param.entrySet()) {
            Tuple2<String, Set<Object>> tuple2 = assistMap.get(entry.getKey());
            if (TYPE_TXT.equals(tuple2.t1)) {
                fields.add(new Field(entry.getKey(), DataType.StringType));
            } else {
                fields.add(new Field(entry.getKey(), DataType.LongType));
            }
        }
        fields.add(new Field("hg", DataType.LongType));

        int size = param.size();
        Object[] vals = new Object[size + 1];
        for (int i = 0; i < size; i++) {
            vals[i] = null;
        }
        // The combination column is set to 0; every other value in the row is null.
        vals[size] = 0;
        List<Object[]> list = new ArrayList<>(1);
        list.add(vals);

        // Column order and value order both follow param's iteration, so the single row lines up
        // with its columns.
        RowMeta meta = new RowMeta(fields.toArray(new Field[0]));

        return Algo.create("SubsiDiaryHelper")
                .createDataSet(list.iterator(), meta);
    }

    /**
     * 核算维度 selectedObj 是否全为 0、-1 或空
     *
     * @param obj 参数
     * @return
     */
    private static boolean isAllNull(Object obj) {
        boolean isZero = true;

        // An empty map counts as all null; any non-map input returns false.
        if (obj instanceof Map<?, ?>) {
            Map<String, Object> param = (Map<String, Object>) obj;
            for (Map.Entry<String, Object> entry : param.entrySet()) {
                // Each value is compared by its string form, so the Long 0 and the String "0" are
                // treated alike.
                if (("0".equalsIgnoreCase(entry.getValue().toString())) ||
                        ("-1".equalsIgnoreCase(entry.getValue().toString())) ||
                        ("".equalsIgnoreCase(entry.getValue().toString()))) {
                    continue;
                } else {
                    isZero = false;
                    break;
                }
            }
            if (isZero) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    //加入连接后字段重复，处理select字段
    private static List<String> getSel(List<String> sel, String assType) {
        // Example: [f1, hg] with assType f2 gives [f1, f2, case ... end hg]. The case expression
        // takes hg1 when hg is null, so rows that came only from the right side of an outer join
        // keep their combination id.
        List<String> result = new ArrayList<>(10);
        for (String field : sel) {
            if (!field.equalsIgnoreCase("hg")) {
                result.add(field);
            }
        }
        result.add(assType);
        result.add("case when hg is null then hg1 else hg end hg");
        return result;
    }

    /**
     * 过滤条件中是否为导出（全部或单个）
     *
     * @return true 导出，false 非导出
     */
    public static boolean isExport(FilterInfo filterInfo) {
        // True only when there is exactly one export item and its value is "all" or "single"; zero
        // items or several items give false.
        if (filterInfo.getFilterItems("exportexcel") != null) {
            List<FilterItemInfo> listExps = filterInfo.getFilterItems("exportexcel");
            if (listExps.size() == 1) {
                FilterItemInfo eInfo = listExps.get(listExps.size() - 1);
                if ("all".equals(eInfo.getValue()) || "single".equals(eInfo.getValue())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same single-item rule, but only "single" counts.
     */
    public static boolean isExportByQuery(FilterInfo filterInfo) {
        if (filterInfo.getFilterItems("exportexcel") != null) {
            List<FilterItemInfo> listExps = filterInfo.getFilterItems("exportexcel");
            if (listExps.size() == 1) {
                FilterItemInfo eInfo = listExps.get(0);
                return "single".equals(eInfo.getValue());
            }
        }
        return false;
    }

    /**
     * Same single-item rule, but only "all" counts; assToAssgrp switches its filtering on this.
     */
    public static boolean isExportAll(FilterInfo filterInfo) {
        if (filterInfo.getFilterItems("exportexcel") != null) {
            List<FilterItemInfo> listExps = filterInfo.getFilterItems("exportexcel");
            if (listExps.size() == 1) {
                FilterItemInfo eInfo = listExps.get(listExps.size() - 1);
                if ("all".equals(eInfo.getValue())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only for a single currency item whose value is the base-currency keyword.
     */
    public static boolean isBaseCurrencyByQuery(FilterInfo filterInfo) {
        if (filterInfo.getFilterItems("currency") != null) {
            List<FilterItemInfo> listExps = filterInfo.getFilterItems("currency");
            if (listExps.size() == 1) {
                FilterItemInfo eInfo = listExps.get(listExps.size() - 1);
                return "basecurrency".equals(eInfo.getValue());
            }
        }
        return false;
    }

    //左连接（前面获取核算维度组合值为null）
    private static QFilter getLeftFilter(Object obj, String key) {
        // A DynamicObject supplies the value from "<key>_id", so a row from an earlier result can
        // drive the filter.
        QFilter filter = null;
        if (obj instanceof DynamicObject) {
            DynamicObject dyo = (DynamicObject) obj;
            filter = new QFilter("assval", "=", dyo.get(key + "_id"));
        } else {
            Map<String, Object> param = (Map<String, Object>) obj;
            // Scalar values of 0 or -1 mean no value, so no filter is returned and that dimension
            // is not narrowed.
            if ((param.get(key) instanceof Long) || (param.get(key) instanceof String)) {
                //核算维度等于0，等同于null
                if (("0".equalsIgnoreCase(param.get(key).toString())) ||
                        ("-1".equalsIgnoreCase(param.get(key).toString()))) {
                    return null;
                }
                filter = new QFilter("assval", "=", param.get(key));
            } else if ((param.get(key) instanceof List<?>) || param.get(key) instanceof Set<?>) {
                filter = new QFilter("assval", "in", param.get(key));
            }
        }
        return filter;
    }


    /**
     * 构建单个核算维度的DataSet过滤条件：值为0、-1或空时过滤为 null，否则过滤为等于该值
     * @param obj key:assType 核算维度类型，value：核算维度值
     * @return
     */
    private static String getDsFilter(Object obj, String key) {
        // Returns a DataSet expression string. For key f1, the value 5L gives "f1 = 5", "abc"
        // gives "f1 = 'abc'", and 0, -1 or "" gives "f1 is null".
        String filter = "1=1";
        if (!(obj instanceof DynamicObject)) {
            Map<String, Object> param = (Map<String, Object>) obj;
            Object val = param.get(key);
            if ((val instanceof Long) || (val instanceof String)) {
                //核算维度等于0，等同于null
                if (("0".equalsIgnoreCase(val.toString())) ||
                        ("-1".equalsIgnoreCase(val.toString())) ||
                        ("".equals(val.toString()))) {
                    filter = key + " is null";
                } else {
                    if (val instanceof String) {
                        filter = key + " = '" + param.get(key) + "'";
                    } else {
                        filter = key + " = " + param.get(key);
                    }
                }
            } else if ((param.get(key) instanceof List<?>) || param.get(key) instanceof Set<?>) {
                //无需处理
            }
        }
        return filter;
    }

    /**
     * Builds the same per-key conditions for every map entry and joins them with and. {f1=5,
     * f2="0"} gives "f1 = 5 and f2 is null"; no scalar entries give "1=1".
     */
    private static String getDsFilter(Object obj) {
        String filter = "1=1";
        List<String> list = new ArrayList<>();

        if (!(obj instanceof DynamicObject)) {
            Map<String, Object> param = (Map<String, Object>) obj;
            Iterator<Map.Entry<String, Object>> it = param.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> enrty = it.next();
                String key = enrty.getKey();
                Object val = enrty.getValue();
                if ((val instanceof Long) || (val instanceof String)) {
                    //核算维度等于0，等同于null
                    if (("0".equalsIgnoreCase(val.toString())) || ("-1".equalsIgnoreCase(val.toString()))
                            || ("".equals(val.toString()))) {
                        list.add(key + " is null");
                    } else {
                        if (val instanceof String) {
                            list.add(key + " = '" + param.get(key) + "'");
                        } else {
                            list.add(key + " = " + param.get(key));
                        }
                    }
                } else if ((param.get(key) instanceof List<?>) || param.get(key) instanceof Set<?>) {
                    //无需处理
                }
            }
        }

        if (list.isEmpty()) {
            return filter;
        }
        return String.join(" and ", list.toArray(new String[0]));
    }

    /**
     * 获取数据集的字段
     *
     * @param dataSet
     * @return
     */
    public static List<String> getSetField(DataSet dataSet) {
        // Returns field aliases in row-meta order; a null DataSet gives null.
        if (dataSet == null) {
            return null;
        }
        List<String> list = new ArrayList(16);
        RowMeta meta = dataSet.getRowMeta();
        int count = meta.getFieldCount();
        for (int i = 0; i < count; i++) {
            String alias = meta.getFieldAlias(i);
            list.add(alias);
        }
        return list;
    }

    /**
     * 查询科目信息，按科目ID存入映射并放入报表自定义参数
     *
     * @param param
     * @param row
     * @param acctID2MIDMap
     */
    public static void queryLastVersionAccount(ReportQueryParam param, Row row, Map<Long, SubsidiaryAccount> acctID2MIDMap, QueryParamRpt qpRpt) {
        // Looks up the single account named by the row's "account" column. The name column is
        // chosen by the organization's system parameter through GLUtil.
        QFilter idFilter = new QFilter("id", "=", row.getLong("account"));
        String accountNameField = GLUtil.getAcctNameBySysParam(qpRpt.getPorg());
        String selFields = String.format("masterid, id account, dc, %s name, number", accountNameField);
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(SubsiDiaryHelper.class.getName() + "#queryLastVersionAccount", "bd_accountview",
                selFields, idFilter.toArray(), null)) {
            for (Row dynRow : dataSet) {
                SubsidiaryAccount account = new SubsidiaryAccount();
                account.setId(dynRow.getLong("account"));
                account.setMasterid(dynRow.getLong("masterid"));
                account.setName(dynRow.getString("name"));
                account.setDc(dynRow.getInteger("dc"));
                account.setNumber(dynRow.getString("number"));
                // Keyed by account id, so one caller map can collect accounts across calls. The
                // same map is stored again under the custom parameter after each call.
                acctID2MIDMap.put(account.getId(), account);
            }
            param.getCustomParam().put("acctID2MIDMap", acctID2MIDMap);
        }
    }

    public static void addAcctMID2IDMap(ReportQueryParam param, Row row, Map<Long, SubsidiaryAccount> acctMID2IDMap, QueryParamRpt qpRpt) {
        // The end period's end date picks the account version that is valid at the report's end,
        // not the version on the row.
        DynamicObject period = BusinessDataServiceHelper.loadSingleFromCache(qpRpt.getEndPeriod(), "bd_period");
        try (DataSet accSet = ReportUtils.getAccountInfos(row.getLong("org"), qpRpt.getAccountTable(), period.getDate("enddate"),
                Collections.singleton(row.getLong("account")))) {
            for (Row dyRow : accSet) {// 科目version保持报表查询上的科目version一致
                SubsidiaryAccount account = new SubsidiaryAccount();
                account.setId(dyRow.getLong("account"));
                account.setMasterid(dyRow.getLong("masterid"));
                account.setName(dyRow.getString("name"));
                account.setDc(dyRow.getInteger("dc"));
                account.setNumber(dyRow.getString("number"));
                // Keyed by master id, so a later call for another version of the same account
                // replaces the earlier entry.
                acctMID2IDMap.put(account.getMasterid(), account);
            }
            param.getCustomParam().put("acctMID2IDMap", acctMID2IDMap);
        }
    }

    public static void addVoucherAcctMID2IDMap(ReportQueryParam param, Row row, Map<Long, SubsidiaryAccount> acctMID2IDMap, QueryParamRpt qpRpt, Long masterid) {
        DynamicObject period = BusinessDataServiceHelper.loadSingleFromCache(qpRpt.getEndPeriod(), "bd_period");
        // Same as addAcctMID2IDMap except that the given masterid is passed to
        // ReportUtils.getAccountInfos instead of the row's account value.
        try (DataSet accSet = ReportUtils.getAccountInfos(row.getLong("org"), qpRpt.getAccountTable(), period.getDate("enddate"),
                Collections.singleton(masterid))) {
            for (Row dyRow : accSet) {// 科目version保持报表查询上的科目version一致
                SubsidiaryAccount account = new SubsidiaryAccount();
                account.setId(dyRow.getLong("account"));
                account.setMasterid(dyRow.getLong("masterid"));
                account.setName(dyRow.getString("name"));
                account.setDc(dyRow.getInteger("dc"));
                account.setNumber(dyRow.getString("number"));
                acctMID2IDMap.put(account.getMasterid(), account);
            }
            param.getCustomParam().put("acctMID2IDMap", acctMID2IDMap);
        }
    }

}

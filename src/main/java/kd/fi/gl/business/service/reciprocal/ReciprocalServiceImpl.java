/*
 * Builds and runs reciprocal-accounting queries over the current-account balance entity, the
 * unreconciled entity, the initialization-state entity and the reciprocal log, splitting each
 * query by account version. An account master can have several versions, each valid for a date
 * interval. The getAcccuQueryParams overloads turn the versions that apply at a given period into
 * AcccuSegParam segments. Each segment holds a start and end period (0 meaning that side is open),
 * boundary dates and the master ids that share that range. The query methods run one query per
 * segment with that segment's period filters and union the results; when there are no segments
 * they fall back to an id = -1 query, and they sort last. The initialization methods combine these
 * segment queries with account-table migration data to decide which accounts count as already
 * initialized.
 */
package kd.fi.gl.business.service.reciprocal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.bos.xdb.hint.HintCondition;
import kd.bos.xdb.hint.ShardingHintContext;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.interfaces.service.IAccountReciVersionService;
import kd.fi.bd.interfaces.service.account.IAccountQueryFacadeService;
import kd.fi.bd.util.AccountVersionUtil;
import kd.fi.bd.util.DebugTrace;
import kd.fi.bd.util.PeriodUtil;
import kd.fi.bd.vo.AccCheckAccountInfo;
import kd.fi.gl.accountref.utils.BalanceTransferUtils;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.business.service.PeriodService;
import kd.fi.gl.constant.reciprocal.UnAcccurrent;
import kd.fi.gl.interfaces.service.reciprocal.IReciprocalService;
import kd.fi.gl.reciprocal.vo.AcccuQueryParam;
import kd.fi.gl.reciprocal.vo.AcccuSegParam;
import kd.fi.gl.reciprocal.vo.ReciprocalAccountVo;
import kd.fi.gl.util.DataSetHelper;

/**
 * <p>往来核算服务实现类。
 */
public class ReciprocalServiceImpl implements IReciprocalService {
    /**
     * Field keys of the org and book type columns, shared by the initialization-state filters
     * below.
     */
    private static final String ORG = "org";
    private static final String BOOKTYPE = "booktype";
    /**
     * Entity of the account table reference records read by queryAccountTableRefIds; it is also
     * passed to the base data filter helper to limit those records to the org.
     */
    private static final String BD_ACCOUNTTABLEREF = "bd_accounttableref";

    /**
     * Version lookup service, obtained once per instance from the service factory. Every method
     * that needs account versions or the version ids of an account goes through it.
     */
    private final IAccountReciVersionService accountReciVersionService =
            (IAccountReciVersionService) BDGLServiceFactory.getService(IAccountReciVersionService.class);
    /**
     * Used only when debug tracing is on, in queryAccountVersionInfos.
     */
    private static final Log logger = LogFactory.getLog(ReciprocalServiceImpl.class);

    /**
     * <p>通过账簿信息，期间，科目信息查询往来余额表。
     *
     * @param algoKey          查询算法标识
     * @param acccuQueryParam  查询余额表的参数
     * @param customerFilters  自定义的查询条件
     * @param selectFields      查询字段
     * @param orderBys          排序字段
     * @return DataSet         往来余额表查询的数据集
     */
    @Override
    public DataSet queryAcccuDataSet(String algoKey, AcccuQueryParam acccuQueryParam,
                                     Collection<QFilter> customerFilters,
                                     String selectFields, String orderBys) {
        // Resolves the segments for the parameter's org, table, masters and period, then delegates
        // to the segment overload so both entry points share one query path.
        List<AcccuSegParam> acccuSegParams = getAcccuQueryParams(acccuQueryParam.getOrgId(),
                acccuQueryParam.getAccountTableId(),
                acccuQueryParam.getAccountMIdList(),
                acccuQueryParam.getPeriodId());
        return queryAcccuDataSet(algoKey, acccuSegParams, customerFilters, selectFields, orderBys);
    }

    /**
     * <p>通过账簿信息，期间，科目信息查询往来余额表。
     *
     * @param algoKey          查询算法标识
     * @param acccuSegParams   查询余额表的参数
     * @param customerFilters  自定义的查询条件
     * @param selectFields      查询字段
     * @param orderBys          排序字段
     * @return DataSet         往来余额表查询的数据集
     */
    @Override
    public DataSet queryAcccuDataSet(String algoKey, List<AcccuSegParam> acccuSegParams, Collection<QFilter> customerFilters,
                                     String selectFields, String orderBys) {
        // Stays null until the first segment is queried; each later segment is unioned onto it
        // inside getDataSet.
        DataSet acccuDataSet = null;
        // 根据科目的版本，进行分段查询，然后通过Union拼接结果集
        for (AcccuSegParam acccuSegParam : acccuSegParams) {
            Set<Long> accountMasterIds = acccuSegParam.getAcctMasterIds();
            // A fresh list per segment, so period filters from one segment never leak into the
            // next; the caller's filters are copied in first.
            List<QFilter> qFilters = new ArrayList<>(8);
            qFilters.addAll(customerFilters);
            // Segments hold master ids, so the account column is matched against masters, not
            // version ids.
            qFilters.add(new QFilter("account", "in", accountMasterIds));
            Long startPeriodId = acccuSegParam.getStartPeriodId();
            Date startPeriodstartDate = acccuSegParam.getStartDate();
            Long endPeriodId = acccuSegParam.getEndPeriodId();
            Date endPeriodstartDate = acccuSegParam.getEndDate();
            // 开始期间和结束期间都不为0，使用全部条件进行分段查询
            if (startPeriodId != 0 && endPeriodId != 0) {
                qFilters.add(new QFilter("period", ">=", startPeriodId));
                qFilters.add(new QFilter("period", "<=", endPeriodId));
                // The booked-date hint on t_gl_acccurrent bounds the date range the data layer has
                // to read. Try-with-resources closes the hint right after this one query, so it
                // covers no other query.
                try(ShardingHintContext ctx = ShardingHintContext.createAndSet("t_gl_acccurrent",
                        new HintCondition("fbookeddate", ">=", startPeriodstartDate),
                        new HintCondition("fbookeddate", "<=", endPeriodstartDate))){
                    acccuDataSet = getDataSet(algoKey, "gl_acccurrent", selectFields, acccuDataSet, qFilters);
                }
            } else if (startPeriodId != 0) {
                // 开始期间不为0，使用开始期间查询
                qFilters.add(new QFilter("period", ">=", startPeriodId));
                // Only the lower date bound is hinted, because the segment has no end period.
                try(ShardingHintContext ctx = ShardingHintContext.createAndSet("t_gl_acccurrent",
                        new HintCondition("fbookeddate", ">=", startPeriodstartDate)
                ).prepareShardingIndex()){
                    acccuDataSet = getDataSet(algoKey, "gl_acccurrent", selectFields, acccuDataSet, qFilters);
                }
            } else if (endPeriodId != 0) {
                // 结束期间不为0，使用结束期间查询
                qFilters.add(new QFilter("period", "<=", endPeriodId));
                // Only the upper date bound is hinted, because the segment has no start period.
                try(ShardingHintContext ctx = ShardingHintContext.createAndSet("t_gl_acccurrent",
                        new HintCondition("fbookeddate", "<=", endPeriodstartDate)
                ).prepareShardingIndex()){
                    acccuDataSet = getDataSet(algoKey, "gl_acccurrent", selectFields, acccuDataSet, qFilters);
                }
            } else {
                // 否则不限制期间，直接使用科目查询
                acccuDataSet = getDataSet(algoKey, "gl_acccurrent", selectFields, acccuDataSet, qFilters);
            }
        }
        // No segment was queried, for example because no account version applied at the requested
        // period. A query with id = -1 is still run, so callers get a DataSet with the selected
        // fields instead of null. The id filter is added to a copy of customerFilters, so the
        // caller's collection is left untouched.
        if (acccuDataSet == null) {
            List<QFilter> emptyFilters = new ArrayList<>(customerFilters);
            emptyFilters.add(new QFilter("id", "=", -1));
            acccuDataSet = getDataSet(algoKey, "gl_acccurrent", selectFields, null, emptyFilters);
        }
        // 排序字段不为空，则进行排序
        if (StringUtils.isNotEmpty(orderBys)) {
            // Takes comma-separated field names; for example "org,period" becomes two sort keys.
            // Sorting happens once, on the unioned set.
            String[] orderByFields = orderBys.split(",");
            acccuDataSet = acccuDataSet.orderBy(orderByFields);
        }
        return acccuDataSet;
    }

    /**
     * <p>通过账簿信息，期间，科目信息查未达查询表。
     *
     * @param algoKey          查询算法标识
     * @param acccuQueryParam  查询余额表的参数
     * @param customerFilters  自定义的查询条件
     * @param selectFields     查询字段
     * @param orderBys         排序字段
     * @return DataSet         未达查询的数据集
     */
    @Override
    public DataSet queryUnAcccuDataSet(String algoKey, AcccuQueryParam acccuQueryParam,
                                       Collection<QFilter> customerFilters,
                                       String selectFields, String orderBys) {
        // Same delegation as the balance query: segments first, then the segment overload.
        List<AcccuSegParam> acccuSegParams =
                getAcccuQueryParams(acccuQueryParam.getOrgId(),
                        acccuQueryParam.getAccountTableId(),
                        acccuQueryParam.getAccountMIdList(),
                        acccuQueryParam.getPeriodId());
        return queryUnAcccuDataSet(algoKey, acccuSegParams, customerFilters, selectFields, orderBys);
    }

    /**
     * <p>根据参数查询未达查询表。
     *
     * @param algoKey          查询算法标识
     * @param acccuSegParams   查询余额表的参数
     * @param customerFilters  自定义的查询条件
     * @param selectFields      查询字段
     * @param orderBys          排序字段
     * @return DataSet         未达查询的数据集
     */
    @Override
    public DataSet queryUnAcccuDataSet(String algoKey, List<AcccuSegParam> acccuSegParams, Collection<QFilter> customerFilters,
                                       String selectFields, String orderBys) {
        // Stays null until the first segment; each later segment is unioned onto it.
        DataSet unAcccuDataSet = null;
        // 根据科目的版本，进行分段查询，然后通过Union拼接结果集
        for (AcccuSegParam acccuSegParam : acccuSegParams) {
            Set<Long> accountMasterIds = acccuSegParam.getAcctMasterIds();
            // A fresh filter list per segment, seeded with the caller's filters, so bounds from
            // one segment don't carry over.
            List<QFilter> qFilters = new ArrayList<>(8);
            qFilters.addAll(customerFilters);
            qFilters.add(new QFilter("account", "in", accountMasterIds));
            Long startPeriodId = acccuSegParam.getStartPeriodId();
            Date startPeriodstartDate = acccuSegParam.getStartDate();
            Long endPeriodId = acccuSegParam.getEndPeriodId();
            Date endPeriodstartDate= acccuSegParam.getEndDate();
            // 开始期间和结束期间都不为0，使用全部条件进行分段查询
            if (startPeriodId != 0 && endPeriodId != 0) {
                qFilters.add(new QFilter("period", ">=", startPeriodId));
                qFilters.add(new QFilter("period", "<=", endPeriodId));
                // Unlike the balance query, the unreconciled query bounds the booked date with
                // plain filters rather than a sharding hint, next to the period bounds.
                qFilters.add(new QFilter("bookeddate", ">=", startPeriodstartDate));
                qFilters.add(new QFilter("bookeddate", "<=", endPeriodstartDate));
                unAcccuDataSet = getDataSet(algoKey, UnAcccurrent.ENTITY, selectFields, unAcccuDataSet, qFilters);
            } else if (startPeriodId != 0) {
                // 开始期间不为0，使用开始期间查询
                qFilters.add(new QFilter("period", ">=", startPeriodId));
                qFilters.add(new QFilter("bookeddate", ">=", startPeriodstartDate));
                unAcccuDataSet = getDataSet(algoKey, UnAcccurrent.ENTITY, selectFields, unAcccuDataSet, qFilters);
            } else if (endPeriodId != 0) {
                // 结束期间不为0，使用结束期间查询
                qFilters.add(new QFilter("period", "<=", endPeriodId));
                qFilters.add(new QFilter("bookeddate", "<=", endPeriodstartDate));
                unAcccuDataSet = getDataSet(algoKey, UnAcccurrent.ENTITY, selectFields, unAcccuDataSet, qFilters);
            } else {
                // 否则不限制期间，直接使用科目查询
                unAcccuDataSet = getDataSet(algoKey, UnAcccurrent.ENTITY, selectFields, unAcccuDataSet, qFilters);
            }
        }
        // The empty fallback uses only the id = -1 filter, so here the caller's filters are left
        // untouched.
        if (unAcccuDataSet == null) {
            List<QFilter> unAccuFilters = new ArrayList<>(8);
            unAccuFilters.add(new QFilter("id", "=", -1));
            unAcccuDataSet = getDataSet(algoKey, UnAcccurrent.ENTITY, selectFields, null, unAccuFilters);
        }
        // 排序字段不为空，则进行排序
        if (StringUtils.isNotEmpty(orderBys)) {
            String[] orderByFields = orderBys.split(",");
            unAcccuDataSet = unAcccuDataSet.orderBy(orderByFields);
        }
        return unAcccuDataSet;
    }

    /**
     * <p>科目发生变动会产生多个新的科目版本，根据科目版本组装查询参数。
     *
     * @param orgId          业务组织Id
     * @param accountTableId 账簿中的科目表ID
     * @param acctMIdList    前端选择的科目主数据ID
     * @param currentPeriodId  查询期间ID
     * @return List<AcccuSegParam>  查询参数
     */
    @Override
    public List<AcccuSegParam> getAcccuQueryParams(Long orgId, Long accountTableId, Set<Long> acctMIdList, Long currentPeriodId) {
        // Passes 0 as the third argument and the requested masters to fetch the version infos of
        // those accounts, then derives the segments for the period.
        Set<AccCheckAccountInfo> accCheckAccountInfos = accountReciVersionService.queryAccheckAccounts(orgId, accountTableId, 0L, acctMIdList);
        return getAcccuQueryParams(currentPeriodId, accCheckAccountInfos);
    }

    /**
     * 获取查询参数
     * @param periodId 期间ID
     * @param accCheckAccountInfos 核算科目信息
     * @return 查询参数
     */
    @Override
    public List<AcccuSegParam> getAcccuQueryParams(Long periodId, Set<AccCheckAccountInfo> accCheckAccountInfos) {
        // The period must exist. Its period type is needed to map version dates to periods of the
        // same calendar, and its end date selects the versions that apply.
        DynamicObject endInitPeriodDyn = BusinessDataServiceHelper.loadSingleFromCache(periodId, "bd_period", "begindate, enddate, periodtype");
        if (endInitPeriodDyn == null) {
            throw new KDBizException(ResManager.loadKDString("查询期间不能为空。", "ReciprocalServiceImpl_2",
                    "fi-gl-common", new Object[0]));
        }
        long periodTypeId = endInitPeriodDyn.getLong("periodtype_id");
        Date periodEndDate = endInitPeriodDyn.getDate("enddate");
        // Groups master ids by segment. Masters whose segments are equal under
        // AcccuSegParam.equals share one entry, and so share one query.
        Map<AcccuSegParam, Set<Long>> paramMap = new HashMap<>(8);

        // Caches previous-period lookups by end period, so many versions ending in the same period
        // cost one lookup.
        Map<Long, DynamicObject> previousPeriodDynMap = new HashMap<>(8);
        for (AccCheckAccountInfo accCheckAccountInfo : accCheckAccountInfos) {
            // Keeps only versions valid at the period end date: version start <= end date <
            // version end. For example, a version running from day 10 to day 100 applies to a
            // period ending on day 90 but not to one ending on day 100.
            if (periodEndDate.compareTo((Date) accCheckAccountInfo.getDateInterval().item1) >= 0
                    && periodEndDate.compareTo((Date) accCheckAccountInfo.getDateInterval().item2) < 0) {
                Long masterId = accCheckAccountInfo.getMasterId();
                Date accountStartDate = (Date) accCheckAccountInfo.getDateInterval().item1;
                Date accountEndDate = (Date) accCheckAccountInfo.getDateInterval().item2;
                // 表示从初始日期开始
                Date startDate = AccountVersionUtil.getInitBeginDate();
                long startPeriodId = 0L;
                DynamicObject accountStartDateDyn = null;
                // A later version start is mapped to the period containing it, and the segment
                // starts at that period's begin date. If no period is found, start stays 0 with
                // the initial begin date, and the lower bound stays open.
                if (startDate.compareTo(accountStartDate) != 0) {
                    accountStartDateDyn = PeriodUtil.getPeriodByDateFromCache(accountStartDate, "id,begindate", periodTypeId, true);
                    if (accountStartDateDyn != null) {
                        startPeriodId = accountStartDateDyn.getLong("id");
                        startDate = accountStartDateDyn.getDate("begindate");
                    }
                }
                // 表示不限制结束日期
                Date endDate = AccountVersionUtil.getEndDate();
                long endPeriodId = 0L;
                // The version end is exclusive (see the filter above), so the period containing it
                // is excluded. The segment ends at the period before it, with that period's end
                // date. For example, an end date falling in period 7 gives end period 6.
                if (endDate.compareTo(accountEndDate) != 0) {
                    DynamicObject accountEndDateDyn = PeriodUtil.getPeriodByDateFromCache(accountEndDate, "id", periodTypeId, true);
                    if (accountEndDateDyn != null) {
                        Long endDatePeriodId = accountEndDateDyn.getLong("id");
                        DynamicObject previousPeriodDyn = previousPeriodDynMap.get(endDatePeriodId);
                        if (previousPeriodDyn == null) {
                            previousPeriodDyn = PeriodUtil.getPreviousPeriod(endDatePeriodId);
                            previousPeriodDynMap.put(endDatePeriodId, previousPeriodDyn);
                        }
                        // If no previous period exists, end stays 0 and the upper bound stays
                        // open.
                        accountEndDateDyn = previousPeriodDyn;
                        if (accountEndDateDyn != null) {
                            endPeriodId = accountEndDateDyn.getLong("id");
                            endDate = accountEndDateDyn.getDate("enddate");
                        }
                    }
                }
                AcccuSegParam tempAcccuSegParam = new AcccuSegParam(startPeriodId, startDate, endPeriodId, endDate);
                paramMap.computeIfAbsent(tempAcccuSegParam, key -> new HashSet<>(8)).add(masterId);
            }
        }
        // Copies each grouped master set into its segment key, so the returned keys carry their
        // master ids.
        paramMap.forEach((k, v) -> k.getAcctMasterIds().addAll(v));
        return new ArrayList<>(paramMap.keySet());
    }

    /**
     * 根据账簿生成查询往来余额表的参数
     * @param accountBookInfo 账簿信息
     * @param accountTableId 科目表
     * @param acctMasterIds 科目主数据ID
     * @param startPeriod 开始期间
     * @param endPeriod 结束期间
     * @return 查询参数
     */
    @Override
    public Set<AcccuSegParam> getAcccuQueryParams(AccountBookInfo accountBookInfo, Long accountTableId, Set<Long> acctMasterIds, DynamicObject startPeriod, DynamicObject endPeriod) {
        // Reads ids and dates from both period objects, which must be non-null and have id,
        // begindate and enddate loaded.
        long orgId = accountBookInfo.getOrgId();
        long startPeriodId = startPeriod.getLong("id");
        Date startPeriodEndDate = startPeriod.getDate("enddate");
        Date startPeriodBeginDate = startPeriod.getDate("begindate");
        long endPeriodId = endPeriod.getLong("id");
        Date endPeriodEndDate = endPeriod.getDate("enddate");
        Date endPeriodBeginDate = endPeriod.getDate("begindate");
        Set<AccCheckAccountInfo> accCheckAccountInfos = accountReciVersionService.queryAccheckAccounts(orgId, accountTableId, 0L, acctMasterIds);
        Map<AcccuSegParam, Set<Long>> paramMap = new HashMap<>(8);
        for (AccCheckAccountInfo info : accCheckAccountInfos) {
            // 结束期间的结束日期不在科目版本有效区间内的直接跳过
            if (endPeriodEndDate.compareTo((Date) info.getDateInterval().item1) < 0
                    || endPeriodEndDate.compareTo((Date) info.getDateInterval().item2) >=0) {
                continue;
            }

            Long masterId = info.getMasterId();
            Date accountStartDate = (Date) info.getDateInterval().item1;
            long startPeriodIdParam;
            Date startPeriodBeginDateParam;
            // 科目版本启用日期不晚于开始期间结束日期，使用开始期间查询
            if (startPeriodEndDate.compareTo(accountStartDate) >= 0) {
                startPeriodIdParam = startPeriodId;
                startPeriodBeginDateParam = startPeriodBeginDate;
            } else {
                // 否则使用科目启用日期所在的期间
                DynamicObject acctPeriodDyn = PeriodUtil.getPeriodByDateFromCache(accountStartDate, "id,begindate,enddate", accountBookInfo.getPeriodTypeId(), true);
                if (acctPeriodDyn == null) {
                    throw new KDBizException(String.format(ResManager.loadKDString("期间类型：%1$s，日期：%2$s，对应的期间不存在。", "ReciprocalAcctQueryRpt_1", "fi-gl-report", new Object[0]), accountBookInfo.getPeriodTypeId(), accountStartDate));
                }
                startPeriodIdParam = acctPeriodDyn.getLong("id");
                startPeriodBeginDateParam = acctPeriodDyn.getDate("begindate");
            }
            // The end side is always the requested end period, with that period's begin date as
            // the segment end date.
            AcccuSegParam tempAcccuSegParam = new AcccuSegParam(startPeriodIdParam, startPeriodBeginDateParam, endPeriodId, endPeriodBeginDate);
            paramMap.computeIfAbsent(tempAcccuSegParam, key -> new HashSet<>(8)).add(masterId);
        }
        paramMap.forEach((k, v) -> k.getAcctMasterIds().addAll(v));
        // Returns the map's key set itself, not a copy.
        return paramMap.keySet();
    }

    /**
     * 根据账簿查询需要查询的科目id和是否初启用状态
     * @param accountBookInfo 账簿信息
     * @param accountTableId  科目表
     * @param acctMasterIds   科目主数据ID
     * @param isTableRefInitAccount  是否考虑核算迁移
     * @return 科目及其初启用状态的数据集
     */
    @Override
    public DataSet queryNeedEndInitByBookInfo(AccountBookInfo accountBookInfo, Long accountTableId, Set<Long> acctMasterIds, boolean isTableRefInitAccount) {
        long orgId = accountBookInfo.getOrgId();
        long bookTypeId = accountBookInfo.getBookTypeId();
        // The current period's end date picks the version id for accounts that have no state row
        // yet.
        Date endDate =  PeriodService.getEndDate(accountBookInfo.getCurPeriodId());
        Set<AccCheckAccountInfo> accCheckAccountInfos = accountReciVersionService.queryAccheckAccounts(orgId, accountTableId, 0L, acctMasterIds);
        // 已初启用的科目主数据ID
        Set<Long> hasEndInitAcctMasterIds = new HashSet<>(8);
        // key为master, value 为acctId
        Map<Long, Long> hasStatusMIdAndAcctIdMap = new HashMap<>(8);

        // 获取科目表对应的初启用状态
        List<QFilter> initStateFilters = new ArrayList<>(8);
        // These org and book type filters are reused for the second state query at the end.
        QFilter orgFilter = new QFilter(ORG, "=", accountBookInfo.getOrgId());
        QFilter bookTypeFilter = new QFilter(BOOKTYPE, "=", accountBookInfo.getBookTypeId());
        QFilter accountTableFilter = new QFilter("accounttable", "=", accountTableId);
        initStateFilters.add(orgFilter);
        initStateFilters.add(bookTypeFilter);
        initStateFilters.add(accountTableFilter);

        // Segments for the book's current period limit the state rows to each version's period
        // range through endinitperiod.
        List<AcccuSegParam> acccuSegParams = getAcccuQueryParams(accountBookInfo.getCurPeriodId(), accCheckAccountInfos);
        String selectFields = "account.masterid accountmid, account accountid, isendinit";
        try (DataSet endInitStateDt = queryReciInitState("ReciprocalServiceImpl_queryNeedEndInitByBookInfo", acccuSegParams, initStateFilters, selectFields, null)) {
            // Sorts the state rows. Initialized masters are remembered by master id; the others
            // keep the account version id their state row refers to. If a master has several
            // non-initialized rows, the last one read wins.
            for (Row row : endInitStateDt) {
                Boolean isendinit = row.getBoolean("isendinit");
                Long acctMaterId = row.getLong("accountmid");
                Long acctId = row.getLong("accountid");
                if (isendinit) {
                    hasEndInitAcctMasterIds.add(acctMaterId);
                } else {
                    hasStatusMIdAndAcctIdMap.put(acctMaterId, acctId);
                }
            }
        }
        // For each version info whose master is not initialized, picks one account id. It uses the
        // id from the state row, or, when no state row exists yet, the first version whose
        // interval starts before and ends on or after the current period end date. A master with
        // no such version contributes nothing.
        Set<Long> availableAcctIds = accCheckAccountInfos.stream().filter(x -> !hasEndInitAcctMasterIds.contains(x.getMasterId())).flatMap(x -> {
            Long masterId = x.getMasterId();
            List<Long> acctIds = new ArrayList<>(1);
            // 初启用期间无状态，则代表还未创建初启用状态数据，取期间结束日期所在的科目版本
            if (!hasStatusMIdAndAcctIdMap.containsKey(masterId)) {
                for (Map.Entry<Long, Tuple<Date, Date>> entry : x.getVersionDateMap().entrySet()) {
                    if (entry.getValue().item1.compareTo(endDate) < 0 && entry.getValue().item2.compareTo(endDate) >= 0) {
                        acctIds.add(entry.getKey());
                        break;
                    }
                }
            } else {
                acctIds.add(hasStatusMIdAndAcctIdMap.get(masterId));
            }
            return acctIds.stream();
        }).collect(Collectors.toSet());

        // When migration is considered, removes new accounts whose mapped old account already has
        // an initialization state row.
        if (isTableRefInitAccount) {
            // 排除核算迁移的新科目
            Set<Long> hasEndInitAcctIds = queryAccountTableRefIds(orgId, bookTypeId, accountTableId, availableAcctIds);
            availableAcctIds.removeAll(hasEndInitAcctIds);
        }
        QFilter idsFilter = new QFilter("id", "in", availableAcctIds);
        // Lists the remaining accounts with their masters, ordered by number; an empty id set
        // gives an empty list.
        DataSet accountDs = QueryServiceHelper.queryDataSet("ReciprocalInitUtil.getAccountReciprocalInitDs", "bd_accountview", "id, masterid", new QFilter[]{idsFilter}, "number");
        // 查询未初启用科目的初启用状态
        QFilter antiInitAccountFilter = new QFilter("account", "in", hasStatusMIdAndAcctIdMap.values());
        DataSet endInitDt = QueryServiceHelper.queryDataSet("ReciprocalInitUtils_queryIsEndInitByEndDate_queryInitStatus",
                "gl_reci_init_state", "account.masterid accountmid, account accountid, isendinit, endinitperiod",
                new QFilter[]{orgFilter, bookTypeFilter, antiInitAccountFilter}, null);
        // 合并科目集合
        return accountDs.leftJoin(endInitDt).on("id", "accountid").select(new String[]{"id", "masterid"}, new String[]{"accountid", "isendinit", "endinitperiod"}).finish();
    }

    /**
     * <p>获取该财务组织和核算体系、科目表和科目下已启用的科目数据集.
     *
     * @param orgIds         财务组织Ids
     * @param bookTypeIds    核算体系Ids
     * @param accountTableId 账簿中的科目表ID
     * @param periodId       查询期间ID
     * @param acctMasterIds  前端选择的科目主数据ID
     * @return DataSet       获取该财务组织和核算体系、科目表和科目下已启用的科目数据集
     */
    @Override
    public DataSet queryCurEndInitDataSet(Set<Long> orgIds, Set<Long> bookTypeIds, Long accountTableId,
                                          long periodId, Collection<Long> acctMasterIds) {
        Set<Long> masterIds = null;
        // An empty or null collection is passed on to the version service as null.
        if (CollectionUtils.isNotEmpty(acctMasterIds)) {
            masterIds = new HashSet<>(acctMasterIds);
        }
        Map<Long, Set<AccCheckAccountInfo>> accheckAccounts = accountReciVersionService.queryAccheckAccounts(orgIds, accountTableId, 0L, masterIds);
        // Versions of all orgs are merged into one set before segmenting. Segments carry no org,
        // so the org and book type limits come only from the state filters.
        Set<AccCheckAccountInfo> accheckAccountList = accheckAccounts.values().stream().flatMap(Collection::stream).collect(Collectors.toSet());
        List<QFilter> stateFilters = new ArrayList<>();
        stateFilters.add(new QFilter("org", "in", orgIds));
        stateFilters.add(new QFilter("booktype", "in", bookTypeIds));
        stateFilters.add(new QFilter("accounttable", "=", accountTableId));
        // Only rows marked as initialized are counted.
        stateFilters.add(new QFilter("isendinit", "=", "1"));

        // 获取本期间结束日期对应的期间作为初启用最后期间的基准
        DynamicObject endInitPeriodDyn = BusinessDataServiceHelper.loadSingleFromCache(periodId, "bd_period", "begindate, enddate, periodtype");
        if (endInitPeriodDyn == null) {
            throw new KDBizException(ResManager.loadKDString("查询期间不能为空。", "ReciprocalServiceImpl_2",
                    "fi-gl-common", new Object[0]));
        }
        long periodTypeId = endInitPeriodDyn.getLong("periodtype_id");
        Date periodEndDate = endInitPeriodDyn.getDate("enddate");
        // Looks up a period by the requested period's end date through
        // getAdjustPeriodByDateFromCache, within the same period type.
        DynamicObject periodDyn = PeriodUtil.getAdjustPeriodByDateFromCache(periodEndDate, "id", periodTypeId);
        // 结束日期对应的期间与本期间不同时，以该期间作为初启用最后期间的上限
        if (periodDyn != null && periodId != periodDyn.getLong("id")) {
            stateFilters.add(new QFilter("endinitperiod", "<=", periodDyn.getLong("id")));
        } else {
            stateFilters.add(new QFilter("endinitperiod", "<=", periodId));
        }
        // Segments for the requested period split the state query by account version.
        List<AcccuSegParam> acccuSegParams = getAcccuQueryParams(periodId, accheckAccountList);
        String selectFields = "org,booktype,account,account.masterid masterid,endinitperiod";
        return queryReciInitState("ReciprocalServiceImpl_queryOrgIdsEndInit", acccuSegParams, stateFilters, selectFields, null);
    }

    /**
     * <p>获取该财务组织、核算体系、科目表和科目下已启用的科目数据集.
     *
     * @param algoKey        查询算法
     * @param orgId          财务组织Id
     * @param bookTypeId     核算体系Id
     * @param accountTableId 科目表ID
     * @param periodId       期间ID
     * @param acctMasterIds  科目主数据ID
     * @param selectFields   查询字段
     * @param orderBys       排序字段
     * @return DataSet       获取该财务组织、核算体系、科目表和科目下已启用的科目数据集
     */
    @Override
    public DataSet queryCurEndInitDataSet(String algoKey, Long orgId, Long bookTypeId, Long accountTableId,
                                          long periodId, Set<Long> acctMasterIds, String selectFields,
                                          String orderBys) {
        // Unlike the multi-org overload, the upper bound of endinitperiod is always the given
        // period.
        List<QFilter> stateFilters = new ArrayList<>();
        stateFilters.add(new QFilter(ORG, "=", orgId));
        stateFilters.add(new QFilter(BOOKTYPE, "=", bookTypeId));
        stateFilters.add(new QFilter("accounttable", "=", accountTableId));
        stateFilters.add(new QFilter("isendinit", "=", "1"));
        stateFilters.add(new QFilter("endinitperiod", "<=", periodId));
        Set<AccCheckAccountInfo> accCheckAccountInfos = accountReciVersionService.queryAccheckAccounts(orgId, accountTableId, 0L, acctMasterIds);
        List<AcccuSegParam> acccuSegParams = getAcccuQueryParams(periodId, accCheckAccountInfos);
        return queryReciInitState(algoKey, acccuSegParams, stateFilters, selectFields, orderBys);
    }

    /**
     * 通过查询参数AcccuQueryParam查询初启用状态数据集
     */
    @Override
    public DataSet queryReciInitState(String algoKey, AcccuQueryParam acccuQueryParam, List<QFilter> customFilters, String selectFields, String orderBys) {
        // Resolves the segments from the parameter object, then delegates to the segment overload.
        List<AcccuSegParam> acccuSegParams = getAcccuQueryParams(acccuQueryParam.getOrgId(),
                acccuQueryParam.getAccountTableId(), acccuQueryParam.getAccountMIdList(),
                acccuQueryParam.getPeriodId());
        return queryReciInitState(algoKey, acccuSegParams, customFilters, selectFields, orderBys);
    }

    /**
     * Runs one initialization-state query per segment, using the caller's filters plus the
     * segment's masters, and unions the results. The empty fallback and comma-split sorting work
     * as in the balance query.
     */
    @Override
    public DataSet queryReciInitState(String algoKey, List<AcccuSegParam> acccuSegParams, List<QFilter> customFilters,
                                      String selectFields, String orderBys) {
        DataSet initStateDateSet = null;
        for (AcccuSegParam param : acccuSegParams) {
            // A fresh list per segment, seeded with the caller's filters.
            List<QFilter> segFilters = new ArrayList<>(8);
            segFilters.addAll(customFilters);
            segFilters.add(new QFilter("account.masterid", "in", param.getAcctMasterIds()));
            // Here the segment bounds the period in which initialization ended, not a posting
            // period; a bound of 0 is skipped.
            if (param.getStartPeriodId() != 0) {
                segFilters.add(new QFilter("endinitperiod", ">=", param.getStartPeriodId()));
            }
            if (param.getEndPeriodId() != 0) {
                segFilters.add(new QFilter("endinitperiod", "<=", param.getEndPeriodId()));
            }
            DataSet dSet = QueryServiceHelper.queryDataSet(algoKey, "gl_reci_init_state", selectFields, segFilters.toArray(new QFilter[0]), null);
            initStateDateSet = initStateDateSet == null ? dSet : initStateDateSet.union(dSet);
        }
        // The fallback ignores customFilters and queries only id = -1, so the caller's list is
        // never modified.
        if (initStateDateSet == null) {
            initStateDateSet = QueryServiceHelper.queryDataSet(algoKey, "gl_reci_init_state", selectFields, new QFilter[]{new QFilter("id","=", -1)}, null);
        }
        if (StringUtils.isNotEmpty(orderBys)) {
            initStateDateSet = initStateDateSet.orderBy(orderBys.split(","));
        }

        return initStateDateSet;
    }

    /**
     * <p>组装业务单据管控科目已启用的科目过滤字段.
     *
     * @param orgIds         财务组织ID
     * @param bookTypeIds    核算体系ID
     * @param accountTableId 科目表ID
     * @param periodId       期间ID
     * @param acctMasterIds  科目主数据ID
     * @return QFilter       组装业务单据管控科目已启用的科目过滤字段
     */
    @Override
    public QFilter getEndInitAcctMIdFilter(Set<Long> orgIds, Set<Long> bookTypeIds, Long accountTableId,
                                           Long periodId, Set<Long> acctMasterIds) {
        Set<Long> accountMasterIds = new HashSet<>();
        // The data set is closed after reading. Only masterid is kept, and duplicates across orgs
        // or versions collapse in the set.
        try (DataSet curEndInitDataSet = queryCurEndInitDataSet(orgIds, bookTypeIds, accountTableId, periodId, acctMasterIds)) {
            curEndInitDataSet.forEach(x -> accountMasterIds.add(x.getLong("masterid")));
        }
        // If no account is initialized, the filter has an empty in-list.
        return new QFilter("masterid", "in", accountMasterIds);
    }

    /**
     * 组装已初启用科目的过滤条件，并叠加核算迁移的科目过滤条件
     */
    @Override
    public QFilter queryEndInitFilter(Set<Long> orgs, Long bookType, Long accountTableId, Long periodId,
                                      Set<Long> acctMasterIds) {
        // Wraps the single book type in a set to reuse the multi-org method.
        QFilter endInitAcctMIdFilter = getEndInitAcctMIdFilter(orgs, Collections.singleton(bookType), accountTableId, periodId, acctMasterIds);
        // 获取启用核算迁移的新科目
        DynamicObject periodByPeriodId = PeriodUtil.getPeriodByPeriodId(periodId, "enddate");
        Date endDate = periodByPeriodId.getDate("enddate");
        QFilter acctRefFilter = BalanceTransferUtils.getAccountRefFilter(endDate);
        return endInitAcctMIdFilter.and(acctRefFilter);
    }

    /**
     * <p>根据参数查询往来核算日志表
     *
     * @param algoKey          查询算法
     * @param logFilters       过滤条件
     * @param acccuSegParams   查询参数
     * @param selectFields     查询字段
     * @param orderBys         排序字段
     * @return                 DataSet
     */
    @Override
    public DataSet queryReciLogDataSet(String algoKey, List<QFilter> logFilters,
                                       List<AcccuSegParam> acccuSegParams, String selectFields, String orderBys) {
        DataSet logDt = null;
        for (AcccuSegParam param : acccuSegParams) {
            List<QFilter> qFilters = new ArrayList<>(8);
            qFilters.addAll(logFilters);
            // Log rows are matched on the segment's master ids.
            qFilters.add(new QFilter("account", "in", param.getAcctMasterIds()));
            Long startPeriodId = param.getStartPeriodId();
            Long endPeriodId = param.getEndPeriodId();
            // 开始期间和结束期间都不为0，使用全部条件进行分段查询
            if (startPeriodId != 0 && endPeriodId != 0) {
                qFilters.add(new QFilter("period", ">=", startPeriodId));
                qFilters.add(new QFilter("period", "<=", endPeriodId));
            } else if (startPeriodId != 0) {
                // 开始期间不为0，使用开始期间查询
                qFilters.add(new QFilter("period", ">=", startPeriodId));
            } else if (endPeriodId != 0) {
                // 结束期间不为0，使用结束期间查询
                qFilters.add(new QFilter("period", "<=", endPeriodId));
            }

            DataSet logDataSet = QueryServiceHelper.queryDataSet(algoKey, "gl_reciprocal_log", selectFields,
                    qFilters.toArray(new QFilter[0]), null);
            logDt =  logDt == null ? logDataSet : logDt.union(logDataSet);
        }
        // With no segments, an id = -1 query keeps the selected columns without touching
        // logFilters.
        if (logDt == null) {
            logDt = QueryServiceHelper.queryDataSet(algoKey, "gl_reciprocal_log", selectFields,
                    new QFilter[]{new QFilter("id", "=", -1)}, null);
        }
        // 排序字段不为空，则进行排序
        if (StringUtils.isNotEmpty(orderBys)) {
            String[] orderByFields = orderBys.split(",");
            logDt = logDt.orderBy(orderByFields);
        }
        return logDt;
    }


    /**
     * <p>根据条件查询往来核算日志表
     *
     * @param algoKey          查询算法
     * @param logFilters       过滤条件
     * @param acccuQueryParam  查询参数
     * @param selectFields     查询字段
     * @param orderBys         排序字段
     * @return                 DataSet
     */
    @Override
    public DataSet queryReciLogDataSet(String algoKey, List<QFilter> logFilters,
                                       AcccuQueryParam acccuQueryParam, String selectFields, String orderBys) {
        // Resolves the segments from the parameter object, then delegates to the segment overload.
        List<AcccuSegParam> acccuSegParams = getAcccuQueryParams(acccuQueryParam.getOrgId(),
                acccuQueryParam.getAccountTableId(), acccuQueryParam.getAccountMIdList(),
                acccuQueryParam.getPeriodId());
        return queryReciLogDataSet(algoKey, logFilters, acccuSegParams, selectFields, orderBys);
    }

    /**
     * <p>科目发生变动会产生历史版本的科目，根据科目id获取对应的关联科目
     *
     * @param orgId     业务组织id
     * @param accountId 需要查询的科目id
     * @return 关联科目id
     */
    @Override
    public Set<Long> queryVersionAcctIds(Long orgId, Long accountId) {
        Set<Long> accountIds = accountReciVersionService.queryCurrOrgAccCheckIdsById(orgId, accountId);
        // An account with no versions in the org is rejected with a message asking the user to
        // choose it again, so callers never receive an empty set.
        if (accountIds.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("科目已发生变动，请重新选择科目。", "ReciprocalServiceImpl_0",
                    "fi-gl-common", new Object[0]));
        }
        return accountIds;
    }

    /**
     * 通过核算迁移的新科目id查询老科目已初启用的对应新科目
     *
     * @param orgId          业务组织id
     * @param bookTypeId     核算体系Id
     * @param accountTableId 科目表
     * @param acctIds        新科目id
     * @return 老科目已初启用的新科目id
     */
    @Override
    public Set<Long> queryAccountTableRefIds(Long orgId, Long bookTypeId, long accountTableId, Set<Long> acctIds) {
        // Returns an empty set when the org and book type have no account table version, or when
        // neither a table nor accounts were given.
        boolean isTableVersion = BalanceTransferUtils.isAccountTableVersion(orgId, bookTypeId);
        if (!isTableVersion || (accountTableId == 0L && CollectionUtils.isEmpty(acctIds))) {
            return new HashSet<>(1);
        }
        List<QFilter> refQFilters = new ArrayList<>(8);
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter(BD_ACCOUNTTABLEREF, orgId);
        refQFilters.add(baseDataFilter);
        // 科目表和科目不能同时为空
        if (accountTableId == 0L && CollectionUtils.isEmpty(acctIds)) {
            throw new KDBizException(ResManager.loadKDString("科目表和科目不能同时为空。", "ReciprocalServiceImpl_1",
                    "fi-gl-common", new Object[0]));
            // 限制科目表，查询科目表对应的表关联关系
        } else if (accountTableId != 0L) {
            // Limits the references to those whose new table is the given one. An account list
            // further limits the mapping entries to those new accounts.
            refQFilters.add(new QFilter("newacttable", "=", accountTableId));
            // 限制科目，查询科目对应的表关联关系
        }
        if (CollectionUtils.isNotEmpty(acctIds)) {
            refQFilters.add(new QFilter("mappingentry.newaccount", "in", acctIds));
        }
        // Maps each old master to its new account. A master mapped more than once keeps the new
        // account from the last row read.
        Map<Long, Long> oldAcctMidAndNewAcctIdMap = new HashMap<>(8);
        Long oldAccountTableId = 0L;
        Date enableDate = null;
        try (DataSet dSet = QueryServiceHelper.queryDataSet("ReciprocalUtils.getAccAccountFilter", BD_ACCOUNTTABLEREF,
                "mappingentry.oldaccount.masterid oldaccount, mappingentry.newaccount newaccount, oldacttable, enabledate",
                refQFilters.toArray(new QFilter[0]), null)) {
            for (Row row : dSet) {
                oldAcctMidAndNewAcctIdMap.put(row.getLong("oldaccount"), row.getLong("newaccount"));
                // Only the first nonzero old table id and the first non-null enable date are kept,
                // so a single old table and date serve every mapping.
                if (oldAccountTableId == 0L) {
                    oldAccountTableId = row.getLong("oldacttable");
                }
                if (enableDate == null) {
                    enableDate = row.getDate("enabledate");
                }
            }
        }
        // 查询老科目表的历史科目版本
        Set<AccCheckAccountInfo> accCheckAccountInfos = accountReciVersionService.queryHistorAccheckAccounts(orgId, oldAccountTableId, 0L, oldAcctMidAndNewAcctIdMap.keySet());
        // 取启用日期所在版本的老科目
        Date finalEnableDate = enableDate;
        // Keeps historic versions of the old table whose interval starts before and ends on or
        // after the enable date, and takes every account id of those versions.
        Set<Long> oldAcctIds = accCheckAccountInfos.stream().filter(x -> x.getDateInterval().item1.compareTo(finalEnableDate) < 0
                && x.getDateInterval().item2.compareTo(finalEnableDate) >= 0).flatMap(x -> x.getAccountIds().stream()).collect(Collectors.toSet());
        Set<Long> initOldAccountMasterIds = new HashSet<>(8);
        List<QFilter> initStateFilters = new ArrayList<>(8);
        initStateFilters.add(new QFilter(ORG, "=", orgId));
        initStateFilters.add(new QFilter(BOOKTYPE, "=", bookTypeId));
        initStateFilters.add(new QFilter("accounttable", "=", oldAccountTableId));
        // Any state row for those old accounts counts, whatever its isendinit value, because no
        // isendinit filter is added.
        initStateFilters.add(new QFilter("account", "in", oldAcctIds));
        try (DataSet dSet = QueryServiceHelper.queryDataSet("ReciprocalUtils.getAccAccountFilter", "gl_reci_init_state",
                "account.masterid account", initStateFilters.toArray(new QFilter[0]), null)) {
            for (Row row : dSet) {
                initOldAccountMasterIds.add(row.getLong("account"));
            }
        }

        Set<Long> hasEndInitAcctIds = new HashSet<>(8);
        // Translates each old master that has a state row back to its new account id; these are
        // the ids callers remove as already initialized.
        for (Long initAccountMasterId : initOldAccountMasterIds) {
            hasEndInitAcctIds.add(oldAcctMidAndNewAcctIdMap.get(initAccountMasterId));
        }
        return hasEndInitAcctIds;
    }


    /**
     * 获取该账簿下所有初启用的科目的id列表
     * @param orgId           业务组织Id
     * @param bookTypeId      核算体系Id
     * @param accountTableId  科目表Id
     * @return                所有初启用科目的id
     */
    @Override
    public Set<Long> getAllInitAcctIds(Long orgId, Long bookTypeId, Long accountTableId) {
        QFilter filter = new QFilter("org", "=", orgId);
        filter.and(new QFilter("booktype", "=", bookTypeId));
        filter.and(new QFilter("isendinit", "=", true));
        // 获取已初启用的科目id
        DynamicObjectCollection endInitDyns = QueryServiceHelper.query("gl_reci_init_state", "account",
                filter.toArray());
        Set<Long> accountIds = endInitDyns.stream()
                .map(v -> v.getLong("account"))
                .collect(Collectors.toSet());

        // 查询历史版本的科目集合
        Set<AccCheckAccountInfo> accCheckAccountInfos = accountReciVersionService.queryAccheckAccounts(orgId, accountTableId, 0L, null);
        // 将已初启用科目对应的各历史版本科目一并取出
        Set<Long> endInitAcctIds = accCheckAccountInfos.stream().filter(x ->
                accountIds.stream().anyMatch(x.getAccountIds()::contains))
                .flatMap(x -> x.getAccountIds().stream())
                .collect(Collectors.toSet());
        endInitAcctIds.addAll(accountIds);
        return endInitAcctIds;
    }
    /**
     * 获取往来查询表往来参数
     * @param orgId          财务组织Id
     * @param periodId       期间ID
     * @param accountMId     科目主数据Id
     * @param accountTableId 科目表Id
     * @return List<QFilter> 返回往来查询表以期间为筛选条件的参数
     */
    @Override
    public List<QFilter> getReciPeriodFilter(Long orgId, Long periodId, Long accountMId, Long accountTableId) {
        List<QFilter> qFilters = new ArrayList<>(8);
        // Takes only the first segment. The call must yield at least one segment, or get(0)
        // throws.
        List<AcccuSegParam> acccuQueryParams = getAcccuQueryParams(orgId, accountTableId, Collections.singleton(accountMId), periodId);
        AcccuSegParam acccuSegParam = acccuQueryParams.get(0);
        Long startPeriodId = acccuSegParam.getStartPeriodId();
        Long endPeriodId = acccuSegParam.getEndPeriodId();
        // 开始期间和结束期间都不为0，使用全部条件进行分段查询
        if (startPeriodId != 0 && endPeriodId != 0) {
            qFilters.add(new QFilter("period", ">=", startPeriodId));
            qFilters.add(new QFilter("period", "<=", endPeriodId));
        } else if (startPeriodId != 0) {
            // 开始期间不为0，使用开始期间查询
            qFilters.add(new QFilter("period", ">=", startPeriodId));
        } else if (endPeriodId != 0) {
            // 结束期间不为0，使用结束期间查询
            qFilters.add(new QFilter("period", "<=", endPeriodId));
        }
        return qFilters;
    }
    /**
     * <p>是否已初启用<br/>.
     *
     * @param orgId      业务组织Id
     * @param bookTypeId 核算体系Id
     * @param accountId  科目Id
     * @return boolean 是否已初启用
     */
    @Override
    public boolean existsEndInitState(long orgId, long bookTypeId, Long accountId) {
        // Checks every version id of the account, so initialization recorded under another version
        // of the same account still counts. The lookup throws when the account has no versions.
        Set<Long> versionAcctIds = queryVersionAcctIds(orgId, accountId);
        List<QFilter> initStateFilters = new ArrayList<>(8);
        initStateFilters.add(new QFilter("org", "=", orgId));
        initStateFilters.add(new QFilter("booktype", "=", bookTypeId));
        initStateFilters.add(new QFilter("account", "in", versionAcctIds));
        initStateFilters.add(new QFilter("isendinit", "=", "1"));
        return QueryServiceHelper.exists("gl_reci_init_state"
                , initStateFilters.toArray(new QFilter[0]));
    }

    /**
     * 查询科目的版本信息及核算项目
     * @param orgId          业务组织Id
     * @param accountTableId 科目表id
     * @param endPeriodId    结束期间id
     * @param masterIds      查询的科目主数据id列表，为空查询所有
     * @return 科目版本信息
     */
    @Override
    public Collection<ReciprocalAccountVo> queryAccountVersionInfos(long orgId, long accountTableId, long endPeriodId,
                                                                  Set<Long> masterIds) {
        // Keyed by account version id. The query returns one row per check-item entry, so several
        // rows can share an id.
        Map<Long, ReciprocalAccountVo> reciprocalAccountVoMap = new HashMap<>(8);
        List<QFilter> filters = new ArrayList<>(8);
        // Only leaf accounts are returned; masters are added as a filter only when some are given.
        QFilter accCheckFilter = new QFilter("isleaf", "=", true);
        filters.add(accCheckFilter);
        if (!CollectionUtils.isEmpty(masterIds)) {
            filters.add(new QFilter("masterid", "in", masterIds));
        }
        String selectFileds = "id,masterid,startdate,enddate,number,checkitementry.asstactitem";
        IAccountQueryFacadeService accountQueryFacadeService = (IAccountQueryFacadeService) BDGLServiceFactory.getService(IAccountQueryFacadeService.class);
        // The data set is sorted by number then start date, but the result is a HashMap's values,
        // which do not keep that order.
        try (DataSet dataSet = accountQueryFacadeService.query(selectFileds, Collections.singleton(orgId), accountTableId, endPeriodId, filters).orderBy(new String[]{"number", "startdate"})) {
            if (DebugTrace.enable()) {
                // Prints a copy, so the loop below still reads the full data set.
                logger.info("AccountReciVersionServiceImpl_queryAccounts_param:{}, dataSet: {}", orgId + "-" + endPeriodId + "-" + accountTableId + "-" + masterIds, DataSetHelper.printDataSet(dataSet.copy()));
            }
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                long id = row.getLong("id");
                long masterId = row.getLong("masterid");
                Long assistEntryId = row.getLong("checkitementry.asstactitem");
                Date versionDate = row.getDate("startdate");
                Date endDate = row.getDate("enddate");
                // The first row of an id creates the value with its master and date interval.
                // Every row then adds its check item, so each value ends with all the items of
                // that version.
                ReciprocalAccountVo reciprocalAccountVo = reciprocalAccountVoMap.computeIfAbsent(id,
                        k -> new ReciprocalAccountVo(id, masterId, Tuple.create(versionDate, endDate)));
                reciprocalAccountVo.addAssists(assistEntryId);
            }
        }
        return reciprocalAccountVoMap.values();
    }

    /**
     * Queries one segment and unions it onto the running result; a null running result means this
     * is the first segment.
     */
    private DataSet getDataSet(String algoKey, String entityName, String selectFields, DataSet acccuDataSet, List<QFilter> qFilters) {
        DataSet groupDataSet = QueryServiceHelper.queryDataSet(algoKey,
                entityName, selectFields,
                qFilters.toArray(new QFilter[0]), null);
        acccuDataSet = acccuDataSet == null ? groupDataSet : acccuDataSet.union(groupDataSet);
        return acccuDataSet;
    }
}

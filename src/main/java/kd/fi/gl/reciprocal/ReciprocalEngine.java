/*
 * Runs batch write-off for a list of reciprocal schemes, one scheme at a time in sorted order,
 * under a lock per org and book type. For each scheme it finds the affected account groups and
 * flags them as being calculated. It then either hands balance-mode schemes to WriteOff, or
 * queries the open current-account records, cuts them into RcpTask batches and runs a
 * SingleReciprocalEngine on each in turn. Success and error text go to a distributed cache under
 * keys built from org and book type, and the overall result is returned from call().
 */
package kd.fi.gl.reciprocal;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.threads.impl.RequestContextRunnable;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.util.DebugTrace;
import kd.fi.bd.vo.CommonAssist;
import kd.fi.gl.accountref.utils.BalanceTransferUtils;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.business.dao.recip.AcccurrentDAO;
import kd.fi.gl.business.service.PeriodService;
import kd.fi.gl.business.service.reciprocal.UnAcccurrentUpdateUtil;
import kd.fi.gl.business.vo.reciprocal.AccountGroup;
import kd.fi.gl.cache.CacheHelper;
import kd.fi.gl.cache.CacheModule;
import kd.fi.gl.cache.DistributeCache;
import kd.fi.gl.comassist.model.ComAssistTable;
import kd.fi.gl.enums.WriteOffMode;
import kd.fi.gl.interfaces.service.reciprocal.IReciprocalService;
import kd.fi.gl.lock.Lock;
import kd.fi.gl.lock.LockKey;
import kd.fi.gl.reciprocal.simulate.WriteOff;
import kd.fi.gl.reciprocal.vo.AcccuQueryParam;
import kd.fi.gl.util.CommonAssistUtil;
import kd.fi.gl.util.GLUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 按核销方案批量核销
 */
public class ReciprocalEngine implements Callable<Boolean> {
    private static final String ORG = "org";
    private static final String BOOKTYPE = "booktype";
    private static final String ACCOUNT = "account";
    private static final String CURRENCY = "currency";
    private static final String ASSGRP = "assgrp";

    private static final String SOURCETYPE = "sourcetype";
    private static final String BIZNUM = "biznum";
    /**
     * Soft limit on ids per RcpTask. A task is closed once its running count reaches 1000 at a
     * group boundary, so whole groups are never split and a task can exceed this number: groups of
     * 600 and 700 ids give one task of 1300.
     */
    private static final int BATCH_COUNT = 1000;
    private static final String MASTERID = "masterid";
    /**
     * Columns read from the current-account records. amountbal is selected as its absolute value,
     * so sorting by amountbal orders records by magnitude regardless of sign.
     */
    private static final String ACCCUQUERYFIELD =
            "id, org, booktype, account, assgrp, currency, abs(amountbal) amountbal, amountfor, amount, sourcetype, voucherid, voucherentry, bizdate, biznum, createtime";

    private RequestContext requestCtx;
    private List<ReciprocalScheme> schemes;
    /**
     * Distributed write-off cache that receives this run's outcome, keyed by org plus book type
     * followed by isSuccess, errMsg or isFinish.
     */
    private DistributeCache cache = CacheHelper.getDistributeCache(CacheModule.writeoff);
    /**
     * Starts true and is only ever set to false, by addErrMsg, so one failed or locked scheme
     * makes call() return false for the whole batch.
     */
    private Boolean isSuccess = Boolean.TRUE;

    private final static Log logger = LogFactory.getLog(ReciprocalEngine.class);

    /**
     * The list is kept by reference and sorted in place by doWriteOff, so the caller's list order
     * changes after a run.
     */
    public ReciprocalEngine(List<ReciprocalScheme> lstSchemes, RequestContext requestCtx) {
        this.requestCtx = requestCtx;
        this.schemes = lstSchemes;
    }

    /**
     * Runs doWriteOff synchronously on the calling thread inside a RequestContextRunnable so the
     * stored request context applies to the queries and services it uses; the result is isSuccess
     * after every scheme has been handled.
     */
    @Override
    public Boolean call() throws Exception {
        RequestContextRunnable runnable = new RequestContextRunnable(new Runnable() {
            @Override
            public void run() {
                doWriteOff();
            }
        }, requestCtx);

        runnable.run();

        return isSuccess;
    }

    /**
     * 执行核销
     */
    private void doWriteOff() {
        //按照核销顺序排序
        Collections.sort(schemes);
        // Schemes are processed strictly one after another; an exception in one rethrows out of
        // the loop, so later schemes are not run.
        for (ReciprocalScheme scheme : schemes) {

            // Cache key prefix shared by addErrMsg and the exception handler: the org id followed
            // directly by the book type id.
            String taskId = scheme.getOrg() + "" + scheme.getBookType();
            try {
                // tryLock returns false when the reciprocal lock for this org and book type is
                // held elsewhere; the body is then skipped and an error is recorded instead.
                // Inside, the groups are flagged as ongoing before any write-off and
                // asyncCalAndDeleteStatus gets the same map afterwards, so that call must stay
                // after the write-off work.
                if (!Lock.tryLock(scheme.getOrg(), scheme.getBookType(), LockKey.Reciprocal, () -> {
                    Map<AccountGroup, Pair<Set<Long>, Set<Long>>> acctGroupMap = getAccountGroupByScheme(scheme);
                    UnAcccurrentUpdateUtil.ongoingCalculateAccount(acctGroupMap);
                    try {
                        // BALANCE mode is handled wholesale by WriteOff; other modes go through the
                        // record batching below.
                        if (scheme.getWriteOffMode() == WriteOffMode.BALANCE) {
                            WriteOff.getWriteOffInstance().schemeAutoWriteOff(scheme);
                        } else {
                            List<RcpTask> tasks = splitLoadRecordIds(scheme);
                            for (RcpTask task : tasks) {
                                SingleReciprocalEngine engine = new SingleReciprocalEngine(scheme, task);
                                engine.run();
                            }
                        }
                    } finally {
                        UnAcccurrentUpdateUtil.asyncCalAndDeleteStatus(acctGroupMap);
                    }
                })) {
                    // The first message is user-facing and goes to the cache; the second, naming
                    // the lock key, is only logged.
                    addErrMsg(taskId, ResManager.loadKDString("当前组织，上一次执行的自动核销尚未完成，请稍后再试。", "ReciprocalEngine_0",
                                    "fi-gl-common", new Object[0]),
                            String.format(
                                    ResManager.loadKDString("分布式锁%s未释放，请联系管理员。", "ReciprocalEngine_1",
                                            "fi-gl-common", new Object[0]),
                                    taskId));
                }
            } catch (Exception e) {
                // Marks the task as finished in the cache, records the error text as both cached
                // and logged message, then rethrows it wrapped as a system error.
                cache.put(taskId + "isFinish", String.valueOf(true));
                String errMsg = GLUtil.printError(e);
                //构造错误信息
                addErrMsg(taskId, errMsg, errMsg);
                logger.error(e.getMessage(), e);
                throw new KDBizException(e, BosErrorCode.systemError);
            }
        }


    }

    /**
     * 通过方案信息获取具体核销组
     *
     * @param scheme
     * @return
     */
    private static Map<AccountGroup, Pair<Set<Long>, Set<Long>>> getAccountGroupByScheme(ReciprocalScheme scheme) {
        // Builds the account groups touched by the scheme; each pair holds assgrp ids on the left
        // and an empty set on the right. Explicit record ids take priority: when present, groups
        // come from those records and page accounts are ignored. With neither source, the map is
        // empty.
        Map<AccountGroup, Pair<Set<Long>, Set<Long>>> accountGroups = new HashMap<>(scheme.getAccountList().size());

        if (DebugTrace.enable()) {
            logger.info("ReciprocalEngine#getAccountGroupByScheme scheme:{}", scheme);
        }
        // Records sharing account and currency fall into one group keyed with the scheme's org,
        // book type and account table, and their assgrp ids accumulate in the left set; three
        // records on account 10, currency 1 with assgrps 5, 5 and 7 give one group holding {5, 7}.
        if (Objects.nonNull(scheme.getReciprocalIdList()) && scheme.getReciprocalIdList().size() > 0) {
            QFilter filter = new QFilter("id", "in", scheme.getReciprocalIdList());
            try (DataSet dataSet = QueryServiceHelper.queryDataSet(AcccurrentDAO.class.getName(),
                    "gl_acccurrent", "account,assgrp,currency", filter.toArray(), null)) {
                while (dataSet.hasNext()) {
                    Row row = dataSet.next();

                    Long acctMasterId = row.getLong("account");
                    Long currencyId = row.getLong("currency");
                    AccountGroup acctGroup =
                            AccountGroup.of(scheme.getOrg(), scheme.getBookType(), scheme.getAccountTableId(),
                                    acctMasterId, currencyId);
                    Pair<Set<Long>, Set<Long>> pair = accountGroups.get(acctGroup);
                    if (Objects.isNull(pair)) {
                        accountGroups.put(acctGroup, Pair.of(Sets.newHashSet(row.getLong("assgrp")), Sets.newHashSet()));
                    } else {
                        pair.getLeft().add(row.getLong("assgrp"));
                    }
                }
            }

            return accountGroups;
        }
        if (Objects.nonNull(scheme.getAccountListFromPage())) {
            scheme.getAccountListFromPage().forEach(accountId -> {
                AccountBookInfo bookInfo =
                        AccSysUtil.getBookFromAccSys(scheme.getOrg(), scheme.getBookType());
                // Stores the account table id on the scheme itself; splitLoadRecordIds later reads
                // it from the scheme for the current-account query.
                scheme.setAccountTableId(bookInfo.getAccountTableId());

                // With currencies selected there is one group per account and currency; otherwise
                // one group per account with currency 0.
                if (scheme.getCurrencyList().size() > 0) {
                    scheme.getCurrencyList().forEach(currencyId -> {
                        AccountGroup acctGroup = AccountGroup.of(scheme.getOrg(), scheme.getBookType(),
                                scheme.getAccountTableId(), accountId, currencyId);
                        Pair<Set<Long>, Set<Long>> pair = accountGroups.get(acctGroup);
                        if (Objects.isNull(pair)) {
                            accountGroups.put(acctGroup, Pair.of(Sets.newHashSet(), Sets.newHashSet()));
                        }
                    });
                } else {
                    AccountGroup acctGroup =
                            AccountGroup.of(scheme.getOrg(), scheme.getBookType(), scheme.getAccountTableId(),
                                    accountId, 0L);
                    accountGroups.put(acctGroup, Pair.of(Sets.newHashSet(), Sets.newHashSet()));
                }
            });
        }
        return accountGroups;
    }

    /**
     * 添加错误信息
     *
     * @param taskId
     * @param errMsg
     * @param logMsg
     */
    private void addErrMsg(String taskId, String errMsg, String logMsg) {
        // Marks this org and book type as failed in the cache and stores the message readers see,
        // while logMsg goes only to the log.
        cache.put(taskId + "isSuccess", String.valueOf(false));
        cache.put(taskId + "errMsg", errMsg);
        logger.info(logMsg);
        isSuccess = Boolean.FALSE;
    }

    /**
     * 按照核销方案查询往来数据集合
     * 并进行分组，获取每一组的科目
     */
    private List<RcpTask> splitLoadRecordIds(ReciprocalScheme scheme) {
        // Streams the scheme's open records sorted by grouping key and cuts them into tasks.
        // Consecutive rows with the same key form a group, kept only if it has at least one source
        // and one target record. Kept groups are appended to the current task until its id count
        // reaches BATCH_COUNT.
        List<RcpTask> tasks = new ArrayList<RcpTask>();

        Tuple<List<QFilter>, List<QFilter>> qfs = getFilters(scheme);
        List<QFilter> lstFilters = qfs.item1;//过滤条件
        List<QFilter> voucherfield = qfs.item2;
        String orderFields = getOrderString(scheme);
        //查询满足条件的已过账凭证
        Set<Long> postSet = new HashSet<>(8);
        // Posted voucher ids are loaded only when unposted vouchers are excluded; voucherfield
        // already carries the ispost filter.
        if (scheme.isExculdeUnPostVoucher()) {
            DataSet vouSt = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                    "gl_voucher", "id", voucherfield.toArray(new QFilter[0]), null);
            for (Row row : vouSt) {
                postSet.add(row.getLong("id"));
            }
            vouSt.close();
        }
        // May be null, in which case no voucher-entry restriction is applied to the records.
        DataSet filterVoucherDt = ReciprocalUtils.getFilterVoucherDt(scheme);

        Set<Long> accountMIds = new HashSet<>(8);
        // Union of the scheme's account master ids and, for write-off type 1, the accounts chosen
        // on the page, passed as master ids to the service query.
        if (scheme.getAccountList().size() > 0) {
            accountMIds.addAll(scheme.getAccountList());
        }
        //取页面选择的科目
        if (scheme.getWriteOffType() == 1 && CollectionUtils.isNotEmpty(scheme.getAccountListFromPage())) {
            accountMIds.addAll(scheme.getAccountListFromPage());
        }
        IReciprocalService reciprocalService = GLServiceFactory.getService(IReciprocalService.class);
        AcccuQueryParam acccuQueryParam = new AcccuQueryParam().setOrgId(scheme.getOrg())
                .setAccountTableId(scheme.getAccountTableId()).setPeriodId(scheme.getQueryEndPeriodId())
                .setAccountMIdList(accountMIds);
        // Reads records up to the scheme's query end period, with the reciprocal common assist
        // columns appended to ACCCUQUERYFIELD.
        DataSet dt = reciprocalService.queryAcccuDataSet(this.getClass().getName(), acccuQueryParam, lstFilters,
                        CommonAssistUtil.appendRcpComAssistField(false, scheme.getOrg(), scheme.getBookType(),
                                ACCCUQUERYFIELD),
                        orderFields);
        // Inner join keeps only records whose voucher and voucher entry appear in filterVoucherDt,
        // and projects back to the record columns so later field access is unchanged.
        if (filterVoucherDt != null) {
            dt = dt.join(filterVoucherDt).on("voucherid", "fvoucherid").on("voucherentry", "vchentryid").select(
                            CommonAssistUtil.appendRcpComAssistField(false, scheme.getOrg(), scheme.getBookType(),
                                    ACCCUQUERYFIELD).split(","),
                            new String[0]).finish();
        }
        // Sorts again after the optional join so rows with the same grouping key are adjacent; the
        // grouping loop depends on this order.
        dt = dt.orderBy(orderFields.split(",")
        );
        String currentKey = "";
        RcpTask task = new RcpTask();
        int iCount = 0;
        Map<String, Set<Long>> srcTypeAndEntryIdMap = new HashMap<String, Set<Long>>();
        boolean iExistSrcRecords = false;
        boolean iExistTgtRecords = false;
        for (Row row : dt) {
            Long voucherid = row.getLong("voucherid");
            // Records with voucher id 0 are kept even when unposted vouchers are excluded; only
            // records linked to a voucher missing from postSet are skipped.
            if (scheme.isExculdeUnPostVoucher() && voucherid != 0L && !postSet.contains(voucherid)) {
                continue;
            }
            Long id = row.getLong("id");
            String srcType = row.getString("sourcetype");
            // Key is account, assgrp, currency, then each reciprocal common assist value in table
            // order, e.g. "10-5-1-300". It must match the leading fields of getOrderString so
            // equal keys are contiguous; org and book type are already fixed by the filters.
            StringBuilder strBuilder = new StringBuilder();
            strBuilder.append(row.get(ACCOUNT)).append("-")
                    .append(row.get(ASSGRP)).append("-").append(row.get(CURRENCY));
            ComAssistTable.get(scheme.getOrg(), scheme.getBookType()).ifPresent(x -> {
                for (CommonAssist rcpCommonAssist : x.getRcpCommonAssists()) {
                    strBuilder.append("-").append(row.getLong(rcpCommonAssist.getKey()));
                }
            });
            String key = strBuilder.toString();
            // The first row seeds currentKey so it does not count as a group change.
            if (StringUtils.isEmpty(currentKey)) {
                currentKey = key;
            }
            // On a key change the finished group is flushed into the task if it qualifies, then
            // the per-group state is reset.
            if (!currentKey.equals(key)) {
                if ((iExistSrcRecords) && (iExistTgtRecords)) {
                    //将上一分组的条件加入到task对象
                    int curCount = addIdsToTask(task, srcTypeAndEntryIdMap);
                    iCount += curCount;
                    task.addKey(currentKey);
                    logger.info(String.format("%s添加到task：%s，数量为%s", currentKey, task.getTaskId(), curCount));
                }
                currentKey = key;
                //新的分组 清空
                srcTypeAndEntryIdMap.clear();
                iExistSrcRecords = false;
                iExistTgtRecords = false;

                // Checked at every group boundary after the flush, so a task is only closed
                // between groups.
                if (iCount >= BATCH_COUNT) {
                    tasks.add(task);
                    task = new RcpTask();
                    iCount = 0;
                }
            }
            // Ids are kept per source type in row order, and a repeated id is stored once.
            Set<Long> ids = srcTypeAndEntryIdMap.computeIfAbsent(srcType, k -> new LinkedHashSet<>());
            ids.add(id);
            // A row sets the source flag if amountfor or amount is positive and the target flag if
            // either is zero or negative, so amountfor 100 with amount 0 sets both, and a row zero
            // in both counts only as target.
            if (row.getBigDecimal("amountfor").compareTo(BigDecimal.ZERO) > 0) {
                iExistSrcRecords = true;
            } else {
                iExistTgtRecords = true;
            }
            if (row.getBigDecimal("amount").compareTo(BigDecimal.ZERO) > 0) {
                iExistSrcRecords = true;
                continue;
            }
            iExistTgtRecords = true;
        }
        dt.close();
        if (filterVoucherDt != null) {
            filterVoucherDt.close();
        }
        //最后一条数据
        if (iExistSrcRecords && iExistTgtRecords) {
            // The final group has no following key change, so it is flushed here under the same
            // rule.
            int curCount = addIdsToTask(task, srcTypeAndEntryIdMap);
            iCount += curCount;
            task.addKey(currentKey);
            logger.info(String.format("%s添加到task：%s，数量为%s", currentKey, task.getTaskId(), curCount));
        }

        // The task is added only if it holds ids, so with no qualifying groups the list is empty.
        if (iCount > 0) {
            tasks.add(task);
        }
        return tasks;
    }

    /**
     * 将分组内的分录id加入核销任务，返回加入的数量
     *
     * @param task                 核销任务
     * @param srcTypeAndEntryIdMap
     * @return
     */
    private int addIdsToTask(RcpTask task,
                             Map<String, Set<Long>> srcTypeAndEntryIdMap) {
        // Copies every id into the task under its source type and returns how many were added;
        // source types follow HashMap order, ids within a type follow row order.
        int iCount = 0;
        for (Map.Entry<String, Set<Long>> entry : srcTypeAndEntryIdMap.entrySet()) {
            String type = entry.getKey();
            Set<Long> idSet = entry.getValue();

            for (Long tmpId : idSet) {
                task.addEntryId(type, tmpId);
                iCount++;
            }
        }
        return iCount;
    }

    /**
     * 加载过滤条件
     *
     * @param scheme
     * @return
     */
    private Tuple<List<QFilter>, List<QFilter>> getFilters(ReciprocalScheme scheme) {
        // Builds two filter lists: the first for current-account records, the second for
        // gl_voucher, used only to find posted vouchers. Account restrictions go only into the
        // voucher list, as entry account ids; currency, status, business number, assgrp and record
        // id go only into the record list; org, book type, periods and common assists go into
        // both.
        List<QFilter> lstFilters = new ArrayList<QFilter>();
        List<QFilter> voucherFilters = new ArrayList<>();
        lstFilters.add(new QFilter(ORG, "=", scheme.getOrg()));
        voucherFilters.add(new QFilter(ORG, "=", scheme.getOrg()));

        lstFilters.add(new QFilter(BOOKTYPE, "=", scheme.getBookType()));
        voucherFilters.add(new QFilter(BOOKTYPE, "=", scheme.getBookType()));

        // Voucher entries are filtered by account id, so master ids are first expanded to all
        // account ids sharing them.
        boolean schemeAccounts = scheme.getAccountList().size() > 0;
        boolean pageAccounts = scheme.getWriteOffType() == 1 && CollectionUtils.isNotEmpty(scheme.getAccountListFromPage());
        List<Long> vchAccountIds = new ArrayList<>();
        if (schemeAccounts) {
            List<Long> accountMasterIdList = scheme.getAccountList();
            List<Long> accountIds = getAccountIds(accountMasterIdList);
            vchAccountIds.addAll(accountIds);
        }

        // When both account sources apply, their account ids are combined into one account filter
        // on the voucher list.
        if (pageAccounts) {
            List<Long> accountMasterIdList = scheme.getAccountListFromPage();
            List<Long> accountIds = getAccountIds(accountMasterIdList);
            vchAccountIds.addAll(accountIds);
        }
        if (schemeAccounts || pageAccounts) {
            voucherFilters.add(new QFilter("entries.account", "in", vchAccountIds));
        }
        if (scheme.getCurrencyList().size() > 0) {
            lstFilters.add(new QFilter(CURRENCY, "in", scheme.getCurrencyList()));
        }
        // Only records with status 0 or 1 are loaded.
        List<String> lstStatus = new ArrayList<String>();
        lstStatus.add("0");
        lstStatus.add("1");
        lstFilters.add(new QFilter("status", "in", lstStatus));
        // Compares against a single blank, leaving out records whose business number is one space.
        if (scheme.isNoVerifiBusiNoEmpty()) {
            lstFilters.add(new QFilter(BIZNUM, "!=", " "));
        }
        // Restricts records to those whose uneffectivedate equals the date from
        // BalanceTransferUtils.getEndDate().
        lstFilters.add(new QFilter("uneffectivedate", "=", BalanceTransferUtils.getEndDate()));
        if (scheme.getAssgrpIdList() != null && scheme.getAssgrpIdList().size() > 0) {
            lstFilters.add(new QFilter(ASSGRP, "in", scheme.getAssgrpIdList()));
        }

        if (scheme.getVchQFilterFromPage() != null) {
            voucherFilters.add(scheme.getVchQFilterFromPage());
        }

        if (scheme.getReciprocalIdList() != null && scheme.getReciprocalIdList().size() > 0) {
            lstFilters.add(new QFilter("id", "in", scheme.getReciprocalIdList()));
        }

        // A start period of null or 0 means no lower bound; otherwise both the period id and the
        // booked date, against the first date returned for that period, must be on or after it.
        if (scheme.getStartPeriod() != null && scheme.getStartPeriod() > 0) {
            Date startDate = PeriodService.getPeriodDate(scheme.getStartPeriod()).item1;
            lstFilters.add(new QFilter("period", ">=", scheme.getStartPeriod()));
            lstFilters.add(new QFilter("bookeddate", ">=", startDate));
            voucherFilters.add(new QFilter("period", ">=", scheme.getStartPeriod()));
            voucherFilters.add(new QFilter("bookeddate", ">=", startDate));
        }

        // Same rule for the upper bound, using the period's end date.
        if (scheme.getEndPeriod() != null && scheme.getEndPeriod() > 0) {
            Date endDate = PeriodService.getEndDate(scheme.getEndPeriod());
            lstFilters.add(new QFilter("period", "<=", scheme.getEndPeriod()));
            lstFilters.add(new QFilter("bookeddate", "<=", endDate));
            voucherFilters.add(new QFilter("period", "<=", scheme.getEndPeriod()));
            voucherFilters.add(new QFilter("bookeddate", "<=", endDate));
        }

        // Common assist entries with a null or empty value set are ignored.
        for (Map.Entry<String, Set<Long>> entry : scheme.getComAssistFilterMap().entrySet()) {
            if (Objects.nonNull(entry.getValue()) && entry.getValue().size() > 0) {
                lstFilters.add(new QFilter(entry.getKey(), "in", entry.getValue()));
                voucherFilters.add(new QFilter(entry.getKey(), "in", entry.getValue()));
            }
        }
        // 只取已过账凭证
        voucherFilters.add(new QFilter("ispost", "=", true));

        // item1 is the record filter list, item2 the voucher filter list.
        return new Tuple<>(lstFilters, voucherFilters);
    }

    /**
     * Maps account master ids to every bd_accountview id carrying that master id; callers only
     * pass non-empty lists.
     */
    private List<Long> getAccountIds(List<Long> accountMasterIdList) {
        QFilter masterIdFilter = new QFilter(MASTERID, "in", accountMasterIdList);
        DataSet accountDateSet = QueryServiceHelper.queryDataSet("ReciprocalEngine.getFilters.queryacct",
                "bd_accountview", "id", new QFilter[]{masterIdFilter}, null);
        List<Long> accountIds = new ArrayList<>();
        for (Row row : accountDateSet) {
            accountIds.add(row.getLong("id"));
        }
        accountDateSet.close();

        return accountIds;
    }

    /**
     * Builds the record sort order, e.g. with no common assists and order "0": "org, booktype,
     * account, assgrp, currency, amountbal,bizdate, biznum,createtime". The leading fields define
     * the grouping in splitLoadRecordIds; the tail fixes row order within a group, with createtime
     * breaking ties.
     */
    private String getOrderString(ReciprocalScheme scheme) {
        StringBuilder orderFields = new StringBuilder();
        orderFields.append("org, booktype, account, assgrp, currency");
        ComAssistTable.get(scheme.getOrg(), scheme.getBookType()).ifPresent(x -> {
            for (CommonAssist rcpCommonAssist : x.getRcpCommonAssists()) {
                orderFields.append(" ,").append(rcpCommonAssist.getKey());
            }
        });
        orderFields.append(", amountbal");
        // Order "0" puts business date before business number; any other value, including null,
        // puts business number first.
        if ("0".equals(scheme.getVerifiOrder()))// 核销顺序 按业务日期优先
        {
            orderFields.append(",bizdate, biznum");
        } else {
            orderFields.append(",biznum, bizdate");
        }
        orderFields.append(",createtime");
        return orderFields.toString();
    }

}

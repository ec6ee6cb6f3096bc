/*
 * Gathers general-ledger figures called indicator elements for one organisation and turns them
 * into saved indicator data, either for one month or for a whole year. collectMonth and
 * collectYear are the entry points. Each first moves the task from init to executing inside its
 * own new transaction, which keeps two runs from handling the same task, then gathers element
 * values, saves them on the task, calculates indicators and saves them. The yearly path splits
 * indicators into those built from finished monthly tasks and those read from year-end balances.
 * The monthly tasks are created on demand, so a year task returns empty and goes back to init
 * until every month is done.
 */
package kd.fi.gl.schedule.indicat;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.ext.fi.accountref.AccountRefUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.service.balance.BalanceQueryExecutor;
import kd.fi.bd.service.balance.QueryParam;
import kd.fi.bd.service.balance.VoucherQueryUtils;
import kd.fi.bd.util.PeriodUtil;
import kd.fi.bd.util.filter.QFilterBuilder;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.cache.CacheKey;
import kd.fi.gl.cache.CacheKeyPrefix;
import kd.fi.gl.cache.LocalCacheHelper;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.schedule.indicat.model.GLIndicator;
import kd.fi.gl.schedule.indicat.model.IndicatorElement;
import kd.fi.gl.schedule.indicat.model.IndicatorTaskStatus;
import kd.fi.gl.schedule.indicat.model.entity.IndicatorData;
import kd.fi.gl.schedule.indicat.model.entity.IndicatorDataService;
import kd.fi.gl.schedule.indicat.model.entity.IndicatorRecordService;
import kd.fi.gl.schedule.indicat.model.entity.IndicatorTask;
import kd.fi.gl.schedule.indicat.model.entity.IndicatorTaskService;

/**
 * 数据集采集相关
 */
public class IndicatorElementCollectService {

    private static final Log LOGGER = LogFactory.getLog(IndicatorElementCollectService.class);

    /**
     * Shared helper used for period lookups, select-field lists, date ranges and turning query
     * datasets into element values.
     */
    private static final IndicatorHelper helper = IndicatorHelper.getInstance();

    /**
     * Shared by every instance, so state changes made by one collect run are seen by the others
     * through the task records rather than through fields here.
     */
    private static final IndicatorTaskService taskService = IndicatorTaskService.getInstance();

    private static final IndicatorRecordService recordService = IndicatorRecordService.getInstance();

    /**
     * Creates a new object on every call. The class keeps no instance state, so the instances are
     * interchangeable.
     */
    public static IndicatorElementCollectService getInstance(){
        return new IndicatorElementCollectService();
    }

    /**
    * @Description 查询月度元素集信息，并根据元素集计算指标
    *
    */
    public List<IndicatorData> collectMonth(IndicatorTask indicatorTask) {
        long orgId = indicatorTask.getOrgId();
        YearMonth yearMonth = indicatorTask.getYearMonth();
        // Everything below commits or rolls back as one new transaction, apart from the caller's
        // transaction.
        try (TXHandle txHandle = TX.requiresNew()) {
            // Stays empty if another run already owns the task, so that case returns an empty list
            // with nothing changed.
            List<IndicatorData> indicatorDataList = new ArrayList<>(32);
            try {
                //1.更新task状态
                IndicatorTaskService taskService = IndicatorTaskService.getInstance();
                // The init-to-executing move is the claim on the task. If it fails, the task is
                // already taken or done and no data is gathered.
                if(taskService.updateTaskStatusTX(indicatorTask, IndicatorTaskStatus.init, IndicatorTaskStatus.executing)){
                    //2.查询组合映射的账簿id
                    long mainBookTypeId = AccSysUtil.getMainBookTypeId();
                    // May be null when the organisation has no main-type book. Account creation
                    // counts don't need a book, but the other three datasets do.
                    AccountBookInfo mainBook = AccSysUtil.getBookFromAccSys(orgId, mainBookTypeId);
                    Map<IndicatorElement, Double> elementDataMap = new HashMap<>();
                    //3.查询model下每个数据实体的集合实体、集合字段、区间、过滤条件等
                    Map<String, List<IndicatorElement>> entity2Elements = indicatorTask.getEntity2Elements();
                    //3.1科目数据集
                    elementDataMap.putAll(collectAccount(orgId, yearMonth, entity2Elements.get("bd_accountview")));
                    if (mainBook != null) {
                        //3.2关账状态数据集
                        elementDataMap.putAll(collectClosingState(mainBook, yearMonth, entity2Elements.get("gl_closestate")));
                        //3.3凭证数据集
                        elementDataMap.putAll(collectVoucher(mainBook, yearMonth, entity2Elements.get("gl_voucher")));
                        //3.4期末余额数据集
                        elementDataMap.putAll(collectBalance(mainBook, false, yearMonth, entity2Elements.get("gl_balance")));
                    }
                    //4.保存task元素集数据
                    indicatorTask.setElementData(elementDataMap);
                    // Element values are saved before calculation, so the stored inputs match the
                    // indicators worked out from them.
                    taskService.saveElementData(indicatorTask);
                    //5.根据元素集计算指标
                    Map<GLIndicator, String> indicatorDataMap = IndicatorCalculateService.getInstance().calculate(indicatorTask.getIndicatorEnums(), elementDataMap);
                    //6.创建指标数据，并返回创建的指标特征数据列表
                    IndicatorDataService dataService = IndicatorDataService.getInstance();
                    indicatorDataList = dataService.createAndSaveIndicatorData(indicatorTask.getYear(), indicatorTask.getMonth(), orgId, indicatorDataMap);
                    // Finish is set only after the indicator data is saved. An exception before
                    // this rolls back the executing status as well.
                    taskService.updateTaskStatus(indicatorTask, IndicatorTaskStatus.executing, IndicatorTaskStatus.finish);
                    recordService.setOrgFinished(indicatorTask.getRecordId());
                }
            } catch (Exception ex) {
                // Errors are swallowed here: the claim and any partial saves are rolled back, and
                // the caller sees an empty list just as if the task had been skipped.
                txHandle.markRollback();
                LOGGER.error("INDICATOR ERROR", ex);
                return new ArrayList<>(0);
            }
            return indicatorDataList;
        }
    }


    /**
    * @Description  查询账簿信息
    * @return java.util.Map<? extends kd.fi.gl.schedule.indicat.model.GLIndicator,? extends java.lang.String>
    */
    private Map<? extends GLIndicator, ? extends String> collectAccountBook(long orgId,
                                                                            List<IndicatorElement> indicatorElements) {
        long mainBookTypeId = AccSysUtil.getMainBookTypeId();
        AccountBookInfo mainBook = AccSysUtil.getBookFromAccSys(orgId, mainBookTypeId);
        if(mainBook!=null && CollectionUtils.isNotEmpty(indicatorElements)){
            // Only the earliest-enable-period element is accepted. Any other element fails this
            // check with an IllegalArgumentException.
            Preconditions.checkArgument(indicatorElements.stream().allMatch(IndicatorElement.EARLIEST_ENABLE_PERIOD_Y::equals));
            //过滤账簿类型为主账簿，且启用期间不为空的账簿
            CacheKey cacheKey = CacheKey.getCacheKey(CacheKeyPrefix.ACCSYS_MAINVIEWORGBOOKTYPE, "indicator_gl_periodInformation");
            // The query is cached under a fixed key, so the same earliest book is reused for every
            // organisation rather than queried each time.
            DynamicObject earliestBook = LocalCacheHelper.getIfAbsent(cacheKey, DynamicObject.class, () -> {
                DynamicObjectCollection books = QueryServiceHelper.query("gl_accountbook",
                        "org, startperiod.number", new QFilter[]{
                                new QFilter("bookstype.accounttype", "=", "1")
                                        .and("startperiod", "!=", 0)}, "startperiod.number, id", 1);
                return books.size() > 0 ? books.get(0) : null;
            });

            //如果账簿为空，或者机构不是当前机构，返回空
            if(earliestBook != null && mainBook.getOrgId() == earliestBook.getLong("org")){
                String periodNumber = earliestBook.getString("startperiod.number");
                // A null period number becomes an empty string, because ImmutableMap rejects null
                // values.
                return ImmutableMap.of(GLIndicator.gl_periodInformation, periodNumber == null?"":periodNumber);
            }
        }
        return new HashMap<>();
    }

    /**
    * @Description 查询上期期间的余额数据集
    */
    private Map<IndicatorElement, Double> collectBalance(AccountBookInfo mainBook, boolean includeAdjust, YearMonth yearMonth,
                                                         List<IndicatorElement> indicatorElements) {
        // An empty map rather than null lets callers putAll or merge it without checks.
        if (CollectionUtils.isEmpty(indicatorElements)) {
            return new HashMap<>();
        }
        try {
            //1.确定查询账簿(主要信息在AccountBookInfo里)
            Long lastPeriodId = helper.getLastPeriodId(mainBook.getPeriodTypeId(), yearMonth, includeAdjust);
            // Zero means no period was found for the month, and no balance is queried. Any failure
            // inside the try is logged and also gives an empty map.
            if(lastPeriodId!=0) {
                long orgId = mainBook.getOrgId();
                long btId = mainBook.getBookTypeId();
                //科目表id
                long accountTableId = AccountRefUtils.getCurPeriodAccountTableId(orgId, btId, lastPeriodId);
                Set<String> selectFields = helper.getSelectFields(indicatorElements);
                // The account number is always selected under the alias accnum in addition to the
                // elements' own fields, so each balance row carries its account code.
                selectFields.add("account.number accnum");
                Set<String> accountNums = getBalAccountNums(indicatorElements); //查询科目
                //3.设置参数
                QueryParam queryParam = new QueryParam();
                // Profit-and-loss handling is switched on in the balance query for every caller,
                // both the monthly run and the year-end runs.
                queryParam.setSubstractPL(true);
                queryParam.setAccountFilter(new QFilter("number", "in", accountNums));
                //4.基于BalanceQueryExecutor的查询
                DataSet ds = BalanceQueryExecutor.getInstance()
                        .getBalance(String.join(",", selectFields), new Long[]{orgId}, btId, accountTableId, lastPeriodId,
                                lastPeriodId, queryParam);
                return helper.collectElementData(yearMonth, ds, indicatorElements);
            }
        } catch (Exception e) {
            LOGGER.error("INDICATOR ERROR", e);
        }
        return new HashMap<>();
    }

    /**
    * @Description 科目编码
    */
    private Set<String> getBalAccountNums(List<IndicatorElement> indicatorElementList) {
        // Takes the account number from the enum constant name. For gl_balance elements, the last
        // four characters are used, for example ACCT_PRE_YEAR_MVMT_6601 gives "6601". Elements of
        // other entities are ignored.
        return indicatorElementList.stream()
                .filter(e->"gl_balance".equals(e.getEntity()))
                .map(Enum::name)
                .map(name->name.substring(name.length()-4))
                .collect(Collectors.toSet());
    }

    /**
    * @Description 完整年度，所有指标
    * @return java.util.List<kd.fi.gl.schedule.indicat.model.entity.IndicatorData>
    */
    public List<IndicatorData> collectYear(IndicatorTask indicatorTask) {
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                // Same claim as in the monthly path. Unlike collectMonth, a failure below is
                // rethrown after rollback instead of being turned into an empty list.
                if (taskService.updateTaskStatusTX(indicatorTask,
                        IndicatorTaskStatus.init, IndicatorTaskStatus.executing)) {
                    Tuple<IndicatorTask, IndicatorTask> taskTuple = splitYearTask(indicatorTask);
                    IndicatorTask taskWithMonth = taskTuple.item1;
                    IndicatorTask taskWithYear = taskTuple.item2;
                    Map<IndicatorElement, Double> elementData = null;
                    if (taskWithMonth != null) {
                        // Null here means the monthly inputs are not ready yet: tasks were just
                        // created or some are still running.
                        elementData = collectYearElementFromMonth(taskWithMonth);
                        if (elementData == null) {
                            // The status goes back to init, not to expire, so a later scheduled
                            // pass can claim the year task again once the months are done.
                            taskService.updateTaskStatus(indicatorTask,
                                    IndicatorTaskStatus.executing, IndicatorTaskStatus.init);
                            return new ArrayList<>();
                        }
                    }
                    Map<GLIndicator, String> indicatorData = new HashMap<>(16);
                    if(taskWithYear != null) {
                        Map<IndicatorElement, Double> elementData2 = collectYearElementFromYear(taskWithYear);
                        // When both halves exist, they are merged with mergeElementData using the
                        // true flag, the same mode used to merge the current-year and prior-year
                        // balance maps.
                        elementData = elementData == null ? elementData2: helper.mergeElementData(true, Arrays.asList(elementData, elementData2).iterator());
                        Map<String, List<IndicatorElement>> entity2Elements = taskWithYear.getEntity2Elements();
                        if(entity2Elements.get("gl_accountbook") != null) {
                            //防止indicatorTask重复采集
                            indicatorTask.setIndicators(Arrays.stream(indicatorTask.getIndicatorEnums())
                                    .filter(indicator->indicator != GLIndicator.gl_periodInformation)
                                    .collect(Collectors.toList()));
                            indicatorData.putAll(collectAccountBook(taskWithYear.getOrgId(), entity2Elements.get("gl_accountbook")));
                        }
                    }
                    // With no elements and no direct indicator values there is nothing to
                    // calculate, so the task is closed as expire instead of finish.
                    if (elementData == null && indicatorData.isEmpty()) {
                        taskService.updateTaskStatus(indicatorTask,
                                IndicatorTaskStatus.executing, IndicatorTaskStatus.expire);
                        return new ArrayList<>();
                    }
                    if(elementData != null){
                        indicatorTask.setElementData(elementData);
                        taskService.saveElementData(indicatorTask);
                    }
                    IndicatorCalculateService calculateService = IndicatorCalculateService.getInstance();
                    // putAll runs after collectAccountBook, so a calculated value for the same
                    // indicator would replace the directly read one.
                    indicatorData.putAll(calculateService.calculate(indicatorTask.getIndicatorEnums(), elementData));
                    recordService.setOrgFinished(indicatorTask.getRecordId());
                    IndicatorDataService dataService = IndicatorDataService.getInstance();
                    List<IndicatorData> savedData = dataService.createAndSaveIndicatorData(
                            indicatorTask.getYear(), indicatorTask.getMonth(),
                            indicatorTask.getOrgId(), indicatorData);
                    taskService.updateTaskStatus(indicatorTask, IndicatorTaskStatus.executing, IndicatorTaskStatus.finish);
                    return savedData;
                }
            } catch (Exception ex) {
                txHandle.markRollback();
                LOGGER.error(ex);
                throw ex;
            }
        }
        // Reached only when another run already owns the task.
        return new ArrayList<>();
    }

    /**
    * 将任务拆分为统计元素或者综合月统计数据产生
    */
    private Tuple<IndicatorTask, IndicatorTask> splitYearTask(
            IndicatorTask indicatorTask) {
        IndicatorTask taskWithYear = null, taskWithMonth = null;
        // Groups by isYearDataWithMonth: true means built by merging monthly results, false means
        // read directly for the year. A group with no indicators gives null, and that half of the
        // tuple stays null.
        Map<Boolean, List<GLIndicator>> indicators = Arrays.stream(indicatorTask.getIndicatorEnums())
                .collect(Collectors.groupingBy(GLIndicator::isYearDataWithMonth));
        List<GLIndicator> indicatorWithMonth = indicators.get(Boolean.TRUE);
        if(indicatorWithMonth != null) {
            // Copies keep the original task's indicator list unchanged while each half gets its
            // own subset.
            taskWithMonth = indicatorTask.copy();
            taskWithMonth.setIndicators(indicatorWithMonth);
        }
        List<GLIndicator> indicatorWithYear = indicators.get(Boolean.FALSE);
        if(indicatorWithYear != null) {
            taskWithYear = indicatorTask.copy();
            taskWithYear.setIndicators(indicatorWithYear);
        }
        return new Tuple<>(taskWithMonth, taskWithYear);
    }

    /**
    * 从年度元素直接计算年度指标
    */
    private Map<IndicatorElement, Double> collectYearElementFromYear(IndicatorTask indicatorTask) {
        Map<String, List<IndicatorElement>> entity2Elements = indicatorTask.getEntity2Elements();
        if(entity2Elements.get("gl_balance") == null) {
            // Returns an empty map, never null, so collectYear can't mistake this for the "months
            // not ready" signal.
            return new HashMap<>();
        }
        return collectYearBalElement(indicatorTask, new HashSet<>(entity2Elements.get("gl_balance")));

    }

    /**
    * 获取年度余额相关元素,包含上年末与本年末两部分
    * @param  indicatorTask indicatorTask
    * @return java.util.Map<kd.fi.gl.schedule.indicat.model.IndicatorElement, java.lang.Double>
    */
    private Map<IndicatorElement, Double> collectYearBalElement(IndicatorTask indicatorTask,
                                                                Set<IndicatorElement> elements) {
        long orgId = indicatorTask.getOrgId();
        int year = indicatorTask.getYear();
        long mainBookTypeId = AccSysUtil.getMainBookTypeId();
        AccountBookInfo mainBook = AccSysUtil.getBookFromAccSys(orgId, mainBookTypeId);
        if(mainBook == null) {
            return new HashMap<>();
        }
        // The end month is 12 for finished years. For the book's current year it is the current
        // period number, capped at 12. For example, current period 7 of the task year gives
        // balances for month 7, and a period number of 13 still gives 12.
        int endMonth = 12;
        long curPeriodId = mainBook.getCurPeriodId();
        long curPeriodYear = PeriodUtil.getYear(curPeriodId);
        if(curPeriodYear == year) {
            endMonth = (int) PeriodUtil.getPeriodNumber(curPeriodId);
        }
        endMonth = Math.min(endMonth, 12);
        List<IndicatorElement> yearBalElements = new ArrayList<>(elements);
        // Only current-year balance elements go to the first query. The prior-year movement
        // element is handled separately below.
        yearBalElements.retainAll(IndicatorElement.CUR_YEAR_BAL_ELEMENTS);
        List<Map<IndicatorElement, Double>> elementDataList = new ArrayList<>(4);
        YearMonth curYearMonth = YearMonth.of(indicatorTask.getYear(), endMonth);
        // The true argument asks for adjustment periods to be counted when the period for the end
        // month is looked up.
        elementDataList.add(collectBalance(mainBook, true, curYearMonth, yearBalElements));
        if(elements.contains(IndicatorElement.ACCT_PRE_YEAR_MVMT_6601)) {
            YearMonth preYearMonth = curYearMonth.minusYears(1);
            long startYear = PeriodUtil.getYear(mainBook.getStartPeriodId());
            long startMonth = PeriodUtil.getPeriodNumber(mainBook.getStartPeriodId());
            // Prior-year figures are read only if the book covers that whole year. For prior year
            // P, a book starting in P-1 or in period 1 of P qualifies, but a book starting in
            // period 4 of P does not.
            if(startYear < preYearMonth.getYear()
                    || (startMonth == 1 && startYear == preYearMonth.getYear())) {
                elementDataList.add(collectBalance(mainBook, true, preYearMonth,
                        Collections.singletonList(IndicatorElement.ACCT_PRE_YEAR_MVMT_6601)));
            }
        }
        // The current-year and prior-year maps are merged with the true flag, the same mode used
        // in collectYear.
        return helper.mergeElementData(true, elementDataList.iterator());
    }


    /**
    * 从月度元素合并计算年度指标
    */
    private Map<IndicatorElement, Double> collectYearElementFromMonth(IndicatorTask indicatorTask) {
        long orgId = indicatorTask.getOrgId();
        int year = indicatorTask.getYear();
        YearMonth now = YearMonth.now();
        int curMonth = now.getMonthValue();
        // Uses the system clock. For a past or future calendar year all 12 months count. For the
        // current year only completed months count, so in month 5 endMonth is 4, and in month 1 it
        // is 0.
        int endMonth = now.getYear() != year? 12 : curMonth - 1;
        long mainBookTypeId = AccSysUtil.getMainBookTypeId();
        AccountBookInfo mainBook = AccSysUtil.getBookFromAccSys(orgId, mainBookTypeId);
        if(mainBook != null) {
            long curPeriodId = mainBook.getCurPeriodId();
            long curPeriodYear = PeriodUtil.getYear(curPeriodId);
            // If the book has already moved past the task year, the full year is used whatever the
            // clock says.
            if(curPeriodYear > year){
                endMonth = 12;
            }
        }

        List<IndicatorTask> monthIndicatorTasks
                = taskService.queryIndicatorTaskByYear(orgId, year, indicatorTask.getIndicatorListStr());
        Set<String> yearIndicators = Sets.newHashSet(indicatorTask.getIndicators());
        int finalEndMonth = endMonth;
        // Monthly tasks after endMonth are ignored, so a running or unfinished later month can't
        // block the year.
        monthIndicatorTasks.removeIf(t->t.getMonth() > finalEndMonth);
        // Expire counts as done, because expired months are terminal with no data rather than
        // still pending. On an empty list this is true.
        boolean allFinished = monthIndicatorTasks.stream()
                .allMatch(task-> task.getStatusEnum() == IndicatorTaskStatus.finish
                        || task.getStatusEnum() == IndicatorTaskStatus.expire);
        // Starts with every month from 1 to endMonth as missing. A month is struck off only if its
        // task's indicators are all among the year task's indicators.
        Set<Integer> noTaskMonthSet = IntStream.range(1, endMonth + 1).boxed().collect(Collectors.toSet());
        monthIndicatorTasks.forEach(t -> {
            if(Arrays.stream(t.getIndicators()).allMatch(yearIndicators::contains)){
                noTaskMonthSet.remove(t.getMonth());
            }
        });
        if (noTaskMonthSet.size() > 0) {
            // Missing monthly tasks are created and collection is started at once. Null is
            // returned so the year task is retried after those months complete.
            taskService.createIndicateTasksOnYear(indicatorTask.getOrgId(), indicatorTask.getYear(), noTaskMonthSet, indicatorTask.getIndicatorListStr());
            IndicatorService.getInstance().executeCollectIndicateData();
        }else if (allFinished) {
            // All required months exist and are done, so their stored element data is merged with
            // the false flag. With endMonth 0 this merges an empty list.
            return helper.mergeElementData(false, monthIndicatorTasks);
        }
        // Null also covers the case where every month has a task but some are still init or
        // executing.
        return null;
    }

    /**
    * @Description 科目数据集信息
     *   当前只支持科目新增数的查询。
    */
    public Map<? extends IndicatorElement, ? extends Double> collectAccount(long org, YearMonth yearMonth, List<IndicatorElement> elements) {

        Map<IndicatorElement, Double> res = new HashMap<>();
        if (CollectionUtils.isEmpty(elements)) {
            return res;
        }
        // Only the count of newly created accounts is supported. Any other element makes the whole
        // call return an empty map.
        boolean onlyAccountCreation = elements.stream().allMatch(IndicatorElement.PERIOD_CREATION_ACCOUNT_COUNT::equals);
        if(!onlyAccountCreation){
            LOGGER.error("unsupportted indicator element.");
            return res;
        }
        try {
            Tuple<Date, Date> dateRange = helper.getDateRange(yearMonth);
            try (DataSet ds = DB.queryDataSet("collectAccount", new DBRoute("fi"),
                    "select count(1) from t_bd_account where fid = fmasterid and fcreatetime >= ? and fcreatetime <= ? " +
                            "and fcreateorgid = ? ",
                    new Object[]{dateRange.item1, dateRange.item2, org})) {
                // An empty result is counted as zero, so the element is always present after a
                // successful query.
                int count = ds.hasNext()? ds.next().getInteger(0) : 0;
                res.put(IndicatorElement.PERIOD_CREATION_ACCOUNT_COUNT, (double) count);
                return res;
            }
        } catch (Exception e) {
            LOGGER.error("INDICATOR ERROR", e);
        }
        return new HashMap<>();
    }

    /**
    * @Description 凭证集信息
    * @return java.util.Map<kd.fi.gl.schedule.indicat.model.IndicatorElement,java.lang.Double>
    */
    public Map<IndicatorElement, Double> collectVoucher(AccountBookInfo mainBook, YearMonth month, List<IndicatorElement> elements) {
        if (CollectionUtils.isEmpty(elements)) {
            return new HashMap<>();
        }
        try {
            // 组织
            QFilter orgF = new QFilter("org", "=", mainBook.getOrgId());
            // 账簿类型
            QFilter bookF = new QFilter("booktype", "=", mainBook.getBookTypeId());

            // The booked-date window runs from the start of the previous month to the end of the
            // next month, three months in all. The month itself is passed to collectElementData
            // along with these rows.
            Date bookDateBegin = helper.getDateRange(month.minusMonths(1)).item1;
            Date bookDateEnd = helper.getDateRange(month.plusMonths(1)).item2;

            QFilter bookDateF = new QFilter("bookeddate", ">=", bookDateBegin)
                    .and(new QFilter("bookeddate", "<=", bookDateEnd));


            Set<String> selectFields = new HashSet<>(helper.getSelectFields(elements));
            // id, bookeddate and createtime are always selected in addition to the elements' own
            // fields. The set removes duplicates when an element already asks for one of them.
            selectFields.add("id");
            selectFields.add("bookeddate");
            selectFields.add("createtime");
            DataSet ds = VoucherQueryUtils.queryDataSet(String.join(", ", selectFields), new QFilter[]{orgF, bookF, bookDateF}, null, -1);
            return helper.collectElementData(month, ds, elements);
        } catch (Exception e) {
            LOGGER.error("INDICATOR ERROR", e);
        }
        return new HashMap<>();
    }

    /**
     * @Description 关账状态数据集信息
     * @param mainBook mainBook
     * @param yearMonth yearMonth
     * @param elements elements
     * @return java.util.Map<kd.fi.gl.schedule.indicat.model.IndicatorElement,java.lang.Double>
     */
    public Map<? extends IndicatorElement, ? extends Double> collectClosingState(AccountBookInfo
                                                                                         mainBook, YearMonth yearMonth, List<IndicatorElement> elements) {
        if (CollectionUtils.isEmpty(elements)) {
            return new HashMap<>();
        }
        try {

            //1.根据所有IndicatorElement 获取 gl_closestate 实体对应的字段
            Set<String> selectFields = helper.getSelectFields(elements);
            // The operation type and close date of each state change are always selected in
            // addition to the elements' own fields.
            selectFields.add("optype"); //变更操作类型字段
            selectFields.add("closedate"); //变更操作时间字段

            //2.根据PeriodType找到对应的periodIds
            Set<Long> periodIds = helper.getPeriodIds(mainBook.getPeriodTypeId(), yearMonth);

            //3.拼接gl_closestate的过滤条件
            QFilterBuilder filterBuilder = new QFilterBuilder()
                    .add("company", "=", mainBook.getOrgId())
                    .add("accountbooks", "=", mainBook.getId() + "")
                    .add("period", "in", periodIds)
                    .add("closestate", "=", "1");

            //4.query & collect
            DataSet ds = QueryServiceHelper.queryDataSet("collectClosingState",
                    "gl_closestate", String.join(",", selectFields), filterBuilder.toArray(new QFilter[0]), null, -1);

            // Any failure in building or running the query is logged, and an empty map is returned
            // so the other datasets still go through.
            return helper.collectElementData(yearMonth, ds, elements);
        } catch (Exception e) {
            LOGGER.error("INDICATOR ERROR", e);
        }
        return new HashMap<>();
    }
}

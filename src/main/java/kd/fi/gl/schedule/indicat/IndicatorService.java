/*
 * Drives indicator collection end to end. genAndDispatchIndicateCollectTasks reads the requested
 * indicator periods, drops those already being fetched, saves one fetch record per remaining
 * period and creates per-org tasks inside a new transaction, then queues collection on the thread
 * pool once that transaction has committed. Each background run walks unfinished tasks,
 * computes year or month data through the
 * element collect service, expires month tasks whose period is not yet closed in the org's main
 * book, and uploads org-level results. calcAndUploadCorpIndicateData later sums element data
 * across a record's tasks into group-wide figures. IndicatorContext carries debug mode, org
 * overrides and period overrides through these steps.
 */
package kd.fi.gl.schedule.indicat;

import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bd.gbs.servicehelper.indicat.IndicatBizServiceHelper;
import kd.bos.algo.Algo;
import kd.bos.algo.AlgoContext;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.tx.CommitListener;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.ext.fi.thread.TaskType;
import kd.bos.ext.fi.thread.ThreadService;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.fi.bd.util.AccountingSysUtil;
import kd.fi.gl.schedule.indicat.model.GLIndicator;
import kd.fi.gl.schedule.indicat.model.IndicatorElement;
import kd.fi.gl.schedule.indicat.model.IndicatorTaskStatus;
import kd.fi.gl.schedule.indicat.model.entity.IndicatorData;
import kd.fi.gl.schedule.indicat.model.entity.IndicatorDataService;
import kd.fi.gl.schedule.indicat.model.entity.IndicatorFetchRecord;
import kd.fi.gl.schedule.indicat.model.entity.IndicatorRecordService;
import kd.fi.gl.schedule.indicat.model.entity.IndicatorTask;
import kd.fi.gl.schedule.indicat.model.entity.IndicatorTaskService;

/**
 *
 * 指标服务：方法名
 * {@link #genAndDispatchIndicateCollectTasks}：生成并分发指标收集任务
 * {@link #executeCollectIndicateData()}：执行收集指标任务
 */
public class IndicatorService {
    public static final IndicatorTaskService taskService = IndicatorTaskService.getInstance();
    public static final IndicatorElementCollectService elementCollectService = IndicatorElementCollectService.getInstance();

    private static final IndicatorRecordService recordService = IndicatorRecordService.getInstance();
    private static final IndicatorHelper helper = IndicatorHelper.getInstance();


    public static IndicatorService getInstance() {
        return new IndicatorService();
    }

    /**
     * 生成集团会计经营分析任务
     */
    public void genAndDispatchIndicateCollectTasks() {
        // Records and tasks are written in their own transaction; any exception marks it for
        // rollback and is rethrown, so a partial set of records and tasks is not committed.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                List<Long> allAccountingOrgs = getAccountingOrgs();
                // 集团下所有公司
                Map<IndicatorFetchRecord, Set<String>> record2Indicators = pullIndicators(allAccountingOrgs.size());
                record2Indicators.forEach((fetchRecord, indicates) ->
                        taskService.createIndicateTasksOnYear(allAccountingOrgs, fetchRecord, indicates));
                // One asynchronous collection run is queued per org; each run queries all
                // unfinished tasks rather than only that org's.
                for (Long mainBookOrg : allAccountingOrgs) {
                    executeCollectIndicateData();
                }
            } catch (Exception e) {
                txHandle.markRollback();
                throw e;
            }
        }
    }

    /**
     * 在线程池中异步收集指标，沿用当前上下文的调试模式
     */
    public void executeCollectIndicateData() {
        // The debug flag is read here on the calling thread and copied into the context obtained
        // inside the worker, which try-with-resources closes when collection ends.
        IndicatorContext context = IndicatorContext.getOrCreate();
        // The run is queued once the caller's transaction has committed the tasks it wrote, and
        // not at all after a rollback.
        TX.addCommitListener(new CommitListener() {

            @Override
            public void onEnded(boolean rollbacked) {
                if (!rollbacked) {
                    ThreadService.execute(() -> {
                        try (IndicatorContext context2 = IndicatorContext.getOrCreate()) {
                            context2.setDebugMode(context.isDebugMode());
                            collectIndicateData();
                        }
                    }, TaskType.FIBD_IMC_DATA_REBUILD_TASK);
                }
            }
        });
    }

    /**
     * 根据指标-期间范围，过滤掉存在拉取中的记录且期间相同的指标，生成收集拉取任务
     * @param subTaskSize 子任务数量
     * @return 根据范围生成的指标拉取任务,这里需要key是拉取任务记录来抓取单据,
     */
    private Map<IndicatorFetchRecord, Set<String>> pullIndicators(int subTaskSize) {
        // Keys are indicator numbers and values their requested period strings; in debug mode,
        // context entries replace those for the same indicator.
        Map<String, String[]> indicate2Periods =
                IndicatBizServiceHelper.getIndicatPeriodRange(GLIndicator.numbers());
        // 调试模式下合并上下文中指定的指标期间
        IndicatorContext indicatorContext = IndicatorContext.getOrCreate();
        if (IndicatorContext.getOrCreate().isDebugMode() && indicatorContext.getIndicate2Periods() != null) {
            indicate2Periods.putAll(indicatorContext.getIndicate2Periods());
        }

        // 年月 -> 指标
        Map<YearMonth, Set<String>> month2Indicate = new HashMap<>();
        // 期间编码 -> 指标
        Map<String, Set<String>> period2Indicate = new HashMap<>();
        indicate2Periods.forEach((indicate, periods) -> {
            for (String period : periods) {
                // Only period strings containing "-" are parsed as YearMonth, such as "2024-03";
                // strings without it, such as "2024", go only into period2Indicate, and a
                // malformed dashed string makes YearMonth.parse throw.
                if (period.contains("-")) {
                    month2Indicate.computeIfAbsent(YearMonth.parse(period), x -> new HashSet<>()).add(indicate);
                }
                period2Indicate.computeIfAbsent(period, x -> new HashSet<>()).add(indicate);
            }
        });
        // period2Indicate is trimmed in place, so only the remaining periods get records.
        filterExecutingIndicatorTask(month2Indicate.keySet(), period2Indicate);
        return createAndSaveRecords(period2Indicate, subTaskSize);
    }

    private void filterExecutingIndicatorTask(Set<YearMonth> months, Map<String, Set<String>> period2Indicate) {
        // 查询拉取指标中尚未上传的记录
        List<IndicatorFetchRecord> pullRecordsOnMonth = recordService.queryNotUploadedRecordsByMonth(period2Indicate.keySet());
        // Pending work is keyed as indicator plus "-" plus period, so an indicator is skipped only
        // for a period it is already being fetched for and stays eligible for others.
        Set<String> indicatorsOnRecord = pullRecordsOnMonth.stream()
                .flatMap(r -> r.getIndicatorArr().stream().map(indicator -> indicator + "-" + r.getPeriodNum())).collect(Collectors.toSet());
        // 过滤掉同期间正在拉取的指标
        period2Indicate.forEach((periodNum, indicators) ->
                indicators.removeIf(indicator -> indicatorsOnRecord.contains(indicator + "-" + periodNum)));
        // 过滤掉没有待拉取指标的期间
        period2Indicate.entrySet().removeIf(e -> e.getValue().isEmpty());
    }

    private Map<IndicatorFetchRecord, Set<String>> createAndSaveRecords(Map<String, Set<String>> period2Indicate, int subTaskSize) {
        Map<IndicatorFetchRecord, Set<String>> record2Indicate = new HashMap<>();
        // Exactly one id is generated per remaining period entry and handed out in map iteration
        // order.
        Iterator<Long> idItr = Arrays.stream(DB.genLongIds("t_gl_indicaterecord", period2Indicate.size()))
                .boxed().iterator();
        period2Indicate.forEach((period, indicates) -> {
            if (!indicates.isEmpty()) {
                IndicatorFetchRecord indicatorFetchRecord = new IndicatorFetchRecord();
                indicatorFetchRecord.setId(idItr.next());
                indicatorFetchRecord.setPeriodNum(period);
                indicatorFetchRecord.setIndicatorArr(indicates);
                // The count starts at the org total passed from
                // genAndDispatchIndicateCollectTasks.
                indicatorFetchRecord.setRemainingTaskCount(subTaskSize);
                record2Indicate.put(indicatorFetchRecord, indicates);
            }
        });

        IndicatorRecordService recordService = IndicatorRecordService.getInstance();
        List<IndicatorFetchRecord> pullRecords = new ArrayList<>(record2Indicate.keySet());
        recordService.saveIndicatorFetchRecord(pullRecords);
        return record2Indicate;
    }

    /**
     * 逐个执行未完成的指标收集任务
     */
    private void collectIndicateData() {
        IndicatorContext.getOrCreate();
        // 先查询所有未完成的指标收集任务
        List<IndicatorTask> indicatorTasks = taskService.queryUnfinishedTasks();
        for (IndicatorTask indicatorTask : indicatorTasks) {
            // A fresh Algo context is opened per task and closed when that iteration ends,
            // including on continue.
            try (AlgoContext ignored = Algo.newContext()) {
                // Outside the execution window a task is left untouched and stays unfinished for a
                // later run.
                if (isExecuteTime()) {
                    List<IndicatorData> indicatorDataList = new ArrayList<>();
                    // Year tasks skip the book-closing check; only month tasks depend on the main
                    // book's current period.
                    if (indicatorTask.isYearTask()) {
                        indicatorDataList = elementCollectService.collectYear(indicatorTask);
                    } else {
                        if (isBookClosing(indicatorTask)) {
                            indicatorDataList = elementCollectService.collectMonth(indicatorTask);
                        } else {
                            // 任务期间尚未结账：标记该组织完成，并将任务置为过期
                            // Only the run whose update moves the task out of init counts the org;
                            // the other runs that listed the same task leave the count alone.
                            try (TXHandle txHandle = TX.requiresNew()){
                                if (taskService.updateTaskStatus(indicatorTask, IndicatorTaskStatus.init, IndicatorTaskStatus.expire)) {
                                    IndicatorRecordService recordService = IndicatorRecordService.getInstance();
                                    recordService.setOrgFinished(indicatorTask.getRecordId());
                                }
                            }
                            continue;
                        }
                    }
                    if (indicatorTask.needUpload()) {
                        IndicatorHelper indicatorHelper = IndicatorHelper.getInstance();
                        // isRootOrg is false, so the org's own number and name are used in the
                        // push.
                        indicatorHelper.uploadIndicatorData(indicatorTask.getOrgId(), false, indicatorDataList);
                    }
                }
            }
        }
    }

    private boolean isBookClosing(IndicatorTask indicatorTask) {
        // 查询组织主账簿的当前期间，判断任务期间是否已结账
        DataSet mainBookDs = QueryServiceHelper.queryDataSet("getMainBookOrgs",
                "gl_accountbook",
                "curperiod, periodtype",
                new QFilter[]{new QFilter("bookstype.accounttype", "=", "1"),
                        new QFilter("org", "=", indicatorTask.getOrgId())}, null, -1);

        // With no main book, or a book with no current period, the month is treated as closed and
        // collection goes ahead.
        if (!mainBookDs.hasNext()) {
            return true;
        }
        Row book = mainBookDs.next();
        long curPeriod = book.getLong("curperiod");
        if (curPeriod == 0) {
            return true;
        }
        long periodType = book.getLong("periodtype");
        IndicatorHelper indicatorHelper = IndicatorHelper.getInstance();
        // The task month's last non-adjustment period is compared with the book's current period:
        // task 1003 against current 1004 counts as closed, while equal ids do not.
        long taskPeriod = indicatorHelper.getLastPeriodId(periodType, indicatorTask.getYearMonth());
        // 任务期间早于账簿当前期间，即已结账
        return taskPeriod < curPeriod;
    }

    /**
     * 检查指标任务的可执行时间，仅在0点到4点之间执行，调试模式下始终执行
     * @return 是否执行
     */
    private boolean isExecuteTime() {
        if (IndicatorContext.getOrCreate().isDebugMode()) {
            return true;
        }
        Date curTime = Calendar.getInstance().getTime();

        // The hour is read in the JVM default zone and both ends are inclusive, so runs happen
        // from 00:00 through 04:59; at 05:00 tasks are skipped.
        int hour = curTime.toInstant().atZone(ZoneId.systemDefault()).getHour();
        return 0 <= hour && hour <= 4;
    }


    /**
     * 汇总拉取记录下各组织任务的元素数据，计算并上传集团指标
     * @param fetchRecord 拉取记录
     */
    public void calcAndUploadCorpIndicateData(IndicatorFetchRecord fetchRecord) {
        List<IndicatorTask> taskList = taskService.queryIndicatorTaskByRecord(fetchRecord.getId());
        // A record without tasks is marked group-finished with nothing calculated or uploaded.
        if (taskList.isEmpty()) {
            // 没有任务时直接标记集团完成
            recordService.setCorporateFinished(fetchRecord.getId());
            return;
        }
        // false selects summing, so each element's group value is the total over all org tasks.
        Map<IndicatorElement, Double> corpElementData = helper.mergeElementData(false, taskList);
        IndicatorCalculateService calculateService = IndicatorCalculateService.getInstance();
        Map<GLIndicator, String> corpIndicatorData =
                calculateService.calculate(taskList.get(0).getIndicatorEnums(), corpElementData);
        // gl_periodInformation is dropped, so it is neither saved nor uploaded at group level.
        corpIndicatorData.remove(GLIndicator.gl_periodInformation);
        IndicatorDataService dataService = IndicatorDataService.getInstance();
        long rootOrgId = OrgUnitServiceHelper.getRootOrgId();
        List<IndicatorData> indicatorData = dataService.createAndSaveIndicatorData(
                fetchRecord.getYear(), fetchRecord.getMonth(), rootOrgId, corpIndicatorData);
        // The group values are saved under the root org and pushed with isRootOrg true, so org
        // number and name go out as "ALL".
        helper.uploadIndicatorData(rootOrgId, true, indicatorData);
        recordService.setCorporateFinished(fetchRecord.getId());
        // 事务结束后清理指标期间范围
        Map<String, String[]> period2Indicator = new HashMap<>(0);

        // Each indicator on the record maps to a one-element array holding the record's period,
        // for example "2024-03".
        fetchRecord.getIndicatorArr().forEach(indicator -> {
          period2Indicator.put(indicator,
                      new String[]{fetchRecord.getPeriodNum()});
        });

        // The cleanup runs in onEnded without checking rollbacked, so the period ranges are
        // cleared once the transaction ends, whether it commits or rolls back.
        TX.addCommitListener(new CommitListener() {

            @Override
            public void onEnded(boolean rollbacked) {
                CommitListener.super.onEnded(rollbacked);
                IndicatBizServiceHelper.cleanIndicatPeriodRange(period2Indicator);
            }
        });

    }


    /**
     * 获取所有核算体系上的组织
     * @return 会计组织
     */
    private List<Long> getAccountingOrgs() {
        // 上下文中指定了组织时优先使用
        IndicatorContext indicatorContext = IndicatorContext.getOrCreate();
        // Org ids from the context are returned as given, without deduplication.
        if (indicatorContext.getOrgIds() != null) {
            return  indicatorContext.getOrgIds();
        }
        // Org ids are the map keys parsed as Long, with duplicates removed while keeping
        // first-seen order.
        return AccountingSysUtil.getAllOrgByViewId(Long.parseLong("10")).keySet().stream()
                .map(Long::parseLong).distinct().collect(Collectors.toList());
    }

}

/*
 * Runs as a scheduled job that collects and calculates indicator values. It binds the job
 * parameters to the thread's IndicatorContext and opens a required transaction. It then dispatches
 * the collect tasks and computes and uploads data for every fetch record that is almost finished.
 * When no such record remains, it disables its own schedule, so the job stops firing once all work
 * is done.
 */
package kd.fi.gl.schedule.indicat;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.fi.gl.business.service.common.BillParamService;
import kd.fi.gl.schedule.indicat.model.entity.IndicatorFetchRecord;
import kd.fi.gl.schedule.indicat.model.entity.IndicatorRecordService;

/**
 * 采集并计算指标值<br />
 */
public class GLIndicatorCollectScheduleTask extends AbstractTask {
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) {
        // Both resources are closed in reverse order when the block ends, so the transaction
        // handle is released before the context; getOrCreate must precede setIndicatorContext
        // because that method writes into the thread-bound context.
        try (IndicatorContext context = IndicatorContext.getOrCreate();
             TXHandle ignored = TX.required()) {
            // 设置指标上下文
            context.setIndicatorContext(map);
            // 启动生成采集任务
            IndicatorService indicatorService = IndicatorService.getInstance();
            indicatorService.genAndDispatchIndicateCollectTasks();
            // 进行指标值最后的收集计算
            IndicatorRecordService recordService = IndicatorRecordService.getInstance();
            List<IndicatorFetchRecord> indicatorDataList = recordService.queryAlmostFinishedRecords();
            // An empty result is the only stop signal: the schedule looked up from
            // BillParamService is disabled, and this run uploads nothing.
            if (!indicatorDataList.isEmpty()) {
                for (IndicatorFetchRecord indicatorData : indicatorDataList) {
                    indicatorService.calcAndUploadCorpIndicateData(indicatorData);
                }
            } else {
                // 如果已经处理完毕，那么禁用掉定时器
                ScheduleServiceHelper.disableSchedule(Lists.newArrayList(BillParamService.getIndicateScheduleId()));
            }
        }
    }
}

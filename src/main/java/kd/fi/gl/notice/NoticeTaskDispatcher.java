/*
 * Turns one queue message into one gl_acnotice_task row per voucher id, each holding the id, the
 * action name and a shared creation time, and saves all rows in one call.
 */
package kd.fi.gl.notice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 往来通知任务分派：每张凭证按通知动作登记一条通知任务（gl_acnotice_task），由往来通知处理方取用
 */
public class NoticeTaskDispatcher {

    private NoticeTaskDispatcher() {
    }

    public static void dispatch(NoticeQueueParam param) {
        List<DynamicObject> tasks = new ArrayList<>(param.getVoucherIdSet().size());
        // One timestamp for the whole message, so its tasks share a creation time.
        Date now = new Date();
        for (Long voucherId : param.getVoucherIdSet()) {
            DynamicObject task = BusinessDataServiceHelper.newDynamicObject("gl_acnotice_task");
            task.set("voucherid", voucherId);
            task.set("action", param.getNoticeAction().name());
            task.set("createtime", now);
            tasks.add(task);
        }
        SaveServiceHelper.save(tasks.toArray(new DynamicObject[0]));
    }
}

/*
 * Flags and reports notice report queries whose data went over a size limit, with a report-module
 * distributed cache as the shared state. setQueryId stores a random UUID in the query's custom
 * parameters and writes the parameters back to the page's report cache, so later calls can rebuild
 * the same key. setOverSize marks a send or receive flag under that key. showMsgIfOverSize reads
 * both flags and shows one tip for each side that was marked.
 */
package kd.fi.gl.notice;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;
import kd.bos.mvc.report.ReportView;
import kd.fi.bd.cache.CacheHelper;
import kd.fi.bd.cache.CacheModule;
import kd.fi.bd.cache.DistributeCache;
import kd.fi.gl.business.service.common.BillParamService;
import kd.fi.gl.util.GLApp;

/**
 * 通知单超长检查处理
 */
public class NoticeReportSizeCheckHelper {
    public static NoticeReportSizeCheckHelper get() {
        return new NoticeReportSizeCheckHelper();
    }

    /**
     * 标记超长报表校验
     *
     * @param formId        勾稽通知单展示表单
     * @param reportParam   报表查询参数
     * @param receivedBills 报表类型 1-发送单据  其他-接收单据
     */
    public void setOverSize(String formId, ReportQueryParam reportParam, String receivedBills) {
        String queryId = getQueryId(reportParam);
        // Only the exact string "1" means sent bills; null or any other value is treated as
        // receive.
        String type = "1".equals(receivedBills) ? "send" : "receive";
        // The key uses formId with "_check" appended, so showMsgIfOverSize finds it only when the
        // view's entity id equals that combined value.
        getCache().put(getKey(formId + "_check", queryId, type), "true");
    }

    /**
     * 为调用本次报表计算设置唯一Id
     *
     * @param rptView     报表view对象
     * @param reportParam 添加Id后的查询参数
     */
    public void setQueryId(ReportView rptView, ReportQueryParam reportParam) {
        reportParam.getCustomParam().put("queryId", UUID.randomUUID());
        rptView.getReportCache().setReportQueryParam(rptView.getPageId(), reportParam);
    }

    /**
     * 获取之前标记的本次报表查询id
     *
     * @param reportParam 报表查询参数
     * @return uuid
     */
    public String getQueryId(ReportQueryParam reportParam) {
        Map<String, Object> customParam = reportParam.getCustomParam();
        // Without a prior setQueryId this returns null, and keys built from it then contain the
        // text "null", for example "f#null#overSize#send".
        if (!customParam.containsKey("queryId")) {
            return null;
        }
        return Objects.toString(customParam.get("queryId"));
    }

    /**
     * 超长提示
     * @param view 视图对象
     * @param queryParam 查询参数
     */
    public void showMsgIfOverSize(IFormView view, ReportQueryParam queryParam) {
        String formId = view.getEntityId();
        String queryId = getQueryId(queryParam);
        // Both sides are checked independently, so up to two tips can be shown for one query.
        String sendKey = getKey(formId, queryId, "send");
        boolean isOverSize = getCache().get(sendKey) != null;
        if (isOverSize) {
            view.showTipNotification(ResManager.loadKDString("发送的通知单所选数据超过%1$s，本次执行后可能还存在未勾稽数据，请缩小范围或刷新后分批勾稽。", "NoticeReportSizeCheckHelper_0",
                    GLApp.instance.commonModule(), BillParamService.capacityLimitByNoticeCheckForm()));
        }
        String receiveKey = getKey(formId, queryId, "receive");
        isOverSize = getCache().get(receiveKey) != null;
        if (isOverSize) {
            view.showTipNotification(ResManager.loadKDString("接收的通知单所选数据超过%1$s，本次执行后可能还存在未勾稽数据，请缩小范围或刷新后分批勾稽。", "NoticeReportSizeCheckHelper_1",
                    GLApp.instance.commonModule(), BillParamService.capacityLimitByNoticeCheckForm()));
        }
    }

    String getKey(String formId, String queryId, String reportType) {
        // For example, form "f", query "q" and type "send" give "f#q#overSize#send".
        return formId + "#" + queryId + "#" + "overSize" + "#" + reportType;
    }

    DistributeCache getCache() {
        return CacheHelper.getDistributeCache(CacheModule.report);
    }

}

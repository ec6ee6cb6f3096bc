package kd.fi.gl.notice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.ext.fi.thread.ThreadService;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.report.ReportView;

/** A/R notices of vouchers delivered after commit; the over-size tip of the notice reports. */
class NoticeJobsTest {

    @BeforeEach
    void load() {
        Host.start("src/test/resources/voucher/notice.sql");
    }

    private static List<String> tasks() {
        return Host.show("select fvoucherid, faction from t_gl_acnotice_task order by fvoucherid").stream()
                .map(r -> r.get("fvoucherid") + " " + r.get("faction")).collect(Collectors.toList());
    }

    @Test
    void noticesAreDeliveredAfterCommitOnly() throws InterruptedException {
        try (TXHandle tx = TX.required()) {
            NoticeMessenger.delivery(new Long[]{121L}, NoticeAction.SEND);
            tx.markRollback();
        }
        NoticeMessenger.delivery(new Long[]{121L, 121L}, NoticeAction.DO_NOTHING);
        assertEquals(List.of(), tasks(), "rolled back, or nothing to do");
        try (TXHandle tx = TX.required()) {
            NoticeMessenger.delivery(new Long[]{121L}, NoticeAction.SEND);
            assertEquals(List.of(), tasks(), "not before the commit");
        }
        // several vouchers go through the notice queue
        NoticeMessenger.delivery(new Long[]{122L, 123L}, NoticeAction.WITHDRAW);
        ThreadService.awaitSubmitted();
        assertEquals(List.of("121 SEND", "122 WITHDRAW", "123 WITHDRAW"), tasks());
    }

    @Test
    void overSizeTipOfTheMarkedSide() {
        FormShowParameter show = new FormShowParameter();
        show.setFormId("gl_acnotice_rpt_check");
        show.setPageId("page-1");
        ReportView view = new ReportView(show, null);
        ReportQueryParam param = new ReportQueryParam();
        NoticeReportSizeCheckHelper helper = NoticeReportSizeCheckHelper.get();
        helper.setQueryId(view, param);
        helper.setOverSize("gl_acnotice_rpt", param, "1");
        helper.showMsgIfOverSize(view, param);
        assertEquals(1, view.getTipNotifications().size());
        assertEquals("发送的通知单所选数据超过50000，本次执行后可能还存在未勾稽数据，请缩小范围或刷新后分批勾稽。",
                view.getTipNotifications().get(0));
    }
}

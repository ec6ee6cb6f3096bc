/*
 * Checks the operation list of an intelligent-execution schema loaded from notice.sql.
 * getSchemaOperList returns one IntellExceOperInfo per operation. Each carries a data filter built
 * from the operation's own filter and the preset conditions, as the third entry shows by joining
 * them with "and".
 */
package kd.fi.gl.business.service.notice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.interfaces.service.INoticeService;
import kd.fi.iep.info.IntellExceOperInfo;

/** The operations of an intelligent-execution schema with their filters and the presets. */
class NoticeServiceTest {

    @BeforeEach
    void load() {
        Host.start("src/test/resources/service/notice.sql");
    }

    @Test
    void presetsFillWhatTheOperationFiltersLeaveOpen() {
        // Filters are mapped through String.valueOf, so a null filter would show as "null" instead
        // of failing the stream.
        List<IntellExceOperInfo> opers = GLServiceFactory.getService(INoticeService.class).getSchemaOperList(1L);
        // Sorted by business entity, then operation: gl_balance.recal, gl_voucher.audit, gl_voucher.submit.
        assertEquals(List.of("period = 101", "billstatus = B", "billstatus = A and (org = 1) and (period = 101)"),
                opers.stream().map(o -> String.valueOf(o.getDatafilter())).collect(Collectors.toList()));
        // Schema 2 yields an empty list rather than null.
        assertEquals(0, GLServiceFactory.getService(INoticeService.class).getSchemaOperList(2L).size(), "not in use");
    }
}

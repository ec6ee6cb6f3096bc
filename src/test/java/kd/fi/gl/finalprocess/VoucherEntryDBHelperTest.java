package kd.fi.gl.finalprocess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.fi.gl.bean.GlVoucherField;

/** Entries of a destination voucher replaced by merged ones, read back in sequence. */
class VoucherEntryDBHelperTest {

    @BeforeEach
    void load() {
        Host.start("src/test/resources/voucher/entries.sql");
    }

    @Test
    void mergedEntriesReplaceTheOldOnes() {
        GlVoucherField fields = new GlVoucherField();
        // the rows as querySortedEntries gives them, with fseq put in after fperiodid
        List<Object[]> rows = new ArrayList<>();
        try (DataSet entries = VoucherEntryDBHelper.querySortedEntries(new HashSet<>(Arrays.asList(31L, 32L)), fields)) {
            int seq = 0;
            for (Row row : entries) {
                List<Object> values = new ArrayList<>();
                for (int i = 0; i < entries.getRowMeta().getFieldCount(); i++) {
                    values.add(i == 0 ? 31L : i == 1 ? 500L + seq : row.get(i));
                    if (i == 24) {
                        values.add(++seq);
                    }
                }
                rows.add(values.toArray());
            }
        }
        VoucherEntryDBHelper.deleteEntryById(31L, "merge");
        VoucherEntryDBHelper.saveMergedEntries(rows, fields);
        List<Map<String, Object>> saved = Host.show("select fentryid, fseq, faccountid, fdescription from t_gl_voucherentry"
                + " where fid = 31 order by fseq");
        assertEquals(List.of("cash in", "sales", "other"),
                saved.stream().map(r -> r.get("fdescription")).collect(Collectors.toList()));
        assertEquals(List.of(500L, 501L, 502L), saved.stream().map(r -> r.get("fentryid")).collect(Collectors.toList()));
    }
}

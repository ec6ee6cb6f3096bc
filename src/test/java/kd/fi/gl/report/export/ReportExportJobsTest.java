/*
 * Checks the assist-ledger and subsidiary-ledger exports to Excel, and the export-all entry point.
 * Each test builds a filter, a column list and an export option with the static helpers, then runs
 * an exporter. It then opens the workbook at the path the returned context holds under
 * "downloadUrl" and compares its data rows, as text from rows. The cells of each expected row
 * follow the order of the fields given to list, with blank cells dropped.
 */
package kd.fi.gl.report.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.ExportProgress;
import kd.bos.report.ReportList;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.bd.model.Context;
import kd.fi.gl.report.auxi.AuxReportExporter;

/** The report exports, on export/ledger.sql (P1 2024-12 .. P3 2025-02, orgs 2 North and 3 South). */
class ReportExportJobsTest {

    @BeforeEach
    void load() {
        Host.start("src/test/resources/export/ledger.sql");
    }

    /**
     * With group set, the filter names one org (1) and one org view (10) as single items;
     * otherwise it holds orgs 2 and 3 as one "orgs" collection. Both forms then get the same book
     * type, account table, periods, base currency and showassist true.
     */
    private static FilterInfo filter(boolean group) {
        FilterInfo filter = new FilterInfo();
        if (group) {
            filter.addFilterItem("org", BusinessDataServiceHelper.loadSingle(1L, "bos_org"));
            filter.addFilterItem("orgview", BusinessDataServiceHelper.loadSingle(10L, "bos_org_biz"));
        } else {
            DynamicObjectCollection orgs = new DynamicObjectCollection();
            orgs.add(BusinessDataServiceHelper.loadSingle(2L, "bos_org"));
            orgs.add(BusinessDataServiceHelper.loadSingle(3L, "bos_org"));
            filter.addFilterItem("orgs", orgs);
        }
        filter.addFilterItem("booktype", 1L);
        filter.addFilterItem("accounttable", 1L);
        filter.addFilterItem("startperiod", BusinessDataServiceHelper.loadSingle(120240012L, "bd_period"));
        filter.addFilterItem("endperiod", BusinessDataServiceHelper.loadSingle(120250002L, "bd_period"));
        filter.addFilterItem("currency", "basecurrency");
        filter.addFilterItem("showassist", true);
        return filter;
    }

    /**
     * Each field becomes one column captioned with its own key, so the order of the fields fixes
     * the cell order that rows reads back; no fields give an empty column list.
     */
    private static ReportList list(String... fields) {
        ReportList list = new ReportList();
        list.setKey("reportlistap");
        List<ReportColumn> columns = new ArrayList<>();
        for (String field : fields) {
            ReportColumn column = new ReportColumn();
            column.setFieldKey(field);
            column.setCaption(new LocaleString(field));
            columns.add(column);
        }
        list.setColumns(columns);
        return list;
    }

    /**
     * Each call makes its own ExportProgress, so no two exports share one.
     */
    private static ExportOption option(String entity, boolean splitByOrg) {
        ExportOption option = new ExportOption();
        option.setEntityID(entity);
        option.setTotalLimit(100000);
        option.setSplitByOrg(splitByOrg);
        option.setExportProgress(new ExportProgress());
        return option;
    }

    /** The rows of a sheet from its third (after the condition and the captions), as text. */
    private static List<String> rows(Sheet sheet) {
        List<String> rows = new ArrayList<>();
        for (int i = 2; i <= sheet.getLastRowNum(); i++) {
            Row row = sheet.getRow(i);
            StringBuilder text = new StringBuilder();
            for (Cell cell : row) {
                // Numeric cells are cut to whole numbers: 550.0 reads "550", and 12.5 would read
                // "12"; every other cell is read as a string.
                String value = cell.getCellType() == CellType.NUMERIC ? String.valueOf((long) cell.getNumericCellValue())
                    : cell.getStringCellValue();
                // Empty strings add nothing, so the cells "801", "901", "", "0", "50", "550" give
                // "801 901 0 50 550" once the trailing space is trimmed.
                text.append(value.isEmpty() ? "" : value + " ");
            }
            rows.add(text.toString().trim());
        }
        return rows;
    }

    /**
     * One sheet per org, two flex items each holding an empty value set under "in", and six
     * columns, so rows read like "801 901 Rec-0001 100 0 600".
     */
    private static Context exportAux() {
        FilterInfo filter = filter(true);
        filter.getFlexFilterItems().add(new FilterItemInfo("f0001", new HashSet<>(), "in"));
        filter.getFlexFilterItems().add(new FilterItemInfo("f0002", new HashSet<>(), "in"));
        return AuxReportExporter.exportAuxSubledger(filter,
            list("assval", "assval1", "voucherno", "debitlocal", "creditlocal", "endlocal"), option("gl_rpt_auxsubledger", true));
    }

    /**
     * Orgs 2 and 3 go both in the filter and in the id array, onto one sheet; the dc column sits
     * before the ending balance, as in "2 1122 Rec-0001 100 0 1 600".
     */
    private static Context exportSubsidiary() {
        return ReportExporter.exportSubsidiary(filter(false), list("org", "accountnumber", "voucherno",
            "debitlocal", "creditlocal", "dc", "endlocal"), new Long[]{2L, 3L}, option("gl_rpt_subsidiaryledger", false));
    }

    /** The rows of every sheet of the file an export wrote. */
    private static List<String> allRows(Context context) throws Exception {
        // Rows of all sheets are appended in workbook order, so comparing two results compares the
        // whole file's data in order.
        List<String> rows = new ArrayList<>();
        try (XSSFWorkbook workbook = new XSSFWorkbook(new File((String) context.query("downloadUrl")))) {
            workbook.forEach(sheet -> rows.addAll(rows(sheet)));
        }
        return rows;
    }

    @Test
    void theAssistLedgerIsWrittenOrgByOrgWithOpeningsRunningBalancesAndTotals() throws Exception {
        Context context = exportAux();
        try (XSSFWorkbook workbook = new XSSFWorkbook(new File((String) context.query("downloadUrl")))) {
            assertEquals("North", workbook.getSheet("North").getRow(0).getCell(0).getStringCellValue());
            // The running balance of 801/901 is traced: the opening 500 plus a debit of 100 is
            // 600, a credit of 50 makes 550, and a later debit of 30 makes 580.
            assertEquals(List.of("801 901 0 0 500", "801 901 Rec-0001 100 0 600", "801 901 100 0 600",
                "801 901 900 300 600", "801 901 Rec-0002 0 50 550", "801 901 0 50 550", "801 901 0 50 550",
                "801 901 Rec-0001 30 0 580", "801 901 30 0 580", "801 901 30 50 580",
                "802 901 0 0 0", "802 901 0 0 0", "802 901 0 0 0", "802 901 Rec-0001 200 0 200", "802 901 200 0 200",
                "802 901 200 0 200", "802 901 0 0 200", "802 901 200 0 200"), rows(workbook.getSheet("North")));
            // On South, org 3's 801/902 takes a debit of 400 from zero, then a credit of 150: 400
            // - 150 = 250.
            assertEquals(List.of("801 902 0 0 0", "801 902 Rec-0001 400 0 400", "801 902 400 0 400", "801 902 400 0 400",
                "801 902 0 0 400", "801 902 0 0 400", "801 902 Rec-0001 0 150 250", "801 902 0 150 250",
                "801 902 0 150 250"), rows(workbook.getSheet("South")));
        }
        // 27 is the 18 North rows plus the 9 South rows above.
        assertEquals(27, context.query("totalCount"));
    }

    @Test
    void aGroupAfterTheLastVoucherOfAnOrgStaysOnItsSheet() throws Exception {
        // without V2, org 2's last voucher (V4) lies in the end period of 801/901, and 802/901 follows
        DB.execute(DBRoute.of("gl"), "delete from t_gl_voucherentry where fid = 2");
        try (XSSFWorkbook workbook = new XSSFWorkbook(new File((String) exportAux().query("downloadUrl")))) {
            List<String> north = rows(workbook.getSheet("North"));
            // The first ten rows belong to 801/901 and all seven after them to 802/901, while
            // South still opens with 801/902, so no row of org 2 went to South.
            assertEquals(Collections.nCopies(7, "802 901 0 0 0"), north.subList(10, north.size()));
            assertEquals("801 902 0 0 0", rows(workbook.getSheet("South")).get(0));
        }
    }

    @Test
    void aGroupWhoseVouchersEndWithABatchKeepsItsTotalsWhenZeroGroupsAreHidden() throws Exception {
        // without V4, the two vouchers of 801/901 make org 2's first batch of two rows, V2 of 802/901 the next
        DB.execute(DBRoute.of("gl"), "delete from t_gl_voucherentry where fid = 4");
        // Sets the row batch limit to 2 through the bill parameter table, so rows are fetched two
        // at a time.
        DB.execute(DBRoute.of("gl"), "insert into t_bas_billparameter (fid, fformid, fdata) values (1, '83bfebc8000017ac', "
            + "'{\"fi.gl.report.newauxsubledger.export.rowbatch.limit\": 2}')");
        FilterInfo filter = filter(true);
        filter.addFilterItem("nodisplayforzero", true);
        filter.getFlexFilterItems().add(new FilterItemInfo("f0001", new HashSet<>(), "in"));
        filter.getFlexFilterItems().add(new FilterItemInfo("f0002", new HashSet<>(), "in"));
        Context context = AuxReportExporter.exportAuxSubledger(filter,
            list("assval", "assval1", "voucherno", "debitlocal", "creditlocal", "endlocal"), option("gl_rpt_auxsubledger", true));
        // The slice of the whole file runs from 801/901's credit of 50, ending at 550, through its
        // summary rows to the first row of 802/901.
        assertEquals(List.of("801 901 Rec-0002 0 50 550", "801 901 0 50 550", "801 901 0 50 550", "801 901 0 0 550",
            "801 901 0 50 550", "802 901 0 0 0"), allRows(context).subList(4, 10));
    }

    /**
     * The view gets the orgs 2 and 3 filter with showassist set to the flag, an empty column list
     * and the given row count, which the export-all checks read.
     */
    private static ReportView view(String entity, int rowCount, boolean showAssist) {
        FormShowParameter show = new FormShowParameter();
        show.setFormId(entity);
        show.getFormConfig().setCaption(new LocaleString("Assist ledger"));
        FilterInfo filter = filter(false);
        filter.addFilterItem("showassist", showAssist);
        ReportList list = list();
        list.setRowCount(rowCount);
        return new ReportView(show, new ReportQueryParam(filter, new java.util.HashMap<>()), list);
    }

    @Test
    void exportAllOpensItsFormOnlyWithRowsExportRightsAndDimensionsShown() {
        ReportView view = view("gl_rpt_auxsubledger", 3, true);
        // This view passes every check; its query parameter is passed on as an encoded string,
        // checked only by its prefix.
        AuxReportExporter.unlimitedSyncexportall(view, true);
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("gl_reportexportall_subsi", shown.getFormId());
        assertEquals(true, shown.getCustomParam("exportAssist"));
        assertTrue(((String) shown.getCustomParam("queryparam")).startsWith("H4sI"));
        // The call leaves no "orgs" value in the view's own filter.
        assertNull(view.getQueryParam().getFilter().getValue("orgs"));

        // Each view below fails one check: zero rows give a message, another report form an error
        // naming the caption, and showassist off a tip.
        ReportView empty = view("gl_rpt_auxsubledger", 0, true);
        AuxReportExporter.unlimitedSyncexportall(empty, true);
        assertEquals(1, empty.getMessages().size());
        ReportView refused = view("gl_rpt_trial", 3, true);
        AuxReportExporter.unlimitedSyncexportall(refused, true);
        assertTrue(refused.getErrorNotifications().get(0).contains("Assist ledger"));
        ReportView noAssist = view("gl_rpt_auxsubledger", 3, false);
        AuxReportExporter.unlimitedSyncexportall(noAssist, true);
        assertEquals(1, noAssist.getTipNotifications().size());
        assertTrue(empty.getShownForms().isEmpty() && refused.getShownForms().isEmpty() && noAssist.getShownForms().isEmpty());
    }

    @Test
    void theSubsidiaryLedgerOfSeveralOrgsGoesToOneSheetByAccount() throws Exception {
        Context context = exportSubsidiary();
        try (XSSFWorkbook workbook = new XSSFWorkbook(new File((String) context.query("downloadUrl")))) {
            Sheet sheet = workbook.getSheet("Sheet1");
            assertEquals("North;South", sheet.getRow(0).getCell(0).getStringCellValue());
            List<String> rows = rows(sheet);
            // Org 2's account 1122: an opening of 500, then debits of 100 and 200 and a credit of
            // 50 give 600, 800 and 750, and a debit of 30 gives 780.
            assertEquals(List.of("2 1122 0 0 1 500", "2 1122 Rec-0001 100 0 1 600", "2 1122 100 0 1 600",
                "2 1122 900 300 1 600", "2 1122 Rec-0001 200 0 1 800", "2 1122 Rec-0002 0 50 1 750", "2 1122 200 50 1 750",
                "2 1122 200 50 1 750", "2 1122 Rec-0001 30 0 1 780", "2 1122 30 0 1 780", "2 1122 230 50 1 780"),
                rows.subList(8, 19));
            // The 6001 row carries dc -1 where the 1122 rows carry 1.
            assertEquals("2 6001 0 230 -1 330", rows.get(28));
            assertEquals("3 1122 0 150 1 250", rows.get(rows.size() - 10));
        }
    }

    @Test
    void bothLedgersInSmallBatchesCarryGroupsAcrossBatchesToTheSameSheets() throws Exception {
        // Both exports run on the base data, then again after reloading with small-batches.sql
        // added. Equal lists mean batching changed neither the rows nor their order across sheets.
        List<String> aux = allRows(exportAux());
        List<String> subsidiary = allRows(exportSubsidiary());
        Host.start("src/test/resources/export/ledger.sql", "src/test/resources/export/small-batches.sql");
        assertEquals(aux, allRows(exportAux()));
        assertEquals(subsidiary, allRows(exportSubsidiary()));
    }
}

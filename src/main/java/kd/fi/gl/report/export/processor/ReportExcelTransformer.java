/*
 * The last step of a report export: writes the exported rows into a spreadsheet (xlsx), a sheet for
 * each org when the export is split by org, else one sheet. A sheet starts with the condition of the
 * export (the org name and the filter's periods) and the captions of the report list's shown
 * columns; each row then gives the values of those columns. When the final data set ends, the file
 * is written; its path ("downloadUrl") and the number of rows written ("totalCount") go into the
 * chain's context.
 */
package kd.fi.gl.report.export.processor;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.exception.KDBizException;
import kd.bos.report.ReportList;
import kd.fi.gl.report.export.ExportOption;
import kd.fi.gl.report.export.constant.ContextKey;

/**
 * 报表Excel输出
 */
public class ReportExcelTransformer extends AbstractBatchTransformer<Row, Void> {

    private final ReportList reportList;
    private final FilterInfo filterInfo;
    private SXSSFWorkbook workbook;
    private int totalCount;

    public ReportExcelTransformer(ReportList reportList, int rowBatchSize, FilterInfo filterInfo) {
        super(rowBatchSize);
        this.reportList = reportList;
        this.filterInfo = filterInfo;
    }

    @Override
    public List<Void> process(List<Row> rows) {
        if (workbook == null) {
            workbook = new SXSSFWorkbook(getBatchSize());
        }
        List<ReportColumn> columns = reportList.getColumns().stream().filter(column -> !column.isHide())
            .collect(Collectors.toList());
        Sheet sheet = getSheet(columns);
        RowMeta rowMeta = (RowMeta) getOwnedChain().getContextProp(ContextKey.ROW_META);
        int[] indexes = columns.stream().mapToInt(column -> rowMeta.getFieldIndex(column.getFieldKey(), false)).toArray();
        for (Row row : rows) {
            org.apache.poi.ss.usermodel.Row excelRow = sheet.createRow(sheet.getLastRowNum() + 1);
            for (int i = 0; i < indexes.length; i++) {
                setValue(excelRow.createCell(i), indexes[i] < 0 ? null : row.get(indexes[i]));
            }
            totalCount++;
        }
        if (isLastBatchFlag() && getOwnedChain().isFinalDataSetFlag()) {
            write();
        }
        return Collections.emptyList();
    }

    /** The sheet of the org being exported (or the one sheet), begun with the condition and the captions. */
    private Sheet getSheet(List<ReportColumn> columns) {
        ExportOption exportOption = getOwnedChain().getExportOption();
        String name = WorkbookUtil.createSafeSheetName(exportOption.isSplitByOrg() ? exportOption.getOrgName() : "Sheet1");
        Sheet sheet = workbook.getSheet(name);
        if (sheet == null) {
            sheet = workbook.createSheet(name);
            org.apache.poi.ss.usermodel.Row condition = sheet.createRow(0);
            condition.createCell(0).setCellValue(exportOption.getConditionOrgName());
            condition.createCell(1).setCellValue(periodName("startperiod") + " - " + periodName("endperiod"));
            org.apache.poi.ss.usermodel.Row captions = sheet.createRow(1);
            for (int i = 0; i < columns.size(); i++) {
                captions.createCell(i).setCellValue(columns.get(i).getCaption() == null ? columns.get(i).getFieldKey()
                    : columns.get(i).getCaption().getLocaleValue());
            }
        }
        return sheet;
    }

    private String periodName(String key) {
        DynamicObject period = filterInfo.getDynamicObject(key);
        return period == null ? filterInfo.getString(key) : period.getString("name");
    }

    private static void setValue(Cell cell, Object value) {
        if (value instanceof BigDecimal || value instanceof Long || value instanceof Integer) {
            cell.setCellValue(((Number) value).doubleValue());
        } else if (value instanceof Date) {
            cell.setCellValue(new SimpleDateFormat("yyyy-MM-dd").format((Date) value));
        } else if (value != null) {
            cell.setCellValue(value.toString());
        }
    }

    private void write() {
        String entityId = getOwnedChain().getExportOption().getEntityID();
        try {
            Path file = Files.createTempFile((entityId == null ? "report" : entityId) + "_", ".xlsx");
            try (OutputStream out = Files.newOutputStream(file)) {
                workbook.write(out);
            }
            workbook.close();
            workbook = null;
            getOwnedChain().registerContext(ContextKey.DOWNLOAD_URL, file.toString());
            getOwnedChain().registerContext(ContextKey.TOTAL_COUNT, totalCount);
        } catch (IOException e) {
            throw new KDBizException(e.getMessage());
        }
    }
}

/*
 * Builds an in-memory xlsx workbook for export: a bold title on the first row merged across
 * colCount columns, the first list in rows as a bold header beneath it, and the remaining lists as
 * data. Every value is written as text through String.valueOf, nulls as empty strings.
 */
package com.engine.jucailinkq.common.util.excel;

import java.util.List;

import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * excel生成
 */
public class ExcelUtil {

    /**
     * 生成excel：第一行为标题（合并全部列），第二行为表头，之后为数据
     *
     * @param rows      第一条为表头，其余为数据
     * @param sheetName sheet名称
     * @param title     标题
     * @param colCount  列数
     */
    public static XSSFWorkbook genWorkbookV2(List<List<Object>> rows, String sheetName, String title, int colCount) {
        XSSFWorkbook workbook = new XSSFWorkbook();
        XSSFSheet sheet = workbook.createSheet(sheetName);
        // One style is shared by the title and all header cells, so the workbook gains a single
        // style whatever the column count.
        XSSFCellStyle boldStyle = workbook.createCellStyle();
        XSSFFont font = workbook.createFont();
        font.setBold(true);
        boldStyle.setFont(font);
        XSSFRow titleRow = sheet.createRow(0);
        titleRow.createCell(0).setCellValue(title);
        titleRow.getCell(0).setCellStyle(boldStyle);
        // A merge needs at least two cells, so colCount 0 or 1 skips it; colCount 4 merges A1:D1,
        // and longer rows are still written in full.
        if (colCount > 1) {
            sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, colCount - 1));
        }
        for (int i = 0; i < rows.size(); i++) {
            XSSFRow row = sheet.createRow(i + 1);
            List<Object> rowData = rows.get(i);
            for (int j = 0; j < rowData.size(); j++) {
                row.createCell(j).setCellValue(rowData.get(j) == null ? "" : String.valueOf(rowData.get(j)));
                if (i == 0) {
                    row.getCell(j).setCellStyle(boldStyle);
                }
            }
        }
        return workbook;
    }
}

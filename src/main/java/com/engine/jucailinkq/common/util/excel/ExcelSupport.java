/*
 * Reads uploaded spreadsheets: parseFile opens a workbook from a stream or multipart file and
 * returns one sheet, and getCellValue and getSheetHeader then read its cells by index as trimmed
 * strings. IO and date-format failures are rethrown as the unchecked ExcelParseException.
 */
package com.engine.jucailinkq.common.util.excel;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.web.multipart.MultipartFile;

/**
 * excel读取支持
 */
public class ExcelSupport {

    /**
     * 读取excel的sheet，按文件名后缀区分xls、xlsx
     */
    public static Sheet parseFile(InputStream inputStream, int sheetIndex, String fileName) {
        try {
            // Only names ending in xls, in any case, open as HSSF; .xlsx and every other name are
            // read as XSSF, and a null name throws before any read.
            Workbook workbook = fileName.toLowerCase().endsWith("xls") ? new HSSFWorkbook(inputStream) : new XSSFWorkbook(inputStream);
            return workbook.getSheetAt(sheetIndex);
        } catch (IOException e) {
            throw new ExcelParseException(e.getMessage(), e);
        }
    }

    public static Sheet parseFile(MultipartFile file, int sheetIndex) {
        try {
            return parseFile(file.getInputStream(), sheetIndex, file.getOriginalFilename());
        } catch (IOException e) {
            throw new ExcelParseException(e.getMessage(), e);
        }
    }

    /**
     * 单元格的值，不存在为空字符串；整数不带小数位，日期为yyyy-MM-dd
     */
    public static String getCellValue(Sheet sheet, int rowIndex, int cellIndex) {
        Row row = sheet.getRow(rowIndex);
        Cell cell = row == null ? null : row.getCell(cellIndex);
        if (cell == null) {
            return "";
        }
        // A formula cell is judged by its cached result, with no recalculation.
        CellType cellType = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
        if (cellType == CellType.NUMERIC) {
            if (DateUtil.isCellDateFormatted(cell)) {
                return new SimpleDateFormat("yyyy-MM-dd").format(cell.getDateCellValue());
            }
            double value = cell.getNumericCellValue();
            // Whole numbers lose the decimal part: 3.0 gives "3" and 2.5 stays "2.5"; infinities
            // and NaN keep the double form.
            return value == Math.rint(value) && !Double.isInfinite(value) ? String.valueOf((long) value) : String.valueOf(value);
        }
        if (cellType == CellType.STRING) {
            return cell.getStringCellValue().trim();
        }
        // Booleans, blanks and errors go through DataFormatter, e.g. TRUE gives "TRUE" and a blank
        // cell "".
        return new DataFormatter().formatCellValue(cell).trim();
    }

    /**
     * 指定行的各列值，按列序号对齐
     */
    public static List<String> getSheetHeader(Sheet sheet, int rowIndex) {
        List<String> header = new ArrayList<>();
        Row row = sheet.getRow(rowIndex);
        // getLastCellNum is one past the last index and -1 on a row without cells, so cells in A
        // and C give ["a", "", "c"], and a missing row gives an empty list.
        int lastCell = row == null ? 0 : Math.max(row.getLastCellNum(), row.getPhysicalNumberOfCells());
        for (int i = 0; i < lastCell; i++) {
            header.add(getCellValue(sheet, rowIndex, i));
        }
        return header;
    }

    public static Date getDate(String value, String format) {
        try {
            // Lenient parsing lets 2024-13-01 roll into the next year and ignores trailing text.
            return new SimpleDateFormat(format).parse(value);
        } catch (ParseException e) {
            throw new ExcelParseException(e.getMessage(), e);
        }
    }
}

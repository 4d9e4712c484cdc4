/*
 * Reads an Excel sheet, obtained through ExcelSupport, into rows of cell strings, header-keyed
 * maps, or annotated objects. Every variant takes its column count from the physical cells of one
 * row: row 0, or the given header row. It then reads each row from rowIndex through the last row,
 * empty rows included, taking cells by column position. The typed parse2Map overloads first
 * require that count to equal standardCellNum. They then build one object per row by reflection,
 * converting the cell string for each annotated field to that field's type.
 */
package com.engine.jucailinkq.common.util.excel;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.exception.ContextedRuntimeException;
import org.apache.poi.ss.usermodel.Sheet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

/**
 * @Description: excel解析工具类
 */
public class ExcelParseHelper {

    /**
     * Used only for the debug output of parse2Map(Sheet, int).
     */
    private static final Logger log = LoggerFactory.getLogger(ExcelParseHelper.class);

    /**
     * 用于确定有效列数的行号
     */
    private static final int PARSE_EXCEL_ROW_VALID_CELL_INDEX = 0;

    /**
     * 字符类型字段取值时截取的字符位置
     */
    private static final int CHARACTER_FIRST_INDEX = 0;

    /**
     * 通用的excel解析方法
     *
     * @param file          文件
     * @param clazz         待转换成的类型
     * @param sheetIndex    解析的sheet序号
     * @param rowIndex      每个sheet数据开始解析的行数
     * @param standardCellNum  标准的导入模版的列数
     * @param <T>
     * @return 解析生成的列表
     */
    public static <T> List<T> parse2Map(MultipartFile file, Class<T> clazz, int sheetIndex, int rowIndex, int standardCellNum) {
        // The column-count check happens inside the private overload, before any object is built.
        // A template mismatch therefore fails before any row is read.
        List<List<String>> result = parse2Map(file, sheetIndex, rowIndex, standardCellNum);
        List<T> list = new ArrayList<>();
        for (List<String> rowDatas : result) {
            T t = setField(clazz, rowDatas);
            list.add(t);
        }
        return list;
    }

    /**
     * Same as the MultipartFile version. fileName is passed through to ExcelSupport.parseFile
     * together with the stream.
     */
    public static <T> List<T> parse2Map(InputStream file, Class<T> clazz, int sheetIndex, int rowIndex, int standardCellNum, String fileName) {
        List<List<String>> result = parse2Map(file, sheetIndex, rowIndex, standardCellNum, fileName);
        List<T> list = new ArrayList<>();
        for (List<String> rowDatas : result) {
            T t = setField(clazz, rowDatas);
            list.add(t);
        }
        return list;
    }

    /**
     * 解析的sheet一定要有数据，如工作表没数据，poi解析sheet为null
     *
     * @param file
     * @param sheetIndex
     * @param rowIndex
     * @return 列表
     */
    private static List<List<String>> parse2Map(MultipartFile file, int sheetIndex, int rowIndex, int standardCellNum) {
        // The sheet and its row 0 must exist. Otherwise the following getLastRowNum or getRow call
        // throws a NullPointerException.
        Sheet sheet = ExcelSupport.parseFile(file, sheetIndex);

        //解析excel后的行数（到最后一行，中间的空行也计入）
        int rowCount = sheet.getLastRowNum() + 1;

        // 行中有效单元格个数
        int cellCount = sheet.getRow(PARSE_EXCEL_ROW_VALID_CELL_INDEX).getPhysicalNumberOfCells();

        //列数与模板不一致时抛出异常
        Validate.isTrue(standardCellNum == cellCount, "Error in excel template! Page %s sheet should have %s column data, existing in %s column , please check the template!", sheetIndex, standardCellNum, cellCount);

        List<List<String>> result = new ArrayList<>();
        // rowIndex is the caller's start row and is advanced in place. Rows are zero-based, so
        // rowIndex 1 with a last row number of 10 yields 10 lists, for rows 1 to 10.
        for (; rowIndex < rowCount; rowIndex++) {
            List<String> cellResult = new ArrayList<>();
            // Cells are read by position from 0 to cellCount-1. If row 0 has cells in columns A, B
            // and D, the count is 3: columns A to C are read and D is dropped.
            for (int j = 0; j < cellCount; j++) {
                cellResult.add(ExcelSupport.getCellValue(sheet, rowIndex, j));
            }
            result.add(cellResult);
        }

        return result;
    }

    /**
     * 解析的sheet一定要有数据，如工作表没数据，poi解析sheet为null
     *
     * @param file
     * @param sheetIndex
     * @param rowIndex
     * @return 列表
     */
    private static List<List<String>> parse2Map(InputStream file, int sheetIndex, int rowIndex, int standardCellNum, String fileName) {
        // Same steps as the MultipartFile overload. Only the way the sheet is opened differs.
        Sheet sheet = ExcelSupport.parseFile(file, sheetIndex, fileName);

        //解析excel后的行数（到最后一行，中间的空行也计入）
        int rowCount = sheet.getLastRowNum() + 1;

        // 行中有效单元格个数
        int cellCount = sheet.getRow(PARSE_EXCEL_ROW_VALID_CELL_INDEX).getPhysicalNumberOfCells();

        //列数与模板不一致时抛出异常
        Validate.isTrue(standardCellNum == cellCount, "Error in excel template! Page %s sheet should have %s column data, existing in %s column , please check the template!", sheetIndex, standardCellNum, cellCount);

        List<List<String>> result = new ArrayList<>();
        for (; rowIndex < rowCount; rowIndex++) {
            List<String> cellResult = new ArrayList<>();
            for (int j = 0; j < cellCount; j++) {
                cellResult.add(ExcelSupport.getCellValue(sheet, rowIndex, j));
            }
            result.add(cellResult);
        }

        return result;
    }

    /**
     * 把excel数据读出来，以表头为key生成map列表
     *
     * @param file
     * @param sheetIndex
     * @param rowIndex
     * @return 列表
     */
    public static List<Map<String, Object>> parse2Map(InputStream file, int sheetIndex, int rowIndex) {
        // The file name is fixed to xlsx. Both the header keys and the column count come from row
        // 0.
        Sheet sheet = ExcelSupport.parseFile(file, sheetIndex, "xlsx");
        // 行数
        int rowCount = sheet.getLastRowNum() + 1;
        // 列数
        int cellCount = sheet.getRow(PARSE_EXCEL_ROW_VALID_CELL_INDEX).getPhysicalNumberOfCells();
        // 获取表头数据
        List<String> sheetHeader = ExcelSupport.getSheetHeader(sheet, 0);

        List<Map<String, Object>> result = new ArrayList<>();
        for (; rowIndex < rowCount; rowIndex++) {
            Map<String, Object> cellResult = new HashMap<>();
            for (int j = 0; j < cellCount; j++) {
                // Keys come from the header text. Two columns with the same header share one key,
                // and the rightmost column's value wins.
                String key = sheetHeader.get(j);
                cellResult.put(key, ExcelSupport.getCellValue(sheet, rowIndex, j));
            }
            result.add(cellResult);
        }
        return result;
    }

    /**
     * 把excel数据读出来，以第一行表头为key生成map列表
     *
     * @param sheet
     * @param rowIndex
     * @return 列表
     */
    public static List<Map<String, Object>> parse2Map(Sheet sheet, int rowIndex) {
        // 行数
        int rowCount = sheet.getLastRowNum() + 1;
        // 列数
        int cellCount = sheet.getRow(PARSE_EXCEL_ROW_VALID_CELL_INDEX).getPhysicalNumberOfCells();
        log.debug("rowCount: {}", rowCount);
        log.debug("cellCount: {}", cellCount);
        // 获取表头数据
        List<String> sheetHeader = ExcelSupport.getSheetHeader(sheet, 0);
        log.debug("sheetHeader: {}", sheetHeader);
        List<Map<String, Object>> result = new ArrayList<>();
        // Pass a rowIndex of at least 1. A rowIndex of 0 includes the header row itself as a data
        // map.
        for (; rowIndex < rowCount; rowIndex++) {
            Map<String, Object> cellResult = new HashMap<>();
            for (int j = 0; j < cellCount; j++) {
                String key = sheetHeader.get(j);
                cellResult.put(key, ExcelSupport.getCellValue(sheet, rowIndex, j));
            }
            result.add(cellResult);
        }

        return result;
    }


    /**
     * 把excel数据读出来，以指定表头行为key生成map列表
     *
     * @param sheet
     * @param rowIndex 行号
     * @return 列表
     */
    public static List<Map<String, Object>> parse2Map(Sheet sheet, int rowIndex, int headerRowIndex) {
        // 行数
        int rowCount = sheet.getLastRowNum() + 1;
        // 列数
        int cellCount = sheet.getRow(headerRowIndex).getPhysicalNumberOfCells();
        // 获取表头数据
        List<String> sheetHeader = ExcelSupport.getSheetHeader(sheet, headerRowIndex);

        // Width and keys come from headerRowIndex, while data starts at rowIndex. Rows between
        // them are not skipped unless rowIndex is greater than headerRowIndex.
        List<Map<String, Object>> result = new ArrayList<>();
        for (; rowIndex < rowCount; rowIndex++) {
            Map<String, Object> cellResult = new HashMap<>();
            for (int j = 0; j < cellCount; j++) {
                String key = sheetHeader.get(j);
                cellResult.put(key, ExcelSupport.getCellValue(sheet, rowIndex, j));
            }
            result.add(cellResult);
        }

        return result;
    }

    /**
     *  excel 解析为list<list<string>
     * @param sheet
     * @param rowIndex 行号
     * @return
     */
    public static List<List<String>> parse2List(Sheet sheet, int rowIndex) {
        //解析excel后的行数（到最后一行，中间的空行也计入）
        int rowCount = sheet.getLastRowNum() + 1;

        // 行中有效单元格个数
        int cellCount = sheet.getRow(PARSE_EXCEL_ROW_VALID_CELL_INDEX).getPhysicalNumberOfCells();


        // Unlike the private list readers, this does not check the column count against a
        // template.
        List<List<String>> result = new ArrayList<>();
        for (; rowIndex < rowCount; rowIndex++) {
            List<String> cellResult = new ArrayList<>();
            for (int j = 0; j < cellCount; j++) {
                cellResult.add(ExcelSupport.getCellValue(sheet, rowIndex, j));
            }
            result.add(cellResult);
        }

        return result;
    }
    /**
     *  excel 解析为list<list<string>
     * @param sheet
     * @param rowIndex 行号
     * @return
     */
    public static List<List<String>> parse2List(Sheet sheet, int rowIndex,int headerRowIndex) {
        //解析excel后的行数（到最后一行，中间的空行也计入）
        int rowCount = sheet.getLastRowNum() + 1;

        // 行中有效单元格个数
        int cellCount = sheet.getRow(headerRowIndex).getPhysicalNumberOfCells();


        // Each row is cut to the number of physical cells in headerRowIndex, not in row 0.
        List<List<String>> result = new ArrayList<>();
        for (; rowIndex < rowCount; rowIndex++) {
            List<String> cellResult = new ArrayList<>();
            for (int j = 0; j < cellCount; j++) {
                cellResult.add(ExcelSupport.getCellValue(sheet, rowIndex, j));
            }
            result.add(cellResult);
        }

        return result;
    }

    /**
     * 给指定的字段赋值
     *
     * @param rowDatas 每行数据
     * @param clazz    复杂对象
     * @param <T>      泛型对象
     * @return 对象
     */
    private static <T> T setField(Class<T> clazz, List<String> rowDatas) {
        // clazz needs a no-arg constructor that newInstance can call. Any failure in this method,
        // including conversion errors from getFieldValue, is rethrown as ExcelParseException with
        // the same message.
        T obj = null;
        try {
            obj = clazz.newInstance();
            // Only fields declared on clazz itself are filled; inherited fields are skipped.
            // Fields without ExcelProperty keep their default values.
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                ExcelProperty excelProperty = field.getAnnotation(ExcelProperty.class);
                if (excelProperty != null) {
                    int index = excelProperty.index();
                    // An index beyond the row's width throws IndexOutOfBoundsException, which the
                    // catch below wraps.
                    Object value = getFieldValue(field, rowDatas.get(index), excelProperty);
                    // Needed so that private fields can be written.
                    field.setAccessible(true);
                    // An empty cell gives null. Setting null on a primitive field throws
                    // IllegalArgumentException, so an empty cell for an int field fails the whole
                    // row.
                    field.set(obj, value);
                }
            }
        } catch (Exception e) {
            throw new ExcelParseException(e.getMessage(), e);
        }
        return obj;
    }

    private static Object getFieldValue(Field field, String value, ExcelProperty excelProperty) {
        // Null or empty cell text becomes null before any type check.
        if (StringUtils.isEmpty(value)) {
            return null;
        }
        Object val = null;
        try {
            Class typeClass = field.getType();
            if (typeClass == Integer.class || typeClass == int.class) {
                // Parsing is strict. For example, the text 12.0 on an Integer field throws
                // NumberFormatException, which becomes a ContextedRuntimeException carrying the
                // annotation's msg.
                val = Integer.valueOf(value);
            } else if (typeClass == Long.class || typeClass == long.class) {
                val = Long.valueOf(value);
            } else if (typeClass == Float.class || typeClass == float.class) {
                val = Float.valueOf(value);
            } else if (typeClass == Double.class || typeClass == double.class) {
                val = Double.valueOf(value);
            } else if (typeClass == Date.class) {
                // Dates are parsed with the pattern given in the annotation's format.
                val = ExcelSupport.getDate(value, excelProperty.format());
            } else if (typeClass == Short.class || typeClass == short.class) {
                val = Short.valueOf(value);
            } else if (typeClass == Character.class || typeClass == char.class) {
                // Only the first character is kept, so abc becomes 'a'.
                val = value.charAt(CHARACTER_FIRST_INDEX);
            } else if (typeClass == BigDecimal.class) {
                val = new BigDecimal(value);
            } else {
                // Any other type receives the raw string. Only String or Object fields accept it;
                // for example, a Boolean field fails later at field.set.
                val = value;
            }
        } catch (Exception e) {
            // The annotation's msg becomes the error text, with the parse error kept as the cause.
            throw new ContextedRuntimeException(excelProperty.msg(), e);
        }

        return val;
    }
}

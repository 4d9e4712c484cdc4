/*
 * Declares schedule exchange through Excel. The calendar schedule is exported as an xlsx workbook,
 * and schedule rows are imported from an uploaded file whose headers and rows can also be
 * previewed before import.
 */
package com.engine.jucailinkq.attendance.component.ImportAndExport.service;

import com.engine.jucailinkq.attendance.component.ImportAndExport.service.param.ImportParam;

import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public interface ExcelExportImportService {

    /**
     * 导出日历排班数据
     * @param param
     * @return
     */
    XSSFWorkbook exportSchedule(Map<String, Object> param);

    /**
     * 导入日历排班数据
     * @param param
     * @return
     */
    Map<String, Object> importSchedule(ImportParam param);

    /**
     * 获取预览数据
     * @param param
     * @return
     */
    Map<String, Object> previewImportSchedule(ImportParam param);

}

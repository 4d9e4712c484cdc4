/*
 * Exports the department calendar schedule to an xlsx workbook and imports edited schedules back
 * from an uploaded xlsx file. Export asks the work-rules service for a single page that holds
 * every row, then turns its column definitions and per-day entries into a header row plus data
 * rows for the workbook builder. Import loads every employee and every shift once and validates
 * each sheet row against them. It queues per-day uf_pbjg records only for rows without errors,
 * then deletes and reinserts that month's person-level records for the accepted employees. Preview
 * reads the same file without any validation.
 */
package com.engine.jucailinkq.attendance.component.ImportAndExport.service.impl;

import cn.hutool.core.util.StrUtil;

import com.cloudstore.eccom.pc.table.WeaTableColumn;
import com.engine.common.util.ServiceUtil;
import com.engine.core.impl.Service;
import com.engine.jucailinkq.attendance.component.ImportAndExport.service.ExcelExportImportService;
import com.engine.jucailinkq.attendance.component.ImportAndExport.service.param.ImportParam;
import com.engine.jucailinkq.attendance.component.britetro.service.WorkRulesService;
import com.engine.jucailinkq.attendance.component.britetro.service.impl.WorkRulesServiceImpl;
import com.engine.jucailinkq.attendance.enums.ApplicableOrganizationEnum;
import com.engine.jucailinkq.attendance.enums.SchedulingApproachEnum;
import com.engine.jucailinkq.common.exception.AttendanceRunTimeException;
import com.engine.jucailinkq.common.util.CommonUtil;
import com.engine.jucailinkq.common.util.DateUtil;
import com.engine.jucailinkq.common.util.DbTools;
import com.engine.jucailinkq.common.util.Utils;
import com.engine.jucailinkq.common.util.excel.ExcelParseHelper;
import com.engine.jucailinkq.common.util.excel.ExcelSupport;
import com.engine.jucailinkq.common.util.excel.ExcelUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.util.IOUtils;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import weaver.file.ImageFileManager;
import weaver.general.Util;
import weaver.hrm.User;

@Slf4j
public class ExcelExportImportServiceImpl extends Service implements ExcelExportImportService {
    /**
     * Builds a work-rules service bound to the given user on each call; export passes the
     * inherited current user.
     */
    private WorkRulesService getWorkRulesService(User user) {
        return ServiceUtil.getService(WorkRulesServiceImpl.class, user);
    }

    @Override
    public XSSFWorkbook exportSchedule(Map<String, Object> paramMap) {
        // When total is blank or "0", pageSize falls back to 9999; otherwise total itself becomes
        // the page size, e.g. total "250" gives pageSize "250". With pageindex fixed at 1, the
        // whole result arrives in one page.
        String total = Util.null2String(paramMap.get("total"));
        if ("".equals(total) || "0".equals(total)) {
            paramMap.put("pageSize", "9999");
        } else {
            paramMap.put("pageSize", total);
        }
        paramMap.put("pageindex","1");
        //查询条件
        log.debug("查询条件:{}",paramMap);
        //列头data+表数据
        Map<String, Object> scheduleResult = getWorkRulesService(user).getDepartSchedule(paramMap);
        //列头
        List<WeaTableColumn> columns = buildScheduleColumns( (List<Map<String, Object>>) scheduleResult.get("columns"));
        //数据
        List<Map<String, Object>> records = buildScheduleRecords((List<Map<String, Object>>) scheduleResult.get("datas")) ;
        //构造要导出的excel数据
        List<List<Object>> excelSheetData = new ArrayList<>();
        //sheetName
        String sheetName = "日历排班";
        // The header row is the column titles in column order.
        excelSheetData.add(Arrays.asList(columns.stream().map(WeaTableColumn::getText).toArray()));
        List<List<Object>> rows = new LinkedList<>();
        // Each data row reads the record by the same column keys, so cells line up with the
        // headers, and a key missing from a record yields a null cell.
        for (Map<String, Object> recordData : records) {
            List<Object> row = new LinkedList<>();
            for (WeaTableColumn column : columns) {
                row.add(recordData.get(column.getColumn()));
            }
            rows.add(row);
        }
        excelSheetData.addAll(rows);
        String dateTime = Util.null2String(paramMap.get("dateTime"));
        // The dateTime request parameter and the column count go to the workbook builder along
        // with the sheet data.
        return ExcelUtil.genWorkbookV2(excelSheetData, sheetName, dateTime, columns.size());
    }

    /**
     * Flattens each schedule entry into a row keyed like the columns. Employee number and name are
     * copied as strings, and subcompany and department are run through multi-language formatting
     * in the current user's language. Null or empty input yields an empty list.
     */
    private List<Map<String, Object>> buildScheduleRecords(List<Map<String, Object>> dataInfo) {
        List<Map<String, Object>> result = new ArrayList<>();
        if(dataInfo != null && dataInfo.size() > 0) {
            for(Map<String, Object> dataItem : dataInfo) {
                Map<String, Object> record = new HashMap<>();
                record.put("workcode", Util.null2String(dataItem.get("workcode")));
                record.put("lastname", Util.null2String(dataItem.get("lastname")));
                record.put("subcompany", Util.formatMultiLang(Util.null2String(dataItem.get("subcompany")),user.getLanguage() + ""));
                record.put("department", Util.formatMultiLang(Util.null2String(dataItem.get("department")),user.getLanguage() + ""));
                // Every key that DateUtil accepts as a date is read as a nested day map whose
                // title becomes that day's cell text. Any other key beyond the four copied above
                // is dropped.
                for (Map.Entry<String, Object> entry : dataItem.entrySet()) {
                    if(DateUtil.dateIsValid(entry.getKey())) {
                        Map<String, Object> dayItem = (Map<String, Object>) entry.getValue();
                        record.put(entry.getKey(), Util.null2String(dayItem.get("title")));
                    }
                }
                result.add(record);
            }
        }
        return result;
    }

    /**
     * Every column gets a fixed 150px width, its title as the header text and its dataIndex as the
     * key for reading record values. Null input gives no columns, and the export then has an empty
     * header row.
     */
    private List<WeaTableColumn> buildScheduleColumns(List<Map<String, Object>> columnInfo) {
        List<WeaTableColumn> list=new ArrayList<>();
        if(columnInfo != null && columnInfo.size() > 0) {
            for (Map<String, Object> columnItem : columnInfo) {
                list.add(new WeaTableColumn("150px", Util.null2String(columnItem.get("title")), Util.null2String(columnItem.get("dataIndex"))));
            }
        }
        return list;
    }

    @Override
    public Map<String, Object> importSchedule(ImportParam param) {
        // A blank file id is rejected before any database query runs.
        if (StringUtils.isBlank(param.getImageId())) {
            throw new AttendanceRunTimeException("导入文件id为空！");
        }
        // These counters tally accepted and rejected data rows for the response.
        int successCount = 0;
        int errorCount = 0;
        // The form-mode id for uf_pbjg is stamped on every imported record.
        Map<String, String> formModeIdMap = Utils.getFormmodeIdMap();
        String formModeId = formModeIdMap.get("uf_pbjg");
        //获取所有员工信息
        List<Map<String, Object>> employeeInfoList = getAllEmpInfo();
        //获取班次信息
        Map<String, Object> shiftMapWithMc = getShiftInfoToMc();
        //要导入的排班数据
        List<Map<String, Object>> toImportScheduleInfos = new ArrayList<>();
        InputStream fileInputStream = null;
        // Holds the ids of employees whose rows passed. It blocks a second row for the same
        // employee and scopes the later delete.
        List<String> empIds = new ArrayList<>();
        try {
            // A non-numeric id makes Integer.parseInt throw NumberFormatException. A missing file
            // gives a null stream, which is reported as a parse failure.
            fileInputStream = ImageFileManager.getInputStreamById(Integer.parseInt(param.getImageId()));
            if (fileInputStream == null) {
                throw new AttendanceRunTimeException("excel文件解析失败！");
            }
            //处理excel导入
            Sheet sheet = ExcelSupport.parseFile(fileInputStream, 0, "xlsx");
            // Sheet row 0 holds the year-month in its first cell; the header row is row 1 and data
            // starts at row 2.
            List<String> titles = ExcelSupport.getSheetHeader(sheet, 0);
            String title = titles.get(0);
            log.debug("处理前年月信息:{}",title);
            // A full date is cut to its first seven characters, so yyyy/mm/dd becomes yyyy/mm.
            if(StrUtil.isNotBlank(title) && title.length() > 7) {
                title = title.substring(0, 7);
                log.debug("处理后年月信息:{}", title);
            }
            // 统一为yyyy-mm格式，后续按此拼接日期
            if(StrUtil.isNotBlank(title)) {
                // The slash form then becomes yyyy-mm, and the day loop appends -dd to that.
                title = title.replace("/","-");
            }
            if(!DateUtil.checkYearMonth(title)) {
                throw new AttendanceRunTimeException("excel首行'年月'时间格式错误,正确格式为yyyy-mm或者yyyy-mm-dd或者yyyy/mm或者yyyy/mm/dd");
            }
            //获取这个月的天数
            int monthDays = DateUtil.getDays(title, Calendar.DATE);
            List<String> headers = ExcelSupport.getSheetHeader(sheet, 1);
            log.debug("headers数据：{}", headers);
            List<Map<String, Object>> errorData = new LinkedList<>();
            List<Map<String, String>> excelComments  = new LinkedList<>();
            // Data starts at sheet row index 2, with header row 1 supplying the keys. List index i
            // is therefore spreadsheet row i+3 in the 1-based numbering used in error messages.
            List<Map<String, Object>> data = ExcelParseHelper.parse2Map(sheet, 2, 1);
            log.debug("excel导入数据：[{}]", data);
            for (int i = 0; i < data.size(); i++) {
                Map<String, Object> map = data.get(i);
                boolean isError = false;
                Map<String, String> singleCheck = new HashMap<>();
                // Only header columns are kept, each mapped to its cell text, and null cells
                // become empty strings so the row check treats missing and blank alike.
                for (int j = 0; j < headers.size(); j++) {
                    String key = headers.get(j);
                    if (key != null) {
                        singleCheck.put(key, Optional.ofNullable(map.get(key)).orElse("").toString());
                    }
                }
                log.debug(i + 3 + "-singleCheck：{}", singleCheck);
                //单行数据格式校验-true表示有误
                isError = singleScheduleLineCheck(singleCheck, title,monthDays,toImportScheduleInfos,employeeInfoList, shiftMapWithMc, excelComments, i+3, formModeId, empIds);
                // The row check has already written its messages and, when the row is valid,
                // queued its records; here only the counts are kept.
                if (isError) {
                    errorCount++;
                    errorData.add(map);
                } else {
                    successCount++;
                }
            }
            //处理导入数据
            handleScheduleImportData(toImportScheduleInfos,empIds,title, monthDays);
            // errorData in the response carries the per-row messages, not the raw rows. Nothing is
            // written when every row failed.
            Map<String, Object> apidatas = new HashMap<>();
            apidatas.put("successCount", successCount);
            apidatas.put("errorCount", errorCount);
            apidatas.put("errorData", excelComments);
            return apidatas;
        } finally {
            // Runs on success and on any exception, and tolerates a null stream.
            IOUtils.closeQuietly(fileInputStream);
        }
    }

    /**
     * Loads every employee with department and subcompany names. The left joins keep employees
     * with no department or subcompany, and those names come back null.
     */
    private List<Map<String, Object>> getAllEmpInfo(){
        String sql = "select a.id, a.lastname, a.workcode, d.departmentname, s.subcompanyname from hrmresource a " +
                "left join hrmdepartment d on d.id = a.departmentid " +
                "left join hrmsubcompany s on s.id =  a.subcompanyid1 ";
        List<Map<String, Object>> empInfo = DbTools.getSqlToList(sql);
        return empInfo;
    }

    private Map<String, Object> getShiftInfoToMc(){
        String sql = "select id, mc, sfxx from uf_jcl_kq_bcxx ";
        List<Map<String, Object>> shiftInfo = DbTools.getSqlToList(sql);
        // Indexed by shift name mc; when two shifts share a name, the first row returned wins.
        Map<String, Object> shiftMapWithMc = shiftInfo.stream()
                .collect(Collectors.toMap(e -> e.get("mc").toString(), e -> e, (a, b) -> a));
        return shiftMapWithMc;
    }

    /**
     * 单行排班数据校验
     *
     * @param singleCheck
     * @param excelComments
     * @param index
     * @param toImportScheduleInfos
     * @param shiftMapWithMc
     * @param formModeId
     * @param empIds
     * @return
     */
    public boolean singleScheduleLineCheck(Map<String, String> singleCheck, String yearMonth, int monthDays, List<Map<String, Object>> toImportScheduleInfos, List<Map<String, Object>> employeeInfoList, Map<String, Object> shiftMapWithMc,  List<Map<String, String>> excelComments, int index, String formModeId, List<String> empIds) {
        // Returns true when the row is rejected. A rejected row adds one or more messages to
        // excelComments and queues nothing. An accepted row adds one record per day of the month
        // to toImportScheduleInfos and its employee id to empIds.
        boolean isError = false;
        String workCode = Util.null2String(singleCheck.get("编号"));
        String lastName = Util.null2String(singleCheck.get("姓名"));
        String subCompany = Util.null2String(singleCheck.get("分部"));
        String department = Util.null2String(singleCheck.get("部门"));
        String rowIndex = "第" + index + "行";
        // 校验是否存在该人员
        List<Map<String, Object>> targetEmpInfo = matchImportEmp(employeeInfoList, lastName, subCompany, department, workCode);
        // Blank identity cells match anyone. A row with only a name shared by two employees ends
        // in the multiple-match branch, and a row with all four cells blank matches every
        // employee.
        if(CollectionUtils.isEmpty(targetEmpInfo)) {
            Map<String, String> errorMessageMap = new HashMap<>();
            errorMessageMap.put("message", rowIndex + "员工信息不存在！");
            excelComments.add(errorMessageMap);
            return true;
        } else if(targetEmpInfo.size() > 1){
            Map<String, String> errorMessageMap = new HashMap<>();
            errorMessageMap.put("message", rowIndex + "员工信息存在多个匹配的员工！");
            excelComments.add(errorMessageMap);
            return true;
        }
        String employeeId = Util.null2String(targetEmpInfo.get(0).get("id"));

        // A second row for an employee who was already accepted is rejected. Only accepted rows
        // add ids, so an employee whose first row failed can still be imported by a later row.
        if(empIds.size() > 0 && empIds.contains(employeeId)) {
            Map<String, String> errorMessageMap = new HashMap<>();
            errorMessageMap.put("message", rowIndex + "表格中同一员工不可存在多组排班数据！");
            excelComments.add(errorMessageMap);
            return true;
        }
        //获取数据库中这个月的日期类型
        List<Map<String, Object>> rqlxInfo = CommonUtil.getYearCalendarList(employeeId, yearMonth.substring(0,4));
        //获取'yyyy-mm-dd', rqlx, 数据集合
        Map<String, String> rqlxInfoWithRq = rqlxInfo.stream().filter(f -> f.get("rq").toString().contains(yearMonth)).collect(Collectors.toMap(e -> e.get("rq").toString(), e -> e.get("rqlx").toString()));
        // Day records wait here until the whole row passes, so a bad shift name on any day leaves
        // nothing from this row in the import list. The date-type lookup above reads the
        // employee's calendar for the year in the first four characters and keeps dates that
        // contain the year-month. A date absent from that calendar gives a null rqlx.
        List<Map<String, Object>> singleToImportScheduleInfos = new ArrayList<>();
        String scheduleDate = "";
        String shiftName = "";
        // Day columns are headed 1 to monthDays, and the date is zero-padded, so day 5 becomes
        // yearMonth-05 and day 12 becomes yearMonth-12.
        for(int i = 1; i <= monthDays; i++) {
            shiftName = Util.null2String(singleCheck.get(String.valueOf(i)));
            scheduleDate = i < 10?(yearMonth + "-0" + i) : (yearMonth + "-" + i);
            //校验班次名称是否存在
            Map<String, Object> shiftInfo= (Map<String, Object>) shiftMapWithMc.get(shiftName);
            // A blank cell is allowed. A non-blank name not found among the shifts is reported,
            // and because this check runs before the isError test, every later unknown name in the
            // row is reported too.
            if(!"".equals(shiftName) && shiftInfo == null){
                Map<String, String> errorMessageMap = new HashMap<>();
                errorMessageMap.put("message", rowIndex + "班次名称-" + shiftName + ", 找不到对应的班次信息，检查是否编辑有误！");
                excelComments.add(errorMessageMap);
                isError = true;
            }
            // Once any day fails, no further records are built for the row.
            if(!isError) {
                Map<String, Object> toImportItem = new HashMap<>();
                // A blank cell gets sfxx "1" and no shift id; a named shift copies its own sfxx
                // and id.
                if("".equals(shiftName)){
                    toImportItem.put("sfxx", "1");
                    toImportItem.put("bcxx", null);
                }else {
                    toImportItem.put("sfxx", shiftInfo.get("sfxx").toString());
                    toImportItem.put("bcxx", shiftInfo.get("id").toString());
                }
                // 表单模式id
                toImportItem.put("formmodeid", formModeId);
                // 模式数据id
                toImportItem.put("modeuuid", UUID.randomUUID().toString());
                // 模式数据创建人
                toImportItem.put("modedatacreater", "1");
                // 模式数据创建人类型
                toImportItem.put("modedatacreatertype", "0");
                // 模式数据创建时间日期
                toImportItem.put("modedatacreatedate", DateUtil.getCurrentTime().split(" ")[0]);
                // 模式数据创建时间时间
                toImportItem.put("modedatacreatetime", DateUtil.getCurrentTime().split(" ")[1]);
                // 排班方式 - 导入
                toImportItem.put("pbtj", SchedulingApproachEnum.IMPORT.getKey());
                // 适用范围 - 人员
                toImportItem.put("dxlx", ApplicableOrganizationEnum.PERSONNEL.getKey());
                // 排班日期
                toImportItem.put("bcrq", scheduleDate);
                // 日期类型
                toImportItem.put("rqlx", rqlxInfoWithRq.get(scheduleDate));
                // 是否调卡匹配
                toImportItem.put("sfdkpp", "0");
                // 排班日期
                toImportItem.put("pbrq", DateUtil.getCurrentDate());
                // 排班时间
                toImportItem.put("pbsj", DateUtil.getCurrentTime("yyyy-MM-dd HH:mm").split(" ")[1]);
                // 排班对象人员
                toImportItem.put("pbdxry", employeeId);
                singleToImportScheduleInfos.add(toImportItem);
            }
        }
        // Only a fully valid row commits its id and records to the shared lists.
        if(!isError){
            empIds.add(employeeId);
            toImportScheduleInfos.addAll(singleToImportScheduleInfos);
        }
        return isError;
    }

    private List<Map<String, Object>> matchImportEmp(List<Map<String, Object>> employeeInfoList, String lastName, String subCompany, String department, String workCode) {
        // Each non-blank field must equal the employee's value exactly. Department and subcompany
        // names are compared after multi-language formatting in the user's language, the same form
        // the export writes.
        employeeInfoList = employeeInfoList.stream()
                .filter(e -> (StrUtil.isBlank(workCode) || Objects.equals(Util.null2String(e.get("workcode")), workCode)) &&
                        (StrUtil.isBlank(lastName) || Objects.equals(e.get("lastname").toString(), lastName)) &&
                        (StringUtils.isBlank(department) || Objects.equals(Util.formatMultiLang(Util.null2String(e.get("departmentname")), user.getLanguage() + ""), department)) &&
                        (StringUtils.isBlank(subCompany) || Objects.equals(Util.formatMultiLang(Util.null2String(e.get("subcompanyname")), user.getLanguage() + ""), subCompany)))
                .collect(Collectors.toList());
        return employeeInfoList;
    }

    /**
     * processImportData
     * @param toImportScheduleInfos
     */
    public void handleScheduleImportData(List<Map<String, Object>> toImportScheduleInfos, List<String> empIds, String yearMonth, int monthDays) {
        // With no accepted rows nothing is deleted, which also keeps the in list from being empty.
        if(toImportScheduleInfos.size() > 0 && empIds.size() > 0) {
            List<String> dateList = new ArrayList<>();
            // Builds the same zero-padded dates as the row check, one for each day of the month.
            for(int i = 1; i <= monthDays; i++) {
                dateList.add(i < 10?(yearMonth + "-0" + i) : (yearMonth + "-" + i));
            }
            // Existing person-level schedule records for the accepted employees on every day of
            // the month are removed first, so the insert replaces them rather than adding to them.
            // Employees whose rows failed keep their old records.
            String delSql = " delete from uf_pbjg where dxlx = " + ApplicableOrganizationEnum.PERSONNEL.getKey()
                    + " and bcrq in ('" + String.join("','", dateList) + "')"
                    + " and pbdxry in (" + String.join(",", empIds) + ")";
            DbTools.update(delSql);
            // Batch-inserts every queued day record into uf_pbjg.
            CommonUtil.insertBatch(toImportScheduleInfos, "uf_pbjg");
        }
    }
    @Override
    public Map<String, Object> previewImportSchedule(ImportParam param) {
        // Preview does the same file lookup but no year-month or row validation. It returns the
        // header row and the data rows from index 2 as lists.
        if (StringUtils.isBlank(param.getImageId())) {
            throw new AttendanceRunTimeException("导入文件id为空！");
        }
        Map<String, Object> map = new HashMap<>();
        InputStream fileInputStream = null;
        try {
            fileInputStream = ImageFileManager.getInputStreamById(Integer.parseInt(param.getImageId()));
            Sheet sheet = ExcelSupport.parseFile(fileInputStream, 0, "xlsx");
            map.put("headers", ExcelSupport.getSheetHeader(sheet, 1));
            map.put("list", ExcelParseHelper.parse2List(sheet, 2, 1));
            return map;
        } finally {
            IOUtils.closeQuietly(fileInputStream);
        }
    }
}

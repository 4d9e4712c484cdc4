/*
 * Serves HTTP endpoints for the calendar schedule: one exports it as an .xlsx download, and two
 * accept an import parameter to either import or preview an import. Each endpoint first resolves
 * the logged-in user from the servlet request and response, then gets a service instance bound to
 * that user through getExcelService. The export builds the workbook up front and streams it to the
 * client later. Import and preview wrap the service call in ResponseResult, which turns the
 * returned map into the JSON string sent back.
 */
package com.engine.jucailinkq.attendance.component.ImportAndExport.web;

import com.engine.common.util.ParamUtil;
import com.engine.common.util.ServiceUtil;
import com.engine.jucailinkq.attendance.component.ImportAndExport.service.ExcelExportImportService;
import com.engine.jucailinkq.attendance.component.ImportAndExport.service.impl.ExcelExportImportServiceImpl;
import com.engine.jucailinkq.attendance.component.ImportAndExport.service.param.ImportParam;
import com.engine.jucailinkq.common.util.ResponseResult;

import io.swagger.v3.oas.annotations.parameters.RequestBody;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import weaver.hrm.HrmUserVarify;
import weaver.hrm.User;

/**
 *  Excel 导入导出
 *
 */
public class ExcelController {

    /**
     * 获取Excel处理类
     *
     * @param user 用户
     */
    public ExcelExportImportService getExcelService(User user) {
        // Creates a new service bound to the given user on each call, so every request works with
        // its own user context rather than a shared instance.
        return ServiceUtil.getService(ExcelExportImportServiceImpl.class, user);
    }

    /**
     * 排班导出
     *
     * @param request  请求参数
     * @param response 响应参数
     */
    @GET
    @Path("/schedule/export")
    @Produces("application/octet-stream")
    public Response scheduleExport(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        // The user has to be resolved before the service is built, because getExcelService binds
        // the service to this user.
        User user = HrmUserVarify.getUser(request, response);
        Map<String, Object> paramMap = ParamUtil.request2Map(request);
        ExcelExportImportService service = this.getExcelService(user);
        // The whole workbook is built in memory from the request parameters before any bytes reach
        // the client.
        XSSFWorkbook workbook = service.exportSchedule(paramMap);
        String time = LocalDate.now().toString();
        // The download name is the fixed prefix plus the server's current date in ISO yyyy-MM-dd
        // form, with ".xlsx" added just below.
        String fileName = "日历排班列表" + time;
        try {
            // URL-encodes the name so the non-ASCII characters survive in the Content-disposition
            // header. If UTF-8 were reported as unsupported, the stack trace is printed and the
            // raw, unencoded name is used.
            fileName = URLEncoder.encode(fileName + ".xlsx", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // JAX-RS runs this lambda only when it writes the response body, which is after this
        // method has returned.
        StreamingOutput output = os -> {
            try {
                workbook.write(os);
                os.flush();
            } finally {
                // Closing in finally releases the workbook even if writing to the output stream
                // fails partway through.
                workbook.close();
            }
        };
        response.setContentType("application/octet-stream");
        // Marks the body as an attachment so browsers download it instead of displaying it, and
        // sends no-cache so a repeated export is fetched fresh.
        return Response.ok(output).header("Content-disposition", "attachment;filename=" + fileName).header("Cache-Control", "no-cache").build();
    }

    /**
     * 导入
     *
     * @param request  request
     * @param response response
     * @param param    param
     */
    @POST
    @Path("/schedule/import")
    @Produces("application/json")
    public String importSchedule(@Context HttpServletRequest request, @Context HttpServletResponse response, @RequestBody ImportParam param) {
        User user = HrmUserVarify.getUser(request, response);
        // ResponseResult runs importSchedule with param and formats the returned map, or any
        // failure, as the JSON response string.
        return new ResponseResult<ImportParam, Map<String, Object>>(user).run(getExcelService(user)::importSchedule, param);
    }

    /**
     * 导入前预览
     *
     * @param servletRequest  servletRequest
     * @param servletResponse servletResponse
     * @param param           param
     */
    @POST
    @Path("/schedule/preview")
    @Produces("application/json")
    public String previewImportSchedule(@Context HttpServletRequest servletRequest, @Context HttpServletResponse servletResponse, @RequestBody ImportParam param) {
        User user = HrmUserVarify.getUser(servletRequest, servletResponse);
        // Same flow as the import endpoint but calls previewImportSchedule, so the client can
        // inspect the parsed rows before it commits the import.
        return new ResponseResult<ImportParam, Map<String, Object>>(user).run(getExcelService(user)::previewImportSchedule, param);
    }
}

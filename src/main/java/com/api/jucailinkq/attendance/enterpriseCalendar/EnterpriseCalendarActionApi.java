package com.api.jucailinkq.attendance.enterpriseCalendar;

import com.engine.jucailinkq.attendance.workflow.web.EnterpriseCalendarApi;

import javax.ws.rs.Path;

/**
 * @ClassName EnterpriseCalendarActionApi
 * @Description 企业日历管理
 */
@Path("/attendance/enterpriseCalendar")
public class EnterpriseCalendarActionApi extends EnterpriseCalendarApi {
}

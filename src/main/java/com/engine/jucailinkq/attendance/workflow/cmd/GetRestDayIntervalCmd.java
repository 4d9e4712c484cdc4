/*
 * Returns, under the key data, the day rows from the user's yearly calendars that fall within
 * startDate to endDate inclusive. The calendar of every year in that span is fetched through
 * CommonUtil.getYearCalendarList. When either bound is empty, the result is an empty list.
 */
package com.engine.jucailinkq.attendance.workflow.cmd;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.core.interceptor.CommandContext;
import com.engine.jucailinkq.common.util.CommonUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;
import weaver.hrm.User;

/**
 * 根据人员的企业日历获取日期区间内每天的日期类型
 */
public class GetRestDayIntervalCmd extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(GetRestDayIntervalCmd.class);

    public GetRestDayIntervalCmd(Map<String, Object> params, User user) {
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        Map<String, Object> resultMap = Maps.newHashMap();
        String userId = Util.null2String(params.get("userId"));
        String startDate = Util.null2String(params.get("startDate"));
        String endDate = Util.null2String(params.get("endDate"));
        List<Map<String, Object>> dataList = Lists.newArrayList();
        if (!"".equals(startDate) && !"".equals(endDate)) {
            // Years come from the first four characters of each bound, so a span crossing a year
            // boundary fetches both years' calendars.
            for (int year = Integer.parseInt(startDate.substring(0, 4)); year <= Integer.parseInt(endDate.substring(0, 4)); year++) {
                for (Map<String, Object> day : CommonUtil.getYearCalendarList(userId, String.valueOf(year))) {
                    String rq = Util.null2String(day.get("rq"));
                    // Text comparison on yyyy-MM-dd dates keeps only the days inside the range, in
                    // the order each year's calendar returns them.
                    if (rq.compareTo(startDate) >= 0 && rq.compareTo(endDate) <= 0) {
                        dataList.add(day);
                    }
                }
            }
        }
        log.debug("userId : {}, startDate : {}, endDate : {}, dataList : {}", userId, startDate, endDate, dataList);
        resultMap.put("data", dataList);
        return resultMap;
    }
}

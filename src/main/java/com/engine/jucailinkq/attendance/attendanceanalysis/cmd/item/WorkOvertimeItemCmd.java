/*
 * Keeps only the work-overtime entries of the supplied attendance items whose zysd field contains
 * the requested workfor key or the all-time key, and whose bddrqlx field contains the requested
 * rqlx. It returns them in a new map under "attendanceItems".
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.cmd.item;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.core.interceptor.CommandContext;
import com.engine.jucailinkq.attendance.enums.AttendanceItemTypeEnum;
import com.engine.jucailinkq.attendance.enums.WorkForTimeEnum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

public class WorkOvertimeItemCmd extends AbstractCommonCommand<Map<String, Object>> {
    private static final Logger log = LoggerFactory.getLogger(WorkOvertimeItemCmd.class);

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    public WorkOvertimeItemCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        String workfor = Util.null2String(params.get("workfor"));
        String rqlx = Util.null2String(params.get("rqlx"));
        // This list must be present in params, or the stream call below throws a
        // NullPointerException.
        List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) params.get("attendanceItems");

        Map<String, Object> resultMap = new HashMap<>();
        attendanceItems = attendanceItems.stream().filter(e -> {
            String xmlx = Util.null2String(e.get("xmlx"));
            String zysd = Util.null2String(e.get("zysd"));
            String bddrqlx = Util.null2String(e.get("bddrqlx"));
            if (AttendanceItemTypeEnum.WORK_OVERTIME.getKey().equals(xmlx)) {
                // These are substring tests, so a field holding several keys matches any one of
                // them, and an empty workfor or rqlx matches every item.
                if (zysd.contains(workfor) || zysd.contains(WorkForTimeEnum.ALL_TIME.getKey())) {
                    if (bddrqlx.contains(rqlx)) {
                        return true;
                    }
                }
            }
            return false;
        }).collect(Collectors.toList());


        resultMap.put("attendanceItems", attendanceItems);

        return resultMap;
    }


}

/*
 * Keeps only the EVECTION-type attendance items whose zysd contains the requested workfor or the
 * all-time key, and returns them under "attendanceItems". Unlike the absenteeism and late filters,
 * no time or count range is checked.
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

public class BeAwayItemCmd extends AbstractCommonCommand<Map<String, Object>> {
	private static final Logger log = LoggerFactory.getLogger(BeAwayItemCmd.class);
	public BizLogContext getLogContext() {
		return null;
	}

	public BeAwayItemCmd(Map<String, Object> params) {
		this.params = params;
	}

	@Override
	public Map<String, Object> execute(CommandContext commandContext) {
		String workfor = Util.null2String(this.params.get("workfor"));

		// Unchecked raw cast; the list must contain maps carrying xmlx and zysd.
		List<Map<String,Object>> attendanceItems = (List) this.params.get("attendanceItems");
		Map<String, Object> resultMap = new HashMap<>();

		attendanceItems = attendanceItems
			.stream()
			.filter(e -> {
				String xmlx = Util.null2String(e.get("xmlx"));
				String zysd = Util.null2String(e.get("zysd"));

				// The period check is a substring test, so a zysd listing several period keys
				// matches any of them.
				if(
					AttendanceItemTypeEnum.EVECTION.getKey().equals(xmlx) &&
						(zysd.contains(workfor) || zysd.contains(WorkForTimeEnum.ALL_TIME.getKey()))
				){
					return true;
				}
				return false;
			})
			.collect(Collectors.toList());
		log.debug("absenteeismCmd attendanceItems : [{}]",attendanceItems);
		resultMap.put("attendanceItems",attendanceItems);
		return resultMap;
	}
}

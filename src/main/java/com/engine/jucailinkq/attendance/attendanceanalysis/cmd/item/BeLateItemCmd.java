/*
 * Keeps the LATE-type attendance items that apply to the requested workfor, or to all time, and
 * whose count range covers the given late time, and returns them under "attendanceItems". The
 * range is zxhsl < time <= zdhsl.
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

public class BeLateItemCmd extends AbstractCommonCommand<Map<String, Object>> {
	private static final Logger log = LoggerFactory.getLogger(BeLateItemCmd.class);
	public BizLogContext getLogContext() {
		return null;
	}

	public BeLateItemCmd(Map<String, Object> params) {
		this.params = params;
	}

	@Override
	public Map<String, Object> execute(CommandContext commandContext) {
		String workfor = Util.null2String(this.params.get("workfor"));
		// A blank or missing time counts as 0, and such a time passes no range whose lower bound
		// is 0 or more.
		int time = Util.null2String(this.params.get("time")).equals("") ? 0 : Util.getIntValue(Util.null2String(this.params.get("time")));
		Map<String, Object> resultMap = new HashMap<>();
		List<Map<String,Object>> attendanceItems = (List) this.params.get("attendanceItems");
		attendanceItems = attendanceItems
			.stream()
			.filter(e -> {
				String xmlx = Util.null2String(e.get("xmlx"));
				String zysd = Util.null2String(e.get("zysd"));
				int zxhsl = Util.null2String(e.get("zxhsl")).equals("") ? 0 : Util.getIntValue(Util.null2String(e.get("zxhsl")));
				// Blank bounds become 0.
				int zdhsl = Util.null2String(e.get("zdhsl")).equals("") ? 0 : Util.getIntValue(Util.null2String(e.get("zdhsl")));
				// There is no both-zero fallback here, so an item with both bounds 0 never
				// matches, because time > 0 and time <= 0 cannot both hold. Example: bounds 5 and
				// 15 keep time 10 and 15, and drop 5.
				if(
					AttendanceItemTypeEnum.LATE.getKey().equals(xmlx) &&
						(zysd.contains(workfor) || zysd.contains(WorkForTimeEnum.ALL_TIME.getKey())) &&
						time > zxhsl &&
						time <= zdhsl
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

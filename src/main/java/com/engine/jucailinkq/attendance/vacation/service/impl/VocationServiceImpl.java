/*
 * Generates vacation records for people selected by a mode id. It fetches a map from user id to
 * vacation entries, then loads those users' HR rows with custom fields in batches of 50. For each
 * user it keeps only the entries whose key matches one of that user's attendance items, and runs
 * one VocationCmd per non-empty entry list. Overdue handling goes straight to its own command.
 * Both methods use the commandExecutor inherited from Service.
 */
package com.engine.jucailinkq.attendance.vacation.service.impl;

import com.engine.common.util.ServiceUtil;
import com.engine.core.impl.Service;
import com.engine.jucailinkq.attendance.attendanceplan.service.AttendancePlanService;
import com.engine.jucailinkq.attendance.attendanceplan.service.impl.AttendancePlanServiceImpl;
import com.engine.jucailinkq.attendance.vacation.cmd.HandleOverdueVocationCmd;
import com.engine.jucailinkq.attendance.vacation.cmd.VocationCmd;
import com.engine.jucailinkq.attendance.vacation.service.VocationService;
import com.engine.jucailinkq.common.cmd.GetPersonDateBySuitOrganzation;
import com.engine.jucailinkq.common.util.DbTools;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

public class VocationServiceImpl extends Service implements VocationService {
	
	private static final Logger log = LoggerFactory.getLogger(VocationServiceImpl.class);
    /**
     * Called once per user inside generateVocation to fetch that user's attendance items.
     */
    private AttendancePlanService basicsetService = ServiceUtil.getService(AttendancePlanServiceImpl.class);

	@Override
	public void generateVocation(Map<String, Object> params) {
		// A missing modeId becomes an empty string, and only this value is forwarded to the person
		// lookup.
		String modeId = Util.null2String(params.get("modeId"));
		
		Map<String, Object> param = Maps.newHashMap();
		param.put("modeId", modeId);
		
		// 获取用户及用户组织关系数据
		Map<String, Object> result = commandExecutor.execute(new GetPersonDateBySuitOrganzation(param));

		// The statement ends at "(" so each batch appends its ids and the closing bracket; the
		// left join keeps users that have no custom-field row.
		String sql = "select a.id userid,a.*,b.* from hrmresource a left join cus_fielddata b on a.id=b.id and b.scope='HrmCustomFieldByInfoType' where a.id in (";
		
		// 获取用户存量数据
		List<String> userIds = Lists.newArrayList();
		// Keys of result are user ids; each value is used below as a map from attendance-item key
		// to a list of vacation entries.
		for (Map.Entry<String,Object> entry : result.entrySet()) {
			userIds.add(entry.getKey());
		}

		// Consecutive chunks of at most 50 ids, e.g. 120 ids give 50, 50 and 20; an empty result
		// runs no query.
		List<List<String>> userPartions = Lists.partition(userIds, 50);
		List<Map<String, Object>> dataList = Lists.newArrayList();
		for (List<String> list : userPartions) {
			// For a batch of ids 3 and 7 this yields "... in (3,7)".
			String querySql = sql + String.join(",", list) + ")";
			log.info("querySql : [{}]", querySql);
			List<Map<String,Object>> resultList = DbTools.getSqlToListKeySmallLetter(querySql);
			dataList.addAll(resultList);
		}
		
		Map<String, List<Map<String, Object>>> userIdMap = dataList.stream().collect(Collectors.groupingBy(e1-> Util.null2String(e1.get("userid"))));
		
		// 2. 遍历result
		for (Map.Entry<String,Object> entry : result.entrySet()) {
			String userId = entry.getKey();
			Map<String, String> vocationMap = (Map<String, String>) entry.getValue();
			
			Map<String, Object> paramMap = Maps.newHashMap();
			paramMap.put("startDate", "");
			paramMap.put("endDate", "");
			paramMap.put("resourceId", userId);
			//获取人员 考勤考勤项 考勤项规则 信息
			Map<String, Object> dataMap = basicsetService.getAttendanceItemsByPerson(paramMap);
			List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) dataMap.get("data");
			Map<String, Object> needGenerateVocationMap = Maps.newHashMap();
			for(Map<String, Object> map : attendanceItems) {
				// Only keys present in both survive, e.g. entries A and B against items A and C
				// keep only A.
				if(vocationMap.get(map.get("key")) !=null) {
					needGenerateVocationMap.put(Util.null2String(map.get("key")), vocationMap.get(map.get("key")));
				}
			}
			log.info("VocationServiceImpl userId:{}, userList:{}", userId, userIdMap.get(userId));
			for(Map.Entry<String, Object> e : needGenerateVocationMap.entrySet()) {
				// Empty entry lists are skipped, so no command runs for them.
				if(e.getValue() != null && ((List) e.getValue()).size() > 0) {
					Map<String, Object> vocationParam = Maps.newHashMap();
					vocationParam.put("userId", userId);
					vocationParam.put("vocationList", e.getValue());
					vocationParam.put("userList", userIdMap.get(userId));
					// releaseDate and cover come unchanged from the caller's params.
					vocationParam.put("releaseDate", params.get("releaseDate"));
					vocationParam.put("cover", params.get("cover"));
					commandExecutor.execute(new VocationCmd(vocationParam));
				}
			}
		}
	}
	
	
	@Override
	public void handleOverdueVocation(Map<String, Object> params) {
		commandExecutor.execute(new HandleOverdueVocationCmd(params));
	}
}

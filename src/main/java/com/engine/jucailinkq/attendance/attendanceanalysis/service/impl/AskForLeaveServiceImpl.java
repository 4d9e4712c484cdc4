/*
 * Reconciles a day's abnormal clock-in records with a leave request, either by the leave's start
 * and end times or by its total length in hours. Both reconciling methods return a map holding the
 * records still abnormal under "abnormalClockInList" and the records the leave cancels under
 * "offsetAskForLeaveAnomaly". A record is only touched when the leave's zysd string contains the
 * work-for key of the record's bdlx, or the all-time key. The time-based path edits the caller's
 * list and record maps in place, while the duration-based path builds new lists. Fetching the
 * leave data itself is handed to a command object.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.service.impl;

import com.engine.core.impl.Service;
import com.engine.jucailinkq.attendance.attendanceanalysis.cmd.GetAskForLeaveCmd;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.AskForLeaveService;
import com.engine.jucailinkq.attendance.enums.AccountingUnitEnum;
import com.engine.jucailinkq.attendance.enums.AttendanceItemTypeEnum;
import com.engine.jucailinkq.attendance.enums.CheckBoxEnum;
import com.engine.jucailinkq.attendance.enums.WorkForTimeEnum;
import com.engine.jucailinkq.common.util.Utils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import weaver.general.Util;

/**
 * 请假数据处理
 */
public class AskForLeaveServiceImpl extends Service implements AskForLeaveService {

	/**
	 * 通过开始时间结束时间扣减请假部分时长
	 *
	 * @param param
	 * @return
	 */
	@Override
	public Map<String, Object> askForLeaveByTime(Map<String, Object> param) {
		// 异常打卡数据
		List<Map<String, Object>> abnormalClockInList = (List<Map<String, Object>>) param.get("abnormalClockInList");
		// 请假开始时间
		String kssj = Util.null2String(param.get("kssj"));
		// 请假结束时间
		String jssj = Util.null2String(param.get("jssj"));
		// 作用时段
		String zysd = Util.null2String(param.get("zysd"));
		// 分析日期
		String analysisDate = Util.null2String(param.get("analysisDate"));
		// 当日人员排班信息
		List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) param.get("scheduleResult");

		// Records fully covered by the leave are collected here and only removed after the loop,
		// so the index-based loop never skips an entry.
		List<Map<String, Object>> offsetAskForLeaveAnomaly = Lists.newArrayList();
		for (int i = 0; i < abnormalClockInList.size(); i++) {
			// 班段类型
			String bdlx = Util.null2String(abnormalClockInList.get(i).get("bdlx"));
			// The cast requires "itemType" to hold an AttendanceItemTypeEnum; any other type
			// throws ClassCastException.
			AttendanceItemTypeEnum itemType = (AttendanceItemTypeEnum) abnormalClockInList.get(i).get("itemType");

			// 班次开始时间
			String classStartTime = Util.null2String(abnormalClockInList.get(i).get("classStartTime"));
			// 班次结束时间
			String classEndTime = Util.null2String(abnormalClockInList.get(i).get("classEndTime"));

			// Missed-card records are excluded because they have no span that a leave can shorten.
			if ((zysd.contains(Utils.getWorkFor(bdlx)) || zysd.contains(WorkForTimeEnum.ALL_TIME.getKey()))
					&& !AttendanceItemTypeEnum.MISSE_CARD.equals(itemType)) {

				Map<String, Object> leaveMap = Maps.newHashMap();
				leaveMap.put("kssj", kssj);
				leaveMap.put("jssj", jssj);
				// 班次中扣除休息时间后的时长（分钟为单位）
				int betweenTime = Utils.removeRestTime(classStartTime, classEndTime, scheduleResult, analysisDate);
				// 班次和请假时段重叠部分在扣除休息时间后的时长（分钟为单位）
				int intersectionTime = Utils.getIntersectionTime(classStartTime, classEndTime, leaveMap,
						scheduleResult, analysisDate);

				// 如果列表中的一条异常记录与请假时段完全重叠，则将此异常记录移除
				if (betweenTime == intersectionTime) {
					// Both values are minutes with rest time already taken out, so equality means
					// no working minute of the section is left outside the leave.
					offsetAskForLeaveAnomaly.add(abnormalClockInList.get(i));
				} else {
					// 计量单位
					String hsdw = Util.null2String(abnormalClockInList.get(i).get("hsdw"));
					// 计量换算率
					double hsl = Double.valueOf(Util.null2String(abnormalClockInList.get(i).get("hsl")));
					// 扣减后的异常时长
					double itemduration = Utils.getItemduration(hsl, hsdw, betweenTime - intersectionTime,
							AccountingUnitEnum.MINUTES);
					// The result overwrites "itemduration" in the caller's own record map.
					// Example: 480 working minutes with 240 of them on leave passes 240 minutes to
					// getItemduration for conversion by hsl and hsdw. A missing "hsl" becomes an
					// empty string, and Double.valueOf then throws NumberFormatException.
					abnormalClockInList.get(i).put("itemduration", itemduration);
				}
			}
		}
		// 将请假时长覆盖后的异常记录从异常打卡列表中移除
		abnormalClockInList.removeAll(offsetAskForLeaveAnomaly);
		// removeAll compares maps by content, so any other record with identical entries is
		// removed along with the collected ones.
		Map<String, Object> map = Maps.newHashMap();
		map.put("abnormalClockInList", abnormalClockInList);
		map.put("offsetAskForLeaveAnomaly", offsetAskForLeaveAnomaly);
		return map;
	}

	@Override
	public boolean askForLeaveByHalfDay(Map<String, Object> param) {
		List<Map<String, Object>> abnormalClockInList = (List<Map<String, Object>>) param.get("abnormalClockInList");
		List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) param.get("scheduleResult");
		return false;
	}

	/**
	 * 通过时长扣减请假
	 *
	 * @param param
	 * @return
	 */
	@Override
	public Map<String, Object> askForLeaveByDurationTime(Map<String, Object> param) {
		// 异常打卡数据
		List<Map<String, Object>> abnormalClockInList = (List<Map<String, Object>>) param.get("abnormalClockInList");

		// 剔除漏打卡情况，不参与请假时长扣减(漏打卡单独计算异常时长)
		List<Map<String, Object>> forgetClockList = abnormalClockInList.stream()
				.filter(e -> e.get("betweenMinutes") == null).collect(Collectors.toList());
		// 需要进行时长扣减的异常情况
		abnormalClockInList = abnormalClockInList.stream().filter(e -> e.get("betweenMinutes") != null)
				.collect(Collectors.toList());

		// 对异常打卡数据按照迟到早退时长升序排序
		abnormalClockInList = abnormalClockInList.stream()
				.sorted(Comparator.comparing(e -> Integer.valueOf(e.get("betweenMinutes").toString())))
				.collect(Collectors.toList());

		// 被请假覆盖掉的异常记录
		List<Map<String, Object>> offsetAskForLeaveAnomaly = Lists.newArrayList();

		// 请假时长
		int qjsc = param.get("qjsc") == null ? 0
				: Double.valueOf(Math.ceil(Double.valueOf(param.get("qjsc").toString()) * 60)).intValue();
		// 勾选后请假时长可依次抵消多条异常记录
		String tybcndbjlhbjs = Util.null2String(param.get("tybcndbjlhbjs"));
		// 作用时段
		String zysd = Util.null2String(param.get("zysd"));

		// 未勾选时只抵消一条异常记录
		if (!CheckBoxEnum.CHECKED.getKey().equals(tybcndbjlhbjs)) {
			// 从后至前找到第一条可被请假时长覆盖的异常记录
			for (int i = abnormalClockInList.size() - 1; i >= 0; i--) {
				// 时长
				int time = Integer.valueOf(abnormalClockInList.get(i).get("betweenMinutes").toString());
				// 班段类型
				String bdlx = Util.null2String(abnormalClockInList.get(i).get("bdlx"));
				// The list is sorted ascending and scanned from the end, so this picks the longest
				// matching record the leave can fully cover. Example: qjsc 1.5 hours becomes 90
				// minutes, and with records of 30, 60 and 120 minutes the 60-minute record is
				// taken.
				if (qjsc >= time
						&& (zysd.contains(Utils.getWorkFor(bdlx)) || zysd.contains(WorkForTimeEnum.ALL_TIME.getKey()))) {
					offsetAskForLeaveAnomaly.add(abnormalClockInList.get(i));
					// Removing by index is safe here only because the loop breaks right after it.
					abnormalClockInList.remove(i);
					break;
				}
			}
		} else {
			// 从异常记录中从后至前依次减去请假时长
			for (int i = abnormalClockInList.size() - 1; i >= 0; i--) {
				// 时长
				int time = Integer.valueOf(abnormalClockInList.get(i).get("betweenMinutes").toString());
				// 班段类型
				String bdlx = Util.null2String(abnormalClockInList.get(i).get("bdlx"));
				if (qjsc >= time
						&& (zysd.contains(Utils.getWorkFor(bdlx)) || zysd.contains(WorkForTimeEnum.ALL_TIME.getKey()))) {
					// The leave is spent greedily, longest record first. Example: with 60 minutes
					// of leave and records of 10, 30 and 45 minutes, 45 is taken (15 left), 30 is
					// skipped, and 10 is taken (5 left).
					qjsc = qjsc - time;
					offsetAskForLeaveAnomaly.add(abnormalClockInList.get(i));
				}
			}
			// Removal waits until after the loop so the reverse index scan stays valid. Records
			// with equal content are removed together.
			abnormalClockInList.removeAll(offsetAskForLeaveAnomaly);
		}

		// Records without "betweenMinutes" are never offset and are appended after the sorted
		// ones, so the returned order differs from the input order.
		abnormalClockInList.addAll(forgetClockList);

		Map<String, Object> map = Maps.newHashMap();
		map.put("abnormalClockInList", abnormalClockInList);
		map.put("offsetAskForLeaveAnomaly", offsetAskForLeaveAnomaly);
		return map;
	}

	@Override
	public Map<String, Object> getAskForLeave(Map<String, Object> param) {
		// commandExecutor comes from the Service base class, and the command's result map is
		// returned unchanged.
		return commandExecutor.execute(new GetAskForLeaveCmd(param));
	}

}

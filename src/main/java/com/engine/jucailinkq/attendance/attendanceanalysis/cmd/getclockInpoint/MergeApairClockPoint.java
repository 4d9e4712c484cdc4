/*
 * Expands one matched pair of real clock points into the clock points of every schedule segment
 * that lies between them, so that a single start punch and end punch can cover several segments.
 * execute sorts the incoming points by class time and walks them in neighbouring pairs. For each
 * START followed by an END, it finds both in a full point list built from the schedule. When the
 * two are not neighbours in that list, the points between them are marked EMPTY, AFTER or BEFORE
 * from the pair's time types. Those points are returned ahead of the sorted originals.
 * analysisDate is written by execute and read by every helper method.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.cmd.getclockInpoint;

import com.engine.jucailinkq.attendance.attendanceanalysis.cmd.getclockInpoint.biz.AbstractAdjustClockPointAction;
import com.engine.jucailinkq.attendance.attendanceanalysis.dto.clockpoint.ClockPointDTO;
import com.engine.jucailinkq.attendance.attendanceanalysis.dto.clockpoint.ClockPointInfo;
import com.engine.jucailinkq.attendance.enums.ClockPointEnum;
import com.engine.jucailinkq.common.util.DateUtil;
import com.engine.jucailinkq.common.util.Utils;
import com.google.common.collect.Lists;

import java.time.ZoneOffset;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MergeApairClockPoint extends AbstractAdjustClockPointAction {
	private static final Logger log = LoggerFactory.getLogger(MergeApairClockPoint.class);
	/**
	 * Shared instance state: assigned at the start of each execute call and passed by every helper
	 * to Utils.getkssjTime/getjssjTime, so the helpers use the date of the latest execute call.
	 */
	private String analysisDate;
	@Override
	public List<ClockPointDTO> execute(ClockPointInfo clockPointInfo) {
		List<ClockPointDTO> clcokInPointList = clockPointInfo.getClcokInPointList();
		List<Map<String, Object>> scheduleResult = clockPointInfo.getScheduleResult();
		analysisDate = clockPointInfo.getAnalysisDate();
		// Reference list with one START/END point per schedule boundary; the pair positions and
		// the points filled in between come from here, not from the punched list.
		List<ClockPointDTO> allClcokInPointList = Utils.converToClockPointBySchedule(scheduleResult,analysisDate);
		// Sorting by epoch millis with one fixed +8 offset gives the same order as the local class
		// times; the sorted result is a new list that the pair loop reads and the method returns.
		clcokInPointList = clcokInPointList.stream().sorted(Comparator.comparing(e -> {
			return DateUtil.getTime(e.getClassTime()).toInstant(ZoneOffset.of("+8")).toEpochMilli();
		})).collect(Collectors.toList());

		// Zero or one point cannot form a START/END pair, so the sorted list is returned with
		// nothing added.
		if(clcokInPointList.size()<=1){
			return clcokInPointList;
		}
		List<ClockPointDTO> adjustClcokInPointList = Lists.newArrayList();
		// Reads positions i and i+1, hence the bound size-1; after a START/END pair is handled, i
		// is advanced once more so that the END is not reused as the START of the next pair.
		for(int i = 0 ; i < clcokInPointList.size()-1 ; i++){
			ClockPointDTO startPointDTO = clcokInPointList.get(i);
			ClockPointDTO endPointDTO  = clcokInPointList.get(i+1);
			if(startPointDTO.getPointType()==ClockPointEnum.START && endPointDTO.getPointType()==ClockPointEnum.END ){
				// Match is by point type plus exact class-time string; these two positions frame
				// the range j runs over below, both ends excluded.
				int startIndex = getClockPointIndex(startPointDTO,allClcokInPointList);
				// For an ordinary segment the START's class time equals a schedule row's start
				// time, so the row is looked up by start; when Utils.ifAskforOrEvctionClassSegment
				// holds, the row is looked up by end time instead. The AFTER check below uses this
				// row.
				int startScheduleIndex =  getStartScheduleIndex(startPointDTO.getClassTime(),scheduleResult);
				if(Utils.ifAskforOrEvctionClassSegment(startPointDTO.getClassSegmentType())){
					startScheduleIndex =  getEndScheduleIndex(startPointDTO.getClassTime(),scheduleResult);
				}
				int endIndex = getClockPointIndex(endPointDTO,allClcokInPointList);
				// Mirror of the start lookup: the END is normally found by the row's end time and,
				// for those segment types, by start time. The BEFORE check uses this row.
				int endScheduleIndex =  getEndScheduleIndex(endPointDTO.getClassTime(),scheduleResult);
				if(Utils.ifAskforOrEvctionClassSegment(endPointDTO.getClassSegmentType())){
					endScheduleIndex =  getStartScheduleIndex(endPointDTO.getClassTime(),scheduleResult);
				}
				//判断 开始和结束卡点是否相邻 相邻的就不进行卡点计算 否则进行卡点计算
				if(startIndex==endIndex-1){
					i++;
				}else{
					//计算EMPTY以及AFTER 以及BEFORE类型
					if(startPointDTO.getTimeType()==ClockPointEnum.EMPTY){
						for(int j =startIndex+1;j<endIndex;j++){
							ClockPointDTO clockPointDTO = allClcokInPointList.get(j);
							if(!Utils.ifRestClassSegment(clockPointDTO.getClassSegmentType()) && clockPointDTO.getPointType()==ClockPointEnum.START){
								clockPointDTO.setTimeType(ClockPointEnum.EMPTY);
								adjustClcokInPointList.add(clockPointDTO);
							}
						}
					}
				    // Late start punch: inner points are touched only if the punch is later than
				    // the end time of the START's schedule row. Each non-rest inner START whose
				    // class time precedes the punch becomes AFTER and takes the pair's clockTime.
				    // Example: punch 10:30, row end 10:00, inner STARTs 10:15 and 11:00; only
				    // 10:15 becomes AFTER.
				    if(startPointDTO.getTimeType()==ClockPointEnum.AFTER){
						// Punch time is signdate and signtime joined by a space, compared through
						// DateUtil.getTime like the class times.
						String startClockTime  = startPointDTO.getClockTime().get("signdate")+" "+startPointDTO.getClockTime().get("signtime");
						if(DateUtil.getTime(startClockTime).compareTo(DateUtil.getTime(Utils.getjssjTime(scheduleResult.get(startScheduleIndex),analysisDate)))>0){
							for(int j =startIndex+1;j<endIndex;j++){
								ClockPointDTO clockPointDTO = allClcokInPointList.get(j);
								//不属于休息时段且结束的卡点与开始的卡点计算相关之间的点为AFTER类型
								if(!Utils.ifRestClassSegment(clockPointDTO.getClassSegmentType()) && clockPointDTO.getPointType()==ClockPointEnum.START && DateUtil.getTime(startClockTime).compareTo(DateUtil.getTime(clockPointDTO.getClassTime()))>0){
									clockPointDTO.setTimeType(ClockPointEnum.AFTER);
									clockPointDTO.setClockTime(startPointDTO.getClockTime());
									adjustClcokInPointList.add(clockPointDTO);
								}
							}
						}
					}
					// Missing end punch: every non-rest END strictly between the pair is set to
					// EMPTY and added.
					if(endPointDTO.getTimeType()==ClockPointEnum.EMPTY){
						for(int j =startIndex+1;j<endIndex;j++){
							ClockPointDTO clockPointDTO = allClcokInPointList.get(j);
							if(!Utils.ifRestClassSegment(clockPointDTO.getClassSegmentType()) && clockPointDTO.getPointType()==ClockPointEnum.END){
								clockPointDTO.setTimeType(ClockPointEnum.EMPTY);
								adjustClcokInPointList.add(clockPointDTO);
							}
						}
					}
					// Early end punch: for each non-rest inner END whose class time is later than
					// the punch, the point becomes BEFORE and takes the pair's clockTime. Example:
					// punch 16:30, inner ENDs 16:00 and 17:00; only 17:00 becomes BEFORE.
					if(endPointDTO.getTimeType()==ClockPointEnum.BEFORE){
						String endClockTime  = endPointDTO.getClockTime().get("signdate")+" "+endPointDTO.getClockTime().get("signtime");
						//比较 结束的卡点时间与要计算班次的开始上班卡点时间比较，只有早于才进行卡点计算
						if(DateUtil.getTime(endClockTime).compareTo(DateUtil.getTime(Utils.getkssjTime(scheduleResult.get(endScheduleIndex),analysisDate)))<0){
							for(int j =startIndex+1;j<endIndex;j++){
								ClockPointDTO clockPointDTO = allClcokInPointList.get(j);
								//不属于休息时段且结束的卡点与开始的卡点计算相关之间的点为BFORE类型
								if(!Utils.ifRestClassSegment(clockPointDTO.getClassSegmentType()) && clockPointDTO.getPointType()==ClockPointEnum.END && DateUtil.getTime(endClockTime).compareTo(DateUtil.getTime(clockPointDTO.getClassTime()))<0){
									clockPointDTO.setTimeType(ClockPointEnum.BEFORE);
									clockPointDTO.setClockTime(endPointDTO.getClockTime());
									adjustClcokInPointList.add(clockPointDTO);
								}
							}
						}
					}
					// Consumes the END of this pair, like the adjacent case above.
					i++;
				}
			}
		}
		// Filled-in points come first, then all sorted originals; the combined list is not sorted
		// again.
		adjustClcokInPointList.addAll(clcokInPointList);
		log.info("MergeApairClockPoint : [{}]",adjustClcokInPointList);
		return adjustClcokInPointList;
	}

	/**
	 * Finds the first schedule row after startScheduleIndex whose start-to-end interval contains
	 * the time, both ends inclusive. With no match it returns the last row's index. Example: four
	 * rows, search from 1, time inside row 3 gives 3, and no match also gives 3.
	 */
	public int getAfterAccordWithScheduleIndex(String startClockTime, List<Map<String, Object>> scheduleResult, int startScheduleIndex) {
		for(int i = startScheduleIndex+1; i < scheduleResult.size(); i++){
			String kssj = Utils.getkssjTime(scheduleResult.get(i),analysisDate);
			String jssj = Utils.getjssjTime(scheduleResult.get(i),analysisDate);
			if(DateUtil.getTime(startClockTime).compareTo(DateUtil.getTime(kssj))>=0 && DateUtil.getTime(startClockTime).compareTo(DateUtil.getTime(jssj))<=0){
				return i;
			}
		}
		return scheduleResult.size()-1;
	}

	/**
	 * Backward counterpart: scans rows before endScheduleIndex from nearest to farthest, with the
	 * same inclusive interval test, and falls back to 0 when none matches.
	 */
	public int getBeforeAccordWithScheduleIndex(String endClockTime, List<Map<String, Object>> scheduleResult, int endScheduleIndex) {
		for(int i = endScheduleIndex-1; i >= 0; i--){
			String kssj = Utils.getkssjTime(scheduleResult.get(i),analysisDate);
			String jssj = Utils.getjssjTime(scheduleResult.get(i),analysisDate);
			if(DateUtil.getTime(endClockTime).compareTo(DateUtil.getTime(kssj))>=0 && DateUtil.getTime(endClockTime).compareTo(DateUtil.getTime(jssj))<=0){
				return i;
			}
		}
		return 0;
	}

	/**
	 * First position with the same point type and an equal class-time string; -1 when absent.
	 */
	public int getClockPointIndex(ClockPointDTO clockPointDTO,List<ClockPointDTO> clockPointDTOList){
		for(int i = 0; i < clockPointDTOList.size(); i++){
			if(clockPointDTO.getPointType()==clockPointDTOList.get(i).getPointType() && clockPointDTO.getClassTime().equals(clockPointDTOList.get(i).getClassTime())){
				return i;
			}
		}
		return -1;
	}

	/**
	 * Exact string equality, so the time must be formatted exactly as Utils.getkssjTime formats
	 * it; the first matching row wins and -1 means none.
	 */
	public int getStartScheduleIndex(String time,List<Map<String,Object>> scheduleResult){
		for (int i=0;i<scheduleResult.size();i++){
			String dtkssj = Utils.getkssjTime(scheduleResult.get(i),analysisDate);
			if(dtkssj.equals(time)){
				return i;
			}
		}
		return -1;
	}

	/**
	 * Same as the start lookup, but against each row's end time from Utils.getjssjTime.
	 */
	public int getEndScheduleIndex(String time,List<Map<String,Object>> scheduleResult){
		for (int i=0;i<scheduleResult.size();i++){
			String dtjssj = Utils.getjssjTime(scheduleResult.get(i),analysisDate);
			if(dtjssj.equals(time)){
				return i;
			}
		}
		return -1;
	}
}

/*
 * Contract for one clock-point adjustment step: execute takes the day's ClockPointInfo and returns
 * the adjusted list of ClockPointDTO.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.cmd.getclockInpoint.biz;

import com.engine.jucailinkq.attendance.attendanceanalysis.dto.clockpoint.ClockPointDTO;
import com.engine.jucailinkq.attendance.attendanceanalysis.dto.clockpoint.ClockPointInfo;

import java.util.List;

public interface AdjustClockPointActionInterface {

	public List<ClockPointDTO> execute(ClockPointInfo clockPointInfo);
}

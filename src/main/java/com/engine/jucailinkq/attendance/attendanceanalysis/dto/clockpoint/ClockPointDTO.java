package com.engine.jucailinkq.attendance.attendanceanalysis.dto.clockpoint;

import com.engine.jucailinkq.attendance.enums.ClockPointEnum;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 打卡点：排班要求打卡的时间点，以及匹配到的打卡记录
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ClockPointDTO {
    /** 班段时间点 yyyy-MM-dd HH:mm */
    private String classTime;
    /** 上班/下班打卡点 START/END */
    private ClockPointEnum pointType;
    /** 打卡时间与班段时间的关系 EQUAL/BEFORE/AFTER/EMPTY */
    private ClockPointEnum timeType;
    /** 是否记录到出勤结果（加班班段的打卡点只用于加班计算） */
    private boolean record;
    /** 班段类型 bdlx */
    private String classSegmentType;
    /** 匹配到的打卡记录 {id,userid,signdate,signtime}，漏卡为null */
    private Map<String, Object> clockTime;
    /** 弹性时间点 yyyy-MM-dd HH:mm */
    private String elasticTime;
}

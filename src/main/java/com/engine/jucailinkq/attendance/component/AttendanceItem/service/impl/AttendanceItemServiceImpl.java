/*
 * Attendance item service implementation that inherits the base Service setup and adds no behavior
 * of its own.
 */
package com.engine.jucailinkq.attendance.component.AttendanceItem.service.impl;

import com.engine.core.impl.Service;
import com.engine.jucailinkq.attendance.component.AttendanceItem.service.AttendanceItemService;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class AttendanceItemServiceImpl extends Service implements AttendanceItemService {

}

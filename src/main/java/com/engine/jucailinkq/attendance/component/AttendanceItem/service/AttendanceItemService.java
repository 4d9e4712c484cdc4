/*
 * An attendance item service interface that declares no methods.
 */
package com.engine.jucailinkq.attendance.component.AttendanceItem.service;

public interface AttendanceItemService {

}

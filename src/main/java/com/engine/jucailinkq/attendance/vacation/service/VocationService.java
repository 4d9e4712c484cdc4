/*
 * Declares the two vacation operations, each driven by a loosely typed parameter map.
 */
package com.engine.jucailinkq.attendance.vacation.service;

import java.util.Map;

public interface VocationService {

	/**
	 * 处理假期数据
	 */
	public void generateVocation(Map<String, Object> params);
	
	/**
	 * 处理过期假期数据
	 */
	public void handleOverdueVocation(Map<String, Object> params);
}

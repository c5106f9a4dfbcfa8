/*
 * Business-trip counterpart of the leave service: it offsets anomalies by trip time range or by
 * trip hours, and looks up the date's trip records.
 */
package com.engine.attendance.attendanceanalysis.service;

import java.util.List;
import java.util.Map;

/**
 * 出差项目
 */
public interface EvectionService {

    Map<String, Object> evectionByTime(Map<String, Object> param);

    List<Map<String, Object>> evectionByHalfDay(Map<String, Object> param);

    Map<String, Object> evectionByDurationTime(Map<String, Object> param);

    Map<String, Object> getEvection(Map<String, Object> param);
}

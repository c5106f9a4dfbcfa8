/*
 * Offsets leave against a day's anomalies, either by time range or by hours, and looks up the
 * person's leave records for the date.
 */
package com.engine.attendance.attendanceanalysis.service;

import java.util.Map;

/**
 * 请假项目
 */
public interface AskForLeaveService {

    Map<String, Object> askForLeaveByTime(Map<String, Object> param);

    boolean askForLeaveByHalfDay(Map<String, Object> param);

    Map<String, Object> askForLeaveByDurationTime(Map<String, Object> param);

    Map<String, Object> getAskForLeave(Map<String, Object> param);
}

/*
 * Base for steps that take one day's clock points together with its schedule and return the
 * adjusted list of points.
 */
package com.engine.attendance.attendanceanalysis.cmd.getclockInpoint.biz;

import com.engine.attendance.attendanceanalysis.dto.clockpoint.ClockPointDTO;
import com.engine.attendance.attendanceanalysis.dto.clockpoint.ClockPointInfo;

import java.util.List;

/**
 * 调整打卡点
 */
public abstract class AbstractAdjustClockPointAction {

    public abstract List<ClockPointDTO> execute(ClockPointInfo clockPointInfo);
}

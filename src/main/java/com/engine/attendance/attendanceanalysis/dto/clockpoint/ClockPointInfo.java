/*
 * Input bundle for clock point adjustment: the analysis date, the points, and the schedule nodes
 * whose HH:mm times are placed on that date.
 */
package com.engine.attendance.attendanceanalysis.dto.clockpoint;

import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.Data;

/**
 * 一天的打卡点与排班节点
 */
@Data
@Builder
public class ClockPointInfo {

    // 分析日期 yyyy-MM-dd
    private String analysisDate;

    private List<ClockPointDTO> clcokInPointList;

    // 排班节点：bdlx、kssj（HH:mm）、jssj（HH:mm）
    private List<Map<String, Object>> scheduleResult;
}

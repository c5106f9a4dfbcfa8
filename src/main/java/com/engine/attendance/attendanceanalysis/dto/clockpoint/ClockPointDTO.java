/*
 * One clock point of a day. Lombok's @Data equals compares every field, which the tests rely on
 * when they compare whole lists.
 */
package com.engine.attendance.attendanceanalysis.dto.clockpoint;

import com.engine.attendance.enums.ClockPointEnum;

import java.util.Map;

import lombok.Builder;
import lombok.Data;

/**
 * 打卡点
 */
@Data
@Builder
public class ClockPointDTO {

    // 节点时间 yyyy-MM-dd HH:mm
    private String classTime;

    // START、END
    private ClockPointEnum pointType;

    // EMPTY、AFTER、BEFORE
    private ClockPointEnum timeType;

    // 班段类型 bdlx
    private String classSegmentType;

    /**
     * Set only for a real clock record; filled points keep false even when a clockTime is copied
     * into them.
     */
    private boolean record;

    // 打卡记录：signdate yyyy-MM-dd，signtime HH:mm:ss
    private Map<String, Object> clockTime;
}

/*
 * Tests tag missed-card anomalies with MISSE_CARD under itemType and expect them never to be
 * offset.
 */
package com.engine.attendance.enums;

/**
 * 考勤项目类型
 */
public enum AttendanceItemTypeEnum {
    MISSE_CARD
}

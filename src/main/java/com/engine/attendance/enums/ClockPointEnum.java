/*
 * Tests pair EMPTY with points that lack a clock record, and BEFORE or AFTER with points that
 * carry a clock time.
 */
package com.engine.attendance.enums;

/**
 * 打卡点的点类型（START、END）与时间类型（EMPTY、AFTER、BEFORE）
 */
public enum ClockPointEnum {
    START, END, EMPTY, AFTER, BEFORE
}

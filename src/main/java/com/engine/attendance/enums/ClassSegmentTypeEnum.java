/*
 * Keys are bdlx strings; Utils subtracts "1" rest nodes from minute counts and maps "2" to
 * overtime scope.
 */
package com.engine.attendance.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 班段类型（排班节点的 bdlx）
 */
@Getter
@AllArgsConstructor
public enum ClassSegmentTypeEnum {
    WORK_TIME("0"),
    REST("1"),
    OVERTIME("2"),
    ASK_FOR_LEAVE("3"),
    EVECTION("4");

    private final String key;
}

/*
 * Keys are zysd strings; getWorkFor gives "1" for overtime segments and "0" otherwise, and never
 * gives "2".
 */
package com.engine.attendance.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 作用时段（zysd 的取值）
 */
@Getter
@AllArgsConstructor
public enum WorkForTimeEnum {
    WORK_TIME("0"),
    OVERTIME("1"),
    ALL_TIME("2");

    private final String key;
}

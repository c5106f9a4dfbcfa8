/*
 * "1" is the checked value that tests pass in tybcndbjlhbjs when leave is to be spent across
 * several anomalies.
 */
package com.engine.attendance.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 复选框
 */
@Getter
@AllArgsConstructor
public enum CheckBoxEnum {
    CHECKED("1");

    private final String key;
}

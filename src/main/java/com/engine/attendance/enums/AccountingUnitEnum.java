/*
 * Keys are hsdw strings; getItemduration treats "1" as hours and any other value as minutes.
 */
package com.engine.attendance.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 核算单位（hsdw 的取值）
 */
@Getter
@AllArgsConstructor
public enum AccountingUnitEnum {
    MINUTES("0"),
    HOUR("1");

    private final String key;
}

/*
 * Parses yyyy-MM-dd HH:mm strings, with optional :ss, into LocalDateTime; any other shape, such as
 * a single-digit hour, throws DateTimeParseException.
 */
package com.engine.common.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * 日期工具
 */
public class DateUtil {

    // 秒可有可无：yyyy-MM-dd HH:mm 与 yyyy-MM-dd HH:mm:ss
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm[:ss]");

    public static LocalDateTime getTime(String time) {
        return LocalDateTime.parse(time, DATE_TIME);
    }
}

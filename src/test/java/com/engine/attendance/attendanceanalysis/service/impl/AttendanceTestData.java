/*
 * Builds the parameter maps for the service tests, plus direct inserts and query parameters for
 * the record lookups. DAY puts a rest hour between two work spans, and byTime passes it as
 * scheduleResult. Anomaly and parameter maps are fresh mutable HashMaps and lists on every call,
 * so services can write into them without one test seeing another's changes.
 */
package com.engine.attendance.attendanceanalysis.service.impl;

import com.engine.attendance.enums.AttendanceItemTypeEnum;
import com.engine.common.util.Utils;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * One day's schedule, anomalies and stored records for the offsetting and records tests.
 */
final class AttendanceTestData {

    static final String DATE = "2026-12-15";

    // 08:00-12:00 上班，12:00-13:00 休息，13:00-17:00 上班
    static final List<Map<String, Object>> DAY = Arrays.asList(
            node("0", "08:00", "12:00"), node("1", "12:00", "13:00"), node("0", "13:00", "17:00"));

    private AttendanceTestData() {
    }

    static Map<String, Object> node(String bdlx, String kssj, String jssj) {
        return ImmutableMap.of("bdlx", bdlx, "kssj", kssj, "jssj", jssj);
    }

    // 时段异常，分钟核算，核算量 1
    static Map<String, Object> anomaly(String start, String end) {
        // The map is mutable because the service writes itemduration into partly covered
        // anomalies.
        Map<String, Object> anomaly = Maps.newHashMap();
        anomaly.put("bdlx", "0");
        anomaly.put("classStartTime", DATE + " " + start);
        anomaly.put("classEndTime", DATE + " " + end);
        anomaly.put("hsdw", "0");
        anomaly.put("hsl", "1");
        return anomaly;
    }

    // 迟到早退异常；null 为忘打卡
    static Map<String, Object> minutes(Integer betweenMinutes) {
        Map<String, Object> anomaly = Maps.newHashMap();
        anomaly.put("bdlx", "0");
        // Only bdlx and betweenMinutes are set; there are no class times or accounting fields.
        anomaly.put("betweenMinutes", betweenMinutes);
        return anomaly;
    }

    static Map<String, Object> missedCard(Map<String, Object> anomaly) {
        // Tags the given map in place and returns that same map.
        anomaly.put("itemType", AttendanceItemTypeEnum.MISSE_CARD);
        return anomaly;
    }

    // 按时段冲抵的参数：记录时段 kssj-jssj，作用时段 zysd
    static Map<String, Object> byTime(String kssj, String jssj, String zysd, Map<String, Object>... anomalies) {
        Map<String, Object> param = Maps.newHashMap();
        // Record times are full date-times on DATE, as DateUtil needs.
        param.put("kssj", DATE + " " + kssj);
        param.put("jssj", DATE + " " + jssj);
        param.put("zysd", zysd);
        param.put("analysisDate", DATE);
        param.put("scheduleResult", DAY);
        param.put("abnormalClockInList", Lists.newArrayList(anomalies));
        return param;
    }

    // 按时长冲销的参数：时长键 durationKey（qjsc 或 ccsc）
    static Map<String, Object> byDuration(String durationKey, String hours, String tybcndbjlhbjs, String zysd,
            Map<String, Object>... anomalies) {
        Map<String, Object> param = Maps.newHashMap();
        // Hours stay a decimal string such as "1.5". tybcndbjlhbjs may be null, empty or
        // CheckBoxEnum's "1", and the tests pass all three.
        param.put(durationKey, hours);
        param.put("tybcndbjlhbjs", tybcndbjlhbjs);
        param.put("zysd", zysd);
        param.put("abnormalClockInList", Lists.newArrayList(anomalies));
        return param;
    }

    static void insert(String table, String durationColumn, Object... values) throws SQLException {
        // Values bind in order as userid, kssj, jssj, the duration, zysd and tybcndbjlhbjs. JDBC's
        // default auto-commit makes the row visible to later connections, and an SQLException
        // reaches the test unwrapped.
        try (Connection connection = Utils.getConnection(); PreparedStatement statement = connection.prepareStatement(
                "insert into " + table + " (userid, kssj, jssj, " + durationColumn + ", zysd, tybcndbjlhbjs) values (?, ?, ?, ?, ?, ?)")) {
            for (int i = 0; i < values.length; i ++) {
                statement.setObject(i + 1, values[i]);
            }
            statement.executeUpdate();
        }
    }

    static Map<String, Object> query(Object userId, String analysisDate) {
        // These are the keys the Cmd lookups read.
        Map<String, Object> param = Maps.newHashMap();
        param.put("userId", userId);
        param.put("analysisDate", analysisDate);
        return param;
    }
}

/*
 * Checks the clock point merging action against a day of two work nodes split by a rest node. Each
 * case builds points with point(), runs them through merge(), and compares the whole result using
 * Lombok's field-wise equals, so order, types, record and clockTime must all match. Expected lists
 * hold the filled points first, then the given points in time order.
 */
package com.engine.attendance.attendanceanalysis.cmd.getclockInpoint;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.engine.attendance.attendanceanalysis.dto.clockpoint.ClockPointDTO;
import com.engine.attendance.attendanceanalysis.dto.clockpoint.ClockPointInfo;
import com.engine.attendance.enums.ClockPointEnum;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MergeApairClockPointTest {

    private static final String DATE = "2026-12-15";

    // 08:00-12:00 上班，12:00-13:00 休息，13:00-17:00 上班
    private static final List<Map<String, Object>> DAY = Arrays.asList(
            node("0", "08:00", "12:00"), node("1", "12:00", "13:00"), node("0", "13:00", "17:00"));

    @Test
    void missingEndFillsTheEndOfEachWorkNodeBeforeIt() {
        ClockPointDTO start = point("08:00", ClockPointEnum.START, ClockPointEnum.BEFORE, "0", "07:55:00");
        ClockPointDTO end = point("17:00", ClockPointEnum.END, ClockPointEnum.EMPTY, "0", null);

        // The points go in end first, yet the expected list has start before end.
        List<ClockPointDTO> result = merge(DAY, end, start);

        // The end has no clock record, so the morning work node gains an empty END at 12:00, while
        // the rest node gains nothing.
        assertEquals(Arrays.asList(filled("12:00", ClockPointEnum.END, ClockPointEnum.EMPTY, "0", null), start, end), result);
    }

    @Test
    void missingStartFillsTheStartOfEachLaterWorkNode() {
        ClockPointDTO start = point("08:00", ClockPointEnum.START, ClockPointEnum.EMPTY, "0", null);
        ClockPointDTO end = point("17:00", ClockPointEnum.END, ClockPointEnum.AFTER, "0", "17:05:00");

        // An empty start at 08:00 likewise yields an empty START at 13:00, where the afternoon
        // work node begins.
        assertEquals(Arrays.asList(filled("13:00", ClockPointEnum.START, ClockPointEnum.EMPTY, "0", null), start, end),
                merge(DAY, start, end));
    }

    @Test
    void lateStartClockFillsUpToTheNodeHoldingIt() {
        ClockPointDTO start = point("08:00", ClockPointEnum.START, ClockPointEnum.AFTER, "0", "13:30:00");
        ClockPointDTO end = point("17:00", ClockPointEnum.END, ClockPointEnum.AFTER, "0", "17:05:00");

        // The start was clocked at 13:30, inside the afternoon node, so the filled 13:00 START
        // copies AFTER and that clock map but keeps record false.
        assertEquals(Arrays.asList(filled("13:00", ClockPointEnum.START, ClockPointEnum.AFTER, "0", start.getClockTime()), start, end),
                merge(DAY, start, end));
    }

    @Test
    void earlyEndClockFillsFromTheNodeHoldingIt() {
        ClockPointDTO start = point("08:00", ClockPointEnum.START, ClockPointEnum.BEFORE, "0", "07:55:00");
        ClockPointDTO end = point("17:00", ClockPointEnum.END, ClockPointEnum.BEFORE, "0", "11:00:00");

        // An end clocked at 11:00 lies in the morning node, so the filled 12:00 END copies BEFORE
        // and the same clock map.
        assertEquals(Arrays.asList(filled("12:00", ClockPointEnum.END, ClockPointEnum.BEFORE, "0", end.getClockTime()), start, end),
                merge(DAY, start, end));
    }

    @Test
    void nothingIsFilledForAPairInOneNodeOrASinglePoint() {
        ClockPointDTO start = point("08:00", ClockPointEnum.START, ClockPointEnum.EMPTY, "0", null);
        ClockPointDTO end = point("12:00", ClockPointEnum.END, ClockPointEnum.EMPTY, "0", null);

        // A start and end in the same node need no filling, and a lone point comes back alone.
        assertEquals(Arrays.asList(start, end), merge(DAY, start, end));
        assertEquals(Arrays.asList(end), merge(DAY, end));
    }

    @Test
    void leaveSegmentsAreLookedUpAndFilledTheOtherWayRound() {
        // 08:00-10:00 请假，工作从 10:00 开始
        List<Map<String, Object>> day = Arrays.asList(node("3", "08:00", "10:00"), node("0", "10:00", "12:00"),
                node("1", "12:00", "13:00"), node("0", "13:00", "17:00"));
        // The start point carries segment type "3" and a 09:58 clock. The expected fill includes
        // an empty START at 10:00 with that type, next to the 12:00 END caused by the missing end.
        ClockPointDTO start = point("10:00", ClockPointEnum.START, ClockPointEnum.BEFORE, "3", "09:58:00");
        ClockPointDTO end = point("17:00", ClockPointEnum.END, ClockPointEnum.EMPTY, "0", null);

        assertEquals(Arrays.asList(filled("10:00", ClockPointEnum.START, ClockPointEnum.EMPTY, "3", null),
                filled("12:00", ClockPointEnum.END, ClockPointEnum.EMPTY, "0", null), start, end), merge(day, start, end));
    }

    /**
     * Points are copied into a mutable list for the action, while the ImmutableMap schedule nodes
     * throw UnsupportedOperationException if anything tries to change them.
     */
    private static List<ClockPointDTO> merge(List<Map<String, Object>> scheduleResult, ClockPointDTO... points) {
        return new MergeApairClockPoint().execute(ClockPointInfo.builder().analysisDate(DATE)
                .clcokInPointList(Lists.newArrayList(points)).scheduleResult(scheduleResult).build());
    }

    private static Map<String, Object> node(String bdlx, String kssj, String jssj) {
        return ImmutableMap.of("bdlx", bdlx, "kssj", kssj, "jssj", jssj);
    }

    private static ClockPointDTO point(String time, ClockPointEnum pointType, ClockPointEnum timeType, String bdlx, String signtime) {
        // record is true exactly when a sign time is given, and clockTime then holds signdate and
        // signtime.
        return ClockPointDTO.builder().classTime(DATE + " " + time).pointType(pointType).timeType(timeType)
                .classSegmentType(bdlx).record(signtime != null)
                .clockTime(signtime == null ? null : ImmutableMap.of("signdate", DATE, "signtime", signtime)).build();
    }

    private static ClockPointDTO filled(String time, ClockPointEnum pointType, ClockPointEnum timeType, String bdlx,
            Map<String, Object> clockTime) {
        return ClockPointDTO.builder().classTime(DATE + " " + time).pointType(pointType).timeType(timeType)
                .classSegmentType(bdlx).record(false).clockTime(clockTime).build();
    }
}

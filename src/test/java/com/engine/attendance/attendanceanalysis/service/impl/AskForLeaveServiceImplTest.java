/*
 * Exercises the leave service in three ways. Offsetting by time compares each anomaly's class
 * range with the leave range over a day split by rest, offsetting by duration spends leave hours
 * on minute-counted anomalies, and the lookup reads stored leave rows. Offset anomalies are
 * expected in offsetAskForLeaveAnomaly, and the rest stay in abnormalClockInList in input order.
 */
package com.engine.attendance.attendanceanalysis.service.impl;

import static com.engine.attendance.attendanceanalysis.service.impl.AttendanceTestData.DATE;
import static com.engine.attendance.attendanceanalysis.service.impl.AttendanceTestData.anomaly;
import static com.engine.attendance.attendanceanalysis.service.impl.AttendanceTestData.byDuration;
import static com.engine.attendance.attendanceanalysis.service.impl.AttendanceTestData.byTime;
import static com.engine.attendance.attendanceanalysis.service.impl.AttendanceTestData.insert;
import static com.engine.attendance.attendanceanalysis.service.impl.AttendanceTestData.minutes;
import static com.engine.attendance.attendanceanalysis.service.impl.AttendanceTestData.missedCard;
import static com.engine.attendance.attendanceanalysis.service.impl.AttendanceTestData.query;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AskForLeaveServiceImplTest {

    private final AskForLeaveServiceImpl service = new AskForLeaveServiceImpl();

    @Test
    void leaveCoveringAnAnomalyOffsetsIt() {
        Map<String, Object> late = anomaly("08:00", "09:00");

        // The leave from 08:00 to 10:00 covers the whole 08:00 to 09:00 anomaly, so no uncovered
        // minutes are left.
        Map<String, Object> result = service.askForLeaveByTime(byTime("08:00", "10:00", "0", late));

        assertEquals(Arrays.asList(late), result.get("offsetAskForLeaveAnomaly"));
        assertEquals(Collections.emptyList(), result.get("abnormalClockInList"));
    }

    @Test
    void partlyCoveredAnomalyKeepsItsUncoveredDurationInItsUnit() {
        Map<String, Object> inMinutes = anomaly("08:00", "09:00");
        Map<String, Object> inHalfHours = anomaly("07:50", "09:00");
        inHalfHours.put("hsdw", "1");
        inHalfHours.put("hsl", "0.5");

        // Neither anomaly is fully covered, so the service writes itemduration into each map. The
        // span 08:00 to 08:30 is 30 minutes, and 07:50 to 08:30 is 40 minutes priced in half
        // hours.
        Map<String, Object> result = service.askForLeaveByTime(byTime("08:30", "10:00", "0", inMinutes, inHalfHours));

        assertEquals(Collections.emptyList(), result.get("offsetAskForLeaveAnomaly"));
        assertEquals(30.0, inMinutes.get("itemduration"));
        // 40 分钟 = 0.67 小时，按 0.5 向上取整
        assertEquals(1.0, inHalfHours.get("itemduration"));
    }

    @Test
    void restInsideAnAnomalyDoesNotCountAgainstTheLeave() {
        Map<String, Object> untilRestEnd = anomaly("11:00", "13:00");
        Map<String, Object> pastRest = anomaly("11:00", "14:00");

        // With the leave from 11:00 to 12:00, the 11:00 to 13:00 anomaly has only rest left and is
        // offset. The 11:00 to 14:00 anomaly keeps 13:00 to 14:00, which is 60 minutes.
        Map<String, Object> result = service.askForLeaveByTime(byTime("11:00", "12:00", "0", untilRestEnd, pastRest));

        assertEquals(Arrays.asList(untilRestEnd), result.get("offsetAskForLeaveAnomaly"));
        assertEquals(60.0, pastRest.get("itemduration"));
    }

    @Test
    void onlyAnomaliesInScopeAndNotMissedCardsAreTouched() {
        Map<String, Object> work = anomaly("08:00", "09:00");
        Map<String, Object> overtime = anomaly("08:00", "09:00");
        overtime.put("bdlx", "2");
        Map<String, Object> missed = missedCard(anomaly("08:00", "09:00"));

        // zysd "1" reaches only the overtime anomaly (bdlx "2"). The work anomaly stays untouched
        // with no itemduration, and a missed card is never offset, not even with zysd "2".
        Map<String, Object> result = service.askForLeaveByTime(byTime("08:00", "10:00", "1", work, overtime, missed));

        assertEquals(Arrays.asList(overtime), result.get("offsetAskForLeaveAnomaly"));
        assertEquals(Arrays.asList(work, missed), result.get("abnormalClockInList"));
        assertEquals(null, work.get("itemduration"));
        assertEquals(Arrays.asList(missed), service.askForLeaveByTime(byTime("08:00", "10:00", "2", missed)).get("abnormalClockInList"));
    }

    @Test
    void leaveHoursOffsetAnEqualAnomalyAndLeaveForgottenCardsAlone() {
        Map<String, Object> forgot = minutes(null);
        Map<String, Object> late = minutes(60);

        // One leave hour offsets a 60-minute anomaly; betweenMinutes null marks a forgotten card,
        // which stays.
        Map<String, Object> result = service.askForLeaveByDurationTime(byDuration("qjsc", "1", null, "0", forgot, late));

        assertEquals(Arrays.asList(late), result.get("offsetAskForLeaveAnomaly"));
        assertEquals(Arrays.asList(forgot), result.get("abnormalClockInList"));
    }

    @Test
    void withoutTheCheckOnlyTheLargestAnomalyInScopeThatFitsIsOffset() {
        Map<String, Object> sixty = minutes(60);
        Map<String, Object> fifty = minutes(50);
        Map<String, Object> thirty = minutes(30);

        // 0.9 hours is 54 minutes. The 50- and 30-minute anomalies both fit, but only the larger
        // one is offset. The second call shows that a work anomaly outside zysd "1" is not offset.
        Map<String, Object> result = service.askForLeaveByDurationTime(byDuration("qjsc", "0.9", "", "0", thirty, sixty, fifty));

        assertEquals(Arrays.asList(fifty), result.get("offsetAskForLeaveAnomaly"));
        assertEquals(Arrays.asList(thirty, sixty), result.get("abnormalClockInList"));
        assertEquals(Collections.emptyList(),
                service.askForLeaveByDurationTime(byDuration("qjsc", "8", "", "1", minutes(30))).get("offsetAskForLeaveAnomaly"));
    }

    @Test
    void withTheCheckLeaveMinutesAreSpentFromTheLargestDown() {
        Map<String, Object> sixty = minutes(60);
        Map<String, Object> fifty = minutes(50);
        Map<String, Object> thirty = minutes(30);

        // 90 分钟：冲 60，余 30 不够 50，再冲 30
        Map<String, Object> result = service.askForLeaveByDurationTime(byDuration("qjsc", "1.5", "1", "0", thirty, sixty, fifty));

        // The offset list follows spending order, largest first, not input order.
        assertEquals(Arrays.asList(sixty, thirty), result.get("offsetAskForLeaveAnomaly"));
        assertEquals(Arrays.asList(fifty), result.get("abnormalClockInList"));
    }

    @Test
    void getAskForLeaveReturnsThePersonsLeavesTouchingTheDate() throws Exception {
        // Of the three rows, only user 1's leave from the previous afternoon to noon touches the
        // date; the other user's row and the row from a week earlier do not.
        insert("kq_askforleave", "qjsc", 1, "2026-12-14 13:00", DATE + " 12:00", 7.5, "0", "1");
        insert("kq_askforleave", "qjsc", 1, "2026-12-08 08:00", "2026-12-08 17:00", 8.0, "0", "");
        insert("kq_askforleave", "qjsc", 2, DATE + " 08:00", DATE + " 17:00", 8.0, "0", "");

        assertEquals(ImmutableMap.of("askForLeaveList", Arrays.asList(ImmutableMap.of("kssj", "2026-12-14 13:00",
                "jssj", DATE + " 12:00", "qjsc", 7.5, "zysd", "0", "tybcndbjlhbjs", "1"))), service.getAskForLeave(query(1, DATE)));
        // Rows stay in the shared database for the whole run, so these results hold only while no
        // other test stores a user-1 leave touching these dates.
        assertEquals(Collections.emptyList(), service.getAskForLeave(query(1, "2026-12-10")).get("askForLeaveList"));
    }
}

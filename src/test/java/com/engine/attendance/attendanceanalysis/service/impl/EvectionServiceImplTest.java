/*
 * Mirrors the leave service tests for business trips, using the same anomaly builders with
 * duration key ccsc, results under offsetEvectionAnomaly, and trips stored in kq_evection.
 * Remaining anomalies are expected in abnormalClockInList in input order.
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

class EvectionServiceImplTest {

    private final EvectionServiceImpl service = new EvectionServiceImpl();

    @Test
    void tripCoveringAnAnomalyOffsetsItAndPricesAPartlyCoveredOne() {
        Map<String, Object> covered = anomaly("09:00", "10:00");
        Map<String, Object> partly = anomaly("08:00", "09:00");
        Map<String, Object> missed = missedCard(anomaly("09:00", "10:00"));

        // The trip from 08:30 to 11:00 fully covers 09:00 to 10:00. It leaves 08:00 to 08:30 of
        // the other anomaly, which is 30 minutes, and never offsets the missed card.
        Map<String, Object> result = service.evectionByTime(byTime("08:30", "11:00", "0", covered, partly, missed));

        assertEquals(Arrays.asList(covered), result.get("offsetEvectionAnomaly"));
        assertEquals(Arrays.asList(partly, missed), result.get("abnormalClockInList"));
        assertEquals(30.0, partly.get("itemduration"));
    }

    @Test
    void aOneHourTripOffsetsASixtyMinuteAnomalyInScope() {
        Map<String, Object> forgot = minutes(null);
        Map<String, Object> late = minutes(60);

        // A one-hour trip offsets the 60-minute anomaly in working-time scope. The same trip with
        // zysd "1" offsets nothing, because the anomaly is a working-time one.
        Map<String, Object> result = service.evectionByDurationTime(byDuration("ccsc", "1", null, "0", forgot, late));

        assertEquals(Arrays.asList(late), result.get("offsetEvectionAnomaly"));
        assertEquals(Arrays.asList(forgot), result.get("abnormalClockInList"));
        assertEquals(Collections.emptyList(),
                service.evectionByDurationTime(byDuration("ccsc", "1", null, "1", minutes(60))).get("offsetEvectionAnomaly"));
    }

    @Test
    void withTheCheckTripMinutesAreSpentFromTheLargestDownToAnEqualRest() {
        Map<String, Object> sixty = minutes(60);
        Map<String, Object> fifty = minutes(50);
        Map<String, Object> thirty = minutes(30);

        // zysd "2" covers every segment. With the check, 90 minutes go first to the 60-minute
        // anomaly and the remaining 30 to the 30-minute one, so the 50-minute anomaly stays.
        Map<String, Object> result = service.evectionByDurationTime(byDuration("ccsc", "1.5", "1", "2", thirty, sixty, fifty));

        assertEquals(Arrays.asList(sixty, thirty), result.get("offsetEvectionAnomaly"));
        assertEquals(Arrays.asList(fifty), result.get("abnormalClockInList"));
    }

    @Test
    void getEvectionReturnsThePersonsTripsTouchingTheDate() throws Exception {
        // A trip from 13:00 on the date until the next day matches, while the other user's row and
        // the row from a week earlier do not.
        insert("kq_evection", "ccsc", 1, DATE + " 13:00", "2026-12-16 17:00", 12.0, "2", "1");
        insert("kq_evection", "ccsc", 1, "2026-12-08 08:00", "2026-12-08 17:00", 8.0, "0", "");
        insert("kq_evection", "ccsc", 2, DATE + " 08:00", DATE + " 17:00", 8.0, "0", "");

        assertEquals(ImmutableMap.of("evectionList", Arrays.asList(ImmutableMap.of("kssj", DATE + " 13:00",
                "jssj", "2026-12-16 17:00", "ccsc", 12.0, "zysd", "2", "tybcndbjlhbjs", "1"))), service.getEvection(query(1, DATE)));
        // Rows persist in the shared database for the run, so the empty result on the in-between
        // date holds only while no test stores a matching user-1 trip.
        assertEquals(Collections.emptyList(), service.getEvection(query(1, "2026-12-10")).get("evectionList"));
    }
}

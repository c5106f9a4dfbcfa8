import com.engine.attendance.attendanceanalysis.cmd.getclockInpoint.MergeApairClockPoint;
import com.engine.attendance.attendanceanalysis.dto.clockpoint.ClockPointDTO;
import com.engine.attendance.attendanceanalysis.dto.clockpoint.ClockPointInfo;
import com.engine.attendance.attendanceanalysis.service.impl.AskForLeaveServiceImpl;
import com.engine.attendance.attendanceanalysis.service.impl.EvectionServiceImpl;
import com.engine.attendance.enums.AttendanceItemTypeEnum;
import com.engine.attendance.enums.ClockPointEnum;
import com.engine.common.util.Utils;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.Map;

/**
 * The example and the start. It does the host platform's part, and no more: it builds one day's
 * schedule and clock points, stores a leave and a business trip for a person on the configured
 * database (attendance.jdbc.url), creates the services as the platform would, and prints every
 * result.
 */
public class AttendanceExample {

    private static final String DATE = "2026-12-15";

    public static void main(String[] args) throws Exception {
        List<Map<String, Object>> scheduleResult = Lists.newArrayList(
                node("0", "08:00", "12:00"), node("1", "12:00", "13:00"), node("0", "13:00", "17:00"));

        // 上班打卡 13:30（晚于第一段），下班忘打卡
        Map<String, Object> clockTime = ImmutableMap.of("signdate", DATE, "signtime", "13:30:00");
        List<ClockPointDTO> points = Lists.newArrayList(
                ClockPointDTO.builder().classTime(DATE + " 08:00").pointType(ClockPointEnum.START)
                             .timeType(ClockPointEnum.AFTER).classSegmentType("0").record(true).clockTime(clockTime).build(),
                ClockPointDTO.builder().classTime(DATE + " 17:00").pointType(ClockPointEnum.END)
                             .timeType(ClockPointEnum.EMPTY).classSegmentType("0").record(false).build());
        List<ClockPointDTO> merged = new MergeApairClockPoint().execute(
                ClockPointInfo.builder().analysisDate(DATE).clcokInPointList(points).scheduleResult(scheduleResult).build());
        System.out.println("clock points:");
        merged.forEach(p -> System.out.println("  " + p));

        try (Connection connection = Utils.getConnection()) {
            insert(connection, "insert into kq_askforleave (userid, kssj, jssj, qjsc, zysd, tybcndbjlhbjs) values (?, ?, ?, ?, ?, ?)",
                    1, DATE + " 08:00", DATE + " 10:00", 2.0, "0", "");
            insert(connection, "insert into kq_evection (userid, kssj, jssj, ccsc, zysd, tybcndbjlhbjs) values (?, ?, ?, ?, ?, ?)",
                    1, DATE + " 13:00", DATE + " 17:00", 1.5, "2", "1");
        }
        Map<String, Object> query = Maps.newHashMap();
        query.put("userId", 1);
        query.put("analysisDate", DATE);

        AskForLeaveServiceImpl askForLeaveService = new AskForLeaveServiceImpl();
        Map<String, Object> leave = askForLeaveService.getAskForLeave(query);
        System.out.println("leave records: " + leave);
        Map<String, Object> leaveRecord = ((List<Map<String, Object>>) leave.get("askForLeaveList")).get(0);
        System.out.println("leave by time: " + askForLeaveService.askForLeaveByTime(param(leaveRecord, scheduleResult)));
        System.out.println("leave by duration: " + askForLeaveService.askForLeaveByDurationTime(param(leaveRecord, scheduleResult)));

        EvectionServiceImpl evectionService = new EvectionServiceImpl();
        Map<String, Object> evection = evectionService.getEvection(query);
        System.out.println("business-trip records: " + evection);
        Map<String, Object> evectionRecord = ((List<Map<String, Object>>) evection.get("evectionList")).get(0);
        System.out.println("business trip by time: " + evectionService.evectionByTime(param(evectionRecord, scheduleResult)));
        System.out.println("business trip by duration: " + evectionService.evectionByDurationTime(param(evectionRecord, scheduleResult)));
    }

    private static Map<String, Object> node(String bdlx, String kssj, String jssj) {
        return ImmutableMap.of("bdlx", bdlx, "kssj", kssj, "jssj", jssj);
    }

    private static void insert(Connection connection, String sql, Object... values) throws Exception {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i ++) {
                statement.setObject(i + 1, values[i]);
            }
            statement.executeUpdate();
        }
    }

    // 记录原样放进参数，再加上当天的异常与排班
    private static Map<String, Object> param(Map<String, Object> record, List<Map<String, Object>> scheduleResult) {
        Map<String, Object> param = Maps.newHashMap(record);
        param.put("analysisDate", DATE);
        param.put("scheduleResult", scheduleResult);
        param.put("abnormalClockInList", Lists.newArrayList(
                anomaly("08:00", "09:00", 60, null),
                anomaly("13:00", "13:30", 30, null),
                anomaly("15:00", "17:00", 120, null),
                anomaly("16:00", "17:00", null, AttendanceItemTypeEnum.MISSE_CARD)));
        return param;
    }

    private static Map<String, Object> anomaly(String start, String end, Integer betweenMinutes, AttendanceItemTypeEnum itemType) {
        Map<String, Object> anomaly = Maps.newHashMap();
        anomaly.put("bdlx", "0");
        anomaly.put("classStartTime", DATE + " " + start);
        anomaly.put("classEndTime", DATE + " " + end);
        anomaly.put("hsdw", "1");
        anomaly.put("hsl", "0.5");
        anomaly.put("betweenMinutes", betweenMinutes);
        anomaly.put("itemType", itemType);
        return anomaly;
    }
}

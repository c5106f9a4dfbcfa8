/*
 * Handles minute arithmetic and database access for the analysis. Node HH:mm times are placed on
 * the analysis date and parsed with DateUtil. The private removeRestTime counts whole minutes
 * between two instants, less any overlap with rest nodes. getIntersectionTime first clips the
 * range to a leave or trip, and getItemduration converts such counts into the billed unit.
 */
package com.engine.common.util;

import com.engine.attendance.enums.AccountingUnitEnum;
import com.engine.attendance.enums.ClassSegmentTypeEnum;
import com.engine.attendance.enums.WorkForTimeEnum;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

/**
 * 考勤分析工具
 */
public class Utils {

    // 库的地址由系统属性 attendance.jdbc.url 给出
    public static final String DEFAULT_JDBC_URL =
            "jdbc:h2:mem:attendance;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:attendance.sql'";

    // 排班节点的开始时间 yyyy-MM-dd HH:mm
    public static String getkssjTime(Map<String, Object> scheduleMap, String analysisDate) {
        return analysisDate + " " + scheduleMap.get("kssj");
    }

    // 排班节点的结束时间 yyyy-MM-dd HH:mm
    public static String getjssjTime(Map<String, Object> scheduleMap, String analysisDate) {
        return analysisDate + " " + scheduleMap.get("jssj");
    }

    public static boolean ifRestClassSegment(String bdlx) {
        return ClassSegmentTypeEnum.REST.getKey().equals(bdlx);
    }

    public static boolean ifAskforOrEvctionClassSegment(String bdlx) {
        return ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey().equals(bdlx) || ClassSegmentTypeEnum.EVECTION.getKey().equals(bdlx);
    }

    // 班段对应的作用时段：加班段为加班，其余为工作时段
    public static String getWorkFor(String bdlx) {
        // Example: bdlx "2" gives "1", while "0", "3", "4" and null all give "0", so leave and
        // trip segments count as working time.
        if (ClassSegmentTypeEnum.OVERTIME.getKey().equals(bdlx)) {
            return WorkForTimeEnum.OVERTIME.getKey();
        }
        return WorkForTimeEnum.WORK_TIME.getKey();
    }

    // 开始到结束的分钟数，去掉其中的休息时段
    public static int removeRestTime(String startTime, String endTime, List<Map<String, Object>> scheduleResult, String analysisDate) {
        return removeRestTime(DateUtil.getTime(startTime), DateUtil.getTime(endTime), scheduleResult, analysisDate);
    }

    // 时段与请假（出差）时段交集的分钟数，同样去掉休息时段
    public static int getIntersectionTime(String startTime, String endTime, Map<String, Object> leaveMap,
            List<Map<String, Object>> scheduleResult, String analysisDate) {
        // The later start and the earlier end bound the overlap. An anomaly from 08:00 to 09:00
        // and a leave from 08:30 to 10:00 give 08:30 to 09:00, which is 30 minutes; disjoint
        // ranges give 0 through removeRestTime.
        LocalDateTime start = max(DateUtil.getTime(startTime), DateUtil.getTime(leaveMap.get("kssj").toString()));
        LocalDateTime end = min(DateUtil.getTime(endTime), DateUtil.getTime(leaveMap.get("jssj").toString()));
        return removeRestTime(start, end, scheduleResult, analysisDate);
    }

    // time（单位 unit）换算成核算单位 hsdw，按核算量 hsl 向上取整
    public static double getItemduration(double hsl, String hsdw, int time, AccountingUnitEnum unit) {
        // Hours are widened to long before multiplying. unit describes what time is in, while hsdw
        // "1" asks for hours in the result and any other value for minutes.
        BigDecimal minutes = BigDecimal.valueOf(unit == AccountingUnitEnum.HOUR ? time * 60L : time);
        BigDecimal duration = AccountingUnitEnum.HOUR.getKey().equals(hsdw)
                ? minutes.divide(BigDecimal.valueOf(60), 10, RoundingMode.HALF_UP) : minutes;
        BigDecimal step = BigDecimal.valueOf(hsl);
        // Dividing at scale 0 with CEILING counts whole steps, rounding up, then multiplies back.
        // For example, 40 minutes in hours is 0.6666666667; divided by 0.5 that is 1.33, rounded
        // up to 2, giving 1.0. An hsl of zero throws ArithmeticException.
        return duration.divide(step, 0, RoundingMode.CEILING).multiply(step).doubleValue();
    }

    // 读取 attendance.jdbc.url 所指的库
    public static Connection getConnection() throws SQLException {
        // Without the property, an in-memory H2 database is used; DB_CLOSE_DELAY=-1 keeps it until
        // the JVM exits, so rows written through one connection remain for later ones.
        return DriverManager.getConnection(System.getProperty("attendance.jdbc.url", DEFAULT_JDBC_URL));
    }

    // 查询，每行一个以小写列名为键的 map
    public static List<Map<String, Object>> queryList(String sql, Object... values) {
        try (Connection connection = getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i ++) {
                statement.setObject(i + 1, values[i]);
            }
            List<Map<String, Object>> list = Lists.newArrayList();
            try (ResultSet resultSet = statement.executeQuery()) {
                ResultSetMetaData metaData = resultSet.getMetaData();
                while (resultSet.next()) {
                    Map<String, Object> row = Maps.newHashMap();
                    for (int i = 1; i <= metaData.getColumnCount(); i ++) {
                        // Keys are lowercased column labels, so callers can read kssj or qjsc
                        // whatever case the database reports.
                        row.put(metaData.getColumnLabel(i).toLowerCase(), resultSet.getObject(i));
                    }
                    list.add(row);
                }
            }
            return list;
        } catch (SQLException e) {
            // SQLException becomes an unchecked IllegalStateException, so the Cmd classes need no
            // throws clause; a query with no rows returns an empty list.
            throw new IllegalStateException(e);
        }
    }

    private static int removeRestTime(LocalDateTime start, LocalDateTime end, List<Map<String, Object>> scheduleResult, String analysisDate) {
        // Empty or reversed ranges count as 0, never as a negative number.
        if (!end.isAfter(start)) {
            return 0;
        }
        long minutes = Duration.between(start, end).toMinutes();
        for (Map<String, Object> scheduleMap : scheduleResult) {
            // Every node needs a bdlx. Each rest node is clipped to the range and the overlap is
            // subtracted; for example, 11:00 to 14:00 less a rest from 12:00 to 13:00 gives 120
            // minutes.
            if (ifRestClassSegment(scheduleMap.get("bdlx").toString())) {
                LocalDateTime restStart = max(start, DateUtil.getTime(getkssjTime(scheduleMap, analysisDate)));
                LocalDateTime restEnd = min(end, DateUtil.getTime(getjssjTime(scheduleMap, analysisDate)));
                if (restEnd.isAfter(restStart)) {
                    minutes -= Duration.between(restStart, restEnd).toMinutes();
                }
            }
        }
        return (int) minutes;
    }

    private static LocalDateTime max(LocalDateTime a, LocalDateTime b) {
        return a.isAfter(b) ? a : b;
    }

    private static LocalDateTime min(LocalDateTime a, LocalDateTime b) {
        return a.isBefore(b) ? a : b;
    }
}

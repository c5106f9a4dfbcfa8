/*
 * Offsets attendance anomalies against a leave request, either by its time window or by its
 * duration, and fetches leave data through a command. Each anomaly is a map carrying its segment
 * type bdlx, item type, class start and end time, minutes and accounting settings. An anomaly is
 * eligible only when the request's zysd string contains the work-for key of its segment or the
 * all-time key. Both offsetting methods return a map: remaining anomalies under
 * abnormalClockInList and offset ones under offsetAskForLeaveAnomaly.
 */
package com.engine.attendance.attendanceanalysis.service.impl;

import com.engine.attendance.attendanceanalysis.cmd.GetAskForLeaveCmd;
import com.engine.attendance.attendanceanalysis.service.AskForLeaveService;
import com.engine.attendance.enums.AccountingUnitEnum;
import com.engine.attendance.enums.AttendanceItemTypeEnum;
import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.enums.WorkForTimeEnum;
import com.engine.common.util.Utils;
import com.engine.core.impl.Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import weaver.general.Util;

/**
 * 请假项目
 */
public class AskForLeaveServiceImpl extends Service implements AskForLeaveService {

    /**
     * 计算请假时间段异常
     */
    @Override
    public Map<String, Object> askForLeaveByTime(Map<String, Object> param) {
        // 得到异常列表
        List<Map<String, Object>> abnormalClockInList = (List<Map<String, Object>>) param.get("abnormalClockInList");
        // 请假开始时间
        String kssj = Util.null2String(param.get("kssj"));
        // 请假结束时间
        String jssj = Util.null2String(param.get("jssj"));
        // 作用时段
        String zysd = Util.null2String(param.get("zysd"));
        // 分析日期
        String analysisDate = Util.null2String(param.get("analysisDate"));
        // 得到排班节点
        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) param.get("scheduleResult");
        // 找出分钟时间段里面的异常
        List<Map<String, Object>> offsetAskForLeaveAnomaly = Lists.newArrayList();
        // Compares each anomaly with the leave window from kssj to jssj; MISSE_CARD anomalies and
        // those outside zysd are left untouched.
        for (int i = 0; i < abnormalClockInList.size(); i ++) {
            String bdlx = Util.null2String(abnormalClockInList.get(i).get("bdlx"));
            AttendanceItemTypeEnum itemType = (AttendanceItemTypeEnum) abnormalClockInList.get(i).get("itemType");
            String classStartTime = Util.null2String(abnormalClockInList.get(i).get("classStartTime"));
            String classEndTime = Util.null2String(abnormalClockInList.get(i).get("classEndTime"));
            // 如果作用时段包含本排班节点的时段
            if ((zysd.contains(Utils.getWorkFor(bdlx)) || zysd.contains(WorkForTimeEnum.ALL_TIME.getKey()))
                    && !AttendanceItemTypeEnum.MISSE_CARD.equals(itemType)) {
                Map<String, Object> leaveMap = Maps.newHashMap();
                leaveMap.put("kssj", kssj);
                leaveMap.put("jssj", jssj);
                // betweenTime is the anomaly's class span in minutes with rest time taken out by
                // Utils.removeRestTime, and intersectionTime is the part of it covered by the
                // leave. Equality means the leave covers the whole anomaly.
                int betweenTime = Utils.removeRestTime(classStartTime, classEndTime, scheduleResult, analysisDate);
                int intersectionTime = Utils.getIntersectionTime(classStartTime, classEndTime, leaveMap, scheduleResult, analysisDate);
                // 如果异常的时间完整在请假的时间内则冲抵异常
                if (betweenTime == intersectionTime) {
                    offsetAskForLeaveAnomaly.add(abnormalClockInList.get(i));
                } else { 
                    // 部分匹配则计算工时 ， 以分钟为维度，统一排班时段或排班节点的单位
                    String hsdw = Util.null2String(abnormalClockInList.get(i).get("hsdw"));
                    // For a partial overlap the uncovered minutes are converted to unit hsdw at
                    // rate hsl and written back into the anomaly map, so the caller's map objects
                    // change. Example: 120 minutes less 90 covered leaves 30 minutes to convert.
                    // hsl must parse as a double.
                    double hsl = Double.valueOf(Util.null2String(abnormalClockInList.get(i).get("hsl")));
                    double itemduration = Utils.getItemduration(hsl, hsdw, betweenTime - intersectionTime, AccountingUnitEnum.MINUTES);
                    abnormalClockInList.get(i).put("itemduration", itemduration);
                }
            }
        }
        // 返回冲抵后的异常
        abnormalClockInList.removeAll(offsetAskForLeaveAnomaly);
        // The offset anomalies were removed from the list passed in, matched by Map equality, so
        // the caller's own list is returned, now shorter.
        Map<String, Object> map = Maps.newHashMap();
        map.put("abnormalClockInList", abnormalClockInList);
        map.put("offsetAskForLeaveAnomaly", offsetAskForLeaveAnomaly);
        return map;
    }

    /**
     * 计算请假半天
     */
    @Override
    public boolean askForLeaveByHalfDay(Map<String, Object> param) {
        // TODO 待定
        List<Map<String, Object>> abnormalClockInList = (List<Map<String, Object>>) param.get("abnormalClockInList");
        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) param.get("scheduleResult");
        return false;
    }

    /**
     * 按请假时长冲销异常
     */
    @Override
    public Map<String, Object> askForLeaveByDurationTime(Map<String, Object> param) {
        // 得到异常列表
        List<Map<String, Object>> abnormalClockInList = (List<Map<String, Object>>) param.get("abnormalClockInList");
        // 过滤掉忘打卡异常
        List<Map<String, Object>> forgetClockList = abnormalClockInList.stream().filter(e -> e.get("betweenMinutes") == null).collect(Collectors.toList());
        // 排除到忘打卡异常点之后，只剩下迟到和早退异常，按照异常时间从小到大
        abnormalClockInList = abnormalClockInList.stream().filter(e -> e.get("betweenMinutes") != null).collect(Collectors.toList());
        // Entries without betweenMinutes are set aside and appended back unchanged at the end. The
        // rest are copied into a new list sorted ascending by minutes, so the loops below, running
        // from the tail, try the largest first. betweenMinutes must parse as an int.
        abnormalClockInList = abnormalClockInList.stream().sorted(Comparator.comparing(e-> Integer.valueOf(e.get("betweenMinutes").toString()))).collect(Collectors.toList());
        // 冲销掉的异常
        List<Map<String, Object>> offsetAskForLeaveAnomaly = Lists.newArrayList();
        // 请假时长换算成分钟，向上取整
        int qjsc = param.get("qjsc") == null ? 0 : (int) Math.ceil(Double.valueOf(param.get("qjsc").toString()) * 60);
        // 通用班次允许与大班次以及轮换班次冲销
        String tybcndbjlhbjs = Util.null2String(param.get("tybcndbjlhbjs"));
        // 作用时段
        String zysd = Util.null2String(param.get("zysd"));
        // 如果为否的话，则每次只能冲销异常数组中最大的那一种
        if (!CheckBoxEnum.CHECKED.getKey().equals(tybcndbjlhbjs)) {
            // 如果可以冲销 ， 且时间都在作用时段里面的话，只冲销第一个，所以冲销的异常是分钟为维度最大的
            for (int i = abnormalClockInList.size() - 1; i >= 0; i --) {
                // Unless tybcndbjlhbjs equals the checked key, only one anomaly is offset. It is
                // the largest in scope whose minutes do not exceed qjsc, the leave hours rounded
                // up to whole minutes (1.25 hours gives 75, a missing value gives 0). Against 80,
                // 70 and 20 minutes, 75 offsets the 70 and stops.
                int time = Integer.valueOf(abnormalClockInList.get(i).get("betweenMinutes").toString());
                String bdlx = Util.null2String(abnormalClockInList.get(i).get("bdlx"));
                // 可以冲销，且要在作用时段内
                if (qjsc >= time && (zysd.contains(Utils.getWorkFor(bdlx)) || zysd.contains(WorkForTimeEnum.ALL_TIME.getKey()))) {
                    offsetAskForLeaveAnomaly.add(abnormalClockInList.get(i));
                    abnormalClockInList.remove(i);
                    break;
                }
            }
        } else {
            // 允许时将小班次冲掉，大班次，轮换班次，先冲掉小班次的,但同时也按照时间范围来。
            for (int i = abnormalClockInList.size() - 1; i >= 0; i --) {
                // When checked, the leave minutes are spent greedily from the largest in-scope
                // anomaly down, each needing at least its own minutes. For instance 90 against 70,
                // 40 and 20 offsets 70, skips 40 with 20 left, then offsets 20.
                int time = Integer.valueOf(abnormalClockInList.get(i).get("betweenMinutes").toString());
                String bdlx = Util.null2String(abnormalClockInList.get(i).get("bdlx"));
                // 可以冲销，且要在作用时段内
                if (qjsc >= time && (zysd.contains(Utils.getWorkFor(bdlx)) || zysd.contains(WorkForTimeEnum.ALL_TIME.getKey()))) {
                    qjsc -= time;
                    offsetAskForLeaveAnomaly.add(abnormalClockInList.get(i));
                }
            }
            // Offsets are removed after the loop rather than during it, matched by Map equality.
            abnormalClockInList.removeAll(offsetAskForLeaveAnomaly);
        }
        // 把忘打卡异常加回来
        abnormalClockInList.addAll(forgetClockList);
        // The returned list is the sorted copy followed by the set-aside entries, so the caller's
        // input list keeps all its entries while the anomaly maps themselves are shared.
        Map<String, Object> map = Maps.newHashMap();
        map.put("abnormalClockInList", abnormalClockInList);
        map.put("offsetAskForLeaveAnomaly", offsetAskForLeaveAnomaly);
        return map;
    }

    /**
     * 获取请假信息
     */
    @Override
    public Map<String, Object> getAskForLeave(Map<String, Object> param) {
        // Delegates to GetAskForLeaveCmd through the inherited commandExecutor and returns its
        // result map directly.
        return commandExecutor.execute(new GetAskForLeaveCmd(param));
    }
}

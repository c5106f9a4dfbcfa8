/*
 * Offsets attendance anomalies against a business trip, either by the trip's time window or by its
 * duration, and loads trip data through a command. Eligibility works as in the leave service: the
 * trip's zysd must contain the segment's work-for key or the all-time key, and MISSE_CARD
 * anomalies are skipped by the window check. Results come back in a map, with remaining anomalies
 * under abnormalClockInList and offset ones under offsetEvectionAnomaly.
 */
package com.engine.attendance.attendanceanalysis.service.impl;

import com.engine.attendance.attendanceanalysis.cmd.GetEvectionCmd;
import com.engine.attendance.attendanceanalysis.service.EvectionService;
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
 * 出差项目
 */
public class EvectionServiceImpl extends Service implements EvectionService {

    /**
     * 计算出差时间段异常
     */
    @Override
    public Map<String, Object> evectionByTime(Map<String, Object> param) {
        // kssj and jssj bound the trip window; analysisDate and scheduleResult are passed through
        // to the Utils time helpers.
        List<Map<String, Object>> abnormalClockInList = (List<Map<String, Object>>) param.get("abnormalClockInList");
        String kssj = Util.null2String(param.get("kssj"));
        String jssj = Util.null2String(param.get("jssj"));
        String zysd = Util.null2String(param.get("zysd"));
        String analysisDate = Util.null2String(param.get("analysisDate"));
        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) param.get("scheduleResult");
        // 找出分钟时间段里面的异常
        List<Map<String, Object>> offsetEvectionAnomaly = Lists.newArrayList();
        // Each in-scope anomaly is tested against the window. Fully covered ones are collected for
        // offset, and partly covered ones stay in place but get an itemduration for the uncovered
        // part.
        for (int i = 0; i < abnormalClockInList.size(); i ++) {
            String bdlx = Util.null2String(abnormalClockInList.get(i).get("bdlx"));
            AttendanceItemTypeEnum itemType = (AttendanceItemTypeEnum) abnormalClockInList.get(i).get("itemType");
            String classStartTime = Util.null2String(abnormalClockInList.get(i).get("classStartTime"));
            String classEndTime = Util.null2String(abnormalClockInList.get(i).get("classEndTime"));
            // 如果作用时段包含本排班节点的时段
            if ((zysd.contains(Utils.getWorkFor(bdlx)) || zysd.contains(WorkForTimeEnum.ALL_TIME.getKey()))
                    && !AttendanceItemTypeEnum.MISSE_CARD.equals(itemType)) {
                Map<String, Object> evectionMap = Maps.newHashMap();
                evectionMap.put("kssj", kssj);
                evectionMap.put("jssj", jssj);
                // Both counts are in minutes: the class span less rest time, and its overlap with
                // the trip window. Example: a 60-minute late arrival with all 60 minutes inside
                // the trip is offset, while 45 inside leaves 15 to convert.
                int betweenTime = Utils.removeRestTime(classStartTime, classEndTime, scheduleResult, analysisDate);
                int intersectionTime = Utils.getIntersectionTime(classStartTime, classEndTime, evectionMap, scheduleResult, analysisDate);
                // 如果异常的时间完整在出差的时间内则冲抵异常
                if (betweenTime == intersectionTime) {
                    offsetEvectionAnomaly.add(abnormalClockInList.get(i));
                } else { // 部分匹配则计算工时
                    // 以分钟为维度，统一排班时段或排班节点的单位
                    String hsdw = Util.null2String(abnormalClockInList.get(i).get("hsdw"));
                    // hsl is the conversion rate and hsdw the target unit. An hsl that is not
                    // numeric text makes Double.valueOf throw NumberFormatException. The new
                    // itemduration is written into the shared anomaly map.
                    double hsl = Double.valueOf(Util.null2String(abnormalClockInList.get(i).get("hsl")));
                    double itemduration = Utils.getItemduration(hsl, hsdw, betweenTime - intersectionTime, AccountingUnitEnum.MINUTES);
                    abnormalClockInList.get(i).put("itemduration", itemduration);
                }
            }
        }
        // 返回冲抵后的异常
        abnormalClockInList.removeAll(offsetEvectionAnomaly);
        // Fully covered anomalies have been removed from the caller's own list, which is returned
        // as the remaining anomalies.
        Map<String, Object> resultMap = Maps.newHashMap();
        resultMap.put("abnormalClockInList", abnormalClockInList);
        resultMap.put("offsetEvectionAnomaly", offsetEvectionAnomaly);
        return resultMap;
    }

    /**
     * 按出差时长冲销异常
     */
    @Override
    public Map<String, Object> evectionByDurationTime(Map<String, Object> param) {
        // 得到异常列表
        List<Map<String, Object>> abnormalClockInList = (List<Map<String, Object>>) param.get("abnormalClockInList");
        // 过滤掉忘打卡异常
        List<Map<String, Object>> forgetClockList = abnormalClockInList.stream().filter(e -> e.get("betweenMinutes") == null).collect(Collectors.toList());
        // 排除到忘打卡异常点之后，只剩下迟到和早退异常，按照异常时间从小到大
        abnormalClockInList = abnormalClockInList.stream().filter(e -> e.get("betweenMinutes") != null).collect(Collectors.toList());
        // Entries without betweenMinutes bypass the offset logic and are re-added at the end. The
        // others form a new list sorted ascending, so the loops can walk largest first from the
        // tail.
        abnormalClockInList = abnormalClockInList.stream().sorted(Comparator.comparing(e-> Integer.valueOf(e.get("betweenMinutes").toString()))).collect(Collectors.toList());
        // 出差时长换算成分钟，向上取整
        int ccsc = param.get("ccsc") == null ? 0 : (int) Math.ceil(Double.valueOf(param.get("ccsc").toString()) * 60);
        // 这里只是分钟为维度，冲销的异常
        List<Map<String, Object>> offsetEvectionAnomaly = Lists.newArrayList();
        // 作用时段
        String zysd = Util.null2String(param.get("zysd"));
        // 通用班次允许与大班次以及轮换班次冲销
        String tybcndbjlhbjs = Util.null2String(param.get("tybcndbjlhbjs"));
        // 如果为否的话，则每次只能冲销一个异常
        if (!CheckBoxEnum.CHECKED.getKey().equals(tybcndbjlhbjs)) {
            // 如果可以冲销，且时间都在作用时段里面的话，只冲销第一个，所以冲销的异常是分钟为维度最大的
            for (int i = abnormalClockInList.size() - 1; i >= 0; i --) {
                // Only one anomaly is offset: the largest in scope whose minutes do not exceed
                // the trip minutes. An equal amount counts, so 60 trip minutes offset a 60-minute
                // anomaly.
                int time = Integer.valueOf(abnormalClockInList.get(i).get("betweenMinutes").toString());
                // ccsc is the trip length in hours rounded up to whole minutes, so 0.5 gives 30
                // and 0.51 gives 31; a missing ccsc is 0.
                String bdlx = Util.null2String(abnormalClockInList.get(i).get("bdlx"));
                // 可以冲销，且要在作用时段内
                if (ccsc >= time && (zysd.contains(Utils.getWorkFor(bdlx)) || zysd.contains(WorkForTimeEnum.ALL_TIME.getKey()))) {
                    // The anomaly moves from the list to the offsets by index, and break ends the
                    // loop before any other index is read.
                    offsetEvectionAnomaly.add(abnormalClockInList.get(i));
                    abnormalClockInList.remove(i);
                    break;
                }
            }
        } else {
            // 允许时将小班次冲掉，大班次，轮换班次，先冲掉小班次的,但同时也按照时间范围来。
            for (int i = abnormalClockInList.size() - 1; i >= 0; i --) {
                // Trip minutes are spent greedily from the largest anomaly down, each needing
                // at least its own minutes. For example, 100 against 60, 50 and 30 offsets 60 and
                // then 30.
                int time = Integer.valueOf(abnormalClockInList.get(i).get("betweenMinutes").toString());
                // Entries are not removed inside this loop, and ccsc shrinks with each offset, so
                // a later smaller anomaly may still fit.
                String bdlx = Util.null2String(abnormalClockInList.get(i).get("bdlx"));
                // 可以冲销，且要在作用时段内
                if (ccsc >= time && (zysd.contains(Utils.getWorkFor(bdlx)) || zysd.contains(WorkForTimeEnum.ALL_TIME.getKey()))) {
                    ccsc -= time;
                    offsetEvectionAnomaly.add(abnormalClockInList.get(i));
                }
            }
            // Collected offsets are removed from the sorted copy in one pass after the loop,
            // compared by Map equality.
            abnormalClockInList.removeAll(offsetEvectionAnomaly);
        }
        // 把忘打卡异常加回来
        abnormalClockInList.addAll(forgetClockList);
        // The remaining list is the sorted copy followed by the entries without betweenMinutes, so
        // its order differs from the input's, and the caller's list is left as it was.
        Map<String, Object> resultMap = Maps.newHashMap();
        resultMap.put("abnormalClockInList", abnormalClockInList);
        resultMap.put("offsetEvectionAnomaly", offsetEvectionAnomaly);
        return resultMap;
    }

    /**
     * 计算出差半天
     */
    @Override
    public List<Map<String, Object>> evectionByHalfDay(Map<String, Object> param) {
        // TODO 待定
        return null;
    }

    /**
     * 获取出差信息
     */
    @Override
    public Map<String, Object> getEvection(Map<String, Object> param) {
        // Loads trip information by running GetEvectionCmd through the inherited commandExecutor
        // and returns its result map directly.
        return commandExecutor.execute(new GetEvectionCmd(param));
    }
}

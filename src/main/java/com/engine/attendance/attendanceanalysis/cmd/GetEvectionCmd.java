/*
 * Does the same lookup as for leave, but against the trip table: it returns the person's trips
 * overlapping the analysis date, ordered by start, under evectionList, with duration column ccsc
 * in place of qjsc.
 */
package com.engine.attendance.attendanceanalysis.cmd;

import com.engine.common.util.Utils;
import com.engine.core.impl.Command;
import com.google.common.collect.Maps;

import java.util.Map;

import weaver.general.Util;

/**
 * 获取人员在分析日期内的出差记录
 */
public class GetEvectionCmd implements Command<Map<String, Object>> {

    private final Map<String, Object> params;

    public GetEvectionCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public Map<String, Object> execute() {
        // 记录时段与分析日期有交集
        String analysisDate = Util.null2String(params.get("analysisDate"));
        Map<String, Object> map = Maps.newHashMap();
        // A trip starting on the date at 13:00 and ending the next day matches, since its start
        // only has to be no later than 23:59 and its end no earlier than 00:00.
        map.put("evectionList", Utils.queryList(
                "select kssj, jssj, ccsc, zysd, tybcndbjlhbjs from kq_evection where userid = ? and kssj <= ? and jssj >= ? order by kssj",
                params.get("userId"), analysisDate + " 23:59", analysisDate + " 00:00"));
        return map;
    }
}

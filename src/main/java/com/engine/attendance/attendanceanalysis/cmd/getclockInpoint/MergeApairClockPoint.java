/*
 * Fills in the clock points a shift needs between a matched start and end point, so that each
 * schedule node crossed by one pair gets a point of its own. execute sorts the points by class
 * time and walks adjacent START/END pairs. It maps each point to a schedule node by exact match of
 * that node's start or end time. For a pair spanning several nodes, it builds extra unrecorded
 * points for the non-rest nodes in between. The four lookup helpers read the analysisDate field
 * that execute sets, so they depend on execute having run on the same instance.
 */
package com.engine.attendance.attendanceanalysis.cmd.getclockInpoint;

import com.engine.attendance.attendanceanalysis.cmd.getclockInpoint.biz.AbstractAdjustClockPointAction;
import com.engine.attendance.attendanceanalysis.dto.clockpoint.ClockPointDTO;
import com.engine.attendance.attendanceanalysis.dto.clockpoint.ClockPointInfo;
import com.engine.attendance.enums.ClockPointEnum;
import com.engine.common.util.DateUtil;
import com.engine.common.util.Utils;
import com.google.common.collect.Lists;

import java.time.ZoneOffset;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 打卡匹配对
 */
public class MergeApairClockPoint extends AbstractAdjustClockPointAction {

	private static final Logger log = LoggerFactory.getLogger(MergeApairClockPoint.class);

	/**
	 * Analysis day taken from the input in execute and passed to Utils whenever a node's start or
	 * end time is built. It is held as a field so the lookup helpers can reach it.
	 */
	private String analysisDate;

	@Override
	public List<ClockPointDTO> execute(ClockPointInfo clockPointInfo) {
		List<ClockPointDTO> clcokInPointList = clockPointInfo.getClcokInPointList();
		// Node indexes found below are positions in this list, and the fill-in loops walk the
		// nodes between two positions, so list order is treated as time order.
		List<Map<String, Object>> scheduleResult = clockPointInfo.getScheduleResult();
		// The sort below parses each class time and converts it at the same fixed +8 offset, so
		// the order matches local time order. It produces a new list, so the list held by
		// clockPointInfo keeps its own order.
		analysisDate = clockPointInfo.getAnalysisDate();
		// 按照时间从小到大排序
		clcokInPointList = clcokInPointList.stream()
										   .sorted(Comparator.comparing(e -> DateUtil.getTime(e.getClassTime())
										   											 .toInstant(ZoneOffset.of("+8"))
										   											 .toEpochMilli()))
										   .collect(Collectors.toList());
		// 不足两个点无法配对，直接返回
		if (clcokInPointList.size() <= 1) {
			// With zero or one point there is no pair, and the sorted copy is returned as is;
			// empty input gives an empty list.
			return clcokInPointList;
		}
		// Holds only the synthesized points. The originals are appended after the loop, so the
		// result as a whole is not in time order.
		List<ClockPointDTO> adjustClcokInPointList = Lists.newArrayList();
		// Each step looks at point i and i+1, so the loop stops one short of the end. A START
		// followed by an END is consumed with an extra i++, so its END never starts the next pair.
		// For example START, END, START, END is examined as pairs (0,1) and (2,3).
		for (int i = 0; i < clcokInPointList.size() - 1; i++) {
			ClockPointDTO startPointDTO = clcokInPointList.get(i);
			ClockPointDTO endPointDTO = clcokInPointList.get(i + 1);
			// 开始时间的点类型是上班点，结束点是下班点
			if (startPointDTO.getPointType() == ClockPointEnum.START && endPointDTO.getPointType() == ClockPointEnum.END) {
				// A start point normally matches a node by that node's start time. A point whose
				// segment type passes Utils.ifAskforOrEvctionClassSegment is matched by end time
				// instead, and the end point mirrors this. Either lookup gives -1 when no node
				// time equals the class time exactly.
				int startScheduleIndex = getStartScheduleIndex(startPointDTO.getClassTime(), scheduleResult);
				if (Utils.ifAskforOrEvctionClassSegment(startPointDTO.getClassSegmentType())) {
					startScheduleIndex = getEndScheduleIndex(startPointDTO.getClassTime(), scheduleResult);
				}
				int endScheduleIndex = getEndScheduleIndex(endPointDTO.getClassTime(), scheduleResult);
				if (Utils.ifAskforOrEvctionClassSegment(endPointDTO.getClassSegmentType())) {
					endScheduleIndex = getStartScheduleIndex(endPointDTO.getClassTime(), scheduleResult);
				}
				// Both points fall in the same node, so no node lies between them and nothing is
				// added; the i++ only consumes the END.
				if (startScheduleIndex == endScheduleIndex) {
					i++;	
				} else {
					// 开始点是无打卡点，无打卡正常点在节点内取，刷过的最早时间是肯定取，就变成补卡或者忘打卡，
					if (startPointDTO.getTimeType() == ClockPointEnum.EMPTY) {
						// Start point has no punch. Every non-rest node after the start node, up
						// to and including the end node, gets a point at its own start time. That
						// point is typed START, or END for segments passing
						// ifAskforOrEvctionClassSegment. Example: start at node 0, end at node 2,
						// node 1 a rest node, gives one point at node 2's start time.
						for(int j = startScheduleIndex + 1; j <= endScheduleIndex; j ++) {
							// Every node visited needs a non-null bdlx, since toString is called
							// on it.
							Map<String, Object> scheduleMap = scheduleResult.get(j);
							// 不是休息就是补卡点
							if (!Utils.ifRestClassSegment(scheduleMap.get("bdlx").toString())) {
								ClockPointEnum pointType = ClockPointEnum.START;
								if (Utils.ifAskforOrEvctionClassSegment(scheduleMap.get("bdlx").toString())) {
									pointType = ClockPointEnum.END;
								}
								ClockPointDTO clockPointDTO = ClockPointDTO.builder()
																		   .classTime(Utils.getkssjTime(scheduleMap, analysisDate))
																		   .pointType(pointType)
																		   .timeType(ClockPointEnum.EMPTY)
																		   .classSegmentType(scheduleMap.get("bdlx").toString())
																		   .record(false)
																		   .build();
								adjustClcokInPointList.add(clockPointDTO);
							}
						}
					}
					// 开始点是刷过的最后，但不在节点内
					if (startPointDTO.getTimeType() == ClockPointEnum.AFTER) {
						// The punch time is rebuilt as signdate, a space and signtime from the
						// point's clockTime map, so DateUtil.getTime can compare it with node
						// boundaries.
						String startClockTime = startPointDTO.getClockTime().get("signdate") + " " + startPointDTO.getClockTime().get("signtime");
						// Filling happens only when the punch lies strictly after the end of the
						// start node. It runs from the next node up to the node containing the
						// punch, or to the last node if none does. Each added point is typed AFTER
						// and carries the start point's clockTime.
						if (DateUtil.getTime(startClockTime)
										   .compareTo(DateUtil.getTime(Utils.getjssjTime(scheduleResult.get(startScheduleIndex), analysisDate))) > 0) {
							// 大于结束
							int index = getAfterAccordWithScheduleIndex(startClockTime, scheduleResult, startScheduleIndex);
							for(int j = startScheduleIndex + 1; j <= index; j ++) {
								Map<String, Object> scheduleMap = scheduleResult.get(j);
								// 不是休息就是补卡点
								if (!Utils.ifRestClassSegment(scheduleMap.get("bdlx").toString())) {
									ClockPointEnum pointType = ClockPointEnum.START;
									if (Utils.ifAskforOrEvctionClassSegment(scheduleMap.get("bdlx").toString())) {
										pointType = ClockPointEnum.END;
									}
									ClockPointDTO clockPointDTO = ClockPointDTO.builder()
																			   .classTime(Utils.getkssjTime(scheduleMap, analysisDate))
																			   .pointType(pointType)
																			   .timeType(ClockPointEnum.AFTER)
																			   .classSegmentType(scheduleMap.get("bdlx").toString())
																			   .record(false)
																			   .clockTime(startPointDTO.getClockTime())
																			   .build();
									adjustClcokInPointList.add(clockPointDTO);
								}
							}
						}
					}
					//结束点是忘打卡
					if (endPointDTO.getTimeType() == ClockPointEnum.EMPTY) {
						// End point has no punch, the mirror of the start case. The loop runs from
						// the start node up to but excluding the end node, placing a point at each
						// non-rest node's end time. That point is typed END, or START for the
						// special segment types. With nodes 0 to 2 and node 1 at rest, one point
						// lands at node 0's end time.
						for(int j = startScheduleIndex; j < endScheduleIndex; j ++) {
							Map<String, Object> scheduleMap = scheduleResult.get(j);
							// 不是休息就是忘打卡点
							if (!Utils.ifRestClassSegment(scheduleMap.get("bdlx").toString())) {
								// 结束打卡点对应添加结束时间
								ClockPointEnum pointType = ClockPointEnum.END;
								if (Utils.ifAskforOrEvctionClassSegment(scheduleMap.get("bdlx").toString())) {
									pointType = ClockPointEnum.START;
								}
								ClockPointDTO clockPointDTO = ClockPointDTO.builder()
																		   .classTime(Utils.getjssjTime(scheduleMap, analysisDate))
																		   .pointType(pointType)
																		   .timeType(ClockPointEnum.EMPTY)
																		   .classSegmentType(scheduleMap.get("bdlx").toString())
																		   .record(false)
																		   .build();
								adjustClcokInPointList.add(clockPointDTO);
							}
						}
					}
					//结束点是刷过的最早，但不在节点内
					if (endPointDTO.getTimeType() == ClockPointEnum.BEFORE) {
						String endClockTime = endPointDTO.getClockTime().get("signdate") + " " + endPointDTO.getClockTime().get("signtime");
						// Filling happens only when the punch lies strictly before the start of
						// the end node. The earlier node containing it, or node 0, begins a range
						// that runs up to but excludes the end node. Each node in that range gets
						// a BEFORE point at its end time, carrying the end point's clockTime.
						if (DateUtil.getTime(endClockTime)
										   .compareTo(DateUtil.getTime(Utils.getkssjTime(scheduleResult.get(endScheduleIndex), analysisDate))) < 0) {
							// 小于开始
							int index = getBeforeAccordWithScheduleIndex(endClockTime, scheduleResult, endScheduleIndex);
							for(int j = index; j < endScheduleIndex; j ++) {
								Map<String, Object> scheduleMap = scheduleResult.get(j);
								// 不是休息就是补卡点
								if (!Utils.ifRestClassSegment(scheduleMap.get("bdlx").toString())) {
									ClockPointEnum pointType = ClockPointEnum.END;
									if (Utils.ifAskforOrEvctionClassSegment(scheduleMap.get("bdlx").toString())) {
										pointType = ClockPointEnum.START;
									}
									ClockPointDTO clockPointDTO = ClockPointDTO.builder()
																			   .classTime(Utils.getjssjTime(scheduleMap, analysisDate))
																			   .pointType(pointType)
																			   .timeType(ClockPointEnum.BEFORE)
																			   .classSegmentType(scheduleMap.get("bdlx").toString())
																			   .record(false)
																			   .clockTime(endPointDTO.getClockTime())
																			   .build();
									adjustClcokInPointList.add(clockPointDTO);
								}
							}
						}
					}
					// Consumes the END so it is not paired again as a start.
					i++;	
				}
			}
		}
		// Originals follow the synthesized points, all of which have record set to false.
		adjustClcokInPointList.addAll(clcokInPointList);
		log.info("MergeApairClockPoint : [{}]", adjustClcokInPointList);
		return adjustClcokInPointList;
	}

	// 向后查找打卡时间所在的节点下标，找不到则取最后一个节点
	public int getAfterAccordWithScheduleIndex(String startClockTime, List<Map<String, Object>> scheduleResult,
			int startScheduleIndex) {
		// Scans only the nodes after startScheduleIndex and returns the first whose start and end
		// enclose the punch, both ends inclusive. If none does, the last index is returned, so
		// filling then runs to the end of the schedule.
		for (int i = startScheduleIndex + 1; i < scheduleResult.size(); i ++) {
			String kssj = Utils.getkssjTime(scheduleResult.get(i), analysisDate);
			String jssj = Utils.getjssjTime(scheduleResult.get(i), analysisDate);
			if (DateUtil.getTime(startClockTime).compareTo(DateUtil.getTime(kssj)) >= 0 
					&& DateUtil.getTime(startClockTime).compareTo(DateUtil.getTime(jssj)) <= 0) {
				return i;
			}
		}
		return scheduleResult.size() - 1;
	}

	// 向前查找打卡时间所在的节点下标，找不到则取第一个节点
	public int getBeforeAccordWithScheduleIndex(String endClockTime, List<Map<String, Object>> scheduleResult,
			int endScheduleIndex) {
		// Backward counterpart: scans from the node just before endScheduleIndex down to 0 and
		// returns the nearest node enclosing the punch, inclusive at both ends. Otherwise it
		// returns 0, so filling starts at the first node.
		for (int i = endScheduleIndex - 1; i >= 0; i --) {
			String kssj = Utils.getkssjTime(scheduleResult.get(i), analysisDate);
			String jssj = Utils.getjssjTime(scheduleResult.get(i), analysisDate);
			if (DateUtil.getTime(endClockTime).compareTo(DateUtil.getTime(kssj)) >= 0 
					&& DateUtil.getTime(endClockTime).compareTo(DateUtil.getTime(jssj)) <= 0) {
				return i;
			}
		}
		return 0;
	}

	// 判断开始点在节点中的哪一段开始时间
	public int getStartScheduleIndex(String time, List<Map<String, Object>> scheduleResult) {
		// Exact string comparison against each node's start time as formatted by
		// Utils.getkssjTime, so both must share one format. The first match wins, and -1 means no
		// node starts at that time.
		for (int i = 0; i < scheduleResult.size(); i ++) {
			String dtkssj = Utils.getkssjTime(scheduleResult.get(i), analysisDate);
			if (dtkssj.equals(time)) {
				return i;
			}
		}
		return -1;
	}

	// 判断结束点在节点中的哪一段结束时间
	public int getEndScheduleIndex(String time, List<Map<String, Object>> scheduleResult) {
		// Same lookup as for start points, but against each node's end time from
		// Utils.getjssjTime.
		for (int i = 0; i < scheduleResult.size(); i ++) {
			String dtjssj = Utils.getjssjTime(scheduleResult.get(i), analysisDate);
			if (dtjssj.equals(time)) {
				return i;
			}
		}
		return -1;
	}

}

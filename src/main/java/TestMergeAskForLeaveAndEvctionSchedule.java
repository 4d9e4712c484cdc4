/*
 * Merges back-to-back segment maps from one day. The list is sorted by each map's dtkssj start.
 * Then any map whose dtjssj end string equals a later map's dtkssj absorbs that map: it takes over
 * the later map's dtjssj, jsdk and thfghlfzs values, and the later map is dropped. main builds
 * four such maps and prints what the merge returns for one analysis date.
 */
import com.engine.jucailinkq.attendance.enums.ClassSegmentTypeEnum;
import com.engine.jucailinkq.common.util.DateUtil;
import com.google.common.collect.Lists;

import java.time.ZoneOffset;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class TestMergeAskForLeaveAndEvctionSchedule {

    /**
     * The four samples run 10:00-11:00, 11:00-13:00, 14:00-15:00 and 15:00-18:00. All other keys
     * are identical except jsdk, which only the first sets to 0.
     */
    public static void main(String[] args) {
        List<Map<String, Object>> askForLeaveAndEvctionSchedule = Lists.newArrayList();
        askForLeaveAndEvctionSchedule.add(new HashMap<String, Object>() {
            {
                put("edsc", "9.50");
                put("bdlx", ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey());
                put("jsdk", "0");
                put("tqdkfzs", "60");
                put("sfkt", "1");
                put("dtjssj", "11:00");
                put("zddxfz", "30");
                put("bcxx", "25");
                put("dxhs", "5");
                put("bcsdxx", "09:00-13:00|13:00-18:30");
                put("sfdx", "1");
                put("dtkssj", "10:00");
                put("thdkfzs", "60");
                put("ksdk", "1");
                put("rqlx", "11");
            }
        });
        askForLeaveAndEvctionSchedule.add(new HashMap<String, Object>() {
            {
                put("edsc", "9.50");
                put("bdlx", ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey());
                put("jsdk", "1");
                put("tqdkfzs", "60");
                put("sfkt", "1");
                put("dtjssj", "13:00");
                put("zddxfz", "30");
                put("bcxx", "25");
                put("dxhs", "5");
                put("bcsdxx", "09:00-13:00|13:00-18:30");
                put("sfdx", "1");
                put("dtkssj", "11:00");
                put("thdkfzs", "60");
                put("ksdk", "1");
                put("rqlx", "11");
            }
        });
        askForLeaveAndEvctionSchedule.add(new HashMap<String, Object>() {
            {
                put("edsc", "9.50");
                put("bdlx", ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey());
                put("jsdk", "1");
                put("tqdkfzs", "60");
                put("sfkt", "1");
                put("dtjssj", "15:00");
                put("zddxfz", "30");
                put("bcxx", "25");
                put("dxhs", "5");
                put("bcsdxx", "09:00-13:00|13:00-18:30");
                put("sfdx", "1");
                put("dtkssj", "14:00");
                put("thdkfzs", "60");
                put("ksdk", "1");
                put("rqlx", "11");
            }
        });
        askForLeaveAndEvctionSchedule.add(new HashMap<String, Object>() {
            {
                put("edsc", "9.50");
                put("bdlx", ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey());
                put("jsdk", "1");
                put("tqdkfzs", "60");
                put("sfkt", "1");
                put("dtjssj", "18:00");
                put("zddxfz", "30");
                put("bcxx", "25");
                put("dxhs", "5");
                put("bcsdxx", "09:00-13:00|13:00-18:30");
                put("sfdx", "1");
                put("dtkssj", "15:00");
                put("thdkfzs", "60");
                put("ksdk", "1");
                put("rqlx", "11");
            }
        });
        // Traced through the merge, this prints two maps, 10:00-13:00 and 14:00-18:00, both with
        // jsdk 1, because the gap from 13:00 to 14:00 matches no end time.
        System.out.println(mergeAskForLeaveAndEvctionSchedule(askForLeaveAndEvctionSchedule, "2023-12-01"));
    }

    /**
     * Returns a new, sorted list, but the maps in it are the caller's maps and are changed in
     * place. Ordering joins analysisDate to dtkssj, reads the result through DateUtil.getTime and
     * turns it into epoch milliseconds at a +8 offset, so every map needs a dtkssj that forms a
     * time with that date.
     */
    public static List<Map<String, Object>> mergeAskForLeaveAndEvctionSchedule(List<Map<String, Object>> askForLeaveAndEvctionSchedule, String analysisDate) {

        // 按照开始时间排序
        askForLeaveAndEvctionSchedule = askForLeaveAndEvctionSchedule.stream().sorted(Comparator.comparing(e -> DateUtil.getTime(analysisDate + " " + e.get("dtkssj")).toInstant(ZoneOffset.of("+8")).toEpochMilli())).collect(Collectors.toList());
        // Matching is plain string equality of end and start, so 11:00 and 11:00:00 would not
        // join. Because the list is sorted by start, a segment that starts where segment i ends
        // sits after it.
        for (int i = 0; i < askForLeaveAndEvctionSchedule.size() - 1; i++) {
            String beforeDtkssj = askForLeaveAndEvctionSchedule.get(i).get("dtkssj").toString();
            String beforeDtjssj = askForLeaveAndEvctionSchedule.get(i).get("dtjssj").toString();
            for (int j = i + 1; j < askForLeaveAndEvctionSchedule.size(); j++) {
                String dtkssj = askForLeaveAndEvctionSchedule.get(j).get("dtkssj").toString();
                String dtjssj = askForLeaveAndEvctionSchedule.get(j).get("dtjssj").toString();
                if (beforeDtjssj.equals(dtkssj)) {
                    // The earlier segment takes over the end time and jsdk of the one it absorbs,
                    // so the merged map ends like the later piece.
                    askForLeaveAndEvctionSchedule.get(i).put("dtjssj", dtjssj);
                    askForLeaveAndEvctionSchedule.get(i).put("jsdk", askForLeaveAndEvctionSchedule.get(j).get("jsdk"));
                    askForLeaveAndEvctionSchedule.get(i).put("thfghlfzs", askForLeaveAndEvctionSchedule.get(j).get("thfghlfzs"));
                    askForLeaveAndEvctionSchedule.remove(askForLeaveAndEvctionSchedule.get(j));
                    j--;
                    // Stepping i back before the break makes the outer i++ land on the same
                    // segment again. Its new end time is then tested against the rest, so chains
                    // such as 10:00-11:00, 11:00-13:00, 13:00-15:00 collapse into one map.
                    i--;
                    break;
                }
            }
        }
        return askForLeaveAndEvctionSchedule;
    }
}

/*
 * Turns a list of single-entry clock-in maps into one flat map of numbered keys. Each entry's
 * pipe-separated key decides whether it becomes the next j or c slot, and its signtime becomes the
 * quoted value, or the text NULL. Slots that were not reached are then filled with NULL up to
 * number seven. main prints the result for five sample points, one of which carries no sign
 * record.
 */
import com.engine.jucailinkq.attendance.enums.ClockPointEnum;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestRecordData {
    public static void main(String[] args) {
        List<Map<String, Map<String, Object>>> clcokInTimeData = Lists.newArrayList();
        Map<String, Map<String, Object>> map1 = new HashMap<String, Map<String, Object>>() {
            {
                put("2023-11-30 09:00|0|4", new HashMap<String, Object>() {
                    {
                        put("signtime", "08:38:00");
                        put("signdate", "2023-11-30");
                    }
                });
            }
        };
        Map<String, Map<String, Object>> map2 = new HashMap<String, Map<String, Object>>() {
            {
                put("2023-11-30 10:00|1|5|0", new HashMap<String, Object>() {
                    {
                        put("signtime", "10:29:00");
                        put("signdate", "2023-11-30");
                    }
                });
            }
        };
        Map<String, Map<String, Object>> map3 = new HashMap<String, Map<String, Object>>() {
            {
                put("2023-11-30 11:00|0|4|0", null);
            }
        };
        Map<String, Map<String, Object>> map4 = new HashMap<String, Map<String, Object>>() {
            {
                put("2023-11-30 11:00|1|5|0", new HashMap<String, Object>() {
                    {
                        put("signtime", "11:38:00");
                        put("signdate", "2023-11-30");
                    }
                });
            }
        };
        Map<String, Map<String, Object>> map5 = new HashMap<String, Map<String, Object>>() {
            {
                put("2023-11-30 18:00|0|5|0", new HashMap<String, Object>() {
                    {
                        put("signtime", "18:29:00");
                        put("signdate", "2023-11-30");
                    }
                });
            }
        };
        clcokInTimeData.add(map1);
        clcokInTimeData.add(map2);
        clcokInTimeData.add(map3);
        clcokInTimeData.add(map4);
        clcokInTimeData.add(map5);



        System.out.println(getNeedRecordClockInTime(clcokInTimeData));

    }


    /**
     * Each map in the list must hold at least one entry whose key has three or more |-separated
     * fields; an empty map leaves point empty and the split at index 1 fails. Numbering follows
     * list order, not the time in the key.
     */
    public static Map<String, Object> getNeedRecordClockInTime(List<Map<String, Map<String, Object>>> clcokInTimeData) {
        Map<String, Object> resultMap =Maps.newHashMap();
        int inIndex = 1;
        int outIndex = 1;
        // The fill loops run while the index is below 8, so slots 1 to 7 exist for each prefix.
        // Once seven of a kind are used no filling happens, and an eighth would still get its own
        // key.
        int jcCloumns = 8;
        for (Map<String, Map<String, Object>> clcokInTimeMap : clcokInTimeData) {
            //上(j)下(c)班，格式:
            // 打卡时间|打卡类型|打卡排班类型|...
            String point = "";
            //目标map
            Map<String, Object> clcokInTime = null;
            //拿出key值，才能找到对应的时间
            for (Map.Entry<String, Map<String, Object>> entry : clcokInTimeMap.entrySet()) {
                // If a map held several entries, only the last one iterated would be kept.
                point = entry.getKey();
                clcokInTime = entry.getValue();
            }

            //解析点位
            //打卡时间
            String pointTime = point.split("\\|")[0];
            //打卡类型
            String pointType = point.split("\\|")[1];
            //打卡排班类型
            String timeType = point.split("\\|")[2];

            // Entries whose second field matches neither START nor END add no key and leave both
            // counters unchanged.
            if (ClockPointEnum.START.getKey().equals(pointType)) {
                //j1、j2…
                String key = "j" + inIndex;
                //正常打卡的才需要拿出打卡时间
                if (!ClockPointEnum.EMPTY.getKey().equals(timeType) && clcokInTime!=null) {
                    // A sign time of 08:38:00 is stored as '08:38:00', with the single quotes
                    // included.
                    String value = "'" + clcokInTime.get("signtime") + "'";
                    resultMap.put(key, value);
                } else {
                    // Written when the third field equals the EMPTY key or the map value is null,
                    // as with the sample entry for 11:00 whose value is null.
                    resultMap.put(key, "NULL");
                }
                inIndex++;
            } else if (ClockPointEnum.END.getKey().equals(pointType)) {
                //c1、c2…
                String key = "c" + outIndex;
                //正常打卡的才需要拿出打卡时间
                if (!ClockPointEnum.EMPTY.getKey().equals(timeType) && clcokInTime!=null) {
                    String value = "'" + clcokInTime.get("signtime") + "'";
                    resultMap.put(key, value);
                } else {
                    resultMap.put(key, "NULL");
                }
                outIndex++;
            }
        }

        //按照数字下标依次赋空
        for (int i = inIndex; i < jcCloumns; i++) {
            // After, for example, three START entries inIndex is 4, so j4 through j7 are set to
            // NULL.
            String key = "j" + i;
            resultMap.put(key, "NULL");
        }
        for (int i = outIndex; i < jcCloumns; i++) {
            String key = "c" + i;
            resultMap.put(key, "NULL");
        }
        return resultMap;
    }
}

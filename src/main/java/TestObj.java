/*
 * Prints maps sorted by the integer value of their betweenMinutes string, then the sum of those
 * values; returnFromLoop is a separate check of returning from inside a loop.
 */
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class TestObj {
    public static void main(String[] args) throws Exception {
           List<Map<String, Object>> list = Lists.newArrayList();
           Map<String, Object> map1 = Maps.newHashMap();
           Map<String, Object> map2 = Maps.newHashMap();
           Map<String, Object> map3 = Maps.newHashMap();
           map1.put("betweenMinutes", "1");
           map2.put("betweenMinutes", "10");
           map3.put("betweenMinutes", "5");
           list.add(map1);
           list.add(map2);
           list.add(map3);
        // Sorting on Integer.valueOf gives 1, 5, 10; compared as strings, 10 would come before 5.
        List<Map<String, Object>> sortOffsetAskForLeaveAnomalyList = list.stream().sorted(Comparator.comparing(e -> Integer.valueOf(e.get("betweenMinutes").toString()))).collect(Collectors.toList());
        System.out.println(sortOffsetAskForLeaveAnomalyList);
        // Sums the same parsed values: 1 + 10 + 5 gives 16.
        int total = sortOffsetAskForLeaveAnomalyList.stream().mapToInt(e -> Integer.valueOf(e.get("betweenMinutes").toString())).sum();
        System.out.println(total);
    }

    /**
     * The loop always reaches i == 2 on its third pass, so this returns 2 and -1 is never
     * returned.
     */
    public static int returnFromLoop() {
        for (int i = 0; i <= 3; i++) {
            if (i==2) {
                return 2;
            }
        }
        return -1;
    }

}

/*
 * Collects maps into a type-to-linkurl map. The same map is added twice, so key 1 repeats, and the
 * merge function (a, b) -> b keeps the later value instead of toMap throwing
 * IllegalStateException, printing {1=wewqe}.
 */
import web.beforlog;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class Tset_sy extends beforlog {

    @org.junit.Test
    public void test (){
        List<Map<String,Object>> browserTypeLists = Lists.newArrayList();
        Map<String,Object> map1 = Maps.newHashMap();
        map1.put("type","1");
        map1.put("linkurl","wewqe");
        browserTypeLists.add(map1);
        browserTypeLists.add(map1);
        //获取map数据
        Map<String,String> browserTypeMaps = browserTypeLists.stream().collect(Collectors.toMap(e -> e.get("type").toString(), e -> e.get("linkurl").toString(), (a, b) -> b));
        System.out.println(browserTypeMaps);
    }
}

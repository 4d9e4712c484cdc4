/*
 * Prepares holiday-rule maps and hands them to matching HolidayGenerationWay strategies. execute
 * reads vocationList and userList from params and fills each rule map in place with user values
 * for three named fields, plus the ids from getUserIds. It then runs each strategy that accepts
 * the first rule's edfffs, passing the whole params map. Because the maps are changed in place,
 * the strategies and the params log line both see the added entries. The result is always null.
 */
package com.engine.attendance.vacation.cmd;

import com.engine.jucailinkq.attendance.vacation.job.holidaygeneration.tactics.HolidayGenerationWay;
import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.jucailinkq.common.util.DbTools;
import com.engine.jucailinkq.common.util.Utils;
import com.engine.core.interceptor.CommandContext;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

public class VocationCmd extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(VocationCmd.class);

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    public VocationCmd(Map<String, Object> params) {
        this.params = params;
    }

    /**
     * The strategy candidates are built when each command is created, and execute tests each one
     * in list order.
     */
    private List<HolidayGenerationWay> rulers = new Utils().getAllClassByInterface(HolidayGenerationWay.class);


    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        List<Map<String, Object>> vocationList = (List<Map<String, Object>>) params.get("vocationList");
        List<Map<String, Object>> userList = (List<Map<String, Object>>) params.get("userList");

        // The entry whose scopeid is "-1" is preferred. Without one, userMap is empty, so every
        // lookup below yields "" and falls back to scanning userList.
        List<Map<String, Object>> userfilter = userList.stream().filter(e -> "-1".equals(e.get("scopeid"))).collect(Collectors.toList());
        Map<String, Object> userMap = userfilter.size() > 0 ? userfilter.get(0) : Maps.newHashMap();
        for (Map<String, Object> vocation : vocationList) {
            log.debug("qsrq : [{}],yjzd : [{}]",vocation.get("qsrq"), vocation.get("yjzd"));
            // The qsrq and yjzd entries hold field names, which are lowercased before lookup,
            // while ljcrglyfslwz is used as given; for example, a qsrq of "RZRQ" reads the key
            // "rzrq".
            String qsrq = Util.null2String(vocation.get("qsrq")).toLowerCase();
            String yjzd = Util.null2String(vocation.get("yjzd")).toLowerCase();
            String ljcrglyfslwz = Util.null2String(vocation.get("ljcrglyfslwz"));
            String qsrqValue = Util.null2String(userMap.get(qsrq));
            String yjzdValue = Util.null2String(userMap.get(yjzd));
            String ljcrglyfslwzValue = Util.null2String(userMap.get(ljcrglyfslwz));
            // The fallback takes the first non-empty value in userList order. If no entry has one,
            // the value stays "".
            if ("".equals(qsrqValue)) {
                for (Map<String, Object> map : userList) {
                    qsrqValue = Util.null2String(map.get(qsrq));
                    if (!"".equals(qsrqValue)) {
                        break;
                    }
                }
            }
            if ("".equals(yjzdValue)) {
                for (Map<String, Object> map : userList) {
                    yjzdValue = Util.null2String(map.get(yjzd));
                    if (!"".equals(yjzdValue)) {
                        break;
                    }
                }
            }
            if ("".equals(ljcrglyfslwzValue)) {
                for (Map<String, Object> map : userList) {
                    ljcrglyfslwzValue = Util.null2String(map.get(ljcrglyfslwz));
                    if (!"".equals(ljcrglyfslwzValue)) {
                        break;
                    }
                }
            }
            vocation.put("qsrqValue",qsrqValue);
            vocation.put("yjzdValue",yjzdValue);
            vocation.put("ljcrglyfslwzValue",ljcrglyfslwzValue);

            //获取适用范围下的所有人员
            vocation.put("zyzValue",getUserIds(vocation));
        }

        log.info("VocationCmd params: [{}]",params);

        // Only the first rule's edfffs picks the strategy, so vocationList must be non-empty and
        // this value must parse as an integer for Integer.valueOf.
        String edfffs = Util.null2String(vocationList.get(0).get("edfffs"));

        // More than one strategy may accept the same value, and each one that does runs compute on
        // the full params, in list order.
        for (HolidayGenerationWay holidayGenerationWay : rulers) {
            if (holidayGenerationWay.support(Integer.valueOf(edfffs))) {
                holidayGenerationWay.compute(params);
            }
        }

        return null;
    }


    /**
     * 通过高级设置获取对应的人员ID
     * @param vocation
     * @return
     */
    public List<String> getUserIds (Map<String, Object> vocation)
    {
        List<String> userIds = Lists.newArrayList();
        String edyj = Util.null2String(vocation.get("edyj"));
        // Only an edyj of "3" or "4" runs the SQL held in zyz; any other value returns an empty
        // list.
        if (edyj.equals("3") || edyj.equals("4")){
            String zyz = Util.null2String(vocation.get("zyz"));
            // Full-width "ａｎｄ" and "ｏｒ" are turned into ASCII keywords before the text is run as
            // SQL.
            zyz = zyz.replace("ａｎｄ","and");
            zyz = zyz.replace("ｏｒ","or");
            List<Map<String, Object>> dataList = DbTools.getSqlToList(zyz, new Object[0]);
            // Only the id column of each row is kept, as a string.
            userIds = dataList.stream().map(e -> Util.null2String(e.get("id"))).collect(Collectors.toList());
        }
        return userIds;
    }
}

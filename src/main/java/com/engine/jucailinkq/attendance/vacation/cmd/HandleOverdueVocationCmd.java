/*
 * Clears or extends balance rows whose yqsxrq falls before the release date, working from one
 * snapshot of uf_jcl_kq_jqye rows with positive wxsc, joined to their uf_jcl_kq_jqed settings.
 * Rows that may not be extended have wxsc added to zfsc and set to zero. Rows that may be extended
 * get a new yqsxrq, a whole number of yqsc periods after jzrq. Their carried wxsc is capped by
 * yqhedzgxz against the same employee and holiday's still-valid rows, and the excess goes to zfsc.
 * Both update passes read only the snapshot, and ids are written in batches of 200.
 */
package com.engine.jucailinkq.attendance.vacation.cmd;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.core.interceptor.CommandContext;
import com.engine.jucailinkq.common.util.DateUtil;
import com.engine.jucailinkq.common.util.DbTools;
import com.engine.jucailinkq.common.util.Utils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * 处理过期假期
 */
public class HandleOverdueVocationCmd extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(HandleOverdueVocationCmd.class);

    public HandleOverdueVocationCmd(Map<String, Object> params) {
        this.params = params;
    }


    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        //发放日期
        String releaseDate = Util.null2String(params.get("releaseDate"));
        // An empty or missing releaseDate falls back to the current date, so every date comparison
        // below is against today.
        if ("".equals(releaseDate)) {
            releaseDate = DateUtil.getCurrentDate();
        }
        //查询出未休时长
        String sql = "select a.id,a.jqid,a.ygid,a.wxsc,a.zfsc,a.sxrq,a.jzrq,a.yqsxrq,b.jb,b.jywxcl,b.yqsc,b.edkyqcs,b.yqhedzgxz from  uf_jcl_kq_jqed b left join uf_jcl_kq_jqye a on a.lyid=b.id where a.wxsc>0";
        // Loaded once; the cancel, extend and still-valid lists below are all filtered from this
        // same list.
        List<Map<String, Object>> holidayBalanceList = DbTools.getSqlToList(sql);
        // 不予结转或已不能再延期 当前有效期结束之后 未休假
        String finalReleaseDate = releaseDate;
        // A row is cancelled when releaseDate is strictly after yqsxrq and either jywxcl is "0",
        // or jywxcl is "1" with needExtend false. Rows with any other jywxcl value are neither
        // cancelled nor extended.
        List<String> needCancelHolidayIds = holidayBalanceList.parallelStream().filter(e -> ("0".equals(e.get("jywxcl")) || "1".equals(e.get("jywxcl")) && !needExtend(e)) && DateUtil.getTime(finalReleaseDate).compareTo(DateUtil.getTime(e.get("yqsxrq").toString())) > 0).map(e -> e.get("id").toString()).collect(Collectors.toList());
        // 允许过期延期 延期有效期结束之后 未休假
        List<Map<String, Object>> needExtendHolidayList = holidayBalanceList.parallelStream().filter(e -> "1".equals(e.get("jywxcl")) && DateUtil.getTime(finalReleaseDate).compareTo(DateUtil.getTime(e.get("yqsxrq").toString())) > 0 && needExtend(e)).collect(Collectors.toList());
        // 有效期是前之前的过滤掉
        holidayBalanceList = holidayBalanceList.parallelStream().filter(e -> DateUtil.getTime(finalReleaseDate).compareTo(DateUtil.getTime(e.get("yqsxrq").toString())) <= 0).collect(Collectors.toList());
        // Groups the rows still valid on the release date by "ygid&jqid". An extended row is
        // capped against the group with its own employee and holiday.
        Map<String, List<Map<String, Object>>> holidayBalanceGroup = holidayBalanceList.stream().collect(Collectors.groupingBy(e -> e.get("ygid") + "&" + e.get("jqid")));
        //将过期的假期，未休时长转为自放假时长
        sql = "update uf_jcl_kq_jqye set zfsc=coalesce(zfsc,0)+wxsc,wxsc=0  where id in (";
        // Each UPDATE gets at most 200 ids in its IN list, with the ids concatenated as text.
        List<List<String>> needCancelPartions = Lists.partition(needCancelHolidayIds, 200);
        for (List<String> list : needCancelPartions) {
            String updateSql = sql + String.join(",", list) + ")";
            log.debug("needCancelPartions updateSql : [{}]", updateSql);
            DbTools.update(updateSql);
        }
        // 年假延长方案，延期超过额度零界天数，就将结束日期，延期扣减，自放假扣减
        Map<String, List<String>> updateData = Maps.newHashMap();
        for (Map<String, Object> needExtendHoliday : needExtendHolidayList) {
            // 计算新的有效日期
            //计算区间时长
            String jzrq = Util.null2String(needExtendHoliday.get("jzrq"));
            String yqsxrq = Util.null2String(needExtendHoliday.get("yqsxrq"));
            double yqhedzgxz = Utils.convertDouble(needExtendHoliday.get("yqhedzgxz"));
            String yqsc = Util.null2String(needExtendHoliday.get("yqsc"));
            double wxsc = Utils.convertDouble(needExtendHoliday.get("wxsc"));
            double zfsc = Utils.convertDouble(needExtendHoliday.get("zfsc"));
            String jqid = Util.null2String(needExtendHoliday.get("jqid"));
            String ygid = Util.null2String(needExtendHoliday.get("ygid"));
            // Whole months from jzrq to the current yqsxrq; with integer division below, partial
            // periods are dropped.
            int betweenMonths = DateUtil.getBetWeenMonths(jzrq,yqsxrq);

            //几个周期
            int nowtimes = betweenMonths / getMonth(yqsc) + 1;
            // 计算下一个有效期日期
            int needExtendMonth = nowtimes * getMonth(yqsc);
            String finalyqsxrq  = DateUtil.nextMonth(jzrq, needExtendMonth, DateUtil.yyyyMMdd);

            // Null when the employee has no still-valid row for this holiday, in which case the
            // full wxsc is carried over.
            List<Map<String, Object>> havedHoliday = holidayBalanceGroup.get(ygid + "&" + jqid);
            // 比较新的有效日期  有效期额度 当前延期额度 , 如果日期结束之前不存在， 超出了额度转为自放
            double needExtendWxsc = wxsc;
            double needzfsc = zfsc;
            // The cap applies only if valid rows exist and the new yqsxrq is on or after
            // releaseDate.
            if (havedHoliday != null && havedHoliday.size() > 0 && DateUtil.getTime(finalyqsxrq).compareTo(DateUtil.getTime(releaseDate)) >= 0) {
                //已有的未休时长加上新增的时长，超出额度的转为自放
                double havedHolidayTime = havedHoliday.stream().mapToDouble(e -> Utils.convertDouble(e.get("wxsc"))).sum();
                // For example, yqhedzgxz 10, valid total 7 and wxsc 5 gives 12 > 10, so 3 is
                // carried and 2 is added to zfsc. With a valid total of 12, the carried amount
                // clamps to 0 and all 5 go to zfsc.
                if (havedHolidayTime + wxsc > yqhedzgxz) {
                    needExtendWxsc = Utils.subtract(yqhedzgxz, havedHolidayTime);
                    if (needExtendWxsc < 0) {
                        needExtendWxsc = 0;
                    }
                    needzfsc += Utils.subtract(wxsc, needExtendWxsc);
                }
            }
            // Rows with identical new values share one key and thus one batched UPDATE. The key is
            // split on "&" again when binding, so the doubles are bound in their string form, such
            // as "3.0".
            String key = finalyqsxrq + "&" + needExtendWxsc + "&" + needzfsc;
            List<String> idList = updateData.get(key);
            if (idList == null) {
                idList = Lists.newArrayList();
                updateData.put(key, idList);
            }
            idList.add(needExtendHoliday.get("id").toString());
        }
        sql = "update uf_jcl_kq_jqye set yqsxrq=?,wxsc=?,zfsc=? where id in (";
        for (Map.Entry<String, List<String>> entry : updateData.entrySet()) {
            String key = entry.getKey();
            List<String> ids = entry.getValue();
            List<List<String>> needExtendPartions = Lists.partition(ids, 200);
            for (List<String> list : needExtendPartions) {
                String updateSql = sql + String.join(",", list) + ")";
                log.debug("needExtendPartions updateSql : [{}]", updateSql);
                DbTools.update(updateSql, key.split("&")[0], key.split("&")[1], key.split("&")[2]);
            }
        }
        // No result is returned; all effects are the table updates.
        return null;
    }

    // 判断当前假期延期的次数 是否超过了 额度与延期时长
    public boolean needExtend(Map<String, Object> dataMap) {
        // edkyqcs is truncated to an int, so 2.7 allows 2 extensions.
        int edkyqcs = (int) Utils.convertDouble(dataMap.get("edkyqcs"));
        // An unrecognised yqsc maps to 0 months. Setting times equal to edkyqcs then makes the
        // result false, so such rows are cancelled rather than extended and no division by zero is
        // reached.
        int times = getMonth(Util.null2String(dataMap.get("yqsc"))) == 0 ? edkyqcs : getExtendTimes(dataMap);
        return times < edkyqcs;
    }

    // 已延期的次数
    public int getExtendTimes(Map<String, Object> dataMap) {
        //计算区间时长
        String jzrq = Util.null2String(dataMap.get("jzrq"));
        String yqsxrq     = Util.null2String(dataMap.get("yqsxrq"));
        String yqsc       = Util.null2String(dataMap.get("yqsc"));
        int betweenMonths=DateUtil.getBetWeenMonths(jzrq,yqsxrq);
        // Completed periods between jzrq and yqsxrq; for example, 7 months with yqsc "3" (6
        // months) gives 1.
        int time=betweenMonths/getMonth(yqsc);
        return time;
    }

    /**
     * Maps the codes "0" to "4" to 1, 2, 3, 6 and 12 months. Any other string yields 0.
     */
    public int getMonth(String yqsc) {
        int month = 0;
        if (yqsc.equals("0")) {
            month = 1;
        } else if (yqsc.equals("1")) {
            month = 2;
        }else if (yqsc.equals("2")) {
            month = 3;
        } else if (yqsc.equals("3")) {
            month =  6;
        } else if (yqsc.equals("4")) {
            month = 12;
        }
        return month;
    }

}

/*
 * Generates leave-balance rows for one employee from a list of candidate quota rows. compute takes
 * the starting date from the first row and picks the first matching quota tier via getRule. It
 * shifts that date with adjustStart, then locates the cycle containing the release date and the
 * cycle containing a look-ahead date. Each cycle's quota is split across month slots by the
 * subclass's weights and rounded cumulatively, giving a map of effective date to expiry date and
 * amount. save then inserts each grant, or updates an existing one when cover is set; subclasses
 * supply only the weights.
 */
package com.engine.jucailinkq.attendance.vacation.job.holidaygeneration.tactics;

import com.engine.jucailinkq.attendance.enums.AdjustStartingTimeEnum;
import com.engine.jucailinkq.attendance.enums.RemainderHandleEnum;
import com.engine.jucailinkq.attendance.enums.StartingUnitEnum;
import com.engine.jucailinkq.common.util.DateUtil;
import com.engine.jucailinkq.common.util.DbTools;
import com.engine.jucailinkq.common.util.Utils;
import com.finance.toolkit.BaseEnum;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * 假期发放公共逻辑：
 * 按额度依据(edyj)取适用的额度档位，起始日期(qsrqValue)按调整规则(dzqsrq)调整，
 * 发放周期为一个有效期单位(edyxq)，额度有效期为 edyxqsz 个单位，
 * 周期内按各发放方式的月度权重分次发放，尾数按 wscl 处理，生成假期余额(uf_jcl_kq_jqye)
 */
public abstract class AbstractHolidayGenerationWay implements HolidayGenerationWay {

    private static final Logger log = LoggerFactory.getLogger(AbstractHolidayGenerationWay.class);

    /**
     * 周期内每个月(从0开始)的发放权重
     */
    protected abstract double[] weights(Map<String, Object> rule, int months);

    /**
     * Reads userId, releaseDate, cover and vocationList from params; vocationList must be
     * non-empty, since its first row is read without a check.
     */
    @Override
    public void compute(Map<String, Object> params) {
        String userId = Util.null2String(params.get("userId"));
        String releaseDate = Util.null2String(params.get("releaseDate"));
        // An empty releaseDate means the run uses today's date.
        LocalDate date = "".equals(releaseDate) ? LocalDate.now() : DateUtil.getTime(releaseDate).toLocalDate();
        String cover = Util.null2String(params.get("cover"));
        List<Map<String, Object>> vocationList = (List<Map<String, Object>>) params.get("vocationList");
        String qsrqValue = Util.null2String(vocationList.get(0).get("qsrqValue"));
        if ("".equals(qsrqValue)) {
            log.info("userId : [{}] 没有起始日期，不发放", userId);
            return;
        }
        LocalDate hireDate = DateUtil.getTime(qsrqValue).toLocalDate();
        Map<String, Object> rule = getRule(vocationList, userId);
        if (rule == null) {
            log.info("userId : [{}] 没有适用的额度档位", userId);
            return;
        }
        LocalDate start = adjustStart(hireDate, rule);
        String wscl = key(rule.get("wscl"));
        // An empty or unknown edyxq falls back to NATURAL_YEAR cycles.
        StartingUnitEnum startingUnit = of(StartingUnitEnum.values(), rule.get("edyxq"), StartingUnitEnum.NATURAL_YEAR);
        ChronoUnit unit = unit(startingUnit);
        // A missing or zero edyxqsz still gives a validity of one cycle unit.
        int validity = Math.max(1, (int) Utils.convertDouble(rule.get("edyxqsz")));
        double edktsc = Utils.convertDouble(rule.get("edktsc"));
        boolean prorate = "1".equals(key(rule.get("rzdqedablzs")));
        // 生效日期 -> {截止日期, 可休时长}，到期前 dqtqffts 天提前发放下一周期
        Map<String, String[]> grants = Maps.newLinkedHashMap();
        // Probes the release date and the release date plus dqtqffts days, so a cycle starting
        // within that many days is granted early; when both probes land in the same cycle, the
        // second simply re-puts the same effective dates.
        for (LocalDate d : new LocalDate[]{date, date.plusDays((long) Utils.convertDouble(rule.get("dqtqffts")))}) {
            // A probe before the adjusted start grants nothing, so no balance ever takes effect
            // before the start.
            if (d.isBefore(start)) {
                continue;
            }
            LocalDate cycleStart = cycleStart(startingUnit, unit, start, d);
            // Last day of the cycle: a natural-year cycle starting on the first day of the year
            // ends on its last day.
            LocalDate cycleEnd = cycleStart.plus(1, unit).minusDays(1);
            // The expiry spans validity units from the cycle start, so a validity of 2 with yearly
            // cycles ends the day before the second anniversary of the cycle start.
            String jzrq = cycleStart.plus(validity, unit).minusDays(1).toString();
            // Week and day cycles contain zero whole months, so the count is forced to 1 and the
            // whole cycle becomes a single slot.
            int months = (int) Math.max(1, ChronoUnit.MONTHS.between(cycleStart, cycleEnd.plusDays(1)));
            double[] weights = weights(rule, months);
            // When every weight is zero, the loop below skips every slot, so no division by the
            // zero total happens and no grant is produced.
            double total = Arrays.stream(weights).sum();
            double done = 0;
            for (int i = 0; i < months; i++) {
                // A zero-weight month is not a slot of its own; its days are folded into the
                // preceding weighted slot by the range search below.
                if (weights[i] <= 0) {
                    continue;
                }
                int next = i + 1;
                while (next < months && weights[next] <= 0) {
                    next++;
                }
                LocalDate from = cycleStart.plusMonths(i);
                // A slot runs up to the day before the next weighted month, or to cycle end; with
                // weights 1,0,0,1 the first slot covers months 0 to 2.
                LocalDate to = next < months ? cycleStart.plusMonths(next).minusDays(1) : cycleEnd;
                // 累计额度取整后求差，尾数不累积
                double ktsc = Utils.subtract(round(edktsc * (done + weights[i]) / total, wscl), round(edktsc * done / total, wscl));
                // done advances even for slots skipped below, so later slots keep their true
                // cumulative share; with 10 hours over three equal slots and two-decimal rounding,
                // the cumulative values 3.33, 6.67 and 10 yield 3.33, 3.34 and 3.33.
                done += weights[i];
                // Slots starting after the probe date are not yet due, and slots ending before the
                // start never apply.
                if (from.isAfter(d) || to.isBefore(start)) {
                    continue;
                }
                // A slot the start falls inside begins at the start; with proration a 30-day slot
                // whose start is its 21st day gets 10/30 of its amount.
                if (start.isAfter(from)) {
                    if (prorate) {
                        ktsc = round(ktsc * (ChronoUnit.DAYS.between(start, to) + 1) / (ChronoUnit.DAYS.between(from, to) + 1), wscl);
                    }
                    from = start;
                }
                // Amounts rounded to zero or below produce no grant.
                if (ktsc > 0) {
                    grants.put(from.toString(), new String[]{jzrq, String.valueOf(ktsc)});
                }
            }
        }
        // Existing balances are overwritten only when the cover parameter is "1".
        save(userId, rule, grants, "1".equals(cover));
    }

    /**
     * 按额度依据取适用的档位：1 选项字段值，2 工龄/司龄区间，3、4 高级条件人员
     */
    private Map<String, Object> getRule(List<Map<String, Object>> vocationList, String userId) {
        // Rows are tested in list order and the first that passes wins; the method returns null
        // when none passes, and an edyj outside 1 to 4 matches unconditionally.
        for (Map<String, Object> row : vocationList) {
            String edyj = key(row.get("edyj"));
            // For edyj 1 the row's option value xxz must equal the employee's field value
            // yjzdValue, compared as strings.
            if ("1".equals(edyj) && !Util.null2String(row.get("xxz")).equals(Util.null2String(row.get("yjzdValue")))) {
                continue;
            }
            if ("2".equals(edyj)) {
                double years = Utils.convertDouble(row.get("ljcrglyfslwzValue"));
                String min = Util.null2String(row.get("jgsc0"));
                String max = Util.null2String(row.get("jgsc1"));
                // The service-years range is half-open: with jgsc0 1 and jgsc1 10, a value of 10
                // is rejected; an empty bound leaves that side open.
                if ((!"".equals(min) && years < Utils.convertDouble(min)) || (!"".equals(max) && years >= Utils.convertDouble(max))) {
                    continue;
                }
            }
            // For edyj 3 or 4, zyzValue must be a List containing the user id; any other type
            // rejects the row.
            if (("3".equals(edyj) || "4".equals(edyj)) && !(row.get("zyzValue") instanceof List && ((List) row.get("zyzValue")).contains(userId))) {
                continue;
            }
            return row;
        }
        return null;
    }

    private LocalDate adjustStart(LocalDate start, Map<String, Object> rule) {
        // An empty or unknown dzqsrq leaves the start unchanged.
        switch (of(AdjustStartingTimeEnum.values(), rule.get("dzqsrq"), AdjustStartingTimeEnum.NO_ADJUST)) {
            case NEXT_MONTH:
                return start.withDayOfMonth(1).plusMonths(1);
            case BY_SEGMENT_TIME:
                // With fgrq 15, a day of 15 snaps back to the first of the same month, while 16
                // moves to the first of the next month.
                return start.getDayOfMonth() <= Utils.convertDouble(rule.get("fgrq")) ? start.withDayOfMonth(1) : start.withDayOfMonth(1).plusMonths(1);
            case NOW_MONTH:
                return start.withDayOfMonth(1);
            default:
                return start;
        }
    }

    /**
     * NATURAL_DAY, and any constant not listed, map to DAYS.
     */
    private ChronoUnit unit(StartingUnitEnum startingUnit) {
        switch (startingUnit) {
            case NATURAL_YEAR:
            case STARTING_YEAR:
                return ChronoUnit.YEARS;
            case NATURAL_MONTH:
            case STARTING_MONTH:
                return ChronoUnit.MONTHS;
            case NATURAL_WEEK:
            case STARTING_WEEK:
                return ChronoUnit.WEEKS;
            default:
                return ChronoUnit.DAYS;
        }
    }

    /**
     * 日期所在周期的开始日期：自然单位按日历对齐，起算单位按起始日期对齐
     */
    private LocalDate cycleStart(StartingUnitEnum startingUnit, ChronoUnit unit, LocalDate start, LocalDate date) {
        // The caller guarantees date is not before start, so the elapsed count below is never
        // negative.
        switch (startingUnit) {
            case NATURAL_YEAR:
                return date.withDayOfYear(1);
            case NATURAL_MONTH:
                return date.withDayOfMonth(1);
            case NATURAL_WEEK:
                return date.with(DayOfWeek.MONDAY);
            case NATURAL_DAY:
                return date;
            default:
                // Whole units elapsed since start are added back to start, so starting-aligned
                // cycles fall on anniversaries of the start; a yearly cycle started on the 10th of
                // some month restarts on that day every year.
                return start.plus(unit.between(start, date), unit);
        }
    }

    /**
     * 尾数处理
     */
    private static double round(double value, String wscl) {
        // BigDecimal.valueOf works from the double's shortest decimal text, so values such as
        // 2.675 round from that text rather than from the binary value.
        BigDecimal v = BigDecimal.valueOf(value);
        BigDecimal two = BigDecimal.valueOf(2);
        // An empty or unknown wscl uses the default branch: two decimals, half up.
        switch (of(RemainderHandleEnum.values(), wscl, RemainderHandleEnum.ROUND_UP_TWO)) {
            case ROUND_UP_FOUR:
                return v.setScale(4, RoundingMode.HALF_UP).doubleValue();
            case DOWN_ZERO_POINT_FIVE:
                // Rounds down to a multiple of 0.5: 2.7 doubles to 5.4, floors to 5 and halves to
                // 2.5; halving an integer is always exact.
                return v.multiply(two).setScale(0, RoundingMode.FLOOR).divide(two).doubleValue();
            case UP_ZERO_POINT_FIVE:
                // Rounds up to a multiple of 0.5: 2.2 doubles to 4.4, is raised to 5 and halves to
                // 2.5.
                return v.multiply(two).setScale(0, RoundingMode.CEILING).divide(two).doubleValue();
            case ROUND_DOWN:
                return v.setScale(0, RoundingMode.FLOOR).doubleValue();
            case ROUND_UP:
                return v.setScale(0, RoundingMode.CEILING).doubleValue();
            default:
                return v.setScale(2, RoundingMode.HALF_UP).doubleValue();
        }
    }

    /**
     * 已发放的余额(员工、假别、额度、生效日期相同)不重复发放，覆盖发放时更新额度
     */
    private void save(String userId, Map<String, Object> rule, Map<String, String[]> grants, boolean cover) {
        // Leave type and rule id are normalised to integer strings before they are used as lookup
        // keys.
        String jqid = key(rule.get("jb"));
        String lyid = key(rule.get("id"));
        String sql = "select id,yxsc,ztsc,zfsc from uf_jcl_kq_jqye where ygid=? and jqid=? and lyid=? and sxrq=?";
        // The form-mode id map is fetched once and shared by every insert in this call.
        Map<String, String> formmodeIdMap = Utils.getFormmodeIdMap();
        for (Map.Entry<String, String[]> grant : grants.entrySet()) {
            String sxrq = grant.getKey();
            String jzrq = grant.getValue()[0];
            double ktsc = Double.parseDouble(grant.getValue()[1]);
            List<Map<String, Object>> haveList = DbTools.getSqlToList(sql, userId, jqid, lyid, sxrq);
            log.info("userId : [{}], jqid : [{}], sxrq : [{}], jzrq : [{}], ktsc : [{}], have : [{}]", userId, jqid, sxrq, jzrq, ktsc, haveList.size());
            // A balance counts as already granted when employee, leave type, rule id and effective
            // date all match; without cover it is left untouched.
            if (haveList.size() > 0) {
                if (cover) {
                    Map<String, Object> have = haveList.get(0);
                    // The remaining amount is the new quota minus the row's yxsc, ztsc and zfsc
                    // values, floored at zero: a quota of 5 against recorded totals of 6 stores 0.
                    double wxsc = ktsc - Utils.convertDouble(have.get("yxsc")) - Utils.convertDouble(have.get("ztsc")) - Utils.convertDouble(have.get("zfsc"));
                    DbTools.update("update uf_jcl_kq_jqye set ktsc=?,wxsc=?,jzrq=?,yqsxrq=? where id=?", ktsc, Math.max(0, wxsc), jzrq, jzrq, have.get("id"));
                }
                continue;
            }
            Map<String, Object> data = Maps.newLinkedHashMap();
            data.put("ygid", userId);
            data.put("jqid", jqid);
            data.put("lyid", lyid);
            data.put("sxrq", sxrq);
            data.put("jzrq", jzrq);
            // The extended expiry starts out equal to the expiry date.
            data.put("yqsxrq", jzrq);
            data.put("ktsc", ktsc);
            // A new balance starts with its whole quota remaining and every other tracked amount
            // at zero.
            data.put("wxsc", ktsc);
            data.put("yxsc", 0);
            data.put("ztsc", 0);
            data.put("zfsc", 0);
            Utils.InsertFormTable("uf_jcl_kq_jqye", data, formmodeIdMap);
        }
    }

    private static String key(Object value) {
        String str = Util.null2String(value);
        // Normalises numeric text to an integer string, so "2.0" and "2" both become "2"; empty
        // input stays empty.
        return "".equals(str) ? "" : String.valueOf((int) Utils.convertDouble(str));
    }

    private static <E extends Enum<E> & BaseEnum> E of(E[] values, Object value, E defaultValue) {
        String key = key(value);
        // Returns the first constant whose key equals the normalised value, or defaultValue when
        // none matches.
        return Arrays.stream(values).filter(e -> e.getKey().equals(key)).findFirst().orElse(defaultValue);
    }
}

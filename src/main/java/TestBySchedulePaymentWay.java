/*
 * Parses two rows from fixed text with Gson, prints them and passes them with a user id and
 * release date to BySchedulePaymentWay.compute. The rows share id and mainid '18' and differ in
 * detailid (14 and 15), qsrq, dqtqffts ('2' and '15'), edyxq, ljcrglyfslwz, jgsc0, jgsc1, edktsc
 * and edyxqsz.
 */
import com.engine.jucailinkq.attendance.vacation.job.holidaygeneration.tactics.BySchedulePaymentWay;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

public class TestBySchedulePaymentWay {

    public static void main(String[] args) {
        Map<String, Object> param = Maps.newHashMap();

        param.put("userId", "53");
        // This date falls between the two rows' qsrq values, 2021-05-11 and 2021-11-11.
        param.put("releaseDate", "2021-06-01 00:00:00");

        // edbgsedclfs edfffs wscl
        String json = "[{modedatamodifier=1, edyxqsz=1.00, modedatacreatertype=0, jgsc1=5.00, jgsc0=1.00, yqhedzgxz='', edbgsedclfs='1', edyxq='0', ljcrglyfslwz='5', edktsc=5.00, mc=测试年假, MODEUUID=d1489670-ec11-49f5-8786-58a9ffc1167f, zyz='', id='18', jywxcl='', mainid='18', edkyqcs='', edfffs='0', jjrbhzedn='', modedatacreater='1', ffsj='', jb='112', edbxdcxw='', modedatacreatetime='15:52:56', schdedablzs='1', dczskxsc='', yjzd='', formmodeid='201', rzdqedablzs='1', fdsc01='1', ffdtffsj='00:00', yqsc='', fdsc07='7', fdsc06='6', szjg='2', fdsc09='9', fdsc08='8', qsrq='2021-05-11', fdsc03='3', modedatacreatedate='2023-12-28', fdsc02='2', requestId='', fdsc05='5', fdsc04='4', sm='', eddw='1', form_biz_id=18000333, edyj='2', dzqsrq='1', schdedkzsxrq='0', fdsc10='10', detailid='14', fdsc12='12', fdsc11='11', fgrq='15', wscl='2', dataid='18', dqtqffts='2', xxz='0', modedatamodifydatetime='2024-01-04 16:51:17'},{modedatamodifier=1, edyxqsz=2.00, modedatacreatertype=0, jgsc1=10.00, jgsc0=5.00, yqhedzgxz='', edbgsedclfs='2', edyxq='3', ljcrglyfslwz='1', edktsc=10.00, mc=测试年假, MODEUUID=d1489670-ec11-49f5-8786-58a9ffc1167f, zyz='', id='18', jywxcl='', mainid='18', edkyqcs='', edfffs='0', jjrbhzedn='', modedatacreater='1', ffsj='', jb='112', edbxdcxw='', modedatacreatetime='15:52:56', schdedablzs='1', dczskxsc='', yjzd='', formmodeid='201', rzdqedablzs='1', fdsc01='1', ffdtffsj='00:00', yqsc='', fdsc07='7', fdsc06='6', szjg='2', fdsc09='9', fdsc08='8', qsrq='2021-11-11', fdsc03='3', modedatacreatedate='2023-12-28', fdsc02='2', requestId='', fdsc05='5', fdsc04='4', sm='', eddw='1', form_biz_id=18000333, edyj='2', dzqsrq='1', schdedkzsxrq='0', fdsc10='10', detailid='15', fdsc12='12', fdsc11='11', fgrq='15', wscl='2', dataid='18', dqtqffts='15', xxz='0', modedatamodifydatetime='2024-01-04 16:51:17'}]";

        // For the keys named above, edbgsedclfs is '1' then '2', edfffs is '0' in both and wscl is
        // '2' in both. The text relies on Gson's lenient reading of =, single quotes and bare
        // words.
        Gson gson = new Gson();

        List<Map<String, String>> vocationList = Lists.newArrayList();

        // Passing only the raw ArrayList class lets Gson choose the element types, so each row is
        // a map and unquoted numbers such as 2.00 arrive as Double, not String.
        vocationList = gson.fromJson(json, vocationList.getClass());

        System.out.println(vocationList);

        param.put("vocationList", vocationList);

        new BySchedulePaymentWay().compute(param);

    }


}

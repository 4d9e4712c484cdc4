package com.engine.jucailinkq.attendance.workflow.action;

import com.engine.jucailinkq.common.util.CommonUtil;
import com.engine.jucailinkq.common.util.DateUtil;
import com.engine.jucailinkq.common.util.Utils;
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.conn.RecordSet;
import weaver.general.Util;
import weaver.interfaces.workflow.action.Action;
import weaver.soa.workflow.request.RequestInfo;

/**
 * Writes one make-up clock-in record per detail row of the request, all in a single batch insert.
 */
public class MakeUpClockImportAction implements Action {

    private static final Logger log = LoggerFactory.getLogger(MakeUpClockImportAction.class);

    @Override
    public String execute(RequestInfo requestInfo) {

        log.debug("**********MakeUpClockImportAction import data start**********");

        HashMap<String, String> mainTableData = CommonUtil.getMainTableInfo(requestInfo);
        List<Map<String, String>> detailTableData = CommonUtil.getDetailTableInfo(requestInfo,0);

        String userId = mainTableData.get("bdkry");
        String modeId = Utils.getFormmodeIdMap().get("uf_jcl_kq_bdkjl");

        RecordSet rs = new RecordSet();

        String sql = "insert into uf_jcl_kq_bdkjl (bdkry,dkrq,dksj,dksm,bdklx,jlzt,lcid,formmodeid,modeuuid,modedatacreater,modedatacreatertype,modedatacreatedate,modedatacreatetime) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
        List<List> lists = Lists.newArrayList();

        for (Map<String, String> detailTable : detailTableData) {
            List list = Lists.newArrayList();

            // A blank bdkr on the row falls back to the main-table bdkry.
            list.add("".equals(Util.null2String(detailTable.get("bdkr"))) ? userId : detailTable.get("bdkr"));
            list.add(detailTable.get("bdkrq"));
            list.add(detailTable.get("bdksj"));
            list.add(detailTable.get("bdksm"));
            list.add(detailTable.get("bdklx"));
            // Values are added in the exact column order of the insert. Moving or dropping one
            // shifts every later column.
            list.add(1);
            list.add(requestInfo.getRequestid());
            list.add(modeId);
            // A fresh UUID per row, so no two inserted rows share a modeuuid.
            list.add(UUID.randomUUID().toString());
            list.add(1);
            list.add(0);
            list.add(DateUtil.getCurrentDate());
            // Keeps only the part after the first space, the time half of the date-time string. A
            // value with no space would throw an index exception.
            list.add(DateUtil.getCurrentTime().split(" ")[1]);

            lists.add(list);
        }

        // On failure the whole batch is logged and the request is rejected with "0".
        boolean result = rs.executeBatchSql(sql, lists);

        if (!result) {
            log.error("MakeUpClockImportAction insert data:[{}]",lists);
            log.error("添加失败");
            requestInfo.getRequestManager().setMessageid("11111"+requestInfo.getRequestid()+"22222");
            requestInfo.getRequestManager().setMessagecontent("添加失败！");
            return "0";
        }

        log.debug("**********MakeUpClockImportAction import data  end**********");

        return "1";
    }
}

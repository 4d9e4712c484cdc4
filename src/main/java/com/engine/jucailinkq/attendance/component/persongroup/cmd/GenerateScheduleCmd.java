/*
 * Runs schedule generation for each rule row in uf_jcl_kq_glpb whose date range covers the
 * execution date. Each row is enriched with the form-mode ids of uf_jcl_kq_glpb and uf_pbjg, plus
 * the day and execution date. It is then handed to every RegularScheduling implementation whose
 * support accepts the row's zzqlx.
 */
package com.engine.jucailinkq.attendance.component.persongroup.cmd;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.core.interceptor.CommandContext;
import com.engine.jucailinkq.attendance.component.persongroup.job.scheduling.tactics.RegularScheduling;
import com.engine.jucailinkq.common.util.DbTools;
import com.engine.jucailinkq.common.util.Utils;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.common.DateUtil;
import weaver.general.Util;

public class GenerateScheduleCmd extends AbstractCommonCommand<Map<String, Object>> {

	private static final Logger log = LoggerFactory.getLogger(GenerateScheduleCmd.class);

    public GenerateScheduleCmd(Map<String, Object> params) {
        this.params = params;
    }

    /**
     * RegularScheduling 接口的所有实现
     */
    private List<RegularScheduling> rulers = new Utils<RegularScheduling>().getAllClassByInterface(RegularScheduling.class);

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
    	
    	String executeDate = Util.null2String(params.get("executeDate"));
    	String day = Util.null2String(params.get("day"));
		Map<String, Object> resultMap = Maps.newHashMap();
		if(executeDate == null || "".equals(executeDate)){
			executeDate = DateUtil.getCurrentDate();
		}
		
		// bdate is inclusive and edate exclusive, so a rule whose edate equals the execution date
		// is skipped.
		String sql  = "select * from uf_jcl_kq_glpb where edate > ? and bdate<=?";

		List<Map<String, Object>> dataList  = DbTools.getSqlToList(sql, executeDate, executeDate);
		Map<String, String> formmodeIdMap = Utils.getFormmodeIdMap();
		String modeId = formmodeIdMap.get("uf_jcl_kq_glpb");
		String formmodeid = formmodeIdMap.get("uf_pbjg");
		
		log.debug("dataList : [{}]", dataList);
		// executeDate is reassigned above, so the lambda needs this effectively final copy.
		String finalExecuteDate = executeDate;
		dataList.forEach(e -> {
			e.put("modeId", modeId);
			e.put("day", day);
			e.put("formmodeid", formmodeid);
			e.put("executeDate", finalExecuteDate);
			String zzqlx = Util.null2String(e.get("zzqlx"));
			for(RegularScheduling ruler : this.rulers){
				// An empty or non-numeric zzqlx makes Integer.valueOf throw, which stops the
				// remaining rows and the success message.
				if(ruler.support(Integer.valueOf(zzqlx)))
					ruler.compute(e);
			}
		});

        resultMap.put("message", "生成成功");
        return resultMap;
    }
}

/*
 * Backs a selection browser over the uf_jcl_kq_kqxm table by overriding three BrowserService hooks
 * that share the inherited user field. The search form offers one kqxmName input. Its value
 * reaches the list query, which pages id and mc rows through SplitTableUtil with an optional name
 * filter and a clause the caller supplies. The destination query reloads the ids already selected
 * so the chosen items can be shown with their names.
 */
package com.api.jucailinkq.attendance.browser.service.impl;

import com.api.browser.bean.ListHeadBean;
import com.api.browser.bean.SearchConditionItem;
import com.api.browser.bean.SplitTableBean;
import com.api.browser.bean.SplitTableColBean;
import com.api.browser.service.BrowserService;
import com.api.browser.util.BoolAttr;
import com.api.browser.util.BrowserConstant;
import com.api.browser.util.BrowserDataType;
import com.api.browser.util.ConditionFactory;
import com.api.browser.util.ConditionType;
import com.api.browser.util.SplitTableUtil;
import com.api.browser.util.SqlUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weaver.conn.RecordSet;
import weaver.general.BaseBean;
import weaver.general.Util;
import weaver.systeminfo.SystemEnv;

/**
 * 考勤项目
 *
 */
public class KqxmBrowserService extends BrowserService {

    BaseBean bs = new BaseBean();
    @Override
    public Map<String, Object> getBrowserData(Map<String, Object> params) throws Exception {
        Map<String, Object> apidatas = new HashMap<String, Object>();
        String kqxmName = Util.null2String(params.get("kqxmName"));
        String sqlWhere = Util.null2String(params.get("sqlWhere"));
        // Starting with 1=1 lets every optional filter be appended with a leading and, whether or
        // not an earlier filter was added.
        String sqlwhere = " where 1=1 ";
        // A name such as ab gives where 1=1 and mc like '%ab%', a contains-match on mc using the
        // Util.fromScreen2 form of the name in the user's language. An empty name adds no filter.
        if (!kqxmName.equals("")){
            sqlwhere += " and mc like '%";
            sqlwhere += Util.fromScreen2(kqxmName,user.getLanguage());
            sqlwhere += "%'";
        }
        // sqlWhere is appended verbatim as an extra condition, so it must be a valid SQL boolean
        // expression over uf_jcl_kq_kqxm columns.
        if (!sqlWhere.equals("")){
            sqlwhere += " and "+sqlWhere;
        }

        sqlwhere = SqlUtils.replaceFirstAnd(sqlwhere);
        String backFields = " id ,mc as kqxmName";
        String fromSql = " uf_jcl_kq_kqxm ";
        List<SplitTableColBean> cols = new ArrayList<>();
        cols.add(new SplitTableColBean("true", "id"));
        // The header text comes from label 546742 in the user's language, the same label the
        // search input uses. The name column fills the full width and is the input column.
        cols.add(new SplitTableColBean("100%", SystemEnv.getHtmlLabelName(546742,user.getLanguage()), "kqxmName", "kqxmName").setIsInputCol(BoolAttr.TRUE).setShowType(1));

        // id is passed both as the sort field and as the key, with asc order, so pages list
        // records by id.
        SplitTableBean tableBean = new SplitTableBean(backFields, fromSql, sqlwhere, "id", "id", "asc", cols);
        bs.writeLog("KqxmBrowserService params : "+params+", tableBean : "+tableBean);
        apidatas.putAll(SplitTableUtil.makeListDataResult(tableBean));
        return apidatas;
    }

    @Override
    public Map<String, Object> getBrowserConditionInfo(Map<String, Object> params) throws Exception {
        Map<String, Object> apidatas = new HashMap<String, Object>();
        List<SearchConditionItem> conditions = new ArrayList<>();
        // The list goes into the result before it is filled. Its one INPUT condition is keyed
        // kqxmName, the parameter that getBrowserData reads.
        apidatas.put(BrowserConstant.BROWSER_RESULT_CONDITIONS,conditions);
        ConditionFactory conditionFactory = new ConditionFactory(user);
        conditions.add(conditionFactory.createCondition(ConditionType.INPUT, 546742, "kqxmName", true));
        return apidatas;
    }

    @Override
    public Map<String, Object> getMultBrowserDestData(Map<String, Object> params) throws Exception {
        //待选框
        Map<String, Object> apidatas = new HashMap<String, Object>();
        List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
        String selectids = Util.null2String(params.get(BrowserConstant.BROWSER_MULT_DEST_SELECTIDS));
        // With no user or no selected ids, the map comes back empty, with no column, data or type
        // entries.
        if (user != null && !"".equals(selectids)) {

            RecordSet rs = new RecordSet();
            // selected ids are bound as parameters, one placeholder each
            List<Object> idList = new ArrayList<>();
            // Blank pieces are skipped, so 3, ,5 binds two values and builds in (?,?).
            for (String id : selectids.split(",")) {
                if (!id.trim().isEmpty()) {
                    idList.add(id.trim());
                }
            }
            String placeholders = String.join(",", Collections.nCopies(idList.size(), "?"));
            String tempSql = " select id,mc from uf_jcl_kq_kqxm where 1=1 and id in (" + placeholders + ") ";
            rs.executeQuery(tempSql, idList.toArray());
            Map<String, Object> data;
            // The query has no order by, so rows come back in database order, not in the order of
            // selectids.
            while (rs.next()) {
                data = new HashMap<>();

                data.put("id", rs.getString("id"));
                data.put("kqxmName", Util.null2String(rs.getString("mc")));
                datas.add(data);
            }
            List<ListHeadBean> tableHeadColumns = new ArrayList<>();

            tableHeadColumns.add(new ListHeadBean("id", BoolAttr.TRUE));
            tableHeadColumns.add(new ListHeadBean("kqxmName", "", 1, BoolAttr.TRUE));

            apidatas.put(BrowserConstant.BROWSER_RESULT_COLUMN, tableHeadColumns);
            apidatas.put(BrowserConstant.BROWSER_RESULT_DATA, datas);
            apidatas.put(BrowserConstant.BROWSER_RESULT_TYPE, BrowserDataType.LIST_ALL_DATA.getTypeid());
            return apidatas;
        }

        return apidatas;
    }
}

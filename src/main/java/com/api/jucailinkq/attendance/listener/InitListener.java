/*
 * When Jersey loads its resource model, adds a default left-menu control row for menu 100217 to
 * menucontrollist, but only if the license cId is not blank and the jclAttendance property
 * defaultCloseNonStandard171 is "true". hasMenuInfo and insertMenuInfo both key the row by type
 * and FunctionUpgradeUtil.getMenuId(cid, id). The insert runs only when the count finds no match,
 * so repeated startups add no duplicate rows.
 */
package com.api.jucailinkq.attendance.listener;

import com.sun.jersey.api.model.AbstractResourceModelContext;
import com.sun.jersey.api.model.AbstractResourceModelListener;
import com.weaver.upgrade.FunctionUpgradeUtil;

import javax.ws.rs.ext.Provider;

import org.apache.commons.lang3.StringUtils;

import weaver.conn.RecordSet;
import weaver.general.BaseBean;
import weaver.system.License;

@Provider
public class InitListener implements AbstractResourceModelListener {
    public void onLoaded(AbstractResourceModelContext abstractResourceModelContext) {
        final int menuid = 100217;
        BaseBean bb = new BaseBean();
        String cId = new License().getCId();
        // Keeps only the last seven characters, so the value parsed below stays within int range;
        // for example, "123456789" becomes "3456789".
        if (cId.length() > 7) {
            cId = cId.substring(cId.length() - 7);
        }
        String defaultCloseNonStandard151 = bb.getPropValue("jclAttendance", "defaultCloseNonStandard171");
        if (StringUtils.isNotBlank(cId) && "true".equals(defaultCloseNonStandard151)) {
            // 为171考勤添加默认菜单控制
            int cid = Integer.parseInt(cId);
            if (!hasMenuInfo(cid, "left", menuid)) {
                bb.writeLog("171示例考勤 添加默认菜单控制");
                insertMenuInfo(cid, "left", menuid);
            }
        }
    }

    private void insertMenuInfo(int cid, String type, int id) {
        RecordSet rs = new RecordSet();
        BaseBean bb = new BaseBean();
        bb.writeLog("FunctionUpgradeUtil.getMenuId(cid,id):" + FunctionUpgradeUtil.getMenuId(cid, id));
        // The isopen value comes from FunctionUpgradeUtil.getMenuStatus for the same menu and
        // license id, with -1 as its second argument.
        String sql = "INSERT  INTO  menucontrollist  (type,menuid,isopen)  VALUES('" + type + "','" + FunctionUpgradeUtil.getMenuId(cid, id) + "','" + FunctionUpgradeUtil.getMenuStatus(id, -1, cid) + "')";
        rs.execute(sql);
    }

    private boolean hasMenuInfo(int cid, String type, int id) {
        RecordSet rs = new RecordSet();
        String sql = "select count(1) as count from menucontrollist where type = ? and menuid = ?";
        rs.executeQuery(sql, new Object[]{type, FunctionUpgradeUtil.getMenuId(cid, id)});
        if (rs.next()) {
            int count = rs.getInt("count");
            if (count > 0) {
                return true;
            }
        }
        return false;
    }
}

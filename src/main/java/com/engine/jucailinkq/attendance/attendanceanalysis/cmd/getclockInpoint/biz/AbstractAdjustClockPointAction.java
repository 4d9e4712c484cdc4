/*
 * Base for adjustable clock-point extensions: it stores the comma-separated class ids the
 * extension applies to and a parameter name-to-value map, which subclasses read through the
 * protected params field.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.cmd.getclockInpoint.biz;

import java.util.Map;

/**
 * 可调整打卡点的扩展类，配置在uf_jcl_kq_ywdmjc中
 */
public abstract class AbstractAdjustClockPointAction implements AdjustClockPointActionInterface {
    /** 适用班次，逗号分隔的班次id，为空时适用所有班次 */
    private String applyClasses;
    /** 扩展类参数 参数名称->参数值 */
    protected Map<String, String> params;

    public String getApplyClasses() {
        return applyClasses;
    }

    public void setApplyClasses(String applyClasses) {
        this.applyClasses = applyClasses;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}

/*
 * Keeps a list of clock-point adjustment actions in a ThreadLocal, so later code on the same
 * thread can fetch what an earlier step stored. The getter returns null on a thread that never
 * called the setter, and each set replaces the previous list.
 */
package com.engine.jucailinkq.common.util;

import com.engine.jucailinkq.attendance.attendanceanalysis.cmd.getclockInpoint.biz.AbstractAdjustClockPointAction;

import java.util.List;

/**
 * @description: 扩展类保存持有者
 **/
public class ExtensionClassHolder {
    private static ThreadLocal<List<AbstractAdjustClockPointAction>> adjustClockPointActionThreadLocal = new ThreadLocal<>();
    public static void setAdjustClockPointAction(List<AbstractAdjustClockPointAction> adjustClockPointActionList) {
        adjustClockPointActionThreadLocal.set(adjustClockPointActionList);
    }
    public static List<AbstractAdjustClockPointAction> getAdjustClockPointAction() {
        return adjustClockPointActionThreadLocal.get();
    }
}

package com.weaver.upgrade;

/**
 * Stands in for the e-cology platform class com.weaver.upgrade.FunctionUpgradeUtil (the host is not rebuilt):
 * menu ids are kept as given; only reached behind the licence check.
 */
public class FunctionUpgradeUtil {

    public static int getMenuId(int cid, int id) {
        return id;
    }

    public static int getMenuStatus(int id, int defaultStatus, int cid) {
        return defaultStatus;
    }
}

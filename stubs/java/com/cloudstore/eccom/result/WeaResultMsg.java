package com.cloudstore.eccom.result;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the e-cology platform class com.cloudstore.eccom.result.WeaResultMsg (the host is not rebuilt):
 * a result map with its status.
 */
public class WeaResultMsg {
    private final Map<String, Object> resultMap = new HashMap<>();

    public WeaResultMsg(boolean status) {
        resultMap.put("api_status", status);
    }

    public void putAll(Map<String, Object> map) {
        resultMap.putAll(map);
    }

    public void success() {
        resultMap.put("api_status", true);
    }

    public Map<String, Object> getResultMap() {
        return resultMap;
    }
}

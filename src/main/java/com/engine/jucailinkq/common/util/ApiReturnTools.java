/*
 * Builds the JSON strings the web endpoints return: api_status true with the data, or false with a
 * code and errormsg. Circular-reference detection is off, so an object reached twice is written in
 * full rather than as a $ref.
 */
package com.engine.jucailinkq.common.util;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口返回值封装
 */
public class ApiReturnTools {

    public static String success(Object data) {
        Map<String, Object> apidatas = new HashMap<>();
        apidatas.put("api_status", true);
        apidatas.put("data", data);
        return JSONObject.toJSONString(apidatas, SerializerFeature.DisableCircularReferenceDetect);
    }

    public static String error(String code, String msg) {
        Map<String, Object> apidatas = new HashMap<>();
        apidatas.put("api_status", false);
        apidatas.put("code", code);
        apidatas.put("errormsg", msg);
        return JSONObject.toJSONString(apidatas, SerializerFeature.DisableCircularReferenceDetect);
    }
}

package com.engine.common.util;

import javax.servlet.http.HttpServletRequest;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the e-cology platform class com.engine.common.util.ParamUtil (the host is not rebuilt):
 * every request parameter (its first value) in a map.
 */
public class ParamUtil {

    public static Map<String, Object> request2Map(HttpServletRequest request) {
        Map<String, Object> map = new HashMap<>();
        Enumeration<String> names = request.getParameterNames();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            map.put(name, request.getParameter(name));
        }
        return map;
    }
}

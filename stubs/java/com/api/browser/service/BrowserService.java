package com.api.browser.service;

import weaver.hrm.User;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the e-cology platform class com.api.browser.service.BrowserService (the host is not rebuilt):
 * base of browser data services; the host sets the user.
 */
public class BrowserService {
    protected User user;

    public void setUser(User user) {
        this.user = user;
    }

    public Map<String, Object> getBrowserData(Map<String, Object> params) throws Exception {
        return new HashMap<>();
    }

    public Map<String, Object> getBrowserConditionInfo(Map<String, Object> params) throws Exception {
        return new HashMap<>();
    }

    public Map<String, Object> getMultBrowserDestData(Map<String, Object> params) throws Exception {
        return new HashMap<>();
    }
}

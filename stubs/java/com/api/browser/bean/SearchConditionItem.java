package com.api.browser.bean;

import com.api.browser.util.ConditionType;

/**
 * Stands in for the e-cology platform class com.api.browser.bean.SearchConditionItem (the host is not rebuilt):
 * a search field of a browser.
 */
public class SearchConditionItem {
    public final ConditionType conditionType;
    public final String label;
    public final String domkey;
    public final boolean isQuickSearch;

    public SearchConditionItem(ConditionType conditionType, String label, String domkey, boolean isQuickSearch) {
        this.conditionType = conditionType;
        this.label = label;
        this.domkey = domkey;
        this.isQuickSearch = isQuickSearch;
    }
}

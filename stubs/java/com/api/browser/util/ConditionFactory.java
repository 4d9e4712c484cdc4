package com.api.browser.util;

import com.api.browser.bean.SearchConditionItem;
import weaver.hrm.User;
import weaver.systeminfo.SystemEnv;

/**
 * Stands in for the e-cology platform class com.api.browser.util.ConditionFactory (the host is not rebuilt):
 * builds search fields labelled in the user's language.
 */
public class ConditionFactory {
    private final User user;

    public ConditionFactory(User user) {
        this.user = user;
    }

    public SearchConditionItem createCondition(ConditionType type, int labelId, String domkey, boolean isQuickSearch) {
        String label = SystemEnv.getHtmlLabelName(labelId, user == null ? 7 : user.getLanguage());
        return new SearchConditionItem(type, label, domkey, isQuickSearch);
    }
}

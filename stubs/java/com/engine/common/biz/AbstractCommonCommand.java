package com.engine.common.biz;

import com.engine.common.entity.BizLogContext;
import com.engine.core.interceptor.CommandContext;

import java.util.Map;

/**
 * Stands in for the e-cology platform class com.engine.common.biz.AbstractCommonCommand (the host is not rebuilt).
 */
public abstract class AbstractCommonCommand<T> {
    protected Map<String, Object> params;

    public abstract BizLogContext getLogContext();

    public abstract T execute(CommandContext commandContext);
}

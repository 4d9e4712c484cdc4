package com.engine.core.impl;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.core.interceptor.CommandContext;

/**
 * Stands in for the e-cology platform's command executor (the host is not rebuilt): runs a command in a new context.
 */
public class CommandExecutor {

    public <T> T execute(AbstractCommonCommand<T> cmd) {
        return cmd.execute(new CommandContext());
    }
}

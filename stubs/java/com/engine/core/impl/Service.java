package com.engine.core.impl;

import weaver.hrm.User;

/**
 * Stands in for the e-cology platform class com.engine.core.impl.Service (the host is not rebuilt):
 * base of the services; carries the user and the command executor.
 */
public class Service {
    protected User user;
    protected CommandExecutor commandExecutor;

    public void setUser(User user) {
        this.user = user;
    }

    public void setCommandExecutor(CommandExecutor commandExecutor) {
        this.commandExecutor = commandExecutor;
    }
}

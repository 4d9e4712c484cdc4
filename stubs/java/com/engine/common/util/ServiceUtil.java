package com.engine.common.util;

import com.engine.core.impl.CommandExecutor;
import com.engine.core.impl.Service;
import weaver.hrm.User;

/**
 * Stands in for the e-cology platform class com.engine.common.util.ServiceUtil (the host is not rebuilt):
 * creates a service with its user and command executor.
 */
public class ServiceUtil {

    public static <T> T getService(Class<T> cls) {
        return getService(cls, null);
    }

    public static <T> T getService(Class<T> cls, User user) {
        try {
            T service = cls.getDeclaredConstructor().newInstance();
            if (service instanceof Service) {
                ((Service) service).setUser(user);
                ((Service) service).setCommandExecutor(new CommandExecutor());
            }
            return service;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create service " + cls.getName(), e);
        }
    }
}

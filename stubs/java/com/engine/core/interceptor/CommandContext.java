package com.engine.core.interceptor;

/**
 * Stands in for the e-cology platform class com.engine.core.interceptor.CommandContext (the host is not rebuilt).
 */
public class CommandContext {
}

package com.engine.common.entity;

/**
 * Stands in for the e-cology platform class com.engine.common.entity.BizLogContext (the host is not rebuilt).
 */
public class BizLogContext {
}

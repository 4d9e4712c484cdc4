package com.engine.cube.service;

/**
 * Stands in for the e-cology platform interface com.engine.cube.service.ModeImpExpService (the host is not rebuilt).
 */
public interface ModeImpExpService {
}

/*
 * Declares a submission check and the getEliminationsEvctionList lookup, both exchanging untyped
 * parameter maps with callers.
 */
package com.engine.jucailinkq.attendance.workflow.service;

import java.util.Map;

/**
 * @description: 流程规则校验
 */

public interface ProcessSubmitCheckService {

    Map<String, Object> processSubmitCheck(Map<String, Object> params) ;

     Map<String, Object> getEliminationsEvctionList(Map<String, Object> params);

}

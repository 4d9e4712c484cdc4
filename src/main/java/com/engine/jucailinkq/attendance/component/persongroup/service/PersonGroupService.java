/*
 * Declares two operations that take a parameter map and return a result map: one builds the list
 * of person field conditions for a given user, the other saves the applicable organizations of a
 * record.
 */
package com.engine.jucailinkq.attendance.component.persongroup.service;

import java.util.Map;

import weaver.hrm.User;

public interface PersonGroupService {

    /**
     * 获取人员分组条件
     * @param params
     * @param user
     * @return
     */
    Map<String,Object> getHrmCondition(Map<String,Object> params, User user);
                                                                                                                                                                                            
    /**
     * 保存人员适用组织按钮
     * @param params
     * @return
     */
    Map<String,Object> saveApplicableOrganization(Map<String,Object> params);

}

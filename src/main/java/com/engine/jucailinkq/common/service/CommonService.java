package com.engine.jucailinkq.common.service;

import java.util.Map;

/**
 * 项目名称：通用类接口
 */
public interface CommonService {
    /**
     * 通用查询
     */
    Map<String, Object> queryCommon(Map<String, Object> params);

    /**
     * 通用修改
     */
    Map<String, Object> updateCommon(Map<String, Object> params);

    /**
     * 通用插入
     */
    Map<String, Object> insertCommon(Map<String, Object> params);
}

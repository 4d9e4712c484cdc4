package com.engine.jucailinkq.attendance.component.ImportAndExport.service.param;

import lombok.Data;

/**
 * 排班导入参数
 */
@Data
public class ImportParam {
    /**
     * 导入文件id
     */
    private String imageId;
}

package com.engine.jucailinkq.common.util.excel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * excel列与字段的对应关系
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ExcelProperty {
    /**
     * 列序号
     */
    int index();

    /**
     * 日期格式
     */
    String format() default "yyyy-MM-dd";

    /**
     * 转换失败时的提示信息
     */
    String msg() default "";
}

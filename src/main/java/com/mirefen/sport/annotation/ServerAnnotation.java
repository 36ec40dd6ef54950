package com.mirefen.sport.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 服务器与项目的信息交互
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.FIELD})
public @interface ServerAnnotation {

    /** 项目默认的连接服务器地址 */
    String defaultUrl() default "";

    /** 是否分页上传数据 */
    boolean isPageUpload() default false;

    /** 分页上传数据时， 一次上传的最大长度 */
    int pageMaxSize() default 500;

    /** 是否校验窗口时间 */
    boolean isVerify() default true;
}

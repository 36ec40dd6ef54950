package com.mirefen.sport.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 项目犯规类型注解
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.FIELD})
public @interface FoulAnnotation {
    /**
     * 是否具有在测试中重置犯规状态的能力
     */
    boolean isReset() default false;

    /**
     * 犯规减分，正数。负数表示使用系统设置
     */
    float foulDeduct() default -1.0f;

    /**
     * 允许犯规最大次数
     */
    int maxFoulCount() default 0;
}

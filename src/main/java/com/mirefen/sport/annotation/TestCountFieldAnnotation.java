/*
 * Marks a class or field with a maximum allowed test count, kept at runtime for reflection. The
 * count is 1 when the annotation omits it, and an annotated class passes it to subclasses.
 */
package com.mirefen.sport.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.FIELD})
public @interface TestCountFieldAnnotation {
    /**
     * 最大可允许测试次数
     */
    int maxTestCount() default 1;
}

/*
 * Marks a class or field with an optional exam event code string, kept at runtime. Subclasses of
 * an annotated class inherit it, and the member name matches ExamEvent.methodName.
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
public @interface WuXiExamEvent {
    /**
     * 抽学生时的测试项目 的 id号，与服务器配置项目id号相对应
     */
    String examEventCode() default "";
}

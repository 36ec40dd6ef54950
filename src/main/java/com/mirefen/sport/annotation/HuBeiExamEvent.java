/*
 * Marks a class or field with an optional exam event code string that reflection can read at
 * runtime.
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
public @interface HuBeiExamEvent {
    // The member name matches ExamEvent.methodName, so it can be looked up by that name.
    String examEventCode() default "";
}

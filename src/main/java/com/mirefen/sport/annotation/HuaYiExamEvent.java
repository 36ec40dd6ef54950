/*
 * Marks a class or field with an exam event code string that reflection can read at runtime.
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
public @interface HuaYiExamEvent {
    // Yields "2" when the annotation leaves it out; the name matches ExamEvent.methodName.
    String examEventCode() default "2";
}

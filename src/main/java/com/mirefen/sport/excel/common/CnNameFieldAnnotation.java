package com.mirefen.sport.excel.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Chinese column name of a field in Excel import/export; index orders the column (0 = not set).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CnNameFieldAnnotation {
    String cnName();

    int index() default 0;
}

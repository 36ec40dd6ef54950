/*
 * Tags a class or field with a sector and a block number, kept at runtime. Both must be given
 * because neither member has a default.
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
public @interface RfidCmdAnnotation {
    // 扇区
    int sec();
    // 块
    int blk();

}

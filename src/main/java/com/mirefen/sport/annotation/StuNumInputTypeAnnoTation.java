package com.mirefen.sport.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 定义学号输入格式
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.FIELD})
public @interface StuNumInputTypeAnnoTation {
    // 定义学号的输入框是否只输入数字
    boolean stuNumIsDigit() default false;

    /**
     * 默认的输入检验规则： ^[_a-z0-9A-Z]{1,32}$
     * 可定义： ^[_a-z0-9A-Z]{1,10}$   只能输入 = 字母大小写 + 数字 + 下划线，长度为1到10
     */
    String defalutlStuNumRegex = "^[_a-z0-9A-Z]{1,32}$";
    /**
     * 定义学号的输入框正则表达式检验输入
     */
    String stuNumRegex() default defalutlStuNumRegex;

}

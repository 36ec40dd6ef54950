package com.mirefen.sport.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解定义在测试界面顶上标题是否显示时间
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.FIELD})
public @interface ShowTimeOnTitle {
    // 模式： 0 不显示标题时间。1：累计时间。2：倒计时
    int mode() default 1;
    // 倒计时 秒数。可带上小数
    float delayTime() default 3.0f;
    // 开始测试时发送声音id 的id
    int soundStartId() default 2;
}

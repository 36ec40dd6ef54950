/*
 * Callback that returns a T, used by binding commands as their guard.
 */
package com.dorlalor.cn.recorder.bus.command;

/**
 * 用于绑定的函数
 */
public interface BindingFunction<T> {
    T call();
}

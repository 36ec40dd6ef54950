/*
 * Single-argument callback invoked by the parameterised execute of a binding command.
 */
package com.dorlalor.cn.recorder.bus.command;

/**
 * Description: 用于绑定的消费者(带参数)
 */
public interface BindingConsumer<T> {
    void call(T t);
}

package com.dorlalor.cn.recorder.bus.command;

/**
 * Description: 用于绑定的动作
 */
public interface BindingAction {
    /**
     * 动作调用
     */
    void call();
}

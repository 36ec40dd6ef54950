/*
 * Wraps either a no-argument action or a one-argument consumer, plus an optional guard function.
 * Callers run it through execute() or execute(T). Either call does nothing when the matching
 * callback was not supplied or when the guard returns false.
 */
package com.dorlalor.cn.recorder.bus.command;

/**
 * Description: 绑定命令
 */
public class BindingCommand<T> {
    private BindingAction execute;
    private BindingConsumer<T> consumer;
    private BindingFunction<Boolean> canExecute0;

    public BindingCommand(BindingAction execute) {
        this.execute = execute;
    }

    public BindingCommand(BindingConsumer<T> execute) {
        this.consumer = execute;
    }

    public BindingCommand(BindingAction execute, BindingFunction<Boolean> canExecute0) {
        this.execute = execute;
        this.canExecute0 = canExecute0;
    }

    public BindingCommand(BindingConsumer<T> execute, BindingFunction<Boolean> canExecute0) {
        this.consumer = execute;
        this.canExecute0 = canExecute0;
    }

    /**
     * Runs only the no-argument action, so a command built with a consumer ignores this call.
     */
    public void execute() {
        if (execute != null && canExecute0()) {
            execute.call();
        }
    }

    /**
     * Passes the parameter to the consumer, so a command built with an action ignores this
     * overload.
     */
    public void execute(T parameter) {
        if (consumer != null && canExecute0()) {
            consumer.call(parameter);
        }
    }

    /**
     * A missing guard counts as permission, so a command built without one always runs.
     */
    private boolean canExecute0() {
        if (canExecute0 == null) {
            return true;
        }
        return canExecute0.call();
    }
}

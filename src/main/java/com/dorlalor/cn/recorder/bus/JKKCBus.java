package com.dorlalor.cn.recorder.bus;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Process-wide event bus: whatever is posted goes to the current subscribers of its type.
 */
public class JKKCBus {
    private static final JKKCBus DEFAULT = new JKKCBus();
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public static JKKCBus getDefault() {
        return DEFAULT;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> type) {
        return bus.ofType(type);
    }
}

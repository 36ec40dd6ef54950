package com.syrozo.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a list of observers for subclasses to notify. Registering the same observer twice keeps
 * one entry.
 */
public abstract class MyObservable<T> {
    protected final List<T> mObservers = new ArrayList<>();

    public void registerObserver(T observer) {
        if (observer == null) return;
        synchronized (mObservers) {
            if (!mObservers.contains(observer)) {
                mObservers.add(observer);
            }
        }
    }

    public void unregisterObserver(T observer) {
        synchronized (mObservers) {
            mObservers.remove(observer);
        }
    }

    public void unregisterAll() {
        synchronized (mObservers) {
            mObservers.clear();
        }
    }
}

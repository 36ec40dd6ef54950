/*
 * Generic observer registry: add or remove one observer, or clear all.
 */
package com.hh.rfidlib;

/**
 * 被观察者接口
 */

public interface IObservable<T>{
    void registerObserver(T observer);

    void unregisterObserver(T observer);

    void unregisterAll();
}

/*
 * Hands every caller one shared pool of five threads; a sixth task waits in the pool's queue until
 * a thread frees up.
 */
package com.mirefen.sport.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池工具
 */
public final class ThreadPoolUtils {
    private static ExecutorService instance = Executors.newFixedThreadPool(5);

    private ThreadPoolUtils() {
    }

    public static ExecutorService getInstance() {
        if (instance == null) {
            instance = Executors.newFixedThreadPool(5);
        }

        return instance;
    }

}

package com.mirefen.sport.activity;

/**
 * The screen that waits for {@link FixStartupContinuation}: asked whether it still waits, then
 * told on the main thread that startup work has finished.
 */
public interface FixStartupCallback {
    boolean isFixStartupActive();

    void finishFixStartup();
}

/*
 * Runs startup initialization in two passes of the same Runnable. The first pass calls
 * MyApplication.ensureFixInitialized, stores any exception and posts itself to the main looper.
 * The second pass hands the outcome to the callback, either rethrowing the stored failure or
 * calling finishFixStartup.
 */
package com.mirefen.sport.activity;

import android.os.Handler;
import android.os.Looper;

import com.mirefen.sport.MyApplication;

public final class FixStartupContinuation implements Runnable {
    private final FixStartupCallback callback;
    private boolean ready;
    private Exception failure;

    public FixStartupContinuation(FixStartupCallback c) {
        callback = c;
    }

    // First pass initializes off the main thread, second pass reports back on the main thread.
    @Override
    public void run() {
        if (!ready) {
            try {
                MyApplication.ensureFixInitialized();
            } catch (Exception e) {
                failure = e;
            }
            // ready is set even after a failure, so the reposted pass reports the outcome instead
            // of initializing again.
            ready = true;
            new Handler(Looper.getMainLooper()).post(this);
            return;
        }
        // If the callback no longer has startup active, the outcome is dropped, including any
        // stored failure.
        if (!callback.isFixStartupActive()) return;
        if (failure != null) throw FixStartupContinuation.<RuntimeException>sneakyThrow(failure);
        callback.finishFixStartup();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

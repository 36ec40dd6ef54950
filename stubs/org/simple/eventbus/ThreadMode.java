// Stand-in for the AndroidEventBus library: the thread a @Subscriber method is called on.
package org.simple.eventbus;

public enum ThreadMode {
    /** On the main thread, always posted through the main looper. */
    MAIN,
    /** In the thread that calls post. */
    POST,
    /** On a background thread. */
    ASYNC
}

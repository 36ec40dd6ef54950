// Stand-in for the AndroidEventBus library: a small event bus that delivers posted objects to the
// @Subscriber methods whose tag matches and whose parameter type accepts the event.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class EventBus {
    static final String DEFAULT_TAG = "default_tag";
    private static final String TAG = "EventBus";
    private static final EventBus sDefault = new EventBus();

    /** Subscriptions keyed by tag; subscribers are held weakly. */
    private final Map<String, CopyOnWriteArrayList<Subscription>> mSubscriberMap = new ConcurrentHashMap<>();
    private final ExecutorService mAsync = Executors.newCachedThreadPool();
    private Handler mMainHandler;

    public static EventBus getDefault() {
        return sDefault;
    }

    public Map<String, CopyOnWriteArrayList<Subscription>> getSubscriberMap() {
        return mSubscriberMap;
    }

    public void register(Object subscriber) {
        if (subscriber == null) return;
        unregister(subscriber);
        for (Class<?> c = subscriber.getClass(); c != null && !isSystemClass(c.getName()); c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Subscriber a = m.getAnnotation(Subscriber.class);
                if (a == null || m.getParameterTypes().length != 1) continue;
                m.setAccessible(true);
                Subscription s = new Subscription(subscriber, m, box(m.getParameterTypes()[0]), a.mode());
                CopyOnWriteArrayList<Subscription> list = mSubscriberMap.get(a.tag());
                if (list == null) {
                    list = new CopyOnWriteArrayList<>();
                    mSubscriberMap.put(a.tag(), list);
                }
                list.add(s);
            }
        }
    }

    public void unregister(Object subscriber) {
        if (subscriber == null) return;
        for (List<Subscription> list : mSubscriberMap.values()) {
            for (Subscription s : list) {
                Object o = s.subscriber.get();
                if (o == null || o == subscriber) list.remove(s);
            }
        }
    }

    public void post(Object event) {
        post(event, DEFAULT_TAG);
    }

    public void post(Object event, String tag) {
        if (event == null) return;
        List<Subscription> list = mSubscriberMap.get(tag);
        if (list == null) return;
        for (final Subscription s : list) {
            if (!s.type.isAssignableFrom(event.getClass())) continue;
            final Object target = s.subscriber.get();
            if (target == null) {
                list.remove(s);
                continue;
            }
            final Object e = event;
            Runnable call = new Runnable() {
                @Override
                public void run() {
                    s.invoke(target, e);
                }
            };
            switch (s.mode) {
                case POST:
                    call.run();
                    break;
                case ASYNC:
                    mAsync.execute(call);
                    break;
                default:
                    mainHandler().post(call);
                    break;
            }
        }
    }

    private synchronized Handler mainHandler() {
        if (mMainHandler == null) mMainHandler = new Handler(Looper.getMainLooper());
        return mMainHandler;
    }

    private static boolean isSystemClass(String name) {
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.");
    }

    private static Class<?> box(Class<?> c) {
        if (!c.isPrimitive()) return c;
        if (c == int.class) return Integer.class;
        if (c == boolean.class) return Boolean.class;
        if (c == long.class) return Long.class;
        if (c == float.class) return Float.class;
        if (c == double.class) return Double.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        return Character.class;
    }

    /** One registered @Subscriber method of one subscriber object. */
    public static final class Subscription {
        final WeakReference<Object> subscriber;
        final Method method;
        final Class<?> type;
        final ThreadMode mode;

        Subscription(Object subscriber, Method method, Class<?> type, ThreadMode mode) {
            this.subscriber = new WeakReference<>(subscriber);
            this.method = method;
            this.type = type;
            this.mode = mode;
        }

        void invoke(Object target, Object event) {
            try {
                method.invoke(target, event);
            } catch (InvocationTargetException ex) {
                Log.e(TAG, "subscriber " + method + " failed", ex.getCause());
            } catch (IllegalAccessException ex) {
                Log.e(TAG, "cannot call " + method, ex);
            }
        }
    }
}

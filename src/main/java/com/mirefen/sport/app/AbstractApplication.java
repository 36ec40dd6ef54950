/*
 * Base application that records itself and the foreground activity in static fields so any code
 * can look them up, then hands start-up work to the subclass's init(). onCreate stores the
 * instance first, then registers lifecycle callbacks that update the current activity on create
 * and resume, and only then calls init(), so init() can already use getApplication() and
 * getContext(). Both of those return null until onCreate has run, and getCurrActivity returns null
 * until the first activity is created.
 */
package com.mirefen.sport.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

/**
 * 需要加载的在this.init()初始化
 */

public abstract class AbstractApplication extends MultiDexApplication {
    /**
     * Holds the activity most recently created or resumed; no callback here clears it.
     */
    private static Activity currActivity;
    private static Application application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        init();
    }


    /**
     * 获取当前栈顶activity
     */
    public static Activity getCurrActivity() {
        return currActivity;
    }

    /**
     * 获取Application实例
     */
    public static Application getApplication() {
        return application;
    }

    /**
     * 获取Application实例 同getApplication
     *
     * @return Application
     */
    public static Application getContext() {
        return application;
    }

    public abstract void init();
}

package com.mirefen.sport.utils;

import com.elvishew.xlog.XLog;
import com.mirefen.sport.frgment.NationalSingleInputFragment;
import com.mirefen.sport.frgment.NationalSingleTestFragment;
import com.mirefen.sport.frgment.SingleTestFragment;

/**
 * Hooks of the automatic test mode. isTest is off in normal use, so the start gun of a multi test
 * is honoured; with it on, the hooks log each test step.
 */
public class TestUtils {
    public static boolean isTest = false;

    public static void log(String msg) {
        XLog.d(msg);
    }

    public static void autoTest(SingleTestFragment fragment) {
        step("single test started: " + fragment.getClass().getSimpleName());
    }

    public static void setNationalSingleInputFragment(NationalSingleInputFragment fragment) {
        step("national single input shown");
    }

    public static void setNationalSingleTestFragment(NationalSingleTestFragment fragment) {
        step("national single test shown");
    }

    public static void startMultiTest() {
        step("multi test started");
    }

    public static void testLoop() {
        step("long jump check loop");
    }

    private static void step(String msg) {
        if (isTest) log("auto test: " + msg);
    }
}

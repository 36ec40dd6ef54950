package com.mirefen.sport;

import com.blankj.utilcode.util.Utils;
import com.mirefen.sport.app.AbstractApplication;
import com.mirefen.sport.bean.FixDefaultServer;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.utils.SpeakUtils;
import com.priralor.XLogUtils;

import org.xutils.x;

import common.lib.utils.PrefUtils;

public class MyApplication extends AbstractApplication {
    private static boolean fixInitialized;

    @Override
    public void init() {
        Utils.init(this);
        x.Ext.init(this);
        XLogUtils.init();
        SpeakUtils.init(this);
    }

    /**
     * Startup work that LoadingActivity runs off the main thread before the home screen: seeds
     * the default settings once per process, then lets Machine follow saved settings. Machine
     * is first read here, after the defaults, because reading it saves settings itself.
     */
    public static synchronized void ensureFixInitialized() {
        if (fixInitialized) return;
        FixDefaultServer.initialize(getContext());
        PrefUtils.registerOnSharedPreferenceChangeListener(Machine.getInstance());
        fixInitialized = true;
    }
}

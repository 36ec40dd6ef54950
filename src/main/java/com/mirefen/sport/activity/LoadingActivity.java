/*
 * Starts FixStartupContinuation on its own thread with this activity as the callback, then opens
 * HomeActivity and closes itself when startup work is done.
 */
package com.mirefen.sport.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 启动页：后台完成启动初始化后进入首页
 */
public class LoadingActivity extends AppCompatActivity implements FixStartupCallback {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Thread(new FixStartupContinuation(this), "FixStartup").start();
    }

    @Override
    public boolean isFixStartupActive() {
        // Reports false once the activity is finishing or destroyed.
        return !isFinishing() && !isDestroyed();
    }

    @Override
    public void finishFixStartup() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}

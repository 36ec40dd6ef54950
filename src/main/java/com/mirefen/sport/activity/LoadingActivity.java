package com.mirefen.sport.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 启动页：后台完成启动初始化后进入首页
 */
public class LoadingActivity extends AppCompatActivity implements FixStartupCallback {
    private boolean active;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        active = true;
        new Thread(new FixStartupContinuation(this), "FixStartup").start();
    }

    @Override
    protected void onDestroy() {
        active = false;
        super.onDestroy();
    }

    @Override
    public boolean isFixStartupActive() {
        return active && !isFinishing();
    }

    @Override
    public void finishFixStartup() {
        active = false;
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}

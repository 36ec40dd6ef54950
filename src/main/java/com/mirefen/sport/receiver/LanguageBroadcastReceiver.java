/*
 * Handles a broadcast by finishing the activity that MyApplication reports as current and starting
 * HomeActivity afresh; because the receiver's context need not be an activity, the launch adds
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.mirefen.sport.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mirefen.sport.MyApplication;
import com.mirefen.sport.activity.HomeActivity;

public class LanguageBroadcastReceiver extends BroadcastReceiver {
    private final String ACTION = "Intent.ACTION_LOCALE_CHANGED";

    @Override
    public void onReceive(Context context, Intent intent) {
        MyApplication.getCurrActivity().finish();
        Intent it = new Intent(context, HomeActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }
}

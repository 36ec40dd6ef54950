/*
 * Seeds the private "config" preferences with a default platform server, but only when that file
 * holds no entries. Commits that FixPreferences kept from earlier failures are retried first. A
 * write that still fails throws.
 */
package com.mirefen.sport.bean;

import android.content.Context;
import android.content.SharedPreferences;

public final class FixDefaultServer {
    public static void initialize(Context ctx) {
        FixPreferences.retryPending();
        SharedPreferences sp = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
        if (!sp.getAll().isEmpty()) return;
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("key_platform_server", "https://server.example/api/lk1");
        if (!FixPreferences.commit(editor)) {
            throw new IllegalStateException("Cannot persist default server");
        }
    }
}

/*
 * Commits SharedPreferences editors synchronously and keeps each editor whose commit failed in a
 * static list, so that retryPending can commit them again in the order they failed.
 */
package com.mirefen.sport.bean;

import android.content.SharedPreferences;

import java.util.ArrayList;

public final class FixPreferences {
    private static final ArrayList pending = new ArrayList();

    public static boolean commit(SharedPreferences.Editor editor) {
        boolean ok = editor.commit();
        if (!ok) pending.add(editor);
        return ok;
    }

    public static boolean hasPending() {
        return pending.size() != 0;
    }

    public static void retryPending() {
        while (pending.size() != 0) {
            // Retrying stops at the first editor that still fails and throws; that editor stays at
            // the head of the list for the next attempt.
            if (!((SharedPreferences.Editor) pending.get(0)).commit()) {
                throw new IllegalStateException("Cannot persist pending preferences");
            }
            pending.remove(0);
        }
    }
}

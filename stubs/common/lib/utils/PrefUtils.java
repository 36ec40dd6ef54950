// Stand-in for the company's common.lib.utils module: static access to the app's SharedPreferences
// file "config" (private mode). The plain save methods tell the listeners registered here about the
// change; the "UnNotifyChanged" variants write without telling them.
package common.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PrefUtils {
    private static final String FILE = "config";
    private static final CopyOnWriteArrayList<SharedPreferences.OnSharedPreferenceChangeListener> sListeners =
            new CopyOnWriteArrayList<>();

    private PrefUtils() {
    }

    private static SharedPreferences sp() {
        return Utils.getApp().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** Listeners told about writes made by the notifying save methods (e.g. Machine). */
    public static void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener l) {
        if (l != null && !sListeners.contains(l)) sListeners.add(l);
    }

    public static void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener l) {
        sListeners.remove(l);
    }

    private static void notifyChanged(String key) {
        SharedPreferences sp = sp();
        for (SharedPreferences.OnSharedPreferenceChangeListener l : sListeners)
            l.onSharedPreferenceChanged(sp, key);
    }

    public static void clear() {
        sp().edit().clear().commit();
    }

    public static boolean getBooleanForKey(String key) {
        return getBooleanForKey(key, false);
    }

    public static boolean getBooleanForKey(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public static float getFloatForKey(String key) {
        return getFloatForKey(key, 0f);
    }

    public static float getFloatForKey(String key, float def) {
        return sp().getFloat(key, def);
    }

    public static int getIntForKey(String key) {
        return getIntForKey(key, 0);
    }

    public static int getIntForKey(String key, int def) {
        return sp().getInt(key, def);
    }

    public static int loadIntForKey(String key) {
        return getIntForKey(key, 0);
    }

    /** A copy the caller may change; empty when the key is unset. */
    public static Set<String> getSetForKey(String key) {
        Set<String> s = sp().getStringSet(key, null);
        return s == null ? new HashSet<String>() : new HashSet<>(s);
    }

    public static String getStringForKey(String key) {
        return getStringForKey(key, "");
    }

    public static String getStringForKey(String key, String def) {
        return sp().getString(key, def);
    }

    public static String loadStringForKey(String key) {
        return getStringForKey(key, "");
    }

    public static void removeKeyUnNotifyChanged(String key) {
        sp().edit().remove(key).commit();
    }

    public static void saveBooleanForKeyUnNotifyChanged(String key, boolean value) {
        sp().edit().putBoolean(key, value).commit();
    }

    public static void saveFloatForKey(String key, float value) {
        saveFloatForKeyUnNotifyChanged(key, value);
        notifyChanged(key);
    }

    public static void saveFloatForKeyUnNotifyChanged(String key, float value) {
        sp().edit().putFloat(key, value).commit();
    }

    public static void saveIntForKey(String key, int value) {
        saveIntForKeyUnNotifyChanged(key, value);
        notifyChanged(key);
    }

    public static void saveIntForKeyUnNotifyChanged(String key, int value) {
        sp().edit().putInt(key, value).commit();
    }

    public static void saveSetForKeyUnNotifyChanged(String key, Set<String> value) {
        sp().edit().putStringSet(key, value == null ? null : new HashSet<>(value)).commit();
    }

    public static void saveStringForKey(String key, String value) {
        saveStringForKeyUnNotifyChanged(key, value);
        notifyChanged(key);
    }

    public static void saveStringForKeyUnNotifyChanged(String key, String value) {
        sp().edit().putString(key, value).commit();
    }
}

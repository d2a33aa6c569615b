/*
 * Static wrapper around one private SharedPreferences file that the handlers and tasks use to keep
 * ids, flags and timestamps. init must run before any put call: the put methods use prefs directly
 * and throw NullPointerException before then. The get methods and hasValue instead fall back to
 * their default or false. Every write uses commit, which writes synchronously and blocks the
 * calling thread until it finishes.
 */
package net.daldanor.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Set;

public final class PrefsStore {


    /**
     * File name passed to getSharedPreferences; changing it means starting from an empty store.
     */
    private static final String prefsName = "net.daldanor.sdk.prefs";
    private static SharedPreferences prefs;
    private static String adidKey = "adid";
    private static String adidDisabledKey = "adiddis";
    private static String uniqKey = "xuniq";
    private static String clientIdKey = "clientid";
    private static String appIdKey = "appid";
    private static String pageIdKey = "pageid";
    private static String trackIdKey = "trackid";
    private static String evalutionKey = "evalution";
    private static String eventInfoKey = "eventinfo";
    private static String eventInfoValueKey = "eventinfo_value";
    private static String bmodeKey = "bmode";
    private static String browserKey = "browser";
    private static String wvFooterKey = "wvfooter";

    private static void clear() {
        PrefsStore.prefs.edit().clear().commit();
    }

    public static void init(Context context) {
        // Only the first call opens the store; later calls, even with another context, keep the
        // existing instance.
        if (prefs == null) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
    }

    public static void remove(String key) {
        prefs.edit().remove(key).commit();
    }

    private static void putFloat(String key, float value) {
        prefs.edit().putFloat(key, value).commit();
    }

    public static void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public static void putLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public static void putString(String key, String value) {
        // Each put opens its own editor and commits one key, so several puts are separate writes,
        // not one combined write.
        prefs.edit().putString(key, value).commit();
    }

    private static void putStringSet(String key, Set set) {
        prefs.edit().putStringSet(key, set).commit();
    }

    private static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    private static float getFloat(String key, float defaultValue) {
        // Reads tolerate an uninitialised store by returning the caller's default.
        if (prefs != null) {
            return prefs.getFloat(key, defaultValue);
        }
        return defaultValue;
    }

    public static int getInt(String key, int defaultValue) {
        if (prefs != null) {
            return prefs.getInt(key, defaultValue);
        }
        return defaultValue;
    }

    public static long getLong(String key, long defaultValue) {
        if (prefs != null) {
            return prefs.getLong(key, defaultValue);
        }
        return defaultValue;
    }

    public static String getString(String key, String defaultValue) {
        if (prefs != null) {
            return prefs.getString(key, defaultValue);
        }
        return defaultValue;
    }

    private static Set getStringSet(String key, Set defaultValue) {
        if (prefs != null) {
            return prefs.getStringSet(key, defaultValue);
        }
        return defaultValue;
    }

    private static boolean getBoolean(String key, boolean defaultValue) {
        if (prefs != null) {
            return prefs.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Returns true only for a non-empty string. A missing key yields defaultValue, which the shown
     * callers pass as "", so a missing value, an empty value and an uninitialised store all give
     * false.
     */
    public static Boolean hasValue(String key, String defaultValue) {
        if (prefs != null) {
            String value = prefs.getString(key, defaultValue);
            if (!TextUtils.isEmpty(value)) {
                return true;
            }
            return false;
        }
        return false;
    }
}

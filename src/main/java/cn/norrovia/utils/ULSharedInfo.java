/*
 * Reads and writes single boolean and long values in named private SharedPreferences files,
 * through one shared instance that keeps no state of its own.
 */
package cn.norrovia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept between launches, in SharedPreferences files.
 */
public class ULSharedInfo {

    private static final ULSharedInfo instance = new ULSharedInfo();

    public static ULSharedInfo getInstance() {
        return instance;
    }

    private SharedPreferences getPreferences(Context context, String file) {
        // MODE_PRIVATE keeps the file readable by this app only.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(Context context, String file, String key, boolean defaultVal) {
        return getPreferences(context, file).getBoolean(key, defaultVal);
    }

    public void putBoolean(Context context, String file, String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        getPreferences(context, file).edit().putBoolean(key, value).apply();
    }

    public long getLong(Context context, String file, String key, long defaultVal) {
        return getPreferences(context, file).getLong(key, defaultVal);
    }

    public void putLong(Context context, String file, String key, long value) {
        getPreferences(context, file).edit().putLong(key, value).apply();
    }
}

/*
 * Stores longs and strings for the analytics session code in one private SharedPreferences file,
 * reached through a single shared instance. Reads fall back to the given default when the key is
 * absent.
 */
package cn.jiguang.analytics.storage;

import android.content.Context;
import android.content.SharedPreferences;

// The session tracker's values, kept in SharedPreferences
public class PreferenceCache {
    private static final String PREFS = "cn.jiguang.analytics";
    private static final PreferenceCache instance = new PreferenceCache();

    public static PreferenceCache getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void put(Context context, String key, long value) {
        // commit rather than apply, so the value is on disk before put returns, at the cost of
        // blocking the calling thread.
        prefs(context).edit().putLong(key, value).commit();
    }

    public void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public long getLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }
}

/*
 * Persists the file id and the device id as strings in a private SharedPreferences file,
 * committing so each save is written before it returns; both read as null until saved.
 * getSignature and getFingerprint return the default passed in. getUid reads the in-memory uid
 * from the config DeviceInfo. getStoredIdInfo gives an all-null snapshot, whose isEmpty is true.
 */
package cn.jiguang.core.data;

import android.content.Context;
import android.content.SharedPreferences;

// Stored ids of the SDK: the file id and device id persist in SharedPreferences; what nothing in the tree
// stores reads as its default
public class SignatureUtils {
    private static final String PREFS = "cn.jiguang.core.data";
    private static final String FILE_ID = "file_id";
    private static final String DEVICE_ID = "device_id";
    /**
     * Returned by getAlarmIntervalSeconds: 300 seconds is five minutes.
     */
    private static final long ALARM_INTERVAL_SECONDS = 300L;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getSignature(String def) {
        return def;
    }

    public static String getFileId(Context context) {
        return prefs(context).getString(FILE_ID, null);
    }

    public static void saveFileId(Context context, String id) {
        prefs(context).edit().putString(FILE_ID, id).commit();
    }

    public static String getFingerprint(String def) {
        return def;
    }

    public static long getUid() {
        return cn.jiguang.core.config.DeviceInfo.getUid();
    }

    public static long getAlarmIntervalSeconds() {
        return ALARM_INTERVAL_SECONDS;
    }

    public static StoredIdInfo getStoredIdInfo() {
        return new StoredIdInfo(null, null, null);
    }

    public static String getDeviceId(Context context) {
        return prefs(context).getString(DEVICE_ID, null);
    }

    public static void saveDeviceId(Context context, String id) {
        prefs(context).edit().putString(DEVICE_ID, id).commit();
    }

    public static String getMacHash() {
        return null;
    }
}

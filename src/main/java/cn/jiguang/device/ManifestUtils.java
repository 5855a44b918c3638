/*
 * Looks up a key in the app's own manifest meta-data and returns it as a string, or a default.
 */
package cn.jiguang.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

// Reads the application's <meta-data>
public class ManifestUtils {

    public static String getValue(Context context, String key) {
        return getValueOrDefault(context, key, null);
    }

    public static String getValueOrDefault(Context context, String key, String def) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Any stored type, such as an integer or a boolean, comes back through String.valueOf;
            // a missing key or package gives def.
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return def;
    }
}

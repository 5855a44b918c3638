/*
 * Gathers device identifiers and environment facts for a push client, and checks that the host
 * app's manifest and permissions can support it. getUniqueId resolves an id through a chain:
 * in-memory cache, system settings, a file on external storage, then a fresh digest. An id found
 * in settings or the file, or a newly generated one, is copied into the other stores, and
 * checkDeviceIdentity clears every copy when the current hardware ids no longer match the stored
 * ones. checkPushRequirements probes declared services, receivers and permissions, sets SdkConfig
 * flags that registerPushReceiver and scheduleJob later read, and may schedule a job or register a
 * receiver at runtime. Most lookups catch their exceptions and fall back to a default or empty
 * value, and log tags and keys come from the table built once in the static initializer.
 */
package cn.jiguang.device;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import cn.jiguang.core.SdkConfig;
import cn.jiguang.core.config.PushSettings;
import cn.jiguang.core.data.DeviceInfo;
import cn.jiguang.core.data.SignatureUtils;
import cn.jiguang.core.data.StoredIdInfo;
import cn.jiguang.core.helper.ComponentInitializer;
import cn.jiguang.core.runtime.PushController;
import cn.jiguang.core.runtime.WakeLockHolder;
import cn.jiguang.log.Logger;
import cn.jpush.android.service.AlarmReceiver;
import cn.jpush.android.service.PushJobService;
import cn.jpush.android.service.PushReceiver;
import cn.jpush.android.service.PushService;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the mutable fields below are shared by every caller in the process;
 * the pairs registerPushReceiver/unregisterPushReceiver and acquireWakeLock/releaseWakeLock
 * communicate only through those fields.
 */
public final class DeviceUtils {

    /**
     * Table of 176 constants filled in order by the static block; every index used in this class,
     * such as 3 passed as the first argument of nearly every Logger call, must stay within 0 to
     * 175 and keep its position.
     */
    private static final String[] strings;

    /**
     * Three permissions from the static block, plus the app's own permission name appended each
     * time checkPushRequirements runs with push enabled; repeated calls add duplicate names, which
     * are simply checked again with the same result.
     */
    private static final ArrayList<String> requiredPermissions;

    /**
     * Permissions that checkPushRequirements only warns about when they are not granted; a missing
     * one never makes it return false.
     */
    private static final ArrayList<String> optionalPermissions;

    /**
     * Also warning-only; the fourth entry is the same table value that gates the Wi-Fi lookups in
     * getWifiMac and getInterfaceMac.
     */
    private static final ArrayList<String> extraPermissions;

    /**
     * The receiver instance registered at runtime by registerPushReceiver; non-null means it is
     * registered, and unregisterPushReceiver sets it back to null only after a successful
     * unregister.
     */
    private static PushReceiver pushReceiver;
    
    /**
     * Values that isAllowedId rejects, either as an exact match or as a prefix of the candidate
     * id.
     */
    private static List<String> excludedPrefixes;

    /**
     * Wall-clock milliseconds at which acquireWakeLock last took the lock; releaseWakeLock
     * subtracts it to log how long the lock was held and then resets it to 0.
     */
    private static long wakeLockAcquiredAt;

    /**
     * Records which branch of getUniqueId produced the current id, stored as the matching
     * DeviceIdSource constant minus one; it keeps its initial 1 until getUniqueId runs.
     */
    public static int idSource = 1;

    static {
        // Entries are produced in index order, so the positions used throughout the class depend
        // on the order of these calls.
        String[] decoded = new String[176];
        for (int i = 0; i < decoded.length; i++) {
            decoded[i] = decode("");
        }
        strings = decoded;

        // Four excluded values consulted by isAllowedId on every device id check.
        excludedPrefixes = new ArrayList<String>();
        for (int i = 0; i < 4; i++) {
            excludedPrefixes.add(decode(""));
        }

        // Required and optional lists are filled with three entries each; checkPushRequirements
        // fails on a missing required one and only logs a missing optional one.
        requiredPermissions = new ArrayList<String>();
        optionalPermissions = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            requiredPermissions.add(decode(""));
        }
        for (int i = 0; i < 3; i++) {
            optionalPermissions.add(decode(""));
        }

        extraPermissions = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            extraPermissions.add(decode(""));
        }
        // Reuses table entry 24 rather than a new value, so the permission that gates the MAC
        // lookups is also reported when absent.
        extraPermissions.add(strings[24]);
    }

    // 解码混淆的字符串
    private static String decode(String encoded) {
        // Each character is XORed with one of five keys picked by its position modulo 5; for
        // example index 7 gives 7 % 5 = 2 and key 123. Because XOR with the same key undoes
        // itself, applying this twice returns the input, and the result is interned so equal
        // values share one instance.
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    /**
     * Last-resort source for getBestDeviceId. A value already stored in private preferences wins;
     * otherwise, without usable external storage a random UUID is kept in preferences, and with
     * storage the id cached by SignatureUtils is tried, then the id file or the preference UUID.
     */
    private static String getStoredDeviceId(Context context) {

        Logger.d(strings[3], strings[158]);

        SharedPreferences local = context.getSharedPreferences(strings[82], Context.MODE_PRIVATE);
        // Same preference file and key that getOrCreateUuid writes, so once a random UUID has been
        // stored it is returned here directly on later calls.
        String uuid = local.getString(strings[83], null);
        if (StringUtils.isEmpty(uuid)) {
            if (!checkExternalStorageState()) {
                uuid = getOrCreateUuid(context);
            } else {
                uuid = SignatureUtils.getFileId(context);
                if (TextUtils.isEmpty(uuid)) {
                    // Before Android M there are no runtime grants, so the file route is taken
                    // unconditionally there; from M both permissions at entries 38 and 39 must be
                    // granted, otherwise the preference UUID is used.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (hasPermission(context, strings[38]) && hasPermission(context, strings[39]))) {
                        uuid = getOrCreateIdFile(context);
                    } else {
                        uuid = getOrCreateUuid(context);
                    }
                }
            }
        }

        return uuid;
    }

    /**
     * Reads the id from the first line of a file under the external storage path, or creates a new
     * id and writes it there. Either way the id is also handed to SignatureUtils.saveFileId, so
     * getStoredDeviceId finds it on the next call without touching the file.
     */
    private static String getOrCreateIdFile(Context context) {
        String pathName = null;
        String path = getExternalStoragePath();
        if (path != null) {
            pathName = path + strings[15];
        }

        File idFile = null;
        if (!StringUtils.isEmpty(pathName)) {
            idFile = new File(pathName);
        }

        String uuid;
        try {
            // An existing file that is empty or cannot be read falls through to creating a new id,
            // and the file is then overwritten below.
            if (idFile != null && idFile.exists()) {
                ArrayList<String> lines = FileUtils.readLines(new FileInputStream(idFile));
                if (lines.size() > 0) {
                    uuid = lines.get(0);
                    SignatureUtils.saveFileId(context, uuid);
                    Logger.i(strings[3], strings[19] + uuid);
                    return uuid;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // nameUUIDFromBytes is deterministic, so two calls within the same millisecond produce the
        // same UUID and therefore the same hashed id.
        uuid = StringUtils.hash(UUID.nameUUIDFromBytes((System.currentTimeMillis() + "").getBytes()).toString());
        // Saved before any file work so the caller and later lookups still get this id when the
        // file cannot be created or written.
        SignatureUtils.saveFileId(context, uuid);
        try {
            // No external storage path means the id lives only in the SignatureUtils store.
            if (idFile == null) {
                Logger.e(strings[3], strings[16]);
                return uuid;
            } else {
                // createNewFile returns false instead of failing when the file already exists, and
                // the FileOutputStream below truncates it anyway.
                idFile.createNewFile();
            }
        } catch (IOException e) {
            Logger.i(strings[3], strings[17], e);
            return uuid;
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(idFile);
            // Written with the platform default charset and no line break, so the first line read
            // back at the top of this method is the whole id.
            fos.write(uuid.getBytes());
            fos.flush();
            Logger.i(strings[3], strings[20]);
        } catch (IOException e) {
            Logger.i(strings[3], strings[18], e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }

        return uuid;
    }

    /**
     * Returns the UUID kept under the shared preference key, creating and storing a random one on
     * first use; commit writes synchronously, so a read right after this call sees the value.
     */
    private static String getOrCreateUuid(Context context) {
        SharedPreferences local = context.getSharedPreferences(strings[82], Context.MODE_PRIVATE);
        String uuid = local.getString(strings[83], null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = local.edit();
            editor.putString(strings[83], uuid);
            editor.commit();
        }
        return uuid;
    }

    // 注册PushReceiver
    private static boolean registerPushReceiver(Context ctx) {
        // Registers one shared receiver for up to three filters. The second filter is skipped when
        // SdkConfig.jobServiceEnabled is set, which checkPushRequirements decides before it calls
        // this method. The third filter carries the highest priority and the app's package name as
        // a category, which matches the category sendBroadcastWithExtras adds. Returns true also
        // when a receiver was already registered, and false if any registration throws.
        Logger.i(strings[3], strings[167]);
        try {
            if (pushReceiver == null) {
                pushReceiver = new PushReceiver();
                ctx.registerReceiver(pushReceiver, new IntentFilter(strings[166]));
                if (!SdkConfig.jobServiceEnabled) {
                    ctx.registerReceiver(pushReceiver, new IntentFilter(strings[168]));
                }
                // An intent matches a filter only if every category on the intent is listed in the
                // filter, so adding the package category here lets this filter accept the
                // broadcasts sent by sendBroadcastWithExtras.
                IntentFilter intentFilter = new IntentFilter(strings[170]);
                intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
                intentFilter.addCategory(ctx.getPackageName());
                ctx.registerReceiver(pushReceiver, intentFilter);
            } else {
                Logger.dd(strings[3], strings[169]);
            }
        } catch (Exception e) {
            Logger.ww(strings[3], strings[171] + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Maps a signed byte to 0..255, for example (byte) -1 becomes 255 and (byte) 127 stays 127.
     */
    public static int toUnsigned(byte value) {
        return value & 0xFF;
    }

    /**
     * Uses the resource display metrics, which may exclude system decorations; when metrics are
     * null, table entry 51 is returned instead of dimensions.
     */
    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm == null ? strings[51] : dm.widthPixels + "" + dm.heightPixels;
    }

    /**
     * Builds a string of fields joined by table entry 48: release plus SDK level, model, a
     * manifest value, device, a fingerprint, the caller's version, a 0 or 1 flag from the APK
     * path, and the screen size. Blank model, device or manifest value is replaced by a single
     * space so the field positions stay fixed.
     */
    public static String getUserAgent(Context context, String str) {
        String sdk = Build.VERSION.RELEASE + "" + Integer.toString(Build.VERSION.SDK_INT);
        String model = Build.MODEL;
        String name = ManifestUtils.getValueOrDefault(context, strings[45], strings[42]);
        String device = Build.DEVICE;
        String modelName = " ";
        String deviceName = " ";
        ApplicationInfo appInfo = context.getApplicationInfo();
        if (!TextUtils.isEmpty(model)) {
            modelName = model;
        }
        if (!TextUtils.isEmpty(device)) {
            deviceName = device;
        }
        // The parameter first carries the caller's version and is then reused to hold the
        // assembled result.
        String version = str;
        String nameText = name;
        if (TextUtils.isEmpty(nameText)) {
            nameText = " ";
        }
        String fin = SignatureUtils.getFingerprint(" ");
        str = sdk + strings[48] + modelName + strings[48] + nameText + strings[48] + deviceName + strings[48] + fin + strings[48] + version + strings[48];
        String sourceDir = appInfo.sourceDir;
        boolean useOnArt;
        // Only an APK path starting with entry 49 sets the flag to 1; an empty path, a path
        // starting with entry 44 or any other path gives 0, with a different log line for each
        // case.
        if (StringUtils.isEmpty(sourceDir)) {
            Logger.e(strings[3], strings[46]);
            useOnArt = false;
        } else {
            Logger.d(strings[3], strings[47] + sourceDir);
            if (sourceDir.startsWith(strings[49])) {
                useOnArt = true;
            } else if (sourceDir.startsWith(strings[44])) {
                useOnArt = false;
            } else {
                Logger.i(strings[3], strings[43]);
                useOnArt = false;
            }
        }
        str = str + (useOnArt ? 1 : 0) + strings[48] + getScreenSize(context);
        return str;
    }

    // The device's description for a crash report: system version, model, device and screen size
    public static JSONObject getDeviceInfo(Context context) throws JSONException {
        JSONObject info = new JSONObject();
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("sdk_int", Build.VERSION.SDK_INT);
        info.put("model", Build.MODEL);
        info.put("device", Build.DEVICE);
        info.put("screen", getScreenSize(context));
        return info;
    }

    /**
     * Each char is cut to its low 8 bits before hashing with the algorithm named by entry 2, so
     * characters above 0xFF lose their high byte; for example U+0141 is hashed as 0x41. Returns an
     * empty string when hashing fails. getHashedDeviceId and getInterfaceMac compare digests made
     * here, so changing the byte conversion or hex output breaks those comparisons.
     */
    public static String digestChars(String str) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance(strings[2]);
            char[] cs = str.toCharArray();
            byte[] bytes = new byte[cs.length];
            for (int i = 0; i < cs.length; i++)
                bytes[i] = (byte) cs[i];
            byte[] digest = md.digest(bytes);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                int unsignedByte = digest[i] & 0xFF;
                if (unsignedByte < 16)
                    hexString.append("");
                hexString.append(Integer.toHexString(unsignedByte));
            }
            result = hexString.toString();
        } catch (Exception nsae) {
            Logger.d(strings[3], strings[5]);
        }
        return result;
    }

    /**
     * Same digest and hex output as digestChars, but the bytes are hashed as given, with no
     * per-char truncation.
     */
    public static String digestBytes(byte[] bytes) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance(strings[2]);
            byte[] digest = md.digest(bytes);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                int unsignedByte = digest[i] & 0xFF;
                if (unsignedByte < 16)
                    hexString.append("");
                hexString.append(Integer.toHexString(unsignedByte));
            }
            result = hexString.toString();
        } catch (Exception nsae) {
            Logger.d(strings[3], strings[5]);
        }
        return result;
    }

    /**
     * Lists the class names of receivers that resolve the intent. When a permission is given, only
     * receivers whose package holds it are kept; a null or empty permission keeps all. On any
     * failure the names collected so far are returned, which may be an empty list.
     */
    private static List<String> queryReceiverNames(Context context, Intent intent, String permission) {
        List<String> receiverNames = new ArrayList<String>();
        try {
            List<ResolveInfo> infoList = context.getPackageManager().queryBroadcastReceivers(intent, 0);
            PackageManager pm = context.getPackageManager();
            for (ResolveInfo info : infoList) {
                if (info.activityInfo != null) {
                    String name = info.activityInfo.name;
                    if (!TextUtils.isEmpty(name)) {
                        boolean hasPermission = true;
                        if (!TextUtils.isEmpty(permission)) {
                            hasPermission = pm.checkPermission(permission, info.activityInfo.packageName) == PackageManager.PERMISSION_GRANTED;
                        }
                        if (hasPermission) {
                            receiverNames.add(name);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return receiverNames;
    }

    /**
     * Only the first four entries of the array are examined, so callers must pass at least four
     * and anything after the fourth is ignored.
     */
    public static List<String> getMissingPermissions(Context context, String[] permissions) {
        List<String> missingPermissions = new ArrayList<String>();

        for (int i = 0; i < 4; i++) {
            String permission = permissions[i];
            if (!hasPermission(context, permission)) {
                missingPermissions.add(permission);
            }
        }
        return missingPermissions;
    }

    /**
     * Returns null for a null or empty id. Otherwise it builds an object with the id, the app key
     * and SignatureUtils.getUid under entries 104, 54 and 103; a failure while filling it also
     * gives null.
     */
    public static JSONObject buildIdJson(String appKey, String imei) {
        JSONObject json = null;
        if (imei == null || imei.length() == 0)
            return json;
        json = new JSONObject();
        try {
            json.put(strings[104], imei);
            json.put(strings[54], appKey);
            json.put(strings[103], SignatureUtils.getUid());
        } catch (Exception e) {
            Logger.e(strings[3], e.getMessage());
            json = null;

        }
        return json;
    }

    /**
     * Same three keys as buildIdJson, but the id field holds the whole array; a null or empty
     * array gives null.
     */
    public static JSONObject buildIdArrayJson(String appKey, JSONArray jsIMEIArray) {
        JSONObject jsIMEIJSON = null;
        if (jsIMEIArray == null || jsIMEIArray.length() == 0)
            return jsIMEIJSON;
        jsIMEIJSON = new JSONObject();
        try {
            jsIMEIJSON.put(strings[104], jsIMEIArray);
            jsIMEIJSON.put(strings[54], appKey);
            jsIMEIJSON.put(strings[103], SignatureUtils.getUid());
        } catch (Exception e) {
            Logger.e(strings[3], e.getMessage());
            jsIMEIJSON = null;
        }
        return jsIMEIJSON;
    }

    /**
     * Releases the lock that acquireWakeLock stored in WakeLockHolder only when it is held. If the
     * acquire time was never recorded, the logged duration is the full current time, because the
     * start value is 0.
     */
    public static void releaseWakeLock() {
        try {
            PowerManager.WakeLock wakeLock = WakeLockHolder.getInstance().getWakeLock();
            if (wakeLock != null) {
                if (wakeLock.isHeld()) {
                    try {
                        wakeLock.release();
                        long now = System.currentTimeMillis();
                        // The held time is measured from wakeLockAcquiredAt, which is then zeroed
                        // so a second release does not report the same span again.
                        long heldTime = now - wakeLockAcquiredAt;
                        wakeLockAcquiredAt = 0L;

                        Logger.v(strings[3], strings[106] + heldTime);
                    } catch (RuntimeException re) {
                        Logger.d(strings[3], strings[107], re);
                    }
                } else {
                    Logger.v(strings[3], strings[108]);
                }
            }
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
            Logger.d(strings[3], strings[109]);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(strings[3], strings[105]);
        }
    }

    /**
     * Posts an ongoing notification that the user cannot swipe away. Tapping it broadcasts back to
     * PushReceiver with the message and a flag in extras. This only happens when checkSignature
     * accepts the app's signing certificate. When PushReceiver is not declared in the manifest,
     * the message is handed to ShowMessageTask on the main thread instead.
     */
    public static void showNotification(final Context context, String string, int i) {
        if (!checkSignature(context)) {
            Logger.v(strings[3], strings[58]);
            return;
        }
        // A Handler on the main looper lets this run from any thread, including threads without a
        // looper of their own.
        if (!hasReceiver(context, PushReceiver.class)) {
            new Handler(Looper.getMainLooper()).post(new ShowMessageTask(context, string));
            return;
        }
        Logger.d(strings[3], strings[64]);

        Intent intent = new Intent(context, PushReceiver.class);
        intent.setAction(strings[62]);
        intent.putExtra(strings[59], true);
        intent.putExtra(strings[56], string);
        intent.putExtra(strings[54], -1);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every such notification share one
        // PendingIntent, so its extras are replaced by the latest message.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(strings[60]);
        int appIconResId = 0;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getApplicationContext().getPackageName(), 0);
            appIconResId = appInfo.icon;
        } catch (Exception e) {
            Logger.ii(strings[3], strings[61], e);
            appIconResId = android.R.drawable.ic_menu_share;
        }

        String title = strings[57];
        String content = strings[53];
        long when = System.currentTimeMillis();

        Notification notification = null;
        // From Honeycomb the builder is used; older systems take the reflective path below, and if
        // that call fails the notification is still posted without its title and text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Notification.Builder builder = new Notification.Builder(context.getApplicationContext())
                    .setContentTitle(title).setContentText(content).setContentIntent(pendingIntent)
                    .setSmallIcon(appIconResId).setTicker(string).setWhen(when);
            notification = builder.getNotification();
            notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        } else {
            notification = new Notification(appIconResId, string, when);
            notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
            try {
                Class<?> classNotification = Class.forName(strings[63]);
                Method m = classNotification.getDeclaredMethod(strings[55],
                        new Class[]{Context.class, CharSequence.class, CharSequence.class, PendingIntent.class});
                m.invoke(notification, new Object[]{context, title, content, pendingIntent});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (notification != null) {
            // The id is the message's hash code, so posting the same text again replaces the
            // earlier notification instead of adding another.
            notificationManager.notify(string.hashCode(), notification);
        }
    }

    /**
     * Broadcasts the caller's extras under the given action, scoped to the app by a package-name
     * category. A null bundle is refused with an error log. If sending throws, it falls back to
     * sendBroadcastToReceivers, which only resends for the action in entry 35.
     */
    public static void sendBroadcastWithExtras(Context context, String action, Bundle extras) {
        if (extras == null) {
            Logger.ee(strings[3], strings[75]);
            return;
        }
        Intent intent = new Intent(action);
        try {
            // Adds the cached meta value into the caller's Bundle itself, so the caller sees that
            // extra key afterwards.
            extras.putString(strings[73], DeviceInfo.getCachedMetaValue());
            intent.putExtras(extras);
            intent.addCategory(context.getPackageName());
            context.sendBroadcast(intent);
        } catch (Throwable e) {
            Logger.ww(strings[3], strings[72] + e.getMessage() + strings[74] + action);
            sendBroadcastToReceivers(context, intent, null);
        }
    }

    /**
     * A null key still produces an empty, non-null bundle, so the null check in
     * sendBroadcastWithExtras never rejects a call made from here.
     */
    public static void sendBroadcastWithExtra(Context context, String action, String key, String content) {
        Bundle bundle = new Bundle();
        if (!(key == null)) {
            bundle.putString(key, content);
        }
        sendBroadcastWithExtras(context, action, bundle);
    }

    /**
     * Schedules the job and returns true only when JobScheduler reports a result above 0. It
     * returns false below Lollipop, for null arguments, or when the manifest check fails.
     */
    private static boolean scheduleJob(Context context, JobInfo job) {
        boolean success = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        if (context == null || job == null) {
            return false;
        }
        // While the job service flag is still off, as on the first call from
        // checkPushRequirements, PushJobService must be declared and protected by exactly the
        // permission in entry 98 before anything is scheduled.
        if (!SdkConfig.jobServiceEnabled) {
            ComponentName jobServiceComponentName = new ComponentName(context.getPackageName(), PushJobService.class.getName());
            try {
                PackageManager pm = context.getPackageManager();
                ServiceInfo serviceInfo = pm.getServiceInfo(jobServiceComponentName, PackageManager.GET_META_DATA);
                if (serviceInfo == null) {
                    Logger.v(strings[3], strings[97] + PushJobService.class.getName());
                    return false;
                }
                String permission = serviceInfo.permission;
                if (!strings[98].equals(permission)) {
                    Logger.v(strings[3], PushJobService.class.getName() + strings[96]);
                    return false;
                }
            } catch (Throwable thr) {
                Logger.v(strings[3], strings[97] + PushJobService.class.getName());
                return false;
            }
        }
        try {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(strings[100]);
            int result = scheduler.schedule(job);
            if (result <= 0) {
                Logger.v(strings[3], strings[102] + job.getId() + strings[101] + result);
            } else {
                success = true;
            }
        } catch (Exception e) {
            Logger.v(strings[3], strings[102] + job.getId() + strings[99] + e.getLocalizedMessage());
            success = false;
        }
        return success;
    }

    /**
     * Builds an explicit intent for the class, so this is true only when the manifest declares
     * that class as a receiver; receivers registered at runtime are not visible to PackageManager.
     */
    private static boolean hasReceiver(Context context, Class<?> clazz) {
        boolean hasReceiver = false;
        try {
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent(context, clazz);
            List<ResolveInfo> resInfos = pm.queryBroadcastReceivers(intent, 0);
            if (!resInfos.isEmpty()) {
                hasReceiver = true;
            }
        } catch (Throwable e) {
            Logger.ww(strings[3], strings[94] + e.getMessage());
        }

        return hasReceiver;
    }

    /**
     * True when a manifest receiver of this package whose class name equals className answers the
     * action. A receiver entry with a null name throws inside the loop, and that case ends as
     * false.
     */
    private static boolean isReceiverRegistered(Context context, String className, String action) {
        try {
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent(action);
            // Limiting the implicit intent to the app's own package keeps receivers of other apps
            // out of the result.
            intent.setPackage(context.getPackageName());
            List<ResolveInfo> resInfos = pm.queryBroadcastReceivers(intent, 0);
            for (ResolveInfo resInfo : resInfos) {
                ActivityInfo activityInfo = resInfo.activityInfo;
                if (activityInfo != null) {
                    if (activityInfo.name.equals(className)) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            Logger.ww(strings[3], strings[8] + e.getMessage());
        }
        return false;
    }

    /**
     * True when any installed service, in this package or another, resolves the action.
     */
    private static boolean hasServiceAction(Context context, String action, boolean checkExported) {
        boolean hasReceiver = false;
        try {
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent(action);
            List<ResolveInfo> resInfos = pm.queryIntentServices(intent, 0);
            if (!resInfos.isEmpty()) {
                hasReceiver = true;
            }
        } catch (Throwable e) {
            Logger.ww(strings[3], strings[41] + e.getMessage());
        }

        return hasReceiver;
    }

    /**
     * When either MAC is empty, the secure ids alone decide. Otherwise both must match, with MACs
     * compared ignoring case, so AA:BB and aa:bb count as equal. secureId must not be null;
     * checkDeviceIdentity passes a space in place of an empty value.
     */
    private static boolean matchDeviceIds(String secureId, String storedSecureId, String macAddress, String storedMacAddress) {
        boolean deviceIdentity = false;
        if (StringUtils.isEmpty(macAddress) || StringUtils.isEmpty(storedMacAddress)) {
            deviceIdentity = secureId.equals(storedSecureId);
        } else if (secureId.equals(storedSecureId) && macAddress.equalsIgnoreCase(storedMacAddress)) {
            deviceIdentity = true;
            Logger.i(strings[3], strings[85]);
        } else {
            Logger.i(strings[3], strings[84]);
        }
        return deviceIdentity;
    }

    /**
     * Scans the file at entry 71 line by line. For each line that contains entry 70, the trimmed
     * text after the located position is appended, provided that position is not the last
     * character. Values from several matching lines are joined without a separator. An IOException
     * returns whatever was gathered, and a missing file gives an empty string.
     */
    public static String readFieldFromFile() {
        StringBuffer sb = new StringBuffer();
        if (new File(strings[71]).exists()) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(new File(strings[71])));

                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.contains(strings[70])) {

                        int i = line.indexOf("");

                        if (i >= 0 && i < line.length() - 1) {
                            String value = line.substring(i + 1).trim();
                            sb.append(value);
                        }
                    }
                }

                reader.close();
            } catch (IOException e) {
            }
        }

        return sb.toString();
    }

    /**
     * Encodes the text with the charset named by entry 4 before hashing, whereas digestChars cuts
     * each char to 8 bits, so the two methods can produce different digests for the same text.
     */
    public static String hashString(String message) {
        String result = "";
        try {
            MessageDigest digest = MessageDigest.getInstance(strings[2]);
            byte[] bytes = digest.digest(message.getBytes(strings[4]));
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                int unsignedByte = bytes[i] & 0xFF;
                if (unsignedByte < 16)
                    hexString.append("");
                hexString.append(Integer.toHexString(unsignedByte));
            }
            result = hexString.toString();
        } catch (Exception nsae) {
            Logger.d(strings[3], strings[5]);
        }
        return result;
    }

    /**
     * Resends the intent separately to each receiver that resolves it, addressing every class name
     * as a component of this app's package. This happens only for the action in entry 35; for
     * other actions the call does nothing, and a failed send to one receiver does not stop the
     * others.
     */
    private static void sendBroadcastToReceivers(Context ctx, Intent pushIntent, String packageForTest) {
        String action = pushIntent.getAction();
        if (strings[35].equals(action)) {
            List<String> receiverNames = queryReceiverNames(ctx, pushIntent, null);
            if (!receiverNames.isEmpty()) {
                for (String className : receiverNames) {
                    try {
                        // Each receiver gets its own clone, so setting the component does not
                        // change the intent used for the next name.
                        Intent intent = (Intent) pushIntent.clone();
                        intent.setComponent(new ComponentName(ctx.getPackageName(), className));
                        if (TextUtils.isEmpty(null))
                            ctx.sendBroadcast(intent);
                        else {
                            ctx.sendBroadcast(intent, null);
                        }
                    } catch (Exception e) {
                        Logger.ww(strings[3], strings[34] + e.getMessage() + strings[36] + action);
                    }
                }
                return;
            }
            Logger.ww(strings[3], strings[37] + action);
        }
    }

    /**
     * True only when an active network exists and reports itself connected; a missing service or
     * any exception counts as not connected.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(strings[79]);
            NetworkInfo info = cm.getActiveNetworkInfo();

            if ((info != null) && (info.isConnected())) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Like hasReceiver but for services: true only when the manifest declares the class as a
     * service.
     */
    private static boolean hasService(Context context, Class<?> clazz) {
        boolean hasReceiver = false;
        try {
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent(context, clazz);
            List<ResolveInfo> resInfos = pm.queryIntentServices(intent, 0);
            if (!resInfos.isEmpty()) {
                hasReceiver = true;
            }
        } catch (Throwable e) {
            Logger.ww(strings[3], strings[120] + e.getMessage());
        }

        return hasReceiver;
    }

    /**
     * Checks the grant state for this app's own package through PackageManager. A null context or
     * empty permission throws inside the try, so it is logged and the method answers false rather
     * than failing.
     */
    public static boolean hasPermission(Context ctx, String permission) {
        try {
            if ((ctx == null) || (TextUtils.isEmpty(permission))) {
                throw new IllegalArgumentException(strings[6]);
            }
            if (ctx.getPackageManager().checkPermission(permission, ctx.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Packs the first three numeric parts split by the regex in entry 117. For parts 3, 1 and 2
     * the result is 3<<16 + 1<<8 + 2 = 196608 + 256 + 2 = 196866. Fewer than three parts throws
     * ArrayIndexOutOfBoundsException, a non-numeric part throws NumberFormatException, and a minor
     * or micro above 255 spills into the next field.
     */
    public static int parseVersionCode(String versionName) {
        String[] split = versionName.split(strings[117]);
        int major = Integer.parseInt(split[0]);
        int minor = Integer.parseInt(split[1]);
        int micro = Integer.parseInt(split[2]);

        return (major << 16) + (minor << 8) + micro;
    }

    /**
     * Returns the first IPv4 address that is not loopback, in the order the interfaces enumerate;
     * an empty string means none was found or the enumeration failed.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if ((!inetAddress.isLoopbackAddress()) && ((inetAddress instanceof Inet4Address)))
                        return inetAddress.getHostAddress().toString();
                }
            }
        } catch (Exception e) {
            Logger.w(strings[3], strings[172]);
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the active network's type name followed by its subtype name when that is non-empty.
     * Entry 80 is used when there is no active network or no type name, and also when an exception
     * occurs before either is read.
     */
    public static String getNetworkType(Context context) {
        String netType = strings[80];
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(strings[79]);
            NetworkInfo info = connMgr.getActiveNetworkInfo();
            if (info == null)
                return netType;
            String typeName = info.getTypeName();
            String extraStr = info.getSubtypeName();

            if (typeName == null) {
                netType = strings[80];
            } else {
                netType = typeName;
                if (!StringUtils.isEmpty(extraStr)) {
                    netType = netType + "" + extraStr;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return netType;
    }

    /**
     * Prefers the Wi-Fi manager's value, which getWifiMac gives only below Android M, and falls
     * back to reading the network interface; defValue is returned when both come back empty.
     */
    public static String getMacAddress(Context ctx, String defValue) {
        String mac = getWifiMac(ctx);
        if (TextUtils.isEmpty(mac)) {
            mac = getInterfaceMac(ctx);
        }
        if (!TextUtils.isEmpty(mac)) {
            defValue = mac;
        }
        return defValue;
    }

    /**
     * Hashes the lower-cased MAC followed by Build.MODEL. getInterfaceMac checks
     * SignatureUtils.getMacHash with the same formula, so both must change together. Returns null
     * when no MAC is available or an exception occurs.
     */
    public static String getHashedDeviceId(Context ctx) {
        try {
            String macAddr = getMacAddress(ctx, "");
            if ((macAddr == null) || (macAddr.equals("")))
                return null;

            Logger.i(strings[3], strings[33] + macAddr);

            String macAndOem = macAddr.toLowerCase() +
                    Build.MODEL;

            return digestChars(macAndOem);
        } catch (Exception ex) {
            Logger.i(strings[3], "", ex);
        }return null;
    }

    /**
     * Returns defValue when the permission in entry 1 is missing or the call throws; otherwise
     * whatever TelephonyManager returns, which may be null.
     */
    public static String getSimSerial(Context ctx, String defValue) {
        String simSerial = defValue;
        try {
            if (hasPermission(ctx, strings[1])) {
                TelephonyManager tm = (TelephonyManager) ctx.getSystemService(strings[0]);

                simSerial = tm.getSimSerialNumber();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return simSerial;
    }

    /**
     * True only when the storage state string equals entry 173 exactly; any other state is logged
     * at debug level.
     */
    private static boolean checkExternalStorageState() {

        boolean inExpectedState = Environment.getExternalStorageState().equals(strings[173]);
        if (!inExpectedState) {
            Logger.d(strings[3], strings[174]);
        }

        return inExpectedState;
    }

    /**
     * Rejects empty ids and ids shorter than 10 characters, so a 9-character id fails whatever its
     * content. Also rejects any id that equals or starts with one of the excluded values.
     */
    private static boolean isAllowedId(String deviceId) {
        if ((StringUtils.isEmpty(deviceId)) || (deviceId.length() < 10)) {
            return false;
        }

        for (int i = 0; i < excludedPrefixes.size(); i++) {
            if ((deviceId.equals(excludedPrefixes.get(i)))
                    || (deviceId.startsWith(excludedPrefixes.get(i)))) {
                return false;
            }
        }

        return true;
    }

    // 仅当状态为2或5时返回粘性广播中的数值
    public static int getStickyLevel(Context context) {
        // Passing a null receiver returns the last sticky broadcast for the filter without
        // registering anything; -1 comes back for a null context, no sticky intent, or any status
        // other than 2 or 5.
        if (context == null) {
            return -1;
        }

        boolean statusMatches = false;
        int level = -1;
        Intent stickyIntent = null;
        IntentFilter filter = new IntentFilter(strings[12]);
        try {
            stickyIntent = context.registerReceiver(null, filter);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (stickyIntent != null) {
            int status = stickyIntent.getIntExtra(strings[14], -1);

            statusMatches = (status == 2) || (status == 5);

            if (statusMatches)
                level = stickyIntent.getIntExtra(strings[13], -1);
        }

        return level;
    }

    /**
     * Appends entry 11 to the external storage root. A null or empty root is returned as it is,
     * and callers such as getIdFilePath then skip file access.
     */
    private static String getExternalStoragePath() {
        String externalStoragePath = null;
        try {
            externalStoragePath = Environment.getExternalStorageDirectory().getPath();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
        if (StringUtils.isEmpty(externalStoragePath)) {
            return externalStoragePath;
        }
        return externalStoragePath + strings[11];
    }

    /**
     * Same pattern as getSimSerial: defValue is kept unless the permission in entry 1 is granted
     * and TelephonyManager answers without throwing.
     */
    public static String getImei(Context ctx, String defValue) {
        String imei = defValue;
        try {
            if (hasPermission(ctx, strings[1])) {
                TelephonyManager tm = (TelephonyManager) ctx.getSystemService(strings[0]);

                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * Replaces the id file with one holding only the given id and returns the id, or null on any
     * failure. mkdir creates just the last directory level, so its parents must already exist.
     * clearDeviceIds passes an empty id, which leaves an empty file.
     */
    private static String saveIdToFile(String id) {
        String path = getExternalStoragePath();
        if (StringUtils.isEmpty(path)) {
            Logger.e(strings[3], strings[155]);
            return null;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            try {
                dir.mkdir();
            } catch (Exception e) {
                Logger.i(strings[3], strings[157], e);
            }
        }

        // getIdFilePath rebuilds the same path as above, so this fails only when the storage root
        // is unavailable.
        if (StringUtils.isEmpty(getIdFilePath())) {
            Logger.ee(strings[3], strings[119]);
            return null;
        }
        String pathName = path + strings[50];

        File idFile = new File(pathName);
        if (idFile.exists()) {
            try {
                // File.delete reports most failures by returning false rather than throwing; the
                // stream opened below truncates a file that survived, so the old content is still
                // replaced.
                idFile.delete();
            } catch (SecurityException ignored) {
                return null;
            }
        }
        try {
            idFile.createNewFile();
        } catch (IOException e) {
            Logger.i(strings[3], strings[17], e);
            return null;
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(idFile);
            fos.write(id.getBytes());
            fos.flush();
            Logger.i(strings[3], strings[154]);
        } catch (IOException e) {
            Logger.i(strings[3], strings[156], e);
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }

        return id;
    }

    /**
     * Reads entry 175 from secure settings. Any exception gives an empty string, but a setting
     * that is not present yields null, so callers check with isEmpty rather than equals.
     */
    public static String getSecureId(Context ctx) {
        String secureId = "";
        try {
            secureId = Settings.Secure.getString(ctx.getContentResolver(), strings[175]);
        } catch (SecurityException ignored) {
        } catch (Exception ignored) {
        }
        return secureId;
    }

    /**
     * Writes the id file only when storage is in the expected state and the permission in entry 38
     * is granted; from Android M the permission in entry 39 is also required. Returns the saved id
     * or null.
     */
    private static String saveIdIfPermitted(Context ctx, String id) {
        String savedId = null;
        if ((checkExternalStorageState()) && (hasPermission(ctx, strings[38]))) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                savedId = saveIdToFile(id);
            } else {
                if ((hasPermission(ctx, strings[38])) && (hasPermission(ctx, strings[39])))
                    savedId = saveIdToFile(id);
            }
        }

        return savedId;
    }

    /**
     * Same permission gate as getImei; a denied permission or an exception leaves defValue.
     */
    public static String getImsi(Context ctx, String defValue) {
        String imsi = defValue;
        try {
            if (hasPermission(ctx, strings[1])) {
                TelephonyManager tm = (TelephonyManager) ctx.getSystemService(strings[0]);
                imsi = tm.getSubscriberId() ;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imsi;
    }

    /**
     * Returns the first line of the id file, or null when the path is unavailable, the file is
     * missing or empty, or reading fails.
     */
    private static String readIdFromFile() {
        String id = null;
        String pathName = getIdFilePath();
        if (StringUtils.isEmpty(pathName)) {
            Logger.ee(strings[3], strings[119]);
            return null;
        }

        File file = new File(pathName);
        if (file.exists()) {
            try {
                ArrayList<String> lines = FileUtils.readLines(new FileInputStream(file));
                if (lines.size() > 0) {
                    id = lines.get(0);
                    Logger.i(strings[3], strings[118] + id);
                    return id;
                }
            } catch (Exception e) {
            }
        }

        return id;
    }

    /**
     * Empty ids are ignored, so blanking the stores goes through clearDeviceIds instead.
     */
    public static void storeDeviceId(Context ctx, String id) {
        if (StringUtils.isEmpty(id)) {
            return;
        }
        // Writes to settings first, then the file, then the in-memory cache; the settings and file
        // writes quietly do nothing when their permissions are missing.
        writeIdToSettings(ctx, id);
        saveIdIfPermitted(ctx, id);
        DeviceInfo.saveUniqueId(id);
    }

    /**
     * Resolves the unique id from the first non-empty source: cache, system settings, the external
     * id file, then a new digest. Each source after the cache copies its id into the remaining
     * stores, and idSource records which branch produced the result.
     */
    public static String getUniqueId(Context ctx) {
        String id = null;
        String idCache = DeviceInfo.getUniqueId();
        String settingsId = null;
        if (!StringUtils.isEmpty(idCache)) {
            id = idCache;
            // A cached id is returned at once, without refreshing settings or the file.
            idSource = DeviceIdSource.CACHED - 1;
            return id;

        }
        // The empty cached value is passed as the default, so when the settings permission is
        // missing this yields an empty result and the search moves on to the file.
        settingsId = readIdFromSettings(ctx, idCache);
        if (!StringUtils.isEmpty(settingsId)) {
            id = settingsId;
            idSource = DeviceIdSource.SETTINGS - 1;

            // An id from settings is copied to the file and the cache, so the file branch can find
            // it if settings are later cleared.
            saveIdIfPermitted(ctx, id);
            DeviceInfo.saveUniqueId(id);
        } else {
            // When storage is not in the expected state or the permissions are missing, id stays
            // null and the code goes straight to generating a new id.
            if (!checkExternalStorageState()) {
                Logger.e(strings[3], strings[40]);
            } else if ((hasPermission(ctx, strings[38])) && ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || ((hasPermission(ctx, strings[38])) && (hasPermission(ctx, strings[39]))))) {
                id = readIdFromFile();
            }
            if (!StringUtils.isEmpty(id)) {
                idSource = DeviceIdSource.STORAGE_FILE - 1;
                // An id recovered from the file is written back to settings and the cache.
                writeIdToSettings(ctx, id);

                DeviceInfo.saveUniqueId(id);
            } else {
                String imei = "";
                // The IMEI is part of the new id only below Android M; later systems contribute
                // the secure id and MAC only.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    imei = getImei(ctx, id);
                }

                String secureId = getSecureId(ctx);
                String macAddress = getMacAddress(ctx, "");
                // The random UUID makes every generated id unique even when the IMEI, secure id
                // and MAC are all empty.
                String uuid = UUID.randomUUID().toString();
                String text = imei + secureId + macAddress + uuid;

                // When hashing fails, digestChars returns an empty string and the raw UUID becomes
                // the id instead.
                id = digestChars(text);
                if (StringUtils.isEmpty(id)) {
                    id = uuid;
                }
                DeviceInfo.saveUniqueId(id);
                idSource = DeviceIdSource.GENERATED - 1;

                writeIdToSettings(ctx, id);

                saveIdIfPermitted(ctx, id);
            }
        }

        return id;
    }

    /**
     * Answers whether any installed package declares the permission, not whether this app holds
     * it. Unlike hasPermission, a null context or empty name throws IllegalArgumentException to
     * the caller.
     */
    private static boolean hasPermissionDefined(Context ctx, String permission) {
        if ((ctx == null) || (TextUtils.isEmpty(permission))) {
            throw new IllegalArgumentException(strings[6]);
        }
        boolean hasPermissionDefined = false;
        try {
            PackageManager pm = ctx.getPackageManager();
            pm.getPermissionInfo(permission, PackageManager.GET_META_DATA);
            hasPermissionDefined = true;
        } catch (Throwable e) {
            Logger.ww(strings[3], strings[7] + e.getMessage());
        }
        return hasPermissionDefined;
    }

    public static void scheduleAlarm(Context context) {
        Logger.d(strings[3], strings[65]);
        // The interval in seconds is scaled to milliseconds, for example 290 seconds gives a delay
        // of 290000 ms.
        long delay = SignatureUtils.getAlarmIntervalSeconds() * 1000;
        long triggerAt = System.currentTimeMillis() + delay;
        Logger.i(strings[3], strings[66] + delay + strings[69]);
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarm = (AlarmManager) context.getSystemService(strings[68]);
        try {
            // From KitKat a zero-length window makes a single exact alarm at triggerAt; older
            // systems get an inexact alarm that repeats every delay.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarm.setWindow(AlarmManager.RTC_WAKEUP, triggerAt, 0, pendingIntent);
            } else {
                alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, triggerAt, delay, pendingIntent);
            }
        } catch (Exception e) {
            Logger.ww(strings[3], strings[67] + e.getMessage());
        }
    }

    /**
     * True when the manifest of this package declares a receiver with that class name; receivers
     * registered at runtime are not counted.
     */
    private static boolean hasReceiverDeclared(Context ctx, String className) {
        boolean declared = false;
        try {
            PackageManager pm = ctx.getPackageManager();
            String packageName = ctx.getPackageName();
            ComponentName componentName = new ComponentName(packageName, className);
            pm.getReceiverInfo(componentName, PackageManager.GET_META_DATA);
            declared = true;
        } catch (Throwable e) {
            Logger.ww(strings[3], strings[153] + e.getMessage());
        }
        return declared;
    }


    /**
     * Requires Android N. Job id 123 is fixed, and JobScheduler replaces a pending job that has
     * the same id, so repeated calls leave one job.
     */
    public static boolean scheduleNetworkJob(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return false;
        JobInfo jobInfo = new JobInfo.Builder(123, new ComponentName(context, PushJobService.class)).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build();
        return scheduleJob(context, jobInfo);
    }

    /**
     * Returns the value stored under entry 23 in system settings, which can be null when absent.
     * The passed default is kept when the permission in entry 22 is missing or the read throws.
     */
    private static String readIdFromSettings(Context ctx, String id) {
        if (hasPermission(ctx, strings[22])) {
            try {
                id = Settings.System.getString(ctx.getContentResolver(), strings[23]);
            } catch (Exception e) {
                Logger.e(strings[3], strings[110]);
            }
        }
        return id;
    }


    /**
     * Needs Lollipop and the permission in entry 86. The job uses id 124, waits for an unmetered
     * network and is persisted across reboots.
     */
    public static boolean schedulePersistedJob(Context context) {
        boolean isPersisted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        if ((isPersisted) && (hasPermission(context, strings[86]))) {
            JobInfo jobInfo = new JobInfo.Builder(124, new ComponentName(context, PushJobService.class)).setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED).setPersisted(true).build();

            return scheduleJob(context, jobInfo);
        }
        return false;
    }

    /**
     * Null means either the connectivity service is unavailable, which is logged, or no network is
     * active.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(strings[79]);
        if (connectivityManager == null) {
            Logger.w(strings[3], strings[81]);
            return null;
        } else {
            return connectivityManager.getActiveNetworkInfo();
        }
    }

    /**
     * Returns the id only when the settings provider confirms the write. A missing permission, a
     * refused write or an exception all give null.
     */
    private static String writeIdToSettings(Context ctx, String id) {
        if (hasPermission(ctx, strings[22])) {
            try {
                boolean isAllowed = Settings.System.putString(ctx.getContentResolver(), strings[23], id);
                if (isAllowed)
                    return id;
            } catch (Exception e) {
                Logger.e(strings[3], strings[21]);
            }

        }
        return null;
    }

    public static void cancelAlarm(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Built the same way as in scheduleAlarm, with the same component, request code 0 and
        // flags 0, so the system matches it to the pending alarm and cancel removes it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        try {
            AlarmManager alarm = (AlarmManager) context.getSystemService(strings[68]);
            alarm.cancel(pendingIntent);
        } catch (Exception e) {
            Logger.w(strings[3], strings[95]);
        }
    }

    /**
     * Answers from the manifest, not from running processes: true when the service's declared
     * process name contains the package name. A service in the default process or in a process
     * such as package:push therefore counts, and an undeclared service gives false.
     */
    private static boolean isServiceRunning(Context context, String serviceClassName) {
        final PackageManager packageManager = context.getPackageManager();
        final ComponentName component = new ComponentName(context.getPackageName(), serviceClassName);
        try {
            ServiceInfo serviceInfo = packageManager.getServiceInfo(component, PackageManager.GET_META_DATA);
            Logger.v(strings[3], strings[10] + serviceInfo.processName);
            if (serviceInfo.processName.contains(context.getPackageName() + "")) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (NullPointerException e) {
            Logger.v(strings[3], strings[9] + serviceClassName);
        }
        return false;
    }

    public static void acquireWakeLock(Context context) {
        // Releasing first means at most one lock from this class is held, and it also resets the
        // timing field before a new start time is recorded.
        releaseWakeLock();
        try {
            // 获取电源管理器对象
            PowerManager pm = (PowerManager) context.getSystemService(strings[150]);
            // 获取PowerManager.WakeLock对象
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, SdkConfig.tagPrefix + strings[151]);

            // 设置引用计数 此处设置为false
            wakeLock.setReferenceCounted(false);
            // Stored in WakeLockHolder so that releaseWakeLock can find this lock later. The lock
            // is not reference counted, so one release frees it however many times acquire ran. It
            // is acquired without a timeout and stays held until releaseWakeLock.
            WakeLockHolder.getInstance().setWakeLock(wakeLock);
            if (!WakeLockHolder.getInstance().getWakeLock().isHeld()) {
                WakeLockHolder.getInstance().getWakeLock().acquire();
                // The start time is recorded only when this call actually acquired the lock.
                wakeLockAcquiredAt = System.currentTimeMillis();
                Logger.v(strings[3], strings[146]);
            } else {
                Logger.v(strings[3], strings[148]);

            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Logger.d(strings[3], strings[149]);
        } catch (Exception e) {

            e.printStackTrace();
            Logger.d(strings[3], strings[147]);
        }
    }

    /**
     * Uses the cached meta value when present; otherwise it reads the application meta-data key in
     * entry 52 from the manifest without caching it, and returns null when neither has a value.
     */
    public static String getMetaDataValue(Context ctx) {
        String value = DeviceInfo.getCachedMetaValue();
        if (StringUtils.isEmpty(value)) {
            PackageManager pm = ctx.getPackageManager();
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null &&
                        appInfo.metaData != null)
                    value = appInfo.metaData.getString(strings[52]);
            } catch (PackageManager.NameNotFoundException ignored) {
            }

        }

        return value;
    }

    /**
     * Classifies an id by the first pattern it matches: 1 for entry 159 and 2 for entry 161. It
     * returns 0 when the id is empty, matches entry 160, which is tried first, or matches none of
     * the patterns.
     */
    private static int checkIdFormat(String id) {
        int fmt = 0;
        if (StringUtils.isEmpty(id)) {
            Logger.w(strings[3], strings[162]);
        } else if (Pattern.matches(strings[160], id)) {
            Logger.i(strings[3], strings[165]);
        } else if (Pattern.matches(strings[159], id)) {
            fmt = 1;
            Logger.i(strings[3], strings[164]);
        } else if (Pattern.matches(strings[161], id)) {
            fmt = 2;
            Logger.i(strings[3], strings[163]);
        }
        return fmt;
    }

    /**
     * Compares the current IMEI, secure id and MAC with the stored ones and clears all stored ids
     * when the device appears to have changed. If nothing is stored, it returns without checking.
     */
    public static void checkDeviceIdentity(Context context) {
        StoredIdInfo idInfo = SignatureUtils.getStoredIdInfo();
        if (idInfo.isEmpty()) {
            Logger.i(strings[3], strings[77]);
            return;
        }
        String storedImei = idInfo.getImei();
        String storedSecureId = idInfo.getSecureId();
        String storedMacAddress = idInfo.getMacAddress();

        String imei = getImei(context, "");
        String secureId = getSecureId(context);
        // Empty current values become a single space, so the later equals calls never meet null
        // and an empty value cannot match an empty stored one.
        secureId = StringUtils.isEmpty(secureId) ? " " : secureId;
        boolean isDeviceMatch = true;
        String macAddress = getMacAddress(context, "");
        macAddress = StringUtils.isEmpty(macAddress) ? " " : macAddress;

        int storedType = checkIdFormat(storedImei);
        int currentType = checkIdFormat(imei);
        // When either IMEI has no recognised format, the decision falls to the secure id and MAC;
        // a pair of formats 1 and 2 skips every check and stays a match.
        if ((storedType == 0) || (currentType == 0)) {
            isDeviceMatch = matchDeviceIds(secureId, storedSecureId, macAddress, storedMacAddress);
        } else if (((1 != storedType) || (2 != currentType)) && ((2 != storedType) || (1 != currentType))) {
            // 格式1与格式2互换时视为同一设备
            if (storedType == currentType) {
                if (imei.equals(storedImei)) {
                    if ((imei.equals(storedImei)) && (secureId.equals(storedSecureId))) {
                        isDeviceMatch = true;
                        Logger.i(strings[3], strings[78]);
                    } else {
                        isDeviceMatch = false;
                        Logger.i(strings[3], strings[76]);
                    }
                } else {
                    isDeviceMatch = matchDeviceIds(secureId, storedSecureId, macAddress, storedMacAddress);
                }
            } else {
                isDeviceMatch = false;
            }
        }
        // Any mismatch triggers clearDeviceIds, which also resets PushController.
        if (!isDeviceMatch)
            clearDeviceIds(context);
    }

    /**
     * Blanks the id everywhere, clearing the cache and writing empty values into settings and the
     * file, then resets PushController.
     */
    public static void clearDeviceIds(Context context) {
        Logger.d(strings[3], strings[145]);
        DeviceInfo.clearUniqueId();
        // An empty value is written directly here because storeDeviceId ignores empty ids.
        writeIdToSettings(context, "");
        saveIdIfPermitted(context, "");
        PushController.getInstance().reset(context);
    }

    /**
     * The id file lives at the storage path plus entry 50; both readIdFromFile and saveIdToFile
     * depend on this path.
     */
    private static String getIdFilePath() {
        String path = getExternalStoragePath();
        if (path == null)
            return null;

        return path + strings[50];
    }


    /**
     * Separate from getUniqueId: it keeps its own id in SignatureUtils and recomputes through
     * getBestDeviceId when the stored id is missing or rejected by isAllowedId.
     */
    public static String getDeviceId(Context context) {
        String id = SignatureUtils.getDeviceId(context);
        if (StringUtils.isEmpty(id)) {
            id = getBestDeviceId(context);
            SignatureUtils.saveDeviceId(context, id);
        } else if (!isAllowedId(id)) {
            id = getBestDeviceId(context);
            SignatureUtils.saveDeviceId(context, id);
        }
        return id;
    }

    /**
     * Returns false only when the manifest value in entry 90 equals entry 88, the value in entry
     * 89 is non-empty, and the value in entry 92 starts with entry 87; every other combination
     * returns true.
     */
    public static boolean isNotBlockedDevice(Context ctx) {
        String primary = ManifestUtils.getValue(ctx, strings[90]);
        Logger.d(strings[3], strings[91] + primary);
        String secondary = ManifestUtils.getValue(ctx, strings[89]);
        if ((!TextUtils.isEmpty(primary)) && (strings[88].equals(primary)) && (!TextUtils.isEmpty(secondary))) {
            String candidate = ManifestUtils.getValue(ctx, strings[92]);
            if ((!TextUtils.isEmpty(candidate)) && (candidate.startsWith(strings[87]))) {
                Logger.w(strings[3], strings[93]);
                return false;
            }
        }
        return true;
    }

    /**
     * Computes the diagonal in inches as the square root of (width / xdpi)^2 plus (height /
     * ydpi)^2. For example, 1080 by 1920 pixels at 440 dpi gives 2.4545^2 + 4.3636^2 = 6.025 +
     * 19.041 = 25.066, and a square root of about 5.0 inches.
     */
    public static double getScreenDiagonal(Context ctx) {
        Point pt = new Point();

        // An Activity gives the full display size, including system bars from API 17; other
        // contexts use the resource metrics, which may leave the bars out.
        if ((ctx instanceof Activity)) {
            Activity activity = (Activity) ctx;
            Display display = activity.getWindowManager().getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(pt);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    display.getSize(pt);
                } else {
                    pt.x = display.getWidth();
                    pt.y = display.getHeight();
                }
            }
            Logger.d(strings[3], strings[142] + pt.x + strings[141] + pt.y);
        }

        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        Logger.d(strings[3], strings[140] + dm.xdpi + strings[144] + dm.ydpi);

        double widthDpi = 0.0D;
        double heightDpi = 0.0D;
        if ((ctx instanceof Activity)) {
            widthDpi = Math.pow(pt.x / dm.xdpi, 2.0D);
            heightDpi = Math.pow(pt.y / dm.ydpi, 2.0D);
        } else {
            Logger.d(strings[3], strings[138] + dm.widthPixels + strings[139] + dm.heightPixels);

            widthDpi = Math.pow(dm.widthPixels / dm.xdpi, 2.0D);
            heightDpi = Math.pow(dm.heightPixels / dm.ydpi, 2.0D);
        }
        double screenInches = Math.sqrt(widthDpi + heightDpi);
        Logger.d(strings[3], strings[143] + screenInches);

        return screenInches;
    }

    /**
     * True when PushService is declared in the manifest; nothing is started.
     */
    public static boolean hasPushService(Context context) {
        return hasService(context, PushService.class);
    }

    /**
     * Returns false at the first hard failure. When push is enabled it checks, in order:
     * PushService is declared, the job and process flags, an external service for entry 132, the
     * receivers unless that check is skipped, and the app's own permission. Then it checks the
     * required permissions and, before Android M, two more. Along the way it sets SdkConfig flags,
     * may schedule job 123, runs ComponentInitializer.init and may register PushReceiver.
     */
    public static boolean checkPushRequirements(Context ctx) {
        Logger.dd(strings[3], strings[131]);

        if (PushSettings.getInstance().isPushEnabled()) {
            boolean success = hasService(ctx, PushService.class);
            if (!success) {
                Logger.ee(strings[3], strings[97] + PushService.class.getCanonicalName());
            }
            if (!success) {
                return false;
            }

            // Sets the process flag from the manifest check in isServiceRunning.
            if (isServiceRunning(ctx, PushService.class.getCanonicalName())) {
                Logger.v(strings[3], strings[129]);
                SdkConfig.pushServiceInAppProcess = true;
            } else {
                Logger.v(strings[3], strings[128]);
                SdkConfig.pushServiceInAppProcess = false;
            }
            // Actually schedules job 123 on success. The flag it sets is read by scheduleJob and
            // registerPushReceiver, so this must come before the receiver registration below.
            if (scheduleNetworkJob(ctx)) {
                Logger.v(strings[3], strings[121]);
                SdkConfig.jobServiceEnabled = true;
            } else {
                Logger.v(strings[3], strings[136]);
                SdkConfig.jobServiceEnabled = false;
            }
            // The third argument is passed as false, and the action may resolve to a service in
            // any installed package.
            success = hasServiceAction(ctx, strings[132], false);
            if (!success) {
                Logger.ee(strings[3], strings[127]);
                return false;
            }
            // DeviceInfo can switch off the whole receiver check, including runtime registration
            // of PushReceiver.
            if (!DeviceInfo.isReceiverCheckSkipped()) {

                ComponentInitializer.init(ctx, true);

                success = hasReceiver(ctx, AlarmReceiver.class);
                if (!success) {
                    Logger.ee(strings[3], strings[124] + AlarmReceiver.class.getCanonicalName());
                    return false;
                }
                success = hasReceiver(ctx, PushReceiver.class);
                if (!success) {
                    Logger.ee(strings[3], strings[124] + PushReceiver.class.getCanonicalName());
                    // A receiver missing from the manifest is not fatal when registering it at
                    // runtime succeeds.
                    if (!registerPushReceiver(ctx)) {
                        return false;
                    }
                }

                // This result only adds a warning and never changes the return value.
                success = isReceiverRegistered(ctx, PushReceiver.class.getCanonicalName(), strings[134]);
                if (success) {
                    Logger.ww(strings[3], strings[122]);
                }
            }

            // The app's permission name is the package name plus entry 126; it must be declared by
            // some installed package, not necessarily granted.
            String permissionToDefine = ctx.getPackageName() + strings[126];
            success = hasPermissionDefined(ctx, permissionToDefine);
            if (!success) {
                Logger.ee(strings[3], strings[123] + permissionToDefine);
                return false;
            }
            // Added on every successful pass, so the list grows with repeated calls.
            requiredPermissions.add(permissionToDefine);
        }
        for (String permission : requiredPermissions) {
            if (!hasPermission(ctx.getApplicationContext(), permission)) {
                Logger.ee(strings[3], strings[125] + permission);
                return false;
            }
        }

        // Before Android M the permissions in entries 38 and 22 are hard requirements. From M they
        // are not checked here, and the id code checks them each time it writes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (!hasPermission(ctx.getApplicationContext(), strings[38])) {
                Logger.ee(strings[3], strings[137]);
                return false;
            }
            if (!hasPermission(ctx.getApplicationContext(), strings[22])) {
                Logger.ee(strings[3], strings[135]);
                return false;
            }
        }

        // Missing optional and extra permissions only produce warnings; the method has already
        // decided to return true.
        for (String permission : optionalPermissions) {
            if (!hasPermission(ctx.getApplicationContext(), permission))
                Logger.w(strings[3], strings[133] + permission);
        }
        for (String permission : extraPermissions) {
            if (!hasPermission(ctx.getApplicationContext(), permission)) {
                Logger.w(strings[3], strings[133] + permission + strings[130]);
            }
        }
        return true;
    }

    // 解注册PushReceiver
    public static void unregisterPushReceiver(Context ctx) {
        // Unregisters only a receiver registered at runtime while no manifest declaration exists;
        // the field is cleared only after a successful unregister, so a failed attempt can be
        // retried.
        if ((pushReceiver != null) && (!hasReceiverDeclared(ctx, PushReceiver.class.getCanonicalName()))) {
            try {
                ctx.unregisterReceiver(pushReceiver);
                pushReceiver = null;
            } catch (Exception e) {
                Logger.e(strings[3], e.getMessage());
            }
        }
    }

    private static String getWifiMac(Context ctx) {
        String macAddr = "";
        // From Android M this source is skipped entirely and getMacAddress falls back to
        // getInterfaceMac.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return macAddr;
        }

        if (hasPermission(ctx, strings[24])) {
            try {
                WifiManager manager = (WifiManager) ctx.getSystemService(strings[27]);
                macAddr = manager.getConnectionInfo().getMacAddress();
                Logger.d(strings[3], strings[26] + macAddr);
            } catch (Exception e) {
                Logger.d(strings[3], strings[25], e);
            }
        }
        return macAddr;
    }

    /**
     * Reads the hardware address of the interface named in entry 115, compared ignoring case, and
     * formats each byte with entry 116. The first matching interface with a non-empty address
     * wins. When Wi-Fi is off or the permission in entry 24 is missing, the value is kept only if
     * it matches the stored MAC digest.
     */
    private static String getInterfaceMac(Context ctx) {
        String macAddr = "";
        boolean isWifiEnabled = false;
        WifiManager manager = null;
        // Without the permission, isWifiEnabled stays false, so the digest check below always
        // applies.
        if (hasPermission(ctx, strings[24])) {
            manager = (WifiManager) ctx.getSystemService(strings[27]);
            isWifiEnabled = manager.isWifiEnabled();
        }
        try {
            String interfaceName = strings[115];
            Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
            StringBuilder builder = new StringBuilder();
            while (ifaces.hasMoreElements()) {
                NetworkInterface iface = ifaces.nextElement();
                if (interfaceName.equalsIgnoreCase(iface.getName())) {
                    byte[] addr = iface.getHardwareAddress();
                    if ((addr != null) && (addr.length != 0)) {
                        builder.setLength(0);
                        for (byte b : addr) {
                            builder.append(String.format(strings[116], new Object[]{Byte.valueOf(b)}));
                        }
                        if (builder.length() > 0) {
                            // Drops the final character of the joined bytes, so each byte's
                            // formatted text must end in a one-character separator.
                            builder.deleteCharAt(builder.length() - 1);
                        }

                        macAddr = builder.toString();
                        Logger.d(strings[3], strings[114] + macAddr);
                        break;
                    }
                }
            }

        } catch (Exception e) {
            Logger.d(strings[3], strings[111], e);
        }

        // Keeps the interface MAC only if digestChars of the lower-cased MAC plus Build.MODEL
        // equals SignatureUtils.getMacHash, the same formula getHashedDeviceId uses. A mismatch or
        // a missing stored hash returns an empty string.
        if (!isWifiEnabled) {
            String signedMac = SignatureUtils.getMacHash();
            boolean validMac = !TextUtils.isEmpty(signedMac) && (!TextUtils.isEmpty(macAddr)) && (signedMac.equals(digestChars(macAddr.toLowerCase() + Build.MODEL)));

            if (validMac)
                Logger.d(strings[3], strings[112] + macAddr);
            else {
                Logger.d(strings[3], strings[113] + macAddr);
                macAddr = "";
            }
        }
        return macAddr;
    }

    /**
     * Accepts the app when any signing certificate's subject equals the principal in entry 30
     * exactly, or its subject name contains all three parts in entries 28, 32 and 29. Any
     * exception returns the last comparison result, which is false unless a match already returned
     * true.
     */
    private static boolean checkSignature(Context context) {
        boolean isEqual = false;
        X500Principal principal = null;
        String[] devs = null;
        try {
            principal = new X500Principal(strings[30]);
            devs = new String[]{strings[28], strings[32], strings[29]};
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            CertificateFactory certFactory = CertificateFactory.getInstance(strings[31]);

            // Certificates are checked in the order PackageManager lists them, and the first
            // accepted one ends the loop.
            for (int i = 0; i < packageInfo.signatures.length; i++) {
                Signature signature = packageInfo.signatures[i];

                X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));

                isEqual = cert.getSubjectX500Principal().equals(principal);

                if (isEqual) {
                    return true;
                }
                String subject = null;
                try {
                    subject = cert.getSubjectX500Principal().getName();
                } catch (Exception ignored) {
                }
                // Each of the three parts must appear somewhere in the subject name; their order
                // and position do not matter.
                if ((subject != null) && (subject.contains(devs[0])) && (subject.contains(devs[1])) && (subject.contains(devs[2]))) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        } catch (Throwable ignored) {
        }

        return isEqual;
    }

    /**
     * Tries, in order, the IMEI, then the secure id, then the hashed MAC plus model, then
     * getStoredDeviceId. Each candidate must pass isAllowedId, and the secure id must also differ
     * from entry 152 when compared lower-cased.
     */
    private static String getBestDeviceId(Context context) {
        // 获取DeviceId
        String id = null;
        try {
            id = getImei(context, "");
            if (!isAllowedId(id)) {
                id = getSecureId(context);
                if ((StringUtils.isEmpty(id)) || (!isAllowedId(id)) || (strings[152].equals(id.toLowerCase(Locale.getDefault())))) {
                    id = getHashedDeviceId(context);

                    if ((StringUtils.isEmpty(id)) || (!isAllowedId(id))) {
                        id = getStoredDeviceId(context);
                        // A null stored id becomes a single space, which getDeviceId then rejects
                        // on its next check.
                        if (id == null) {
                            id = " ";
                        }
                    }
                }

            }

        } catch (Exception e) {
            // Any exception in the chain falls straight to the stored id, skipping the remaining
            // candidates.
            Logger.i(strings[3], "", e);
            id = getStoredDeviceId(context);
        }
        return id;
    }

}

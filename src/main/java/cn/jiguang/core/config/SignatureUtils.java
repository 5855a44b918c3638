package cn.jiguang.core.config;

import android.text.TextUtils;

// Connection state of the push SDK, kept in memory: the last good server, when the server list was last
// refreshed and on which network, the request-id counter, the last register code, the on/off switch and the
// server time. There is no push server to default to, so the default host is null.
public class SignatureUtils {
    private static final long SERVER_INFO_MAX_AGE_MS = 60L * 60L * 1000L;

    private static String lastHost;
    private static int lastPort;
    private static String networkType;
    private static String refreshedNetworkType;
    private static long refreshedAt;
    private static long requestId;
    private static int registerCode;
    private static boolean active = true;
    private static long serverTime;

    public static String getDefaultHost() {
        return null;
    }

    public static int getDefaultPort() {
        return 0;
    }

    public static synchronized void saveLastServer(String host, int port) {
        lastHost = host;
        lastPort = port;
    }

    public static synchronized String getLastHost() {
        return lastHost;
    }

    public static synchronized int getLastPort() {
        return lastPort;
    }

    // true when the network type differs from the one of the last refresh
    public static synchronized boolean shouldRefreshServerInfo(String type) {
        networkType = type;
        return refreshedAt == 0L || !TextUtils.equals(type, refreshedNetworkType);
    }

    public static synchronized boolean isServerInfoExpired() {
        return System.currentTimeMillis() - refreshedAt > SERVER_INFO_MAX_AGE_MS;
    }

    public static synchronized void onServerInfoUpdated() {
        refreshedNetworkType = networkType;
        refreshedAt = System.currentTimeMillis();
    }

    // no caller hands the server-list reply over, so there is none cached
    public static String getCachedServerInfo() {
        return null;
    }

    public static synchronized long getRequestId() {
        return ++requestId;
    }

    public static void saveRegisterCode(int code) {
        registerCode = code;
    }

    public static void disable() {
        active = false;
    }

    public static void resume() {
        active = true;
    }

    public static boolean isActive() {
        return active;
    }

    public static void setServerTime(long ms) {
        serverTime = ms;
    }
}

package cn.jiguang.core.data;

// Device and report data of the SDK, kept in memory; what nothing in the tree stores reads as null or false
public class DeviceInfo {
    private static String uniqueId;

    public static long getUid() {
        return cn.jiguang.core.config.DeviceInfo.getUid();
    }

    public static String getKey() {
        return null;
    }

    public static String getHost() {
        return null;
    }

    public static String getCachedMetaValue() {
        return null;
    }

    public static synchronized void saveUniqueId(String id) {
        uniqueId = id;
    }

    public static synchronized String getUniqueId() {
        return uniqueId;
    }

    public static synchronized void clearUniqueId() {
        uniqueId = null;
    }

    public static boolean isReceiverCheckSkipped() {
        return false;
    }
}

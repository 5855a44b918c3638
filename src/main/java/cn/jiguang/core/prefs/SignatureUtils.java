package cn.jiguang.core.prefs;

public class SignatureUtils {

    // milliseconds to add to the local clock for the server's; nothing in the tree hands one over, so 0
    public static long getServerTimeOffset() {
        return 0L;
    }

    public static long getUid() {
        return cn.jiguang.core.config.DeviceInfo.getUid();
    }
}

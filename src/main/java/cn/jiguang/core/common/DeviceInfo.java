package cn.jiguang.core.common;

// Whether the SDK is registered, that is, has a uid
public class DeviceInfo {

    public static boolean isReady() {
        return cn.jiguang.core.config.DeviceInfo.getUid() != 0L;
    }
}

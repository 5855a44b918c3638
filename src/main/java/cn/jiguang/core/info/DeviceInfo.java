package cn.jiguang.core.info;

// The uid, which keys the login packet
public class DeviceInfo {

    public static long getId() {
        return cn.jiguang.core.config.DeviceInfo.getUid();
    }
}

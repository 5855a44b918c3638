package cn.jiguang.core.common;

import android.content.Context;
import android.content.res.Configuration;

// Stand-in for the device identity the push register packet carries; nothing in the tree fills it, so the
// values are empty (never null, the packet writes their bytes)
public class DeviceIdentity {
    private static final DeviceIdentity instance = new DeviceIdentity();

    public static DeviceIdentity getInstance() {
        return instance;
    }

    public String getDeviceId() {
        return "";
    }

    public String getNetworkOperator() {
        return "";
    }

    public String getSerialNumber() {
        return "";
    }

    public String getMacAddress() {
        return "";
    }

    // 1 for a large screen, 0 otherwise
    public byte getDeviceType(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return (byte) (size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 1 : 0);
    }
}

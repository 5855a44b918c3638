package cn.jiguang.core.runtime;

import android.content.Context;

import cn.jiguang.core.config.DeviceInfo;

// Clears the push registration after the device identity changed
public class PushController {
    private static final PushController instance = new PushController();

    public static PushController getInstance() {
        return instance;
    }

    public void reset(Context context) {
        DeviceInfo.saveRegistration(0L, null, null, null);
    }
}

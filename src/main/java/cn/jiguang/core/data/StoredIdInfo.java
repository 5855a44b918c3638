package cn.jiguang.core.data;

import android.text.TextUtils;

// A stored snapshot of the device identity, compared on start to detect a changed device
public class StoredIdInfo {
    private final String imei;
    private final String secureId;
    private final String macAddress;

    public StoredIdInfo(String imei, String secureId, String macAddress) {
        this.imei = imei;
        this.secureId = secureId;
        this.macAddress = macAddress;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(imei) && TextUtils.isEmpty(secureId) && TextUtils.isEmpty(macAddress);
    }

    public String getImei() {
        return imei;
    }

    public String getSecureId() {
        return secureId;
    }

    public String getMacAddress() {
        return macAddress;
    }
}

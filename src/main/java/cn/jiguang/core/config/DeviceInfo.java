/*
 * Holds registration and session values in static fields, so they last only as long as the
 * process. saveRegistration sets the uid, password, registration id and device id together under
 * the class lock. A uid of 0 means not registered, as isReady elsewhere checks. The other
 * accessors read or write one field without locking.
 */
package cn.jiguang.core.config;

import cn.jiguang.core.connection.AppState;

// Registration and session state of the push connection, kept in memory
public class DeviceInfo {
    private static String appKey = "";
    private static String buildId;
    private static long uid;
    private static String password;
    private static String registrationId;
    private static String deviceId;
    private static int sid;
    private static AppState state;

    // never null, the packets write its bytes
    public static String getAppKey() {
        return appKey;
    }

    public static long getUid() {
        return uid;
    }

    public static String getBuildId() {
        return buildId;
    }

    /**
     * PushController.reset passes 0 and nulls here to clear the registration.
     */
    public static synchronized void saveRegistration(long newUid, String newPassword, String newRegistrationId, String newDeviceId) {
        uid = newUid;
        password = newPassword;
        registrationId = newRegistrationId;
        deviceId = newDeviceId;
    }

    public static void setSid(int newSid) {
        sid = newSid;
    }

    public static AppState getState() {
        return state;
    }

    public static void setState(AppState newState) {
        state = newState;
    }
}

package cn.jiguang.core.prefs;

// Crash-log switches, kept in memory; both on unless switched off
public class DeviceInfo {
    private static boolean crashLogEnabled = true;

    public static boolean isCrashLogEnabled() {
        return crashLogEnabled;
    }

    public static void setCrashLogEnabled(boolean enabled) {
        crashLogEnabled = enabled;
    }

    // nothing in the tree switches reporting off
    public static boolean isReportEnabled() {
        return true;
    }
}

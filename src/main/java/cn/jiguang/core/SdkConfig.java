package cn.jiguang.core;

// Run-time settings of the SDK; DeviceUtils writes the two switches
public class SdkConfig {
    public static String sdkName = "";
    public static String channel = "";
    public static String tagPrefix = "";
    public static boolean jobServiceEnabled = false;
    public static boolean pushServiceInAppProcess = false;
}

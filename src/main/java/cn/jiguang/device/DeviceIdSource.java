package cn.jiguang.device;

// Where DeviceUtils.getUniqueId found the id (DeviceUtils.idSource holds the value minus 1)
public class DeviceIdSource {
    public static final int CACHED = 1;
    public static final int SETTINGS = 2;
    public static final int STORAGE_FILE = 3;
    public static final int GENERATED = 4;
}

package cn.jiguang.core.config;

// Whether push is on; nothing in the tree switches it off
public class PushSettings {
    private static final PushSettings instance = new PushSettings();

    public static PushSettings getInstance() {
        return instance;
    }

    public boolean isPushEnabled() {
        return true;
    }
}

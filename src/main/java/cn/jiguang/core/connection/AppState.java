package cn.jiguang.core.connection;

// Whether the app is in the foreground or the background
public enum AppState {
    FOREGROUND, BACKGROUND
}

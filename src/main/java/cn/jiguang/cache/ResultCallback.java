package cn.jiguang.cache;

// Told the result of a report: 0 sent, -1 failed
public interface ResultCallback {
    void onResult(int code);
}

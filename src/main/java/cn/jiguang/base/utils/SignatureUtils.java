package cn.jiguang.base.utils;

import android.os.SystemClock;

public class SignatureUtils {

    // the wall-clock time of the last boot, in milliseconds
    public static long getSystemBootupTime() {
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }
}

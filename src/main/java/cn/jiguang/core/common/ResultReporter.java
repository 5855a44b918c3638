package cn.jiguang.core.common;

import android.content.Context;

import cn.jiguang.log.Logger;

// Records the result and latency of a login to the push server
public class ResultReporter {

    public static void report(Context context, int code, long elapsedMs, int errorFlag) {
        Logger.debug(ResultReporter.class.getSimpleName(), "login " + code + " in " + elapsedMs + " ms, error " + errorFlag);
    }
}

/*
 * Carries a context, an events array and an SDK type name until the executor runs the task, then
 * hands all three to ReportCache.uploadCached.
 */
package cn.jiguang.cache;

import android.content.Context;

import org.json.JSONArray;

// Uploads the events with the cached ones, on ReportCache's executor
final class SendTask implements Runnable {
    private final Context context;
    private final JSONArray events;
    private final String sdkTypeName;

    SendTask(Context context, JSONArray events, String sdkTypeName) {
        this.context = context;
        this.events = events;
        this.sdkTypeName = sdkTypeName;
    }

    @Override
    public void run() {
        ReportCache.uploadCached(context, events, sdkTypeName);
    }
}

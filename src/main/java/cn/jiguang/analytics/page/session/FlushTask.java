package cn.jiguang.analytics.page.session;

import android.content.Context;

// Records the current page's time on flush, on SessionTracker's executor
final class FlushTask implements Runnable {
    private final SessionTracker tracker;
    private final Context context;

    FlushTask(SessionTracker tracker, Context context) {
        this.tracker = tracker;
        this.context = context;
    }

    @Override
    public void run() {
        SessionTracker.processPause(tracker, context);
    }
}

package cn.jiguang.analytics.page.session;

import android.content.Context;

// Records the page time when a named page pauses, on SessionTracker's executor
final class PauseNamedTask implements Runnable {
    private final SessionTracker tracker;
    private final Context context;

    PauseNamedTask(SessionTracker tracker, Context context) {
        this.tracker = tracker;
        this.context = context;
    }

    @Override
    public void run() {
        SessionTracker.processPause(tracker, context);
    }
}

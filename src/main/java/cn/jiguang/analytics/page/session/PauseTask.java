package cn.jiguang.analytics.page.session;

import android.content.Context;

// Records the page time when an activity pauses, on SessionTracker's executor
final class PauseTask implements Runnable {
    private final SessionTracker tracker;
    private final Context context;

    PauseTask(SessionTracker tracker, Context context) {
        this.tracker = tracker;
        this.context = context;
    }

    @Override
    public void run() {
        SessionTracker.processPause(tracker, context);
    }
}

package cn.jiguang.analytics.page.session;

import android.content.Context;

// Starts or continues the session when an activity resumes, on SessionTracker's executor
final class ResumeTask implements Runnable {
    private final SessionTracker tracker;
    private final Context context;

    ResumeTask(SessionTracker tracker, Context context) {
        this.tracker = tracker;
        this.context = context;
    }

    @Override
    public void run() {
        SessionTracker.processResume(tracker, context);
    }
}

package cn.jiguang.analytics.page.session;

import android.content.Context;

// Starts or continues the session when a named page resumes, on SessionTracker's executor
final class ResumeNamedTask implements Runnable {
    private final SessionTracker tracker;
    private final Context context;

    ResumeNamedTask(SessionTracker tracker, Context context) {
        this.tracker = tracker;
        this.context = context;
    }

    @Override
    public void run() {
        SessionTracker.processResume(tracker, context);
    }
}

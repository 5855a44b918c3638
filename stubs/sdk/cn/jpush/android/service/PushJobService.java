package cn.jpush.android.service;

import android.app.job.JobParameters;
import android.app.job.JobService;

// Stand-in for the JPush SDK's job service: there is no push SDK here, so a job has no work to do
public class PushJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}

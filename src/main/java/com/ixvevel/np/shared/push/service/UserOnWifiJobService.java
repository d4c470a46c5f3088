/*
 * Starting the job creates the helper, whose completion callback ends the job; onStartJob returns
 * true, so the job stays running until that callback fires.
 */
package com.ixvevel.np.shared.push.service;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.ixvevel.np.shared.notification2.UserOnWifiNotificationHelper;

/**
 * The job that WifiUserScheduler schedules from Android O on: it runs the Wi-Fi notification
 * check and ends when the helper reports completion.
 */
public class UserOnWifiJobService extends JobService {

    private UserOnWifiNotificationHelper helper;

    @Override
    public boolean onStartJob(final JobParameters params) {
        helper = new UserOnWifiNotificationHelper(() -> jobFinished(params, false), this);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (helper != null) {
            helper.release();
        }
        // The helper is released first; false means the system does not reschedule a job it
        // stopped.
        return false;
    }
}

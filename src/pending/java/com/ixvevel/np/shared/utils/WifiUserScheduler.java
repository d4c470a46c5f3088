package com.ixvevel.np.shared.utils;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ixvevel.np.shared.push.service.UserOnWifiJobService;
import com.ixvevel.np.shared.push.service.UserOnWifiNotificationService;

/**
 * Starts the Wi-Fi user check once, at construction; nothing is kept, so the object needs no
 * reference after the constructor returns.
 */
public class WifiUserScheduler {

    public WifiUserScheduler(Context context, boolean shouldExecute){
        if(context == null|| !shouldExecute){
            return;
        }

        // From Android O on, background services are restricted, so a job is scheduled instead of
        // starting the service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            scheduleWifiJob(context);
        } else {
            startWifiNotificationService (context);
        }
    }


    private void scheduleWifiJob(Context context) {

        try {
            JobScheduler mJobScheduler = (JobScheduler) context.getSystemService( Context.JOB_SCHEDULER_SERVICE );

            ComponentName serviceComponent = new ComponentName( context, UserOnWifiJobService.class );

            // The job id 2002 is shared with the cancel below; changing one without the other
            // leaves a stale job.
            JobInfo.Builder jobBuilder = new JobInfo.Builder( 2002, serviceComponent )
                    .setOverrideDeadline( 10 )
                    .setRequiresCharging( false );

            JobInfo myJobInfo = jobBuilder.build();

            if (mJobScheduler != null) {
                // Cancelling first keeps at most one pending job with this id.
                mJobScheduler.cancel( 2002 );
                mJobScheduler.schedule( myJobInfo );
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }


    }

    private void startWifiNotificationService(Context context){
        Intent serviceIntent = new Intent( context, UserOnWifiNotificationService.class );
        // Pre-O path; the service is started through the app helper rather than directly.
        AppUtils.startServiceSafely( context, serviceIntent );
    }
}

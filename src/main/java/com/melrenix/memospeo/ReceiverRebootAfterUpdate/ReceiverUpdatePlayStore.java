/*
 * Reacts to the app being updated in place by restarting its alarm checking. On Android O and
 * later, it schedules a recurring FirebaseJobDispatcher job that runs JobServiceReScheduleAlarm.
 * On older versions, it starts ServiceCheckAlarm directly.
 */
package com.melrenix.memospeo.ReceiverRebootAfterUpdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.melrenix.memospeo.NotificationManagment.JobServiceReScheduleAlarm;
import com.melrenix.memospeo.NotificationManagment.ServiceCheckAlarm;

import java.util.concurrent.TimeUnit;

public class ReceiverUpdatePlayStore extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Any other broadcast action is ignored.
        if (intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {

            Intent serviceIntent = new Intent (context, ServiceCheckAlarm.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

                // everyday + delay = 43200 + 3600 = 46800 seconds, which is passed to Trigger.executionWindow with 0.
                int everyday = (int) TimeUnit.HOURS.toSeconds(12);
                int delay = (int) TimeUnit.HOURS.toSeconds(1);

                // GooglePlayDriver runs the job through Google Play services.
                FirebaseJobDispatcher myDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
                // The fixed tag combined with setReplaceCurrent(true) means each update replaces
                // the earlier job instead of adding another. Recurring with a window of 0 to 46800
                // seconds lets the job run at most about 13 hours apart, with a linear back-off
                // when it asks to retry.
                Job.Builder myJob = myDispatcher
                        .newJobBuilder()
                        .setService(JobServiceReScheduleAlarm.class)
                        .setTag("JOB_RE_SCHEDULE")
                        .setTrigger(Trigger.executionWindow(0, everyday + delay))
                        .setReplaceCurrent(true)
                        .setLifetime( 2 )
                        .setRetryStrategy ( RetryStrategy.DEFAULT_LINEAR )
                        .setRecurring (true);

                // mustSchedule throws if scheduling fails, instead of returning a result code.
                myDispatcher.mustSchedule(myJob.build());
            }
            else{
                // serviceIntent is used only on this pre-O path.
                context.startService(serviceIntent);
            }

        }
    }
}

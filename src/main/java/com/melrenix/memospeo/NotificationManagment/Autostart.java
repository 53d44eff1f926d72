package com.melrenix.memospeo.NotificationManagment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import java.util.concurrent.TimeUnit;

/**
 * Runs at boot. On API 26 and later it schedules a job through JobDispatcher, because background
 * service starts are restricted there. On older versions it starts ServiceCheckAlarm directly.
 */
public class Autostart extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Autostart", "BOOT_COMPLETED broadcast received. Executing starter service.");

        Intent serviceIntent = new Intent(context, ServiceCheckAlarm.class);

        if (Build.VERSION.SDK_INT >= 26) {

            // The window lets the job run any time between now and 13 hours from now.
            final int TWELVE_HOUR_IN_SECONDS = (int) TimeUnit.HOURS.toSeconds(12);
            final int ONE_HOUR_IN_SECONDS = (int) TimeUnit.HOURS.toSeconds(1);

            GooglePlayDriver driver = new GooglePlayDriver(context);
            FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(driver); //initialize the JobScheduler

            Job.Builder builder = dispatcher.newJobBuilder(); // Now we build our job
            builder.setService(JobServiceReScheduleAlarm.class); // Call our job
            // The tag identifies the job, so scheduling again under this tag can target the same
            // job.
            builder.setTag("JOB_RE_SCHEDULE"); // Set the TAG (name) of the job, to start it later
            // How often should we do this job (seconds)
            builder.setTrigger(Trigger.executionWindow(0, TWELVE_HOUR_IN_SECONDS + ONE_HOUR_IN_SECONDS));
            builder.setReplaceCurrent(true);
            builder.setLifetime(2);
            builder.setRetryStrategy(RetryStrategy.DEFAULT_LINEAR);
            builder.setRecurring(true);
            dispatcher.mustSchedule(builder.build()); // Build the job and send it to the JobDispatcher
        }
        else
        {

            context.startService(serviceIntent);
        }
        }
}

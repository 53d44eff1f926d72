/*
 * Receives the exact alarms for event reminders and passes their extras on. From Android O it
 * schedules a one-off FirebaseJobDispatcher job running ServiceSendNotification with the whole
 * bundle; earlier versions start ServiceSendNotificationOld directly with the index and its
 * matching priority extra.
 */
package com.melrenix.memospeo.NotificationManagment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;

public class NotificationBarAlarm extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("NotificationAlarm", "onReceive");
        Bundle bundle = intent.getExtras();

        // Each job tag includes the index, so different events get separate jobs; mustSchedule
        // throws if the dispatcher cannot schedule the job.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
            Job.Builder job = dispatcher.newJobBuilder()
                    .setService(ServiceSendNotification.class)
                    .setTag("JOB_SEND_NOTIFICATION_" + bundle.getInt("index"))
                    .setRecurring(false)
                    .setExtras(bundle);

            dispatcher.mustSchedule(job.build());
            Log.d("ID_passato", bundle.getInt("index") + "");
        } else {

            int priority = 0;
            int deadlineId = 0;
            // Without extras, id and priority both stay 0; for id 7 the priority key read is
            // priority_7.
            if (bundle != null) {
                deadlineId = bundle.getInt("index");

                priority = bundle.getInt("priority_" + deadlineId);
            }
            Intent serviceIntent = new Intent(context, ServiceSendNotificationOld.class);
            serviceIntent.putExtra("index", deadlineId);
            serviceIntent.putExtra("priority_" + deadlineId, priority);
            context.startService(serviceIntent);

        }


    }
}

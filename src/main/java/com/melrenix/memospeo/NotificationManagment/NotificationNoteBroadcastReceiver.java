/*
 * Receives the exact note alarms. From Android O it hands the whole bundle to a one-off
 * FirebaseJobDispatcher job running ServiceSendNotificationNote, tagged with the note index;
 * earlier versions start ServiceSendNotificationNoteOld directly with only the index.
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

public class NotificationNoteBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("NotificationNoteBrRe", "onReceive");
        Bundle bundle = intent.getExtras();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
            Job.Builder job = dispatcher.newJobBuilder()
                    .setService(ServiceSendNotificationNote.class)
                    .setTag("JOB_SEND_NOTIFICATION_NOTE" + bundle.getInt("index"))
                    .setRecurring(false)
                    .setExtras(bundle);

            // mustSchedule throws if the dispatcher cannot schedule the job.
            dispatcher.mustSchedule(job.build());
            Log.d("ID_passatoNote", bundle.getInt("index") + "");
        } else {

            int taskId = 0;
            // Without extras the service is started with index 0.
            if (bundle != null) {
                taskId = bundle.getInt("index");

            }
            Intent serviceIntent = new Intent(context, ServiceSendNotificationNoteOld.class);
            serviceIntent.putExtra("index", taskId);

            context.startService(serviceIntent);

        }
    }

}

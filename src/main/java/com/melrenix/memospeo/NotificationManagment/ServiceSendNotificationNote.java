/*
 * Runs as a scheduled job for one note reminder. onStartJob takes the note id from the job extras,
 * looks up that note's name and the global notification switch, and when the switch is 1 posts a
 * notification through NotificationBuilder and marks the note as notified. Whatever the switch, it
 * then cancels the dispatcher job tagged with that note id. The alarm broadcast is cancelled only
 * on the notifying path, inside showNoteNotification. All work finishes within the onStartJob call
 * itself.
 */
package com.melrenix.memospeo.NotificationManagment;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.storage.DatabaseHelper;

import app.model.note.Note;
import app.model.settings.Config;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.melrenix.memospeo.R;

import java.util.List;

public class ServiceSendNotificationNote extends JobService {


    /**
     * Built fresh in each onStartJob; showNoteNotification uses it, so that method works only
     * after a job has started.
     */
    private NotificationBuilder notifier;        //notifica
    DatabaseHelper database;

    @Override
    public boolean onStartJob(JobParameters job) {
        NotificationManager notificationManager;
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        database = new DatabaseHelper(this);
        notifier=new NotificationBuilder(this);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        database = new DatabaseHelper(this);

        //recuperare l'id dal bundle
        int id = 0;
        // getInt returns 0 when the key is missing, and without extras id also stays 0, so the
        // rest of the job then runs for note 0.
        Bundle bundle = job.getExtras();
        if (bundle != null) {
            id = bundle.getInt("index");
            Log.d("ID_arrivatoNOTE",""+id);
        }


        String nome_appunto="";
        List<Note > note;
        note= database.listNotes(id,"");
        // If several notes come back, the last name wins; with none, the notification text is an
        // empty string.
        for(Note element: note ) {
            nome_appunto=(element.getName());
        }


        List<Config> settings;
        settings= database.listNotificationSettings();
        int active_notification=0;
        // Only the last settings row decides; with no rows the switch stays 0 and nothing is
        // shown.
        for (Config set:settings)
            active_notification=set.getNotificationActive();

        if(active_notification==1){
            String []desc={nome_appunto};
            showNoteNotification(id, getResources().getString(R.string.reminder_note1),desc);

            database.setAppuntoNotified(id,1);
        }

        // cancelliamo il job della notifica
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(getApplicationContext()));
        // The tag must match the one the job was scheduled under, the prefix followed by the note
        // id: note 5 gives JOB_SEND_NOTIFICATION_NOTE5.
        dispatcher.cancel("JOB_SEND_NOTIFICATION_NOTE"+id);


        return false;                                                               //per non mandare al completo il job
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // Returning false tells the dispatcher not to retry a job that was stopped early.
        return false;
    }


    public void cancelNoteAlarm( int id) {
        // A pending alarm is matched on receiver class and request code, not on extras, so this
        // finds an alarm set for NotificationNoteBroadcastReceiver with the same code.
        Intent alarm = new Intent(this, NotificationNoteBroadcastReceiver.class);
        PendingIntent recurringAlarm = PendingIntent.getBroadcast(this, id,
                alarm, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarms.cancel(recurringAlarm);
    }

    public void showNoteNotification(int id, String notifica_titolo, String []notifica_descrizione){

        Notification.Builder builder;                //costruisce la notifica

        // Only the first entry of the description array becomes the text.
        builder=notifier.buildSimpleNotification(notifica_titolo,notifica_descrizione[0],id);    //preparare la notifica con titolo, testo e id
        // The shown id is offset by 10: note 5 posts notification 15, and cancelNoteAlarm below
        // also gets 15.
        notifier.showNotification(10+id,builder);                                                //invio della notifica

        //segnare come notificato
        int notif=1;
        database.setAppuntoNotified(id,notif);


        // cancelliamo l'allarme della notifica
        cancelNoteAlarm(id+10);

    }



}

/*
 * Handles one intent whose "index" extra names a stored birthday: it reads that birthday's name
 * and the global switch, and only when the switch is 1 does it post a notification with the fixed
 * upcoming-birthday title. Sound and vibration choices come from the last settings row. The chosen
 * notification ringtone, or the system default, is played directly rather than attached to the
 * notification, and tapping opens MainActivity. onHandleIntent sets the manager and database
 * fields that showReminder relies on, so showReminder must not run before it.
 */
package com.melrenix.memospeo.NotificationManagment;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.melrenix.memospeo.R;
import com.melrenix.memospeo.layout.MainActivity;

import app.storage.DatabaseHelper;
import app.model.birthday.Birthday;
import app.model.settings.Config;

/**
 * IntentService that shows one notification with the name of a stored birthday and plays a sound
 * by hand.
 */
public class ServiceSendNotificationCompleannoOld extends IntentService {

    /**
     * Set in onHandleIntent before showReminder posts through it.
     */
    NotificationManager notificationManager;
    DatabaseHelper database;

    public ServiceSendNotificationCompleannoOld()
    {
        // The name only labels the IntentService worker thread.
        super("ServiceSendNotificationNoteOld");
    }

    public void showReminder(String title_anniversario, String message_anniversario, int cod_anniversario ) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        int suono = 0;
        int bandeauperiodico = 0;

        for (Config data : database.listNotificationSettings()) {
            bandeauperiodico = data.getVibration();
            suono = data.getSoundId();

        }
        builder.setContentTitle(title_anniversario);
        builder.setContentText((CharSequence) message_anniversario);
        // A stored sound id of 0 plays the default notification sound; any other id is looked up
        // among the notification ringtones.
        if (suono != 0) {
            RingtoneManager manager;
            manager = new RingtoneManager(this);
            manager.setType(RingtoneManager.TYPE_NOTIFICATION);
            Cursor cursor = manager.getCursor();

            String data=null;
            int counter = 0;
            // Compares each ringtone's ID column with the stored id; on a match the URI is the
            // column URI plus "/" and the id, and a later match overwrites an earlier one.
            while (cursor.moveToNext()) {
                String notificationUri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX);
                int cursorId = Integer.parseInt(cursor.getString(RingtoneManager.ID_COLUMN_INDEX));


                if (cursorId == suono) {
                    data = notificationUri+"/"+suono;
                    counter++;
                }
            }
            cursor.close();
            // When no ringtone matched, the default plays and the stored sound setting is reset
            // through setNotificationSound(1, 0).
            if (counter != 0)
                try {
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), Uri.parse(data));
                    r.play();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            else {
                Log.d("SOUNDDEFAULT", ""+suono);
                try {
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), Settings.System.DEFAULT_NOTIFICATION_URI);
                    r.play();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                database.setNotificationSound(1, 0);
            }
        }
        else {
            try {
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), Settings.System.DEFAULT_NOTIFICATION_URI);
                r.play();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        builder.setSmallIcon(R.mipmap.ic_launcher_notification);
        Intent intent = new Intent(this, MainActivity.class);

        // Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
        // PendingIntent to MainActivity.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);
        builder.setAutoCancel(true);
        builder.setLights(Color.GREEN, 3000, 3000);
        if (bandeauperiodico == 1) {

            // Waits 1 s, vibrates 1 s, pauses 1 s, vibrates 1 s, then ends with a 1 s pause.
            long[] vibrationPattern = { 1000, 1000, 1000, 1000, 1000 };
            builder.setVibrate(vibrationPattern);
        }
        Notification notification = builder.build();
        // Posted under the birthday id.
        notificationManager.notify(cod_anniversario, notification );
        try {
            // Blocks the worker thread for 500 ms after posting.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onHandleIntent(Intent workIntent) {

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        database  = new DatabaseHelper(this);
        Bundle bundle = workIntent.getExtras();
        // Stays 0 when the intent has no extras.
        int cod_annotuten = 0;

        if (bundle != null) {
            cod_annotuten = bundle.getInt("index");
            Log.d("ID_arrivatoNOTE",""+cod_annotuten);
        }

        int globale = 0;
        String testo_anniversario = "";

        // Keeps the name of the birthday; with no match the body is empty.
        for (Birthday birthday : database.listBirthdays(1, cod_annotuten))
        {
            testo_anniversario = birthday.getName();
        }

        for (Config data : database.listNotificationSettings()) {
            globale = data.getNotificationsEnabled();
        }

        // Nothing is posted unless the last settings row has the switch at 1.
        if (globale == 1)
            showReminder(this.getResources().getString(R.string.reminder_compleanno_title_prossimamente), testo_anniversario, cod_annotuten);


    }
}

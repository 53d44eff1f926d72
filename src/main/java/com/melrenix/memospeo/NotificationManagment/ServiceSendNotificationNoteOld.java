/*
 * Older worker-thread path for note reminders. onHandleIntent reads the note id from the intent,
 * fetches the note's name and the global notification switch, and when the switch is 1 hands both
 * to showLegacyNoteNotification. That method reads the sound and vibration settings, plays the
 * chosen or default notification tone itself, posts a notification that opens MainActivity, marks
 * the note notified and pauses briefly. Both fields are set in onHandleIntent and read by
 * showLegacyNoteNotification, so the latter works only after the former has run.
 */
package com.melrenix.memospeo.NotificationManagment;

import android.app.IntentService;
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

import app.storage.DatabaseHelper;

import app.model.note.Note;
import app.model.settings.Config;

import com.melrenix.memospeo.R;
import com.melrenix.memospeo.layout.MainActivity;

import java.util.List;

public class ServiceSendNotificationNoteOld extends IntentService {

    NotificationManager notificationManager;
    DatabaseHelper database;

    /**
     * The name passed up labels the worker thread; queued intents are handled one at a time on it.
     */
    public ServiceSendNotificationNoteOld() {
        super("ServiceSendNotificationNoteOld");
    }


    public void showLegacyNoteNotification(String notifica_titolo, String notifica_descrizione,int id){

        NotificationCompat.Builder builder;                //costruisce la notifica

        builder = new NotificationCompat.Builder(this);

        int notifica_suono=0;;
        int notifica_vibrazione=0;;


        List<Config> settings;
        settings= database.listNotificationSettings();
        // The last settings row wins; with no rows both stay 0, so the default tone plays and no
        // vibration is set.
        for (Config set:settings){
            notifica_vibrazione=set.getVibration();
            notifica_suono=set.getSound();}



        builder.setContentTitle(notifica_titolo);
        builder.setContentText((CharSequence) notifica_descrizione);

        if (notifica_suono!=0) {

            RingtoneManager manager = new RingtoneManager(this);
            manager.setType(RingtoneManager.TYPE_NOTIFICATION);

            // Cursor column 0 holds each tone's numeric id and column 2 its base URI; the URI is
            // rebuilt as base, slash, id, so a stored sound 42 matching a row with base B gives
            // B/42. If several rows match, the last one is used.
            Cursor ringtonesCursor = manager.getCursor();
            String uri = null;
            int array_size=0;
            while (ringtonesCursor.moveToNext()) {
                String ringtonePosition  = ringtonesCursor.getString(0);
                String ringtoneUri = ringtonesCursor.getString(2);
                int rPos = Integer.parseInt(ringtonePosition);
                if (rPos == notifica_suono) {
                    uri = ringtoneUri + "/" + notifica_suono;
                    array_size=array_size+1;
                }
            }
            ringtonesCursor.close();

            // With no match uri stays null, so the system default tone plays instead and
            // setNotificationSound(1,0) is called.
            if(array_size!=0){

                // Playback failures are only printed, so the notification below is still posted.
                try {
                    Uri soundUri = Uri.parse(uri);
                    Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), soundUri);
                    ringtone.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else{
                Log.d("SOUNDDEFAULT", ""+notifica_suono);

                try {
                    Uri soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
                    Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), soundUri);
                    ringtone.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                database.setNotificationSound(1,0);

            }
        }
        else{

            try {
                Uri soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
                Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), soundUri);
                ringtone.play();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }


        builder.setSmallIcon(R.mipmap.ic_launcher_notification);
        // Request code 0 is shared by every notification from here, so all of them reuse one
        // PendingIntent that opens MainActivity.
        builder.setContentIntent(PendingIntent.getActivity(                        //il driid serve quando si clicca la notifica, sostanzialmente abbiamo un intero che parte da questa classe e va a quella destinazione. se si ripropette il clic l diefreneza', il FLAG_UPDATE_CURRENT asambla il filtro (l'intent) cioe sostituscee perche ' quello vecchio ' obsoleto.
                this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setAutoCancel(true);                              //letico diceche se l'uente clicca sulla notifica scarat elnotifica, elimianre automaticamente.

        //lucina
        builder.setLights(Color.GREEN, 3000, 3000);

        //vibrazione
        if(notifica_vibrazione==1){
            // The first entry is a delay: wait 1 s, then buzz 1 s, pause 1 s, buzz 1 s, pause 1 s.
            long[] pattern = {1000,1000,1000,1000,1000};
            builder.setVibrate(pattern);
        }

        //da notificare
        notificationManager.notify(id, builder.build());                                //invio della notifica

        //segnare come notificato
        int notif=1;
        // The note id itself serves as the notification id in notify above, so a later reminder
        // for the same note replaces the one shown; the note is marked only after posting.
        database.setAppuntoNotified(id,notif);


        try {
            // Holds the worker thread for 500 ms, so the next queued intent starts no sooner than
            // that.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        database = new DatabaseHelper(this);

        //recuperare l'id dal bundle
        int id = 0;
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // A missing key or missing extras leave id at 0, and processing continues for that id.
            id = bundle.getInt("index");
            Log.d("ID_arrivatoNOTE",""+id);
        }


        String nome_appunto="";
        List<Note > note;
        note= database.listNotes(id,"");
        // With several notes the last name wins; with none the text is an empty string.
        for(Note element: note ) {
            nome_appunto=(element.getName());
        }


        List<Config> settings;
        settings= database.listNotificationSettings();
        int active_notification=0;
        for (Config set:settings)
            active_notification=set.getNotificationActive();

        // Only the last settings row decides; with no rows nothing is shown.
        if(active_notification==1){

            showLegacyNoteNotification( getResources().getString(R.string.reminder_note1),nome_appunto,id);
        }




    }
}

/*
 * Handles one deadline or appointment alarm per intent on the IntentService worker thread.
 * onHandleIntent reads the event id, loads the event record, its notification row, the global
 * settings and the event's desktop flag, and shows an action notification when all three switches
 * allow it. It then decides, from the notification type, postpone flag, duration, suspension,
 * category and cycle count, whether to re-arm the NotificationBarAlarm broadcast as an exact
 * RTC_WAKEUP alarm or to cancel it and turn the event off. Repeats are spaced by one resource
 * interval and stop after eight cycles or once eight intervals have passed since the stored time.
 * showActionNotification builds the notification with snooze and done buttons, plays the tone and
 * marks the event notified.
 */
package com.melrenix.memospeo.NotificationManagment;

import android.app.AlarmManager;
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

import app.model.settings.Config;
import app.model.notification.EventNotification;
import app.model.deadline.EventDetail;
import app.model.deadline.EventRecord;

import com.melrenix.memospeo.R;
import com.melrenix.memospeo.layout.MainActivity;

import java.util.List;

public class ServiceSendNotificationOld extends IntentService {



    /**
     * Both fields are set at the start of onHandleIntent and used by showActionNotification, which
     * therefore must run after that setup.
     */
    NotificationManager notificationManager;
    DatabaseHelper database;

    public ServiceSendNotificationOld() {
        // Names the worker thread; intents are handled one after another on it.
        super("ServiceSendNotification");
    }


    public void cancelBarAlarm( int id) {
        // Alarms are matched on receiver class and request code, not extras, so this cancels what
        // the scheduling branches below set with NotificationBarAlarm and request code id.
        Intent alarm = new Intent(this, NotificationBarAlarm.class);
        PendingIntent recurringAlarm = PendingIntent.getBroadcast(this, id,
                alarm, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarms.cancel(recurringAlarm);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        database = new DatabaseHelper(this);

        //recuperare l'id dal bundle
        int id = 0;
        // Without extras id stays 0, and all the lookups and scheduling below still run for id 0.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            id = bundle.getInt("index");
            Log.d("ID_arrivato",""+id);
        }
        else
        {
            Log.d("Priority_high", "failed!");
        }



        String nome_appunto = null;
        List<EventRecord> appunto;
        // Only entry 3 is used below, as a span in milliseconds added to the current clock.
        int[] timestamp_appuntamento= getResources().getIntArray(R.array.timestamp_appuntamento);
        long [] data_scadenza=new long[1];
        String categoria_scadenza="";
        int durata_appuntamento = 0;
        int appuntamento_notificato=0;
        int sospeso=0;

        // With several records the last one's values win; with none the name stays null, the
        // category empty and every counter 0.
        appunto= database.listDeadlinesByMode("with index",data_scadenza,id);
        for (EventRecord element: appunto){
            nome_appunto=element.getName();
            durata_appuntamento=element.getDuration();
            categoria_scadenza=element.getCategory();
            sospeso=element.getSuspended();
            appuntamento_notificato=element.getNotificationCount();

        }

        List<EventNotification> notifiche;
        int tipo_notifica=0;
        int sottotipo_notifica=0;
        int notifica_posponi=0;
        long timestamp_notifica=0;
        // Again the last row wins. The stored time is text, and a non-numeric value throws
        // NumberFormatException and ends this intent; with no rows the type stays 0 and the stored
        // time 0.
        notifiche=database.listEventNotifications("index", id);
        for (EventNotification element: notifiche){
            tipo_notifica=element.getActive();
            sottotipo_notifica=element.getSubtype();
            notifica_posponi=element.getPostpone();
            timestamp_notifica=Long.parseLong(element.getTimestamp());
        }

        List<Config> settings;
        int active_notification=0;
        settings= database.listNotificationSettings();
        // The last settings row sets the global switch; with no rows it stays 0 and nothing is
        // shown.
        for (Config element: settings){
            active_notification=element.getNotificationActive();
        }

        int active_desktop=0;
        List<EventDetail> active;
        // The desktop flag comes from the last row returned for this event, 0 if there is none.
        active= database.listNotificationsByDeadline(id);
        for (EventDetail element: active){
            active_desktop=element.getDesktopActive();
        }


        //controlliamo che le notifiche siano attive e che esista davvero una notifica attiva
        if(active_notification==1 && active_desktop==1 && tipo_notifica!=0) {

            //titolo in base al sottotipo della notifica
            if(sottotipo_notifica==0) {
                // Subtypes 0, 1 and 2 pick the title; any other subtype shows nothing, though the
                // scheduling below still runs.
                showActionNotification(getResources().getString(R.string.toast_alert_scadenza_pagamento ), nome_appunto, id);
            }
            else if(sottotipo_notifica==1){
                showActionNotification(getResources().getString(R.string.toast_alert_scadenza_risossione),nome_appunto,id);
            }
            else if(sottotipo_notifica==2){
                showActionNotification(getResources().getString(R.string.toast_alert_appuntamento),nome_appunto,id);
            }

            // A single occurrence (duration below 2) that has not been postponed, counted or given
            // a category is turned off right after being shown; the switch below may write the
            // active value again.
            if(durata_appuntamento<2){
                if(notifica_posponi==0 && appuntamento_notificato==0  && categoria_scadenza.equals("")) {
                    database.setEventActive(id, 0);
                }
            }
        }


        // One intent serves every re-arming branch: receiver NotificationBarAlarm, extra index=id,
        // request code id. FLAG_UPDATE_CURRENT keeps one PendingIntent per id and refreshes its
        // extras, so each setExact replaces the earlier alarm for this event.
        Intent alarmReceiverIntent = new Intent(this, NotificationBarAlarm.class);

        AlarmManager alarmManager2 = (AlarmManager) getSystemService(ALARM_SERVICE);                       //il gestore degli allarmi inizializzato qui


        // riprogrammiamo o disattiviamo l'allarme in base al tipo di notifica
        switch (tipo_notifica){


            // Types outside 0 to 3 match no case and leave alarms and flags untouched. Type 3
            // keeps repeating only for duration 2 with no suspension and an empty category;
            // anything else is cancelled and turned off.
            case 3:

                if(durata_appuntamento==2){
                    if(sospeso==0  && categoria_scadenza.equals("")){
                        // al massimo 8 cicli di notifica
                        switch (appuntamento_notificato) {

                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                                // Counts 0 to 7 advance the stored cycle count and re-arm one
                                // interval from now while the window is open. Example: count 7
                                // stores 8, and the next run sees 8, falls to default and stops.
                                int value = appuntamento_notificato + 1;
                                Log.d("Priority_high", "value " + value + " index=" + id);
                                alarmReceiverIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                alarmReceiverIntent.putExtra("index", id);
                                //settiamo il numero di cicli di notifiche totali effettuate
                                database.setDeadlineNotificationCount(id,value);
                                PendingIntent pending_intent_barra = PendingIntent.getBroadcast(this, id, alarmReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                                // Window check: with stored time 1000 and interval 100 the repeat
                                // is armed until the clock passes 1800; after that the alarm is
                                // cancelled and the event turned off.
                                if(timestamp_notifica+timestamp_appuntamento[3]*8 >= System.currentTimeMillis()){
                                    alarmManager2.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+timestamp_appuntamento[3], pending_intent_barra);
                                }
                                else{
                                    cancelBarAlarm(id);
                                    database.setEventActive(id, 0);
                                    // Category "0" is written when repeating ends; if read back,
                                    // it no longer equals "", so later runs take the stop
                                    // branches.
                                    database.setDeadlineCategoryName(id,"0");
                                    Log.d("Priority_high", "deleted!11.2");
                                }
                                break;

                            default:
                                // At 8 or more cycles the same count is written back, then the
                                // alarm is cancelled and the event turned off.
                                database.setDeadlineNotificationCount(id,appuntamento_notificato);
                                cancelBarAlarm(id);
                                database.setEventActive(id, 0);
                                database.setDeadlineCategoryName(id,"0");
                                Log.d("Priority_high", "deleted!11");
                                break;
                        }

                    }
                    else{
                        // Suspended or categorised events stop repeating here.
                        database.setDeadlineCategoryName(id,"0");
                        database.setEventActive(id, 0);
                        cancelBarAlarm(id);
                        Log.d("Priority_high", "deleted!22");
                    }

                }
                else{
                    // Any duration other than 2 ends repeating under type 3.
                    database.setEventActive(id,0);
                    cancelBarAlarm(id);
                }

            break;


            // Type 2 re-arms from the stored time; the postpone flag changes only the active value
            // written on arming, 1 when not postponed and 3 when postponed.
            case 2:

                if(notifica_posponi==0){

                if(durata_appuntamento<2){

                    // A one-off event is armed for its stored time if that is still ahead,
                    // otherwise it is just turned off.
                    if(timestamp_notifica>= System.currentTimeMillis()){

                        alarmReceiverIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        alarmReceiverIntent.putExtra("index", id);
                        PendingIntent pending_intent_barra = PendingIntent.getBroadcast(this, id, alarmReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        alarmManager2.setExact(AlarmManager.RTC_WAKEUP, timestamp_notifica, pending_intent_barra);

                        database.setEventActive(id,1);
                    }
                    else{
                        database.setEventActive(id,0);
                    }
                }

                else{
                    // A recurring event first waits for its stored time; once that has passed, it
                    // repeats one interval from now while inside the eight-interval window and
                    // under 8 cycles.
                    if(timestamp_notifica>= System.currentTimeMillis()){

                        alarmReceiverIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        alarmReceiverIntent.putExtra("index", id);
                        PendingIntent pending_intent_barra = PendingIntent.getBroadcast(this, id, alarmReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        alarmManager2.setExact(AlarmManager.RTC_WAKEUP, timestamp_notifica, pending_intent_barra);

                        database.setEventActive(id,1);
                    }
                    else{

                        //ora controllare se ancora non siamo al termine
                        if(timestamp_notifica+timestamp_appuntamento[3]*8>= System.currentTimeMillis()){

                            // The count read at the start gates the repeat: at 8 or more the event
                            // is ended even inside the window.
                            if(appuntamento_notificato<8){

                                alarmReceiverIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                alarmReceiverIntent.putExtra("index", id);
                                PendingIntent recurringAlarm = PendingIntent.getBroadcast(this, id, alarmReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                alarmManager2.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timestamp_appuntamento[3], recurringAlarm);

                                database.setEventActive(id,1);
                                Log.d("reboot_alarm3", "count notifY=" + appuntamento_notificato + " id=" + id);

                            }
                            else{
                                // Ending writes category "0" and sets the active value to 0.
                                database.setDeadlineCategoryName(id,"0");
                                database.setEventActive(id, 0);
                            }

                        }
                        else{
                            database.setDeadlineCategoryName(id,"0");
                            database.setEventActive(id, 0);
                        }
                    }



                }
                }
                else{

                        // The postponed type 2 path mirrors the branch above but writes active
                        // value 3 and logs which path armed the alarm.
                        if(durata_appuntamento<2){
                            if(timestamp_notifica>= System.currentTimeMillis()){

                                alarmReceiverIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                alarmReceiverIntent.putExtra("index", id);
                                PendingIntent pending_intent_barra = PendingIntent.getBroadcast(this, id, alarmReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                Log.d("reschudule_alarm", "0 ");
                                alarmManager2.setExact(AlarmManager.RTC_WAKEUP, timestamp_notifica, pending_intent_barra);

                                database.setEventActive(id,3);
                            }
                            else{
                                Log.d("reschudule_alarm", "no ");
                                database.setEventActive(id,0);
                            }
                        }

                        else{
                            if(timestamp_notifica>= System.currentTimeMillis()){

                                alarmReceiverIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                alarmReceiverIntent.putExtra("index", id);
                                PendingIntent pending_intent_barra = PendingIntent.getBroadcast(this, id, alarmReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                Log.d("reschudule_alarm", "1 ");
                                alarmManager2.setExact(AlarmManager.RTC_WAKEUP, timestamp_notifica, pending_intent_barra);

                                database.setEventActive(id,3);
                            }
                            else{

                                //ora controllare se ancora non siamo al termine
                                if(timestamp_notifica+timestamp_appuntamento[3]*8>= System.currentTimeMillis()){

                                    // Same cycle gate as the non-postponed path: under 8 cycles
                                    // re-arms one interval ahead, otherwise the event ends.
                                    if(appuntamento_notificato<8){
                                        Log.d("reschudule_alarm", "2");
                                        alarmReceiverIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        alarmReceiverIntent.putExtra("index", id);
                                        PendingIntent recurringAlarm = PendingIntent.getBroadcast(this, id, alarmReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                        alarmManager2.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+timestamp_appuntamento[3], recurringAlarm);
                                        database.setEventActive(id,3);


                                    }
                                    else{
                                        database.setDeadlineCategoryName(id,"0");
                                        database.setEventActive(id, 0);
                                    }
                                }
                                else{
                                    database.setDeadlineCategoryName(id,"0");
                                    database.setEventActive(id, 0);
                                }
                            }



                        }
                    }

            break;


            // Types 0 and 1 without postponement follow the same cycle and window rules as type 3.
            case 0:
            case 1:

                if(notifica_posponi==0){
                    if(durata_appuntamento==2){
                        if(sospeso==0  && categoria_scadenza.equals("")){
                            // al massimo 8 cicli di notifica
                            switch (appuntamento_notificato) {

                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                    // Example: count 3 stores 4 and arms the next alarm one
                                    // interval from now, provided the window is still open.
                                    int value = appuntamento_notificato + 1;
                                    Log.d("Priority_high", "value " + value + " index=" + id);
                                    alarmReceiverIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    alarmReceiverIntent.putExtra("index", id);
                                    //settiamo il numero di cicli di notifiche totali effettuate
                                    database.setDeadlineNotificationCount(id,value);
                                    PendingIntent pending_intent_barra = PendingIntent.getBroadcast(this, id, alarmReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                                    if(timestamp_notifica+timestamp_appuntamento[3]*8 >= System.currentTimeMillis()){
                                        alarmManager2.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+timestamp_appuntamento[3], pending_intent_barra);
                                    }
                                    else{
                                        cancelBarAlarm(id);
                                        database.setDeadlineCategoryName(id,"0");
                                        database.setEventActive(id, 0);
                                        Log.d("Priority_high", "deleted!1.1");
                                    }
                                    break;

                                default:
                                    // At 8 or more cycles the count is kept, and repeating ends
                                    // with the alarm cancelled.
                                    database.setDeadlineNotificationCount(id,appuntamento_notificato);
                                    cancelBarAlarm(id);
                                    database.setDeadlineCategoryName(id,"0");
                                    database.setEventActive(id, 0);
                                    Log.d("Priority_high", "deleted!1");
                                    break;
                            }
                        }
                        else{
                            // Suspended or categorised events are stopped and their alarm
                            // cancelled.
                            database.setDeadlineCategoryName(id,"0");
                            database.setEventActive(id, 0);
                            cancelBarAlarm(id);
                            Log.d("Priority_high", "deleted!2");
                        }
                    }
                    else{
                        // A duration other than 2 is not repeated: the event is turned off and its
                        // alarm cancelled.
                        database.setEventActive(id,0);
                        cancelBarAlarm(id);
                    }
                }
                else{
                    // This path builds its own intent, but with the same receiver, extra and
                    // request code as above, so it replaces the same alarm slot.
                    Intent alarmReceiverIntentTemp = new Intent(this, NotificationBarAlarm.class);
                    alarmReceiverIntentTemp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    alarmReceiverIntentTemp.putExtra("index", id);
                    PendingIntent pending_intent_barra = PendingIntent.getBroadcast(this, id, alarmReceiverIntentTemp, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager alarmManagerTemp = (AlarmManager) getSystemService(ALARM_SERVICE);

                    // Only subtypes 0 to 2 are re-armed; any other subtype leaves the alarm and
                    // the active value as they were.
                    switch (sottotipo_notifica){
                        case 0:
                        case 1:
                        case 2:
                            // Only a stored time still ahead is armed; a past one would be
                            // delivered at once.
                            if(timestamp_notifica >= System.currentTimeMillis()){
                                alarmManagerTemp.setExact(AlarmManager.RTC_WAKEUP, timestamp_notifica, pending_intent_barra);
                                database.setEventActive(id,3);
                            }
                            else{
                                database.setEventActive(id,0);
                            }
                            Log.d("Priority_high", "bene");
                            break;
                    }
                }

            break;



        }




    }


    /**
     * Posts the notification under the event id itself with snooze and done buttons, plays the
     * tone directly, then marks the event notified.
     */
    public void showActionNotification(String notifica_titolo, String notifica_descrizione, int id){

        NotificationCompat.Builder builder;                //costruisce la notifica

        builder = new NotificationCompat.Builder(this);

        // Both button intents name no component, so they reach whichever receiver is registered
        // for the POSPONI or EFFETTUATO action, carrying the event id as extra index.
        Intent ação_posponi = new Intent();
        ação_posponi.setAction("POSPONI");
        ação_posponi.putExtra("index", id);
        PendingIntent pending_intent_posponi = PendingIntent.getBroadcast(this, id, ação_posponi, PendingIntent.FLAG_UPDATE_CURRENT);


        Intent ação_dismissiris = new Intent();
        ação_dismissiris.setAction("EFFETTUATO");
        ação_dismissiris.putExtra("index", id);
        // Both buttons use request code id, but their actions differ, so the two PendingIntents
        // stay distinct; they also differ from the bar alarm intent, which names a receiver class
        // instead.
        PendingIntent pending_intent_dismissiris = PendingIntent.getBroadcast(this, id, ação_dismissiris, PendingIntent.FLAG_UPDATE_CURRENT);

        int notifica_suono=0;;
        int notifica_vibrazione=0;;


        List<Config> settings;
        settings= database.listNotificationSettings();
        // The last settings row sets tone and vibration; with no rows the default tone plays and
        // no vibration is set.
        for (Config set:settings){
            notifica_vibrazione=set.getVibration();
            notifica_suono=set.getSound();}



        builder.setContentTitle(notifica_titolo);
        builder.setContentText((CharSequence) notifica_descrizione);

        if (notifica_suono!=0) {

            RingtoneManager manager = new RingtoneManager(this);
            manager.setType(RingtoneManager.TYPE_NOTIFICATION);

            // Column 0 is each tone's id and column 2 its base URI; a match on the stored id
            // yields base/id, so stored 7 gives base/7, and the last match wins.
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

            // With no match the default tone plays and setNotificationSound(1,0) is called; in
            // every branch playback failures are only printed.
            if(array_size!=0){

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

        // Imposta il bottone SNOOZE
        builder.addAction(R.drawable.ic_snooze_white_24dp, getResources().getString(R.string.ConstantNotification_Posponi), pending_intent_posponi);

        // Imposta il bottone DISMISS
        builder.addAction(R.drawable.time, getResources().getString(R.string.ConstantNotification_Chiudi), pending_intent_dismissiris);

        // The buttons show in the order added above, snooze first, then dismiss.
        builder.setSmallIcon(R.mipmap.ic_launcher_notification);
        // Request code 0 is shared, so every notification reuses one PendingIntent opening
        // MainActivity.
        builder.setContentIntent(PendingIntent.getActivity(                        //il driid serve quando si clicca la notifica, sostanzialmente abbiamo un intero che parte da questa classe e va a quella destinazione. se si ripropette il clic l diefreneza', il FLAG_UPDATE_CURRENT asambla il filtro (l'intent) cioe sostituscee perche ' quello vecchio ' obsoleto.
                this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setAutoCancel(true);                              //letico diceche se l'uente clicca sulla notifica scarat elnotifica, elimianre automaticamente.

        //lucina
        builder.setLights(Color.GREEN, 3000, 3000);

        //vibrazione
        if(notifica_vibrazione==1){
            // A 1 s delay, then buzz and pause for 1 s each, twice.
            long[] pattern = {1000,1000,1000,1000,1000};
            builder.setVibrate(pattern);
        }

        //da notificare
        notificationManager.notify(id, builder.build());                                //invio della notifica

        //segnare come notificato
        int notif=1;
        // notify above replaces any notification already shown for the same id; the event is
        // marked only after the post.
        database.setEventNotified(id,notif);

        try {
            // Holds the worker thread for 500 ms, so the next queued intent waits at least that
            // long.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}

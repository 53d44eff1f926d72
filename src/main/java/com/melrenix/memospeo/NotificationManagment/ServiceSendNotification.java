/*
 * Runs as a dispatcher job for one stored event whose id arrives in the "index" extra. It reads
 * the event's deadline record, its notification row, the global notification switch and the
 * event's enabled flag, keeping the last row of each query. When all of these allow it, it posts a
 * notification whose layout depends on the notification type. It then uses the notification index,
 * matured flag, priority, annotation and repeat count either to arm an exact RTC_WAKEUP alarm that
 * broadcasts to NotificationBarAlarm with the same id, or to end the series and mark the event
 * inactive. The database and builder fields are created at the start of each job, so
 * showNotification works only after onStartJob has set them, and the job finishes synchronously.
 */
package com.melrenix.memospeo.NotificationManagment;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.melrenix.memospeo.R;

import app.storage.DatabaseHelper;
import app.model.notification.EventNotification;
import app.model.deadline.EventDetail;
import app.model.deadline.EventRecord;
import app.model.settings.Config;

public class ServiceSendNotification extends JobService {

    /**
     * Created anew in each onStartJob call; showNotification writes through it, so it is null
     * until a job has started.
     */
    DatabaseHelper database;
    /**
     * Built with this service as context at job start and used only by showNotification.
     */
    private NotificationBuilder notificationBuilder;
    @Override
    public boolean onStartJob(JobParameters jobParameters) {

        Intent startIntent = new Intent(this, NotificationBarAlarm.class);

        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Log.d("JOB_RE_SCHEDULE", "ok");


        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        database  = new DatabaseHelper(this);
        notificationBuilder = new NotificationBuilder(this);

        Bundle bundle = jobParameters.getExtras();
        // Stays 0 when the job has no extras, and every lookup below then runs with id 0.
        int cod_promemoria = 0;
        if (bundle != null) {
            cod_promemoria = bundle.getInt("index");
            Log.d("ID_arrivato",""+cod_promemoria);
        } else {
            Log.d("Priority_high", "failed!");
        }

        String nome_reminder = null;
        int stato_reminder = 0;
        int annotuten=0;
        String testoann="";
        int counter_notifica = 0;

        // Only times[3] is read: it is the delay in milliseconds between repeated alarms, and
        // eight of it bound how long after the stored timestamp repeats may go on.
        int[] times=this.getResources().getIntArray(R.array.timestamp_appuntamento);

        // Each loop keeps the values of the last row returned; with no rows the name stays null,
        // the priority, annotation flag and count stay 0, and the annotation text stays empty.
        for (EventRecord reminders_ : database.listDeadlinesByMode("with index", new long[1], cod_promemoria))
        {
            nome_reminder = reminders_.getName();
            stato_reminder = reminders_.getPriority();
            testoann = reminders_.getAnnotationText();
            annotuten = reminders_.getUserAnnotation();
            counter_notifica = reminders_.getNotificationCount();
        }


        long timestamp = 0;
        int tipologia_notifica =0;
        int index = 0;
        int matured = 0;
        // With no notification row, index stays 0, which blocks the notification below and sends
        // control to the index 0 branch; the timestamp string is compared with currentTimeMillis,
        // so it must parse as a long in milliseconds or parseLong throws.
        for (EventNotification notifica : database.listEventNotifications("index", cod_promemoria))
        {
            index = notifica.getIndex();
            tipologia_notifica = notifica.getType();
            matured = notifica.getMatured();
            timestamp = Long.parseLong(notifica.getTimestamp());

        }

        int sveglia = 0;
        // Global switch, 1 meaning notifications are enabled; the last settings row wins.
        for (Config data : database.listNotificationSettings()) {
            sveglia = data.getNotificationsEnabled();
        }

        int reminder_attivo = 0;
        // Per-event enabled flag, 1 meaning enabled; it stays 0 if the event has no detail row.
        for (EventDetail reminder: database.listNotificationsByDeadline(cod_promemoria))
        {
            reminder_attivo = reminder.getEnabled();
        }

        // All three must hold: global switch on, event enabled, and a notification row with a
        // non-zero index.
        if (sveglia == 1 && reminder_attivo == 1 && index != 0) {

            String[] nome = new String[] {nome_reminder};

            // Types 0 and 1 use the snooze layout (id 102) and type 2 uses the action layout (id
            // 101), each with its own text; any other type posts nothing.
            switch (tipologia_notifica) {
                case 0:
                    showNotification(102,cod_promemoria,this.getResources().getString(R.string.toast_alert_scadenza_pagamento),nome,false,0);
                    break;
                case 1:
                    showNotification(102,cod_promemoria,this.getResources().getString(R.string.toast_alert_scadenza_risossione),nome,false,0);
                    break;
                case 2:
                    showNotification(101,cod_promemoria,this.getResources().getString(R.string.toast_alert_appuntamento),nome,false,0);
                    break;

            }

            // Once shown, an unmatured event below high priority that has never repeated and has
            // no annotation text is marked inactive; the scheduling below may still set its state
            // again.
            if (stato_reminder < 2 && matured == 0 ) {
               if (counter_notifica == 0 && testoann.equals("")) {
                    database.setEventActive(cod_promemoria, 0);
                }
            }

        }

        // Every branch below reuses this intent and manager; PendingIntents use the event id as
        // request code with FLAG_UPDATE_CURRENT, so arming again replaces the event's earlier
        // alarm, and cancelAlarm addresses the same one.
        Intent delayedIntent = new Intent(this, NotificationBarAlarm.class);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // The notification index chooses the follow-up. 0 and 1 repeat unmatured high-priority
        // events or re-arm matured ones at their timestamp. 2 arms the timestamp itself and
        // repeats high-priority events after it. 3 repeats high-priority events whatever the
        // matured flag. Any other value arms nothing.
        switch (index) {
            case 0:
            case 1:

                if (matured == 0) {
                    if (stato_reminder == 2) { //appuntamento priorita alta

                        // Repeats run only while the user has neither annotated the event nor
                        // added annotation text; either one ends the series in the else branch.
                        if (annotuten == 0 && testoann.equals("")) {
                            // Counts 0 to 7 allow one more repeat, so at most eight alarms follow,
                            // and the raised count is saved before the alarm is armed. Example: a
                            // count of 7 is saved as 8, and the next run takes the default branch.
                            switch (counter_notifica) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                    int vall = counter_notifica + 1;
                                    Log.d("Priority_high", "value " + vall + " index=" + cod_promemoria);
                                    delayedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    delayedIntent.putExtra("index", cod_promemoria);
                                    database.setDeadlineNotificationCount(cod_promemoria,vall);
                                    PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                                            cod_promemoria,
                                            delayedIntent,
                                            PendingIntent.FLAG_UPDATE_CURRENT);


                                    // Repeats continue only while now is within eight intervals of
                                    // the stored timestamp. Example: with times[3] at 300000, a
                                    // timestamp T allows repeats until T + 2400000; after that the
                                    // series ends even if the count is below 8.
                                    if (timestamp+times[3]*8 >= System.currentTimeMillis()) {
                                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + times[3], pendingIntent);
                                    } else {
                                        cancelAlarm(cod_promemoria);
                                        database.setDeadlineCategoryName(cod_promemoria,"0");
                                        database.setEventActive(cod_promemoria,0);
                                        Log.d("Priority_high", "deleted!1.1");
                                    }
                                    break;
                                // At a count of 8 or more, the count is written back unchanged,
                                // the alarm is cancelled, the category name is reset to "0" and
                                // the event is deactivated.
                                default:
                                    database.setDeadlineNotificationCount(cod_promemoria,counter_notifica);
                                    cancelAlarm(cod_promemoria);
                                    database.setDeadlineCategoryName(cod_promemoria,"0");
                                    database.setEventActive(cod_promemoria,0);
                                    Log.d("Priority_high", "deleted!1");
                                    break;

                            }

                        } else {
                            database.setDeadlineCategoryName(cod_promemoria,"0");
                            database.setEventActive(cod_promemoria,0);
                            cancelAlarm(cod_promemoria);
                            Log.d("Priority_high", "deleted!2");
                        }
                    } else {
                        // Below high priority there are no repeats, so the single notification is
                        // all the event gets.
                        database.setEventActive(cod_promemoria,0);
                        cancelAlarm(cod_promemoria);
                    }
                } else {
                    // Matured rows are not repeated; they are re-armed at their stored timestamp
                    // under the same request code.
                    Intent scheduledIntent = new Intent(this, NotificationBarAlarm.class);
                    scheduledIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    scheduledIntent.putExtra("index", cod_promemoria);
                    PendingIntent scheduledPendingIntent = PendingIntent.getBroadcast(this,
                            cod_promemoria,
                            scheduledIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager scheduledAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

                    // Types outside 0 to 2 arm nothing and leave the active state as it was.
                    switch (tipologia_notifica) {
                        case 0:
                        case 1:
                        case 2:
                            if (timestamp >= System.currentTimeMillis()) {
                                // Only a timestamp still ahead is armed; a past one would be
                                // delivered at once.
                                scheduledAlarmManager.setExact(AlarmManager.RTC_WAKEUP, timestamp, scheduledPendingIntent);
                                // State 3 marks a matured event re-armed at its timestamp; the
                                // unmatured path under index 2 records 1 instead.
                                database.setEventActive(cod_promemoria,3);
                            } else {
                                database.setEventActive(cod_promemoria,0);
                            }

                            Log.d("Priority_high", "bene");
                            break;
                    }
                }
                break;
            // Index 2 arms the stored timestamp while it is still ahead, recording state 1 for
            // unmatured and 3 for matured events; a passed timestamp deactivates events below high
            // priority.
            case 2:
                if (matured == 0) {
                    if (stato_reminder < 2) {
                        if (timestamp >= System.currentTimeMillis()) {
                            delayedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            delayedIntent.putExtra("index", cod_promemoria);
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                                    cod_promemoria,
                                    delayedIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timestamp, pendingIntent);
                            database.setEventActive(cod_promemoria,1);
                        } else {
                            database.setEventActive(cod_promemoria,0);
                        }

                    } else {

                        if (timestamp >= System.currentTimeMillis()) {
                            delayedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            delayedIntent.putExtra("index", cod_promemoria);
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                                    cod_promemoria,
                                    delayedIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timestamp, pendingIntent);
                            database.setEventActive(cod_promemoria,1);
                        } else {
                            // High priority with a passed timestamp repeats every times[3] while
                            // within eight intervals and while the count is under 8; this path
                            // only reads the count, which is raised only in the index 0, 1 and 3
                            // paths.
                            if (timestamp + times[3] * 8 >= System.currentTimeMillis()) {
                                if (counter_notifica < 8) {
                                    delayedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    delayedIntent.putExtra("index", cod_promemoria);
                                    PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                                            cod_promemoria,
                                            delayedIntent,
                                            PendingIntent.FLAG_UPDATE_CURRENT);
                                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + times[3], pendingIntent);
                                    database.setEventActive(cod_promemoria,1);
                                    Log.d("reboot_alarm3","count notifY="+counter_notifica+" id="+cod_promemoria);

                                } else {
                                    database.setDeadlineCategoryName(cod_promemoria,"0");
                                    database.setEventActive(cod_promemoria,0);
                                }
                            } else {
                                database.setDeadlineCategoryName(cod_promemoria,"0");
                                database.setEventActive(cod_promemoria,0);
                            }
                        }

                    }
                } else {
                    // Matured rows follow the same rules as the unmatured ones above but record
                    // state 3 instead of 1.
                    if (stato_reminder < 2) {
                        if (timestamp >= System.currentTimeMillis()) {
                            delayedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            delayedIntent.putExtra("index", cod_promemoria);
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                                    cod_promemoria,
                                    delayedIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                            Log.d("reschudule_alarm", "0 ");
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timestamp, pendingIntent);
                            database.setEventActive(cod_promemoria,3);

                        } else {
                            Log.d("reschudule_alarm", "no ");
                            database.setEventActive(cod_promemoria,0);
                        }

                    } else {

                        if (timestamp >= System.currentTimeMillis()) {
                            delayedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            delayedIntent.putExtra("index", cod_promemoria);
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                                    cod_promemoria,
                                    delayedIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                            Log.d("reschudule_alarm", "1 ");
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timestamp, pendingIntent);
                            database.setEventActive(cod_promemoria,3);
                        } else {
                            if (timestamp + times[3] * 8 >= System.currentTimeMillis()) {
                                if (counter_notifica < 8) {
                                    Log.d("reschudule_alarm", "2");
                                    delayedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    delayedIntent.putExtra("index", cod_promemoria);

                                    PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                                            cod_promemoria,
                                            delayedIntent,
                                            PendingIntent.FLAG_UPDATE_CURRENT);
                                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + times[3], pendingIntent);
                                    database.setEventActive(cod_promemoria,3);

                                } else {
                                    database.setDeadlineCategoryName(cod_promemoria,"0");
                                    database.setEventActive(cod_promemoria,0);
                                }
                            } else {
                                database.setDeadlineCategoryName(cod_promemoria,"0");
                                database.setEventActive(cod_promemoria,0);
                            }
                        }

                    }
                }
                break;
            // Index 3 runs the same high-priority repeat logic as index 0 and 1 without checking
            // the matured flag, and deactivates events below high priority.
            case 3:
                if (stato_reminder == 2) { //appuntamento priorita alta

                    if (annotuten == 0 && testoann.equals("")) {
                        switch (counter_notifica) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                                int vall = counter_notifica + 1;
                                Log.d("Priority_high", "value " + vall + " index=" + cod_promemoria);
                                delayedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                delayedIntent.putExtra("index", cod_promemoria);
                                database.setDeadlineNotificationCount(cod_promemoria,vall);
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                                        cod_promemoria,
                                        delayedIntent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);


                                // Same eight-interval window after the stored timestamp as in the
                                // index 0 and 1 path.
                                if (timestamp+times[3]*8 >= System.currentTimeMillis()) {
                                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + times[3], pendingIntent);
                                } else {
                                    cancelAlarm(cod_promemoria);
                                    database.setEventActive(cod_promemoria,0);
                                    database.setDeadlineCategoryName(cod_promemoria,"0");
                                    Log.d("Priority_high", "deleted!11.2");
                                }
                                break;
                            default:
                                database.setDeadlineNotificationCount(cod_promemoria,counter_notifica);
                                cancelAlarm(cod_promemoria);
                                database.setEventActive(cod_promemoria,0);
                                database.setDeadlineCategoryName(cod_promemoria,"0");
                                Log.d("Priority_high", "deleted!11");
                                break;

                        }

                    } else {
                        database.setDeadlineCategoryName(cod_promemoria,"0");
                        database.setEventActive(cod_promemoria,0);
                        cancelAlarm(cod_promemoria);
                        Log.d("Priority_high", "deleted!22");
                    }
                } else {
                    database.setEventActive(cod_promemoria,0);
                    cancelAlarm(cod_promemoria);
                }
                break;

        }


        // Cancels the dispatcher job whose tag carries this event's id, once the work above is
        // done.
        FirebaseJobDispatcher jobManager = new FirebaseJobDispatcher(new GooglePlayDriver(getApplicationContext()));
        jobManager.cancel("JOB_SEND_NOTIFICATION_"+cod_promemoria);

        // Returning false tells the dispatcher the work is complete, with nothing left running.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false asks the dispatcher not to retry the job if it is stopped.
        return false;
    }


    /**
     * Builds a PendingIntent with the same target class and request code as the alarms armed in
     * onStartJob; extras and intent flags play no part in that match, so the armed alarm is found
     * and removed.
     */
    public void cancelAlarm(int id)
    {
        Intent intent = new Intent(this, NotificationBarAlarm.class);
        PendingIntent sender = PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager)getSystemService(this.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    /**
     * id selects the layout: 101 gives the action notification and 102 the snooze one. Both post
     * under the event id and mark the event notified; other ids do nothing, and only nome[0] is
     * read.
     */
    public void showNotification(int id, int cod_ann, String text, String[] nome, boolean color, int color_index)
    {
        switch (id) {
            case 101:

                Notification.Builder nb1 = notificationBuilder.buildActionNotification(text, nome[0], cod_ann);
                notificationBuilder.showNotification(cod_ann, nb1);
                database.setEventNotified(cod_ann, 1);
                break;
            case 102:

                Notification.Builder nb2 = notificationBuilder.buildSnoozeNotification(text, nome[0], cod_ann);
                notificationBuilder.showNotification(cod_ann, nb2);
                database.setEventNotified(cod_ann, 1);

                break;


        }
    }

}

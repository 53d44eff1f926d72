/*
 * Runs once per start on the IntentService worker thread and reads the deadline time from the last
 * notification settings row. For each row of the "reboot" query whose deadline is open and not an
 * appointment, it keeps the day of the stored instant and replaces the clock time. It then saves
 * both the NOTIFICA time and the new instant, and sets the alarm again if it still lies ahead.
 */
package com.melrenix.memospeo.NotificationManagment;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.melrenix.memospeo.R;

import java.util.Calendar;

import app.model.deadline.EventRecord;
import app.model.notification.EventNotification;
import app.model.settings.Config;
import app.storage.DatabaseHelper;

/**
 * Started when the default notification time of deadlines changes: moves the notification time
 * and the pending alarm of every open deadline to the new time, then stops itself.
 */
public class ServiceEditOraScadenza extends IntentService {

    public ServiceEditOraScadenza() {
        super("ServiceEditOraScadenza");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DatabaseHelper database = new DatabaseHelper(this);
        String deadlineTime = null;
        for (Config config : database.listNotificationSettings()) {
            deadlineTime = config.getDeadlineTime();
        }
        if (deadlineTime == null) {
            return;
        }
        // The setting must have the "HH:mm" form; any other shape makes parseInt or the [1] index
        // throw.
        String[] hourMinute = deadlineTime.split(":");
        int[] advance = getResources().getIntArray(R.array.inizia_notifica_giorni_scadenza_timestamp);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        for (EventNotification notification : database.listEventNotifications("reboot", 0)) {
            int id = notification.getEventId();
            boolean openDeadline = false;
            for (EventRecord event : database.listDeadlinesByMode("with index", new long[1], id)) {
                // The last row for the id decides; a missing row leaves the notification
                // untouched.
                openDeadline = event.getDone() == 0 && event.getDueType() != 2;
            }
            if (!openDeadline) {
                continue;
            }
            Calendar due = Calendar.getInstance();
            due.setTimeInMillis(Long.parseLong(notification.getDueTimestamp()));
            // Only the clock fields change, so an instant at 09:00 on a given day with the setting
            // "18:30" becomes 18:30:00.000 on that same day.
            due.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMinute[0]));
            due.set(Calendar.MINUTE, Integer.parseInt(hourMinute[1]));
            due.set(Calendar.SECOND, 0);
            due.set(Calendar.MILLISECOND, 0);
            database.setNotificationTime(id, deadlineTime);
            database.updateEventTimestamp(id, String.valueOf(due.getTimeInMillis()));

            long alarmTime = due.getTimeInMillis() - advance[notification.getMemoInterval()];
            // Alarm times already past are not set again. The id request code with
            // FLAG_UPDATE_CURRENT replaces the pending alarm of the same deadline.
            if (alarmTime > System.currentTimeMillis()) {
                Intent alarm = new Intent(this, NotificationBarAlarm.class);
                alarm.putExtra("index", id);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id, alarm, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            }
        }
    }
}

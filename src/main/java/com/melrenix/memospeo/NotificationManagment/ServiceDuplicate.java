/*
 * duplicate reads the row, inserts the shifted copy and reads back its new id. It then re-keys the
 * NOTIFICA and NOTIFICA_EVENTO rows to that id and moves each alarm instant by the same nextStep.
 * The new id is also the alarm's request code, and the widget refresh and stopSelf run even when
 * no copy is made.
 */
package com.melrenix.memospeo.NotificationManagment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.model.deadline.EventDetail;
import app.model.deadline.EventRecord;
import app.model.notification.EventNotification;
import app.storage.DatabaseHelper;

import com.melrenix.memospeo.R;
import com.melrenix.memospeo.Widget.WidgetProvider;

import java.util.Calendar;

/**
 * Creates the next occurrence of the repeating SCADENZA row "index": a copy one step of its
 * frequenza later (the cadenza_scadenza order: none, day, week, month, two, three and six months,
 * year), with its NOTIFICA and NOTIFICA_EVENTO rows and, when its notification is on, its alarm;
 * then refreshes the widget and stops itself.
 */
public class ServiceDuplicate extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            duplicate(intent.getIntExtra("index", 0));
        }
        WidgetProvider.refreshWidgetList(this);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void duplicate(int index) {
        DatabaseHelper database = new DatabaseHelper(this);
        EventRecord record = null;
        // The last row returned is kept; no row, or a row with frequency 0, ends the method
        // without writing anything.
        for (EventRecord row : database.listDeadlinesByMode("with index", new long[1], index)) {
            record = row;
        }
        if (record == null || record.getFrequency() == 0) {
            return;
        }
        int frequency = record.getFrequency();
        Calendar due = Calendar.getInstance();
        // Due dates are stored in seconds, and the 1000L multiply keeps the millisecond value in
        // long range.
        due.setTimeInMillis(record.getDueDate() * 1000L);
        nextStep(due, frequency);
        record.setDueDate((int) (due.getTimeInMillis() / 1000));
        record.setDone(0);
        record.setDoneDate(0);
        record.setNotificationCount(0);
        database.insertDeadline(record);
        // The copy's id is read back as the first row of the "ultimo_id" query, so this read must
        // follow the insert.
        int id = database.listDeadlinesByMode("ultimo_id", new long[1], 0).get(0).getId();

        int notifyOn = 0;
        for (EventDetail detail : database.listNotificationsByDeadline(index)) {
            // Only the last NOTIFICA row's flag survives in notifyOn; with no rows it stays 0, and
            // every copied alarm is stored inactive.
            notifyOn = detail.getNotifyOn();
            detail.setDeadlineId(id);
            database.insertDeadlineNotification(detail);
        }
        for (EventNotification alarm : database.listEventNotifications("index", index)) {
            Calendar when = Calendar.getInstance();
            when.setTimeInMillis(Long.parseLong(alarm.getDueTimestamp()));
            // The alarm instant moves by the same step as the due date. A deadline on the 31st
            // with monthly frequency (3) moves to the last day of a shorter month in both.
            nextStep(when, frequency);
            alarm.setEventId(id);
            alarm.setDueTimestamp(Long.toString(when.getTimeInMillis()));
            alarm.setActive(notifyOn);
            alarm.setNotified(0);
            alarm.setSnoozeIndex(0);
            alarm.setSnoozeTimestamp("0");
            database.insertEventNotification(alarm);
            if (alarm.getActive() != 0) {
                int[] leads = getResources().getIntArray(alarm.getNotificationType() == 2
                        ? R.array.timestamp_appuntamento : R.array.inizia_notifica_giorni_scadenza_timestamp);
                Intent alarmIntent = new Intent(this, NotificationBarAlarm.class).putExtra("index", id);
                // The deadline id as request code, with FLAG_UPDATE_CURRENT, matches the
                // PendingIntent the editor builds for that deadline, so setting or cancelling
                // there acts on this alarm.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                ((AlarmManager) getSystemService(ALARM_SERVICE)).setExact(AlarmManager.RTC_WAKEUP,
                        when.getTimeInMillis() - leads[alarm.getMemoInterval()], pendingIntent);
            }
        }
    }

    static void nextStep(Calendar date, int frequency) {
        // fields and amounts are indexed together by frequency: 0 adds nothing, 1 adds a day, 2 a
        // week, 3 to 6 one, two, three and six months, and 7 a year. Any other value throws
        // ArrayIndexOutOfBoundsException.
        int[] fields = {Calendar.DAY_OF_MONTH, Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR, Calendar.MONTH,
                Calendar.MONTH, Calendar.MONTH, Calendar.MONTH, Calendar.YEAR};
        int[] amounts = {0, 1, 1, 1, 2, 3, 6, 1};
        date.add(fields[frequency], amounts[frequency]);
    }
}

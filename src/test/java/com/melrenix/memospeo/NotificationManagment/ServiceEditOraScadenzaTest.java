/*
 * Tests that ServiceEditOraScadenza applies the configured deadline notification time to an open
 * deadline. The test saves settings with a deadline time of 18:45 and a deadline whose
 * notification detail says 09:00, with an active alarm due in three days. It then runs the service
 * synchronously and checks that the detail time, the stored due timestamp and the scheduled alarm
 * all move to 18:45.
 */
package com.melrenix.memospeo.NotificationManagment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;

import app.model.deadline.EventDetail;
import app.model.deadline.EventRecord;
import app.model.notification.EventNotification;
import app.model.settings.Config;
import app.storage.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ServiceEditOraScadenzaTest {

    /**
     * Uses the Robolectric application's database, which each test starts afresh.
     */
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    @Test
    public void serviceMovesTheAlarmOfAnOpenDeadline() {
        Config config = new Config();
        config.setDeadlineTime("18:45");
        config.setTodayTime("08:00");
        config.setTomorrowTime("20:00");
        config.setBirthdayTime("09:00");
        db.insertNotificationSettings(config);
        EventRecord record = new EventRecord();
        record.setCategory("");
        record.setSubcategory("Bollo");
        record.setNotes("");
        record.setPlace("");
        db.insertDeadline(record);
        int id = db.listDeadlinesByMode("ultimo_id", new long[1], 0).get(0).getId();
        EventDetail detail = new EventDetail();
        detail.setDeadlineId(id);
        detail.setNotifyOn(1);
        detail.setMemo("");
        detail.setTime("09:00");
        db.insertDeadlineNotification(detail);
        EventNotification alarm = new EventNotification();
        alarm.setEventId(id);
        // Three days ahead (86400000 ms per day), so the moved time is still in the future
        // whatever the current hour.
        alarm.setDueTimestamp(Long.toString(System.currentTimeMillis() + 86400000L * 3));
        alarm.setActive(1);
        alarm.setSnoozeTimestamp("0");
        db.insertEventNotification(alarm);

        ServiceEditOraScadenza service = Robolectric.buildService(ServiceEditOraScadenza.class).create().get();
        // onHandleIntent is called directly on the created service, so the work finishes before
        // the assertions run.
        service.onHandleIntent(new Intent());

        // The notification detail row now carries the configured time in place of 09:00.
        assertEquals("18:45", db.listNotificationsByDeadline(id).get(0).getTime());
        Calendar due = Calendar.getInstance();
        // The alarm row keeps its due time in milliseconds as a string.
        due.setTimeInMillis(Long.parseLong(db.listEventNotifications("index", id).get(0).getDueTimestamp()));
        assertEquals(18, due.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, due.get(Calendar.MINUTE));
        ShadowAlarmManager.ScheduledAlarm moved = shadowOf(service.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The alarm the service scheduled must fire exactly at the rewritten due time.
        assertEquals(due.getTimeInMillis(), moved.triggerAtTime);
        // The alarm carries the deadline id in its "index" extra; the default 0 would show the
        // extra is missing.
        assertEquals(id, shadowOf(moved.operation).getSavedIntent().getIntExtra("index", 0));
    }

}

/*
 * Robolectric tests that drive the alarm, notification and boot receivers end to end through their
 * broadcasts. Each test writes rows through DatabaseHelper in the shape the editors save them,
 * then delivers a broadcast. It drains every service the broadcast starts and checks the posted
 * notifications, the scheduled alarms in the shadow AlarmManager and the alarm rows left in the
 * database. Notification actions are tapped by sending their PendingIntents, which runs the same
 * started-service loop. The shared fields are rebuilt in setUp before every test, so no alarm or
 * row carries over between tests.
 */
package com.melrenix.memospeo.NotificationManagment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import app.model.birthday.Birthday;
import app.model.birthday.BirthdayNotification;
import app.model.deadline.EventDetail;
import app.model.deadline.EventRecord;
import app.model.note.AppuntoReminder;
import app.model.note.Note;
import app.model.notification.EventNotification;
import app.storage.DatabaseHelper;

import com.melrenix.memospeo.NotificationEventTodayAndTomorrow.EventiScadutiOreo;
import com.melrenix.memospeo.NotificationEventTodayAndTomorrow.ReceiverEventDayOreo;
import com.melrenix.memospeo.layout.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The alarm, notification and boot jobs, each driven by its broadcast and the job it schedules. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {

    Application app;
    DatabaseHelper db;
    ShadowAlarmManager alarms;
    ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // Setting up the main activity performs the app's first start, which may create the
        // database and start an alarm job.
        Robolectric.buildActivity(MainActivity.class).setup();
        app = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(app);
        // Shadows expose the alarms and notifications the code under test schedules and posts.
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // Clearing here means runStarted only sees services started by the broadcast under test.
        shadowOf(app).clearStartedServices(); // the first start's alarm job
    }

    /** Delivers a broadcast, then runs the services and jobs it started, as Android would. */
    void deliver(Intent intent) throws Exception {
        app.sendBroadcast(intent);
        runStarted();
    }

    @SuppressWarnings("unchecked")
    void runStarted() throws Exception {
        // Idling the main looper runs the broadcast receivers before the started-service queue is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // A started service can start further services, so the loop repeats until the queue is
        // empty.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            // The started intent names its service class, which is loaded by name to build it.
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
            // Creates the service and delivers one start command with flags 0 and start id 1, as
            // the system would.
            Robolectric.buildService(service, started).create().startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Sends a notification action's PendingIntent and then runs whatever services it started.
     */
    void tap(PendingIntent action) throws Exception {
        action.send();
        runStarted();
    }

    /**
     * Returns the scheduled alarms whose PendingIntent targets the given receiver with the given
     * request code. An empty list means no such alarm is set.
     */
    List<ShadowAlarmManager.ScheduledAlarm> alarmsFor(Class<?> receiver, int requestCode) {
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Alarms set with a listener instead of a PendingIntent have a null operation and are
            // skipped.
            if (alarm.operation != null
                    && shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())
                    && shadowOf(alarm.operation).getRequestCode() == requestCode) {
                found.add(alarm);
            }
        }
        return found;
    }

    /** A deadline as the editor saves it: SCADENZA, NOTIFICA (on) and NOTIFICA_EVENTO rows. */
    int deadline(String title, int frequency, long dueMillis) {
        EventRecord record = new EventRecord();
        record.setCategory("");
        record.setSubcategory(title);
        record.setNotes("");
        record.setPlace("");
        // The deadline row holds the due time in seconds, while the alarm row holds it in
        // milliseconds.
        record.setDueDate((int) (dueMillis / 1000));
        record.setFrequency(frequency);
        record.setPriority(1);
        db.insertDeadline(record);
        // The newest row of the "ultimo_id" listing is taken as the deadline just inserted.
        int id = db.listDeadlinesByMode("ultimo_id", new long[1], 0).get(0).getId();
        EventDetail detail = new EventDetail();
        detail.setDeadlineId(id);
        detail.setNotifyOn(1);
        detail.setMemo("");
        detail.setTime("10:00");
        db.insertDeadlineNotification(detail);
        EventNotification alarm = new EventNotification();
        alarm.setEventId(id);
        alarm.setDueTimestamp(Long.toString(dueMillis));
        // Any nonzero frequency marks the alarm row as repeating with interval 1.
        alarm.setRepeatInterval(frequency != 0 ? 1 : 0);
        alarm.setActive(1);
        alarm.setEventType(1);
        alarm.setSnoozeTimestamp("0");
        db.insertEventNotification(alarm);
        return id;
    }

    EventNotification alarmRow(int id) {
        return db.listEventNotifications("index", id).get(0);
    }

    Notification fireDeadlineAlarm(int id) throws Exception {
        // The notification is looked up under the deadline id, and the result is null when nothing
        // was posted for it.
        deliver(new Intent(app, NotificationBarAlarm.class).putExtra("index", id));
        return notifications.getNotification(id);
    }

    @Test
    public void deadlineAlarmPostsNotificationWithPostponeAndDoneAndRetiresTheAlarm() throws Exception {
        // A one-off deadline due now, so firing the alarm should not leave a future alarm behind.
        int id = deadline("Bolletta luce", 0, System.currentTimeMillis());

        Notification notification = fireDeadlineAlarm(id);

        assertEquals("Scadenza di pagamento", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bolletta luce", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Posponi", notification.actions[0].title.toString());
        assertEquals("Chiudi", notification.actions[1].title.toString());
        // After firing, the alarm row is inactive (0) and no alarm remains scheduled for this id.
        assertEquals(0, alarmRow(id).getActive());
        assertTrue(alarmsFor(NotificationBarAlarm.class, id).isEmpty());
    }

    @Test
    public void aNotifiedReminderWhoseTimeHasPassedIsRetiredInsteadOfReArmedInThePast() throws Exception {
        // Due 600000 ms, ten minutes, in the past and already flagged as notified.
        int id = deadline("Bolletta gas", 0, System.currentTimeMillis() - 600000);
        db.setEventNotified(id, 1);

        fireDeadlineAlarm(id);

        assertTrue(alarmsFor(NotificationBarAlarm.class, id).isEmpty());
        assertEquals(0, alarmRow(id).getActive());
    }

    @Test
    public void alarmOfADeadlineThatNoLongerExistsPostsNothing() throws Exception {
        // Id 42 has no deadline row, so nothing may be posted under any id.
        assertNull(fireDeadlineAlarm(42));
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    @Test
    public void postponeSetsANewAlarmAfterTheChosenDelay() throws Exception {
        int id = deadline("Affitto", 0, System.currentTimeMillis());
        Notification notification = fireDeadlineAlarm(id);

        long before = System.currentTimeMillis();
        // The first action is the postpone button.
        tap(notification.actions[0].actionIntent);

        List<ShadowAlarmManager.ScheduledAlarm> set = alarmsFor(NotificationBarAlarm.class, id);
        assertEquals(1, set.size());
        long delay = set.get(0).getTriggerAtMs() - before;
        // The new trigger must fall 300000 to 310000 ms after the tap, five minutes plus a margin
        // for elapsed test time.
        assertTrue(delay >= 300000 && delay < 310000);
        // Active 2 marks a postponed alarm, and the original notification is dismissed.
        assertEquals(2, alarmRow(id).getActive());
        assertNull(notifications.getNotification(id));
    }

    @Test
    public void doneClosesTheDeadlineCancelsItsAlarmAndDuplicatesARepeatingOne() throws Exception {
        Calendar due = Calendar.getInstance();
        due.set(2030, Calendar.MARCH, 15, 0, 0, 0);
        due.set(Calendar.MILLISECOND, 0);
        // A repeating deadline with frequency 3 at a fixed future due time; the assertions below
        // expect the next copy one calendar month later.
        int id = deadline("Assicurazione", 3, due.getTimeInMillis());
        Notification notification = fireDeadlineAlarm(id);
        tap(notification.actions[0].actionIntent);
        fireDeadlineAlarm(id); // the postponed notice, before the due time, re-arms the alarm for it

        // The second action is the done button, tapped on the original notification after the
        // postpone cycle.
        tap(notification.actions[1].actionIntent);

        assertTrue(alarmsFor(NotificationBarAlarm.class, id).isEmpty());
        // The closed deadline, read back with mode "with index", is marked done (1).
        assertEquals(1, db.listDeadlinesByMode("with index", new long[1], id).get(0).getDone());
        // The repeat copy is the newest deadline row and must be open with a new active alarm at
        // its due time.
        EventRecord next = db.listDeadlinesByMode("ultimo_id", new long[1], 0).get(0);
        due.add(Calendar.MONTH, 1);
        assertEquals("Assicurazione", next.getSubcategory());
        assertEquals(due.getTimeInMillis() / 1000, next.getDueDate());
        assertEquals(0, next.getDone());
        assertEquals(1, alarmRow(next.getId()).getActive());
        assertEquals(due.getTimeInMillis(), alarmsFor(NotificationBarAlarm.class, next.getId()).get(0).getTriggerAtMs());
    }

    @Test
    public void noteReminderPostsTheNoteTitle() throws Exception {
        Note note = new Note();
        note.setTitle("Comprare il latte");
        note.setText("");
        note.setDateTime("0");
        db.insertNote(note);
        int id = db.listNotes(0, "ultimo_id").get(0).getId();

        deliver(new Intent(app, NotificationNoteBroadcastReceiver.class).putExtra("index", id));

        Notification posted = notifications.getNotification(10 + id);
        assertEquals("Promemoria appunto", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Comprare il latte", posted.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void birthdayCountdownPostsAndArmsTheNextDay() throws Exception {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        Birthday birthday = new Birthday();
        birthday.setName("Anna");
        birthday.setNotes("");
        birthday.setColor("");
        // The birth date string keeps tomorrow's day and month with year 1990, so the countdown is
        // for tomorrow.
        birthday.setBirthDate(new SimpleDateFormat("dd/MM/").format(tomorrow.getTime()) + "1990");
        db.insertBirthday(birthday);
        int id = db.listBirthdays(3, 0).get(0).getId();
        BirthdayNotification reminder = new BirthdayNotification();
        reminder.setBirthdayId(id);
        Calendar stored = (Calendar) tomorrow.clone();
        stored.set(Calendar.YEAR, 1990); // the editor stores the birth date
        // The reminder stores the same day in 1990 as epoch seconds.
        reminder.setBirthdayDate(Long.toString(stored.getTimeInMillis() / 1000));
        reminder.setActive(1);
        db.insertBirthdayNotification(reminder);

        deliver(new Intent(app, NotificationCompleannoBroadcastReceiver.class).putExtra("index", id));

        // Birthday notifications are posted under the birthday id plus 1000000.
        Notification posted = notifications.getNotification(1000000 + id);
        assertEquals("Compleanno domani", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The age is tomorrow's year minus 1990; if tomorrow falls in year Y the text says Y -
        // 1990.
        assertEquals("Domani Anna compie " + (tomorrow.get(Calendar.YEAR) - 1990) + " anni",
                posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The next alarm fires at tomorrow's time truncated to whole seconds, for example 1234567
        // ms becomes 1234000 ms.
        assertEquals(tomorrow.getTimeInMillis() / 1000 * 1000, alarmsFor(NotificationCompleannoBroadcastReceiver.class, 1000000 + id).get(0).getTriggerAtMs());
    }

    @Test
    public void todaySummaryPostsTodaysTitlesAndReArms() throws Exception {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // A deadline due at today's midnight counts as an event for today.
        deadline("Tassa rifiuti", 0, midnight.getTimeInMillis());
        deliver(new Intent(app, ReceiverEventDayOreo.class).putExtra("eventi", 0).putExtra("rimanda", true));

        // The today summary is posted under id 0 and lists each event title as a text line.
        Notification posted = notifications.getNotification(0);
        assertEquals("Un evento per oggi", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tassa rifiuti", posted.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)[0].toString());
        // The summary re-arms itself for 08:00 on the next day, and an alarm for EventiScadutiOreo
        // is set with request code -2.
        midnight.add(Calendar.DATE, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 8);
        assertEquals(midnight.getTimeInMillis(), alarmsFor(ReceiverEventDayOreo.class, 0).get(0).getTriggerAtMs());
        assertEquals(1, alarmsFor(EventiScadutiOreo.class, -2).size());
    }

    @Test
    public void bootRebuildsPendingAlarmsAndNoteAlarmsOnlyWhenPaid() throws Exception {
        // Everything is due one hour (3600000 ms) from now, so boot treats all of it as pending.
        long due = System.currentTimeMillis() + 3600000;
        int id = deadline("Visita", 0, due);
        Note note = new Note();
        note.setTitle("Chiamare");
        note.setText("");
        note.setDateTime("0");
        db.insertNote(note);
        int noteId = db.listNotes(0, "ultimo_id").get(0).getId();
        AppuntoReminder reminder = new AppuntoReminder();
        reminder.setNoteId(noteId);
        reminder.setTimestamp(Long.toString(due));
        db.insertAppuntoNotification(reminder);
        BirthdayNotification birthday = new BirthdayNotification();
        // A reminder for birthday id 4, whose alarm uses request code 1000004.
        birthday.setBirthdayId(4);
        birthday.setBirthdayDate(Long.toString(due / 1000));
        birthday.setActive(1);
        db.insertBirthdayNotification(birthday);
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, Autostart.class);

        deliver(boot);

        assertEquals(due, alarmsFor(NotificationBarAlarm.class, id).get(0).getTriggerAtMs());
        // The birthday alarm fires 604800000 ms, seven days, before the due time truncated to
        // whole seconds.
        assertEquals(due / 1000 * 1000 - 604800000, alarmsFor(NotificationCompleannoBroadcastReceiver.class, 1000004).get(0).getTriggerAtMs());
        // Without an ACQUISTI row, boot sets no note alarm, which would use request code -(noteId
        // + 10).
        assertTrue(alarmsFor(NotificationNoteBroadcastReceiver.class, -(noteId + 10)).isEmpty());

        // Inserting an ACQUISTI row with version_pro 1 makes the second boot also schedule the
        // note alarm at the due time.
        db.getWritableDatabase().execSQL("INSERT INTO ACQUISTI (version_pro) VALUES (1)");
        deliver(boot);

        assertEquals(due, alarmsFor(NotificationNoteBroadcastReceiver.class, -(noteId + 10)).get(0).getTriggerAtMs());
    }
}

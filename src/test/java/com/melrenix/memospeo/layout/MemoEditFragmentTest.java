/*
 * Robolectric tests that put MemoEditFragment into MainActivity's frame_container with the
 * arguments the agenda and notes screens pass, fill its fields, press save and then check rows in
 * DatabaseHelper, alarms in AlarmManager and the latest toast. open() commits with commitNow, so
 * the view exists when it returns; reopening with an edit key and an id loads a saved row into a
 * fresh editor. The tests set the fragment's when calendar directly and compare it with tomorrow,
 * which setUp fixes at 10:30:00.000.
 */
package com.melrenix.memospeo.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import app.model.deadline.EventDetail;
import app.model.deadline.EventRecord;
import app.model.notification.EventNotification;
import app.storage.DatabaseHelper;

import com.melrenix.memospeo.R;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MemoEditFragmentTest {

    MainActivity activity;
    DatabaseHelper database;
    Calendar tomorrow;

    @Before
    public void setUp() {
        // The activity starts first so that open() has a frame_container to replace.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        database = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Tomorrow at 10:30 with seconds and milliseconds cleared, so stored millisecond
        // timestamps compare exactly; if today is the 5th this is the 6th at 10:30:00.000 local
        // time.
        tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 10);
        tomorrow.set(Calendar.MINUTE, 30);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
    }

    /** Opens the editor as the agenda and notes screens do. */
    MemoEditFragment open(String type, String idKey, int id) {
        Bundle arguments = new Bundle();
        // The tests use "SCADENZA", "IMPEGNO" and "APPUNTO" here; with no idKey the editor starts
        // empty, otherwise "EDIT" or "EDIT_APPUNTO" carries the id of the row to load.
        arguments.putString("TIPO INSERIMENTO", type);
        if (idKey != null) {
            arguments.putInt(idKey, id);
        }
        MemoEditFragment fragment = new MemoEditFragment();
        fragment.setArguments(arguments);
        // commitNow runs the transaction at once, so the caller can reach requireView() without
        // idling the looper.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, fragment, "fragment").commitNow();
        return fragment;
    }

    void type(MemoEditFragment fragment, int viewId, String text) {
        ((EditText) fragment.requireView().findViewById(viewId)).setText(text);
    }

    void save(MemoEditFragment fragment) {
        fragment.requireView().findViewById(R.id.toolbar_salva).performClick();
    }

    AlarmManager alarmManager() {
        return (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    }

    List<EventRecord> deadlines() {
        return database.listDeadlinesByMode("max_size", new long[1], 0);
    }

    @Test
    public void createsDeadlineWithItsNotificationContactAndAlarmRows() {
        MemoEditFragment fragment = open("SCADENZA", null, 0);
        type(fragment, R.id.edit_titolo, "Bolletta luce");
        type(fragment, R.id.edit_importo, "80");
        type(fragment, R.id.edit_contatto, "Enel");
        type(fragment, R.id.edit_numero, "800900");
        fragment.when.setTimeInMillis(tomorrow.getTimeInMillis());
        save(fragment);

        EventRecord record = deadlines().get(0);
        assertEquals("Bolletta luce", record.getSubcategory());
        // "80" typed in euros is stored as 8000 cents.
        assertEquals(8000, record.getAmount());
        // The entry kind picks the due type: 0 for "SCADENZA" here and 2 for "IMPEGNO" in the next
        // test.
        assertEquals(0, record.getDueType());
        Calendar midnight = (Calendar) tomorrow.clone();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        // The due date keeps only the day, in epoch seconds: tomorrow at 10:30 is stored as
        // tomorrow's midnight / 1000.
        assertEquals(midnight.getTimeInMillis() / 1000, record.getDueDate());
        // the day lists compare data_scadenza with the day's midnight in seconds
        assertEquals(1, database.listDeadlinesByMode("domani", new long[]{midnight.getTimeInMillis() / 1000}, 0).size());

        EventDetail detail = database.listNotificationsByDeadline(record.getId()).get(0);
        // The time of day is kept apart as "10:30", along with the notify flag.
        assertEquals("10:30", detail.getTime());
        assertEquals(1, detail.getNotifyOn());
        EventNotification alarm = database.listEventNotifications("index", record.getId()).get(0);
        // The alarm row stores the full due instant as a string of milliseconds.
        assertEquals(Long.toString(tomorrow.getTimeInMillis()), alarm.getDueTimestamp());
        assertEquals(1, alarm.getActive());
        assertEquals("Enel", database.listContacts(record.getId()).get(0).getName());
        // lead "the same day": the alarm rings at the due instant, for the deadline's id
        ShadowAlarmManager.ScheduledAlarm scheduled = shadowOf(alarmManager()).getNextScheduledAlarm();
        assertEquals(tomorrow.getTimeInMillis(), scheduled.getTriggerAtMs());
        assertEquals(record.getId(), shadowOf(scheduled.operation).getRequestCode());
        // Request code and "index" extra both carry the deadline's id, which ties the pending
        // intent to its row.
        assertEquals(record.getId(), shadowOf(scheduled.operation).getSavedIntent().getIntExtra("index", -1));
        assertEquals(activity.getString(R.string.editor_salvato), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editsAnAppointmentInPlace() {
        MemoEditFragment fragment = open("IMPEGNO", null, 0);
        type(fragment, R.id.edit_titolo, "Dentista");
        fragment.when.setTimeInMillis(tomorrow.getTimeInMillis());
        save(fragment);
        int id = deadlines().get(0).getId();
        assertEquals(2, deadlines().get(0).getDueType());

        // Reopening with "EDIT" and the id fills the title and time from the saved row.
        fragment = open("IMPEGNO", "EDIT", id);
        assertEquals("Dentista", ((EditText) fragment.requireView().findViewById(R.id.edit_titolo)).getText().toString());
        assertEquals("10:30", ((TextView) fragment.requireView().findViewById(R.id.text_ora)).getText().toString());
        type(fragment, R.id.edit_titolo, "Dentista, controllo");
        fragment.when.add(Calendar.DATE, 1);
        save(fragment);

        // After the edit there is still one deadline, one alarm row, one notification row and one
        // scheduled alarm at the new instant, so saving an edit updates in place instead of
        // adding.
        assertEquals(1, deadlines().size());
        assertEquals("Dentista, controllo", deadlines().get(0).getSubcategory());
        List<EventNotification> alarms = database.listEventNotifications("index", id);
        assertEquals(1, alarms.size());
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(Long.toString(tomorrow.getTimeInMillis()), alarms.get(0).getDueTimestamp());
        assertEquals(1, database.listNotificationsByDeadline(id).size());
        assertEquals(1, shadowOf(alarmManager()).getScheduledAlarms().size());
        assertEquals(tomorrow.getTimeInMillis(), shadowOf(alarmManager()).getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void createsNoteAndItsReminderOnlyInTheFullVersion() {
        MemoEditFragment fragment = open("APPUNTO", null, 0);
        type(fragment, R.id.edit_titolo, "Spesa");
        type(fragment, R.id.edit_testo, "latte, pane");
        type(fragment, R.id.edit_Pass, "1234");
        fragment.bold.setChecked(true);
        fragment.notify.setChecked(true);
        fragment.when.setTimeInMillis(tomorrow.getTimeInMillis());
        save(fragment);

        // The "ultimo_id" mode returns the newest note, whose id keys the settings rows checked
        // below.
        int id = database.listNotes(0, "ultimo_id").get(0).getId();
        assertEquals("latte, pane", database.listNotes(id, "").get(0).getText());
        assertEquals(1, database.listEditorSettings(id).get(0).getBold());
        // Typing a password leaves lock mode 1 for the note.
        assertEquals(1, database.listLockSettings(id).get(0).getLockMode());
        // Without the pro flag the reminder row is kept with an empty timestamp and the
        // coming-soon toast is shown.
        assertEquals("", database.listAppuntoNotifications(id, "index").get(0).getTimestamp());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.coming_soon_pro)));

        // Sets the pro flag straight in the purchases table so that the next save takes the
        // full-version path.
        database.getWritableDatabase().execSQL("UPDATE ACQUISTI SET version_pro=1");
        fragment = open("APPUNTO", "EDIT_APPUNTO", id);
        assertTrue(fragment.bold.isChecked());
        fragment.notify.setChecked(true);
        fragment.when.setTimeInMillis(tomorrow.getTimeInMillis());
        save(fragment);
        // Editing the note keeps one note instead of adding a second.
        assertEquals(1, database.listNotes(0, "all").size());
        assertEquals(1, shadowOf(alarmManager()).getScheduledAlarms().size());
        assertEquals(Long.toString(tomorrow.getTimeInMillis()), database.listAppuntoNotifications(id, "index").get(0).getTimestamp());
        ShadowAlarmManager.ScheduledAlarm scheduled = shadowOf(alarmManager()).getNextScheduledAlarm();
        assertEquals(tomorrow.getTimeInMillis(), scheduled.getTriggerAtMs());
        // Note alarms use −(id + 10) as request code, for example −11 for note 1, which cannot
        // equal a deadline alarm's code, since those are the positive deadline ids.
        assertEquals(-(id + 10), shadowOf(scheduled.operation).getRequestCode());
    }

    @Test
    public void refusesAnEmptyTitle() {
        MemoEditFragment fragment = open("SCADENZA", null, 0);
        // A title of only spaces counts as empty: a toast, no deadline, no alarm row and no
        // scheduled alarm.
        type(fragment, R.id.edit_titolo, "  ");
        save(fragment);

        assertEquals(activity.getString(R.string.editor_titolo_vuoto), ShadowToast.getTextOfLatestToast());
        assertEquals(0, deadlines().size());
        assertTrue(database.listEventNotifications("all", 0).isEmpty());
        assertNull(shadowOf(alarmManager()).getNextScheduledAlarm());
    }

    @Test
    public void amountIsTypedInEurosStoredInCentsAndRefusedWhenTooLarge() {
        MemoEditFragment fragment = open("SCADENZA", null, 0);
        type(fragment, R.id.edit_titolo, "Affitto");
        // An amount this large is refused with a toast and nothing is saved; the same form is then
        // reused with a valid amount.
        type(fragment, R.id.edit_importo, "12345678901");
        save(fragment);
        assertEquals(activity.getString(R.string.editor_importo_non_valido), ShadowToast.getTextOfLatestToast());
        assertEquals(0, deadlines().size());

        // A comma decimal is accepted: "12,50" is stored as 1250 cents and shown back as "12,50"
        // when the deadline is reopened.
        type(fragment, R.id.edit_importo, "12,50");
        save(fragment);
        assertEquals(1250, deadlines().get(0).getAmount());
        fragment = open("SCADENZA", "EDIT", deadlines().get(0).getId());
        assertEquals("12,50", ((EditText) fragment.requireView().findViewById(R.id.edit_importo)).getText().toString());
    }
}

/*
 * Exercises the birthday screen of MainActivity with Robolectric and a DatabaseHelper on the
 * application context: rows are stored first, the app is opened either by the start-screen setting
 * or through the drawer, and the tests edit through BirthdayEditFragment, swipe rows away and
 * inspect scheduled alarms. current idles the main looper before looking up the fragment tagged
 * "fragment", so each navigation helper returns the screen showing after pending transactions ran.
 * list lays the RecyclerView out on each call so its view holders can be read.
 */
package com.melrenix.memospeo.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.model.birthday.Birthday;
import app.model.birthday.BirthdayNotification;
import app.model.settings.DisplayPreference;
import app.storage.DatabaseHelper;

import com.melrenix.memospeo.NotificationManagment.NotificationCompleannoBroadcastReceiver;
import com.melrenix.memospeo.R;
import com.theartofdev.edmodo.cropper.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BirthdayFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Built at field initialization, before any activity, so rows can be stored ahead of opening
     * the app.
     */
    private final DatabaseHelper database = new DatabaseHelper(context);
    private MainActivity activity;

    /** Stores a birthday of 1990 falling daysFromToday days from now, with its reminder row. */
    private int insertBirthday(String name, int daysFromToday, int reminder) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysFromToday);
        // Day and month come from the date daysFromToday away while the year is forced to 1990,
        // and the result is stored as dd/MM/yyyy.
        day.set(Calendar.YEAR, 1990);
        database.insertBirthday(new Birthday(0, name, "", new SimpleDateFormat("dd/MM/yyyy").format(day.getTime()), "0", null, 0, 0));
        // The new id is read from the first row of listing mode 3 and gets a notification row
        // carrying the reminder value.
        int id = database.listBirthdays(3, 0).get(0).getId();
        database.insertBirthdayNotification(new BirthdayNotification(id, "0", reminder, 0));
        return id;
    }

    /** Starts the app on the birthday screen through the drawer. */
    private BirthdayFragment openFromDrawer() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onNavigationItemSelected(activity.<com.google.android.material.navigation.NavigationView>findViewById(R.id.nav_view)
                .getMenu().findItem(R.id.nav_compleanni));
        return (BirthdayFragment) current();
    }

    private Fragment current() {
        // Fragment transactions commit on the main looper, so it is drained before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag("fragment");
    }

    private RecyclerView list() {
        RecyclerView recycler = activity.findViewById(R.id.recicler_compleanni);
        // A measure spec of 0 is UNSPECIFIED; the fixed 1000x2000 layout is what makes the holders
        // exist.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        return recycler;
    }

    private String rowText(int position, int id) {
        return ((TextView) list().findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private BirthdayEditFragment openRow(int position) {
        // Tapping the card opens the editor for that row.
        list().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.card_view_compleanno).performClick();
        return (BirthdayEditFragment) current();
    }

    private void save() {
        // Saves through the toolbar menu item, then lets the save and any navigation run.
        shadowOf(activity).clickMenuItem(R.id.toolbar_salva);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreenSettingOneListsBirthdaysWithDaysRemaining() {
        DisplayPreference preference = new DisplayPreference();
        // Start screen 1 makes the birthday list the first screen, with no drawer step.
        preference.setStartScreen(1);
        database.insertGeneralSettings(preference);
        insertBirthday("Anna", 3, 0);

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(current() instanceof BirthdayFragment);
        assertEquals("Anna", rowText(0, R.id.TxtNome));
        // The row must read three days left even though the stored year is 1990.
        assertTrue(rowText(0, R.id.Txt_Tempo_Rimanente), rowText(0, R.id.Txt_Tempo_Rimanente).startsWith("Mancano 3 giorni"));
    }

    /** Taps the FAB sub-button with the given label, which opens the editor. */
    private BirthdayEditFragment openFab(String label) {
        android.view.ViewGroup menu = activity.findViewById(R.id.menu_red);
        // Sub-buttons are matched by label, so both "Compleanno" and "Anniversario" reach the
        // editor.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            if (child instanceof com.github.clans.fab.FloatingActionButton
                    && label.equals(((com.github.clans.fab.FloatingActionButton) child).getLabelText())) {
                child.performClick();
            }
        }
        return (BirthdayEditFragment) current();
    }

    @Test
    public void addsABirthdayFromTheFab() {
        openFromDrawer();
        BirthdayEditFragment editor = openFab("Compleanno");
        editor.nameEdit.setText("Luca");
        editor.notesEdit.setText("regalo");
        // With only a name and notes entered, the save stores today's date as dd/MM/yyyy and an
        // inactive reminder, then returns to the list.
        save();

        Birthday saved = database.listBirthdays(0, 0).get(0);
        assertEquals("Luca", saved.getName());
        assertEquals("regalo", saved.getNotes());
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime()), saved.getBirthDate());
        assertEquals(0, database.listBirthdayNotifications(1, saved.getId()).get(0).getActive());
        assertTrue(current() instanceof BirthdayFragment);
        assertEquals("Luca", rowText(0, R.id.TxtNome));
    }

    @Test
    public void refusesAnEmptyName() {
        openFromDrawer();
        BirthdayEditFragment editor = openFab("Anniversario");
        // A name of spaces counts as empty: nothing is stored, the field shows an error and the
        // editor stays open.
        editor.nameEdit.setText("  ");
        save();

        assertTrue(database.listBirthdays(0, 0).isEmpty());
        assertEquals("Inserisci il nome", editor.nameEdit.getError().toString());
        assertTrue(current() instanceof BirthdayEditFragment);
    }

    @Test
    public void editsARowFromTheList() {
        int id = insertBirthday("Anna", 3, 0);
        openFromDrawer();
        BirthdayEditFragment editor = openRow(0);
        assertEquals("Anna", editor.nameEdit.getText().toString());
        editor.nameEdit.setText("Anna Maria");
        // the crop activity's result brings the photo
        Uri photo = Uri.parse("content://media/external/images/1");
        // The decoded bytes are registered as the content behind the photo URI, so reading that
        // URI yields them.
        byte[] png = android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC", 0);
        shadowOf(context.getContentResolver()).registerInputStream(photo, new java.io.ByteArrayInputStream(png));
        Intent result = new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(photo, null));
        // The result is delivered straight to the editor with the crop request code, as if the
        // crop screen had returned.
        editor.onActivityResult(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, Activity.RESULT_OK, result);
        save();

        assertEquals("Anna Maria", database.listBirthdays(1, id).get(0).getName());
        assertTrue(database.listBirthdays(1, id).get(0).getAvatar().length > 0);
        // Editing keeps a single birthday: the save updates the row, the avatar holds bytes and
        // the list shows the new name.
        assertEquals(1, database.listBirthdays(0, 0).size());
        assertEquals("Anna Maria", rowText(0, R.id.TxtNome));
    }

    private void swipeFirstRow() {
        RecyclerView recycler = list();
        ItemTouchHelper.Callback callback = null;
        try {
            // ItemTouchHelper keeps its callback in the private mCallback field and is attached as
            // the list's first item decoration, which is where it is read from.
            java.lang.reflect.Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
            field.setAccessible(true);
            callback = (ItemTouchHelper.Callback) field.get(recycler.getItemDecorationAt(0));
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes a test failure instead of a checked exception.
            throw new AssertionError(e);
        }
        callback.onSwiped(recycler.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
    }

    @Test
    public void swipeDeletesAfterTheUndoWindowAndUndoKeepsTheRow() {
        int id = insertBirthday("Anna", 3, 1);
        BirthdayFragment fragment = openFromDrawer();

        swipeFirstRow();
        // Undo is tapped right away, then 11 simulated seconds pass so any delayed deletion would
        // have run.
        fragment.snackbar.getView().findViewById(R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(11, TimeUnit.SECONDS);
        assertEquals(1, database.listBirthdays(0, 0).size());
        assertEquals("Anna", rowText(0, R.id.TxtNome));
        assertEquals(1, list().getItemDecorationCount()); // the reload keeps one swipe helper

        swipeFirstRow();
        // The card leaves the adapter at once, while the database rows are removed only after the
        // delay.
        assertEquals(0, list().getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(11, TimeUnit.SECONDS);
        assertTrue(database.listBirthdays(0, 0).isEmpty());
        assertTrue(database.listBirthdayNotifications(1, id).isEmpty());
    }

    @Test
    public void reminderSetsTheAlarmAWeekBeforeAndSwitchingOffCancelsIt() throws Exception {
        DisplayPreference preference = new DisplayPreference();
        preference.setDateFormat(1); // dates shown as yyyy-MM-dd; the stored date stays dd/MM/yyyy
        database.insertGeneralSettings(preference);
        int id = insertBirthday("Anna", 3, 1);
        openFromDrawer();
        BirthdayEditFragment editor = openRow(0);
        // A stored reminder of 1 shows as a checked switch, and saving schedules the alarm.
        assertTrue(editor.reminderSwitch.isChecked());
        save();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // Exactly one alarm, identified by request code 1000000 plus the row id and aimed at
        // NotificationCompleannoBroadcastReceiver.
        assertEquals(1000000 + id, shadowOf(scheduled.get(0).operation).getRequestCode());
        assertEquals(NotificationCompleannoBroadcastReceiver.class.getName(),
                shadowOf(scheduled.get(0).operation).getSavedIntent().getComponent().getClassName());
        // The stored date keeps its slashes; replacing them fits the dd-MM-yyyy HH:mm pattern
        // below.
        String date = database.listBirthdays(1, id).get(0).getBirthDate().replace("/", "-");
        Calendar next = Calendar.getInstance();
        next.setTime(new SimpleDateFormat("dd-MM-yyyy HH:mm").parse(date + " 09:00"));
        // The birthday is moved to this year at 09:00, and to next year if that moment has passed;
        // the alarm must ring 7*24*3600*1000 = 604800000 ms earlier, one week before.
        next.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
        if (next.getTimeInMillis() <= System.currentTimeMillis()) next.add(Calendar.YEAR, 1);
        assertEquals(next.getTimeInMillis() - 7 * 24 * 3600 * 1000L, scheduled.get(0).getTriggerAtMs());

        editor = openRow(0);
        // Turning the switch off and saving cancels the alarm and marks the notification row
        // inactive.
        editor.reminderSwitch.setChecked(false);
        save();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, database.listBirthdayNotifications(1, id).get(0).getActive());
    }
}

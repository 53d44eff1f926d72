/*
 * Robolectric tests that drive the starred-events screen through a real MainActivity and check the
 * results in the database the app reads. Each test inserts deadlines with insert, opens the screen
 * from the drawer with open, then acts through cards, card menus, swipes, the search view or
 * dialogs. It then asserts on database rows, adapter counts, started intents or scheduled alarms.
 * The helpers share the activity, database and fragment fields. After any action that posts work
 * to the main looper, idle must run before the next step or assertion.
 */
package com.melrenix.memospeo.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.model.deadline.EventDetail;
import app.model.deadline.EventRecord;
import app.model.notification.EventNotification;
import app.storage.DatabaseHelper;

import com.google.android.material.navigation.NavigationView;
import com.melrenix.memospeo.NotificationManagment.NotificationBarAlarm;
import com.melrenix.memospeo.R;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SpecialiFragmentTest {

    /**
     * Built in setUp; one test replaces it after inserting rows so the new activity starts with
     * them.
     */
    MainActivity activity;
    DatabaseHelper database;
    /**
     * Set only by open, so it is null until a test opens the screen.
     */
    SpecialiFragment fragment;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tests later read getNextStartedService, so only services started by the test itself are
        // queued.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // the first start's alarm job
        // Rows written through this helper show up on the activity's screen, as every test that
        // inserts and then opens relies on.
        database = new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    /** A deadline due in five days (seconds, as stored), with its notification rows. */
    int insert(String title, int special, int done, int repeat) {
        // The due moment is five days ahead, so a new row counts as pending, not overdue.
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DATE, 5);
        // Milliseconds are divided by 1000 so the stored due date is seconds and fits the int
        // field. Title, repeat, done and special go in their argument positions; every other field
        // is fixed.
        database.insertDeadline(new EventRecord(0, 0, "", title, "", 1205, "", (int) (due.getTimeInMillis() / 1000), 0, repeat,
                done, 0, "", 0, special, 1, 0));
        // Reads back the id the database just gave the row, taking the first result of the
        // "ultimo_id" mode.
        int id = database.listDeadlinesByMode("ultimo_id", new long[1], 0).get(0).getId();
        EventDetail detail = new EventDetail();
        detail.setDeadlineId(id);
        // Notifications start on (1), which the toggle test depends on.
        detail.setNotifyOn(1);
        detail.setMemo("Il giorno stesso");
        detail.setTime("09:00");
        database.insertDeadlineNotification(detail);
        EventNotification alarm = new EventNotification();
        alarm.setEventId(id);
        // Unlike the record, this row keeps the due moment in milliseconds, as a string.
        alarm.setDueTimestamp(Long.toString(due.getTimeInMillis()));
        alarm.setRepeatInterval(repeat);
        alarm.setActive(1);
        alarm.setSnoozeTimestamp("0");
        // This row is what listEventNotifications must no longer return after a swipe deletion.
        database.insertEventNotification(alarm);
        return id;
    }

    /** Opens the starred screen from the drawer, as a user does. */
    void open() {
        // Fires the drawer item's handler as a tap would, without opening the drawer.
        Menu().performIdentifierAction(R.id.nav_speciali, 0);
        // Lets the fragment transaction commit before the fragment is looked up.
        idle();
        // The screen is registered under the tag "fragment"; the editor replaces it under the same
        // tag, so the cast only holds while this screen is showing.
        fragment = (SpecialiFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment");
    }

    /**
     * The drawer menu; the nav_speciali item's action view is the TextView holding the badge
     * count.
     */
    android.view.Menu Menu() {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    void idle() {
        // Advances the main looper's clock by two seconds, running every task due in that span,
        // delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    RecyclerView list(int id) {
        return activity.findViewById(id);
    }

    EventRecord row(int id) {
        // Throws when the row is gone, so tests that expect a deletion query with isEmpty instead.
        return database.listDeadlinesByMode("with index", new long[1], id).get(0);
    }

    SearchView searchView() {
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.toolbar_filter);
        // The SearchView exists only once the filter item's action view is expanded.
        item.expandActionView();
        idle();
        return (SearchView) item.getActionView();
    }

    RecyclerView.ViewHolder card(int position) {
        RecyclerView recyclerView = list(R.id.recyclerView_speciali);
        // Without an exact measure and layout the RecyclerView binds no holders and the lookup
        // returns null. Calling this again after data changes yields freshly bound holders.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 1920);
        return recyclerView.findViewHolderForAdapterPosition(position);
    }

    void clickCardMenu(int itemId) {
        Toolbar toolbar = card(0).itemView.findViewById(R.id.card_toolbar);
        // Uses the menu of the card's own toolbar, not the activity toolbar.
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    void answerYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Picks a date in the picker that is showing and confirms it. */
    void pickDate(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysFromToday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are 0-based, as updateDate expects. For example, -1 picks yesterday and
        // 10 picks the day ten days ahead.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    void swipe(int direction) throws Exception {
        RecyclerView.ViewHolder holder = card(0);
        RecyclerView recyclerView = list(R.id.recyclerView_speciali);
        // Assumes the swipe helper is the list's first item decoration.
        ItemTouchHelper helper = (ItemTouchHelper) recyclerView.getItemDecorationAt(0);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(helper)).onSwiped(holder, direction);
        idle();
    }

    @Test
    public void listsStarredEventsAndCountsThemOnTheBadge() {
        insert("Bolletta luce", 1, 0, 0);
        insert("Affitto", 0, 0, 0);
        insert("Assicurazione", 1, 0, 0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        open();
        // Only the two rows inserted with special 1 are listed; the unstarred one is left out.
        assertEquals(2, list(R.id.recyclerView_speciali).getAdapter().getItemCount());
        // The badge shows that same count as text.
        assertEquals("2", ((TextView) Menu().findItem(R.id.nav_speciali).getActionView()).getText().toString());
        TextView title = card(0).itemView.findViewById(R.id.textview_item_title);
        // Position 0 is the first starred row inserted.
        assertEquals("Bolletta luce", title.getText().toString());
    }

    @Test
    public void anEmptySearchShowsNoResults() {
        insert("Bolletta luce", 1, 0, 0);
        open();
        SearchView searchView = searchView();
        searchView.setQuery("Bolletta", false);
        // Clearing the query leaves the filter list with no adapter at all, not an empty one.
        searchView.setQuery("", false);
        assertNull(list(R.id.recyclerView_filter).getAdapter());
    }

    @Test
    public void voiceButtonFillsTheSearch() {
        insert("Bolletta luce", 1, 0, 0);
        open();
        // Called first so the toolbar's search view is expanded when the voice result arrives.
        SearchView searchView = searchView();
        // Calls the handler directly with the mic item instead of clicking it.
        fragment.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.toolbar_mic));
        Intent speech = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        ArrayList<String> words = new ArrayList<>();
        words.add("bolletta");
        shadowOf(activity).receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, words));
        idle();
        // The lowercase spoken word comes back with its first letter capitalised, and it matches
        // the one starred row.
        assertEquals("Bolletta", searchView.getQuery().toString());
        assertEquals(1, list(R.id.recyclerView_filter).getAdapter().getItemCount());
    }

    @Test
    public void swipeLeftDeletesUnlessUndone() throws Exception {
        int kept = insert("Bolletta luce", 1, 0, 0);
        open();
        swipe(ItemTouchHelper.LEFT);
        // Tapping the snackbar's undo action restores the row before anything is deleted.
        fragment.snackbar.getView().findViewById(R.id.snackbar_action).performClick();
        idle();
        assertEquals(kept, row(kept).getId());
        assertEquals(1, list(R.id.recyclerView_speciali).getAdapter().getItemCount());
        // The list still has exactly one swipe helper after the reload, so later swipes use
        // decoration 0.
        assertEquals(1, list(R.id.recyclerView_speciali).getItemDecorationCount()); // the reload keeps one swipe helper

        swipe(ItemTouchHelper.LEFT);
        // Dismissing without undo is what deletes the deadline and its alarm row.
        fragment.snackbar.dismiss();
        idle();
        assertTrue(database.listDeadlinesByMode("with index", new long[1], kept).isEmpty());
        assertTrue(database.listEventNotifications("index", kept).isEmpty());
    }

    @Test
    public void swipeRightMarksDoneAndOffersTheNextOccurrence() throws Exception {
        // Repeat 1 marks the deadline as recurring, which is what leads to the offer of the next
        // occurrence.
        int id = insert("Affitto", 1, 0, 1);
        open();
        swipe(ItemTouchHelper.RIGHT);
        // First confirmation marks the event done; the date picker that follows is answered with
        // today.
        answerYes();
        pickDate(0);
        assertEquals(1, row(id).getStatus());
        // Second confirmation accepts the next occurrence, which starts a service.
        answerYes();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.melrenix.memospeo.NotificationManagment.ServiceDuplicate", service.getComponent().getClassName());
        // The service gets the event id under "index"; 0 is the fallback if the extra is missing.
        assertEquals(id, service.getIntExtra("index", 0));
    }

    @Test
    public void cardMenuDeletesTheEvent() {
        int id = insert("Bolletta luce", 1, 0, 0);
        open();
        clickCardMenu(R.id.elimina_scadenza);
        answerYes();
        assertTrue(database.listDeadlinesByMode("with index", new long[1], id).isEmpty());
        // The notification-settings rows of the deadline are deleted along with it.
        assertTrue(database.listNotificationsByDeadline(id).isEmpty());
        assertEquals(0, list(R.id.recyclerView_speciali).getAdapter().getItemCount());
    }

    @Test
    public void cardMenuTurnsNotificationsOffAndOn() {
        int id = insert("Bolletta luce", 1, 0, 0);
        open();
        clickCardMenu(R.id.menu_stato_notifica);
        assertEquals(0, database.listNotificationsByDeadline(id).get(0).getNotifyOn());
        // The card is looked up anew on each call, so the second toggle reads the state the first
        // one stored.
        clickCardMenu(R.id.menu_stato_notifica);
        assertEquals(1, database.listNotificationsByDeadline(id).get(0).getNotifyOn());
    }

    @Test
    public void cardMenuOpensTheEditor() {
        int id = insert("Bolletta luce", 1, 0, 0);
        open();
        clickCardMenu(R.id.modifica_scadenza);
        MemoEditFragment editor = (MemoEditFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment");
        // The editor receives the event id and an insertion type of "SCADENZA" in its arguments.
        assertEquals(id, editor.getArguments().getInt("EDIT"));
        assertEquals("SCADENZA", editor.getArguments().getString("TIPO INSERIMENTO"));
    }

    @Test
    public void cardMenuReopensADoneEventOnThePickedDate() {
        // Inserted with done 1, so the card offers to reopen it.
        int id = insert("Bolletta luce", 1, 1, 0);
        open();
        clickCardMenu(R.id.riapri_scadenza);
        answerYes();
        pickDate(10);
        // Reopening sets the status back to 0.
        assertEquals(0, row(id).getStatus());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 10);
        assertEquals(day.get(Calendar.DAY_OF_YEAR), dayOfYear(row(id).getDueDate()));
        // The alarm time comes from the first notification-settings row; for example "09:00"
        // splits into hour 9 and minute 0.
        String[] time = database.listNotificationSettings().get(0).getNotificationTime().split(":");
        day.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        day.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // The reopened date at that hour must be the next alarm scheduled.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(day.getTimeInMillis(), alarm.getTriggerAtMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The alarm's pending intent targets the notification-bar receiver with the event id.
        assertEquals(NotificationBarAlarm.class.getName(), fired.getComponent().getClassName());
        assertEquals(id, fired.getIntExtra("index", 0));
    }

    @Test
    public void cardMenuMarksDoneOnThePickedDate() {
        int id = insert("Bolletta luce", 1, 0, 0);
        open();
        clickCardMenu(R.id.scadenza_effettuata);
        answerYes();
        pickDate(-1);
        assertEquals(1, row(id).getStatus());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        // The done date stored is the picked day, here yesterday, compared by day of the year.
        assertEquals(day.get(Calendar.DAY_OF_YEAR), dayOfYear(row(id).getDoneDate()));
    }

    int dayOfYear(int seconds) {
        Calendar day = Calendar.getInstance();
        // Multiplying by 1000L works in long, so large second counts cannot overflow int. For
        // example, 86,400 seconds becomes 86,400,000 ms.
        day.setTimeInMillis(seconds * 1000L);
        return day.get(Calendar.DAY_OF_YEAR);
    }

    @Test
    public void starIconUnstarsTheEvent() {
        int id = insert("Bolletta luce", 1, 0, 0);
        open();
        card(0).itemView.findViewById(R.id.imageSpecial).performClick();
        idle();
        // Tapping the star stores special 0, and the card leaves the starred list at once.
        assertEquals(0, row(id).getSpecial());
        assertEquals(0, list(R.id.recyclerView_speciali).getAdapter().getItemCount());
    }

    @Test
    public void shareIconSendsTheCardAsAnImage() throws Exception {
        insert("Bolletta luce", 1, 0, 0);
        open();
        // With write access granted, the card image can be saved to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Creates the camera folder the image is saved into.
        new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").mkdirs();
        // FileProvider keeps the storage folder of the first test that used it
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        card(0).itemView.findViewById(R.id.image_share).performClick();
        // The share opens a chooser whose EXTRA_INTENT is the send intent checked below.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(image.toString().contains("Memospeo_card_"));
        assertEquals("content", image.getScheme());
        // The receiving app gets read access to the content URI, checked by masking that one flag.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The file behind the URI must be non-empty, proving the image was written.
        assertTrue(activity.getContentResolver().openFileDescriptor(image, "r").getStatSize() > 0);
    }

    @Test
    public void infoIconTellsWhenTheReminderFires() {
        insert("Bolletta luce", 1, 0, 0);
        open();
        card(0).itemView.findViewById(R.id.image_notifica_neutro).performClick();
        idle();
        TextView text = activity.findViewById(R.id.snackbar_text);
        // The info icon shows a snackbar whose text starts with "In scadenza".
        assertTrue(text.getText().toString().startsWith("In scadenza"));
    }

    @Test
    public void searchHeaderCountsTheResults() {
        insert("Bolletta luce", 1, 0, 0);
        insert("Assicurazione", 1, 0, 0);
        open();
        // "assic" matches "Assicurazione" regardless of case, giving one result.
        searchView().setQuery("assic", false);
        TextView header = activity.findViewById(R.id.textspeciali);
        // The header shows the filtro string formatted with the count "1".
        assertEquals(activity.getString(R.string.filtro, "1"), header.getText().toString());
    }

    @Test
    public void reopeningReloadsTheCard() {
        insert("Bolletta luce", 1, 1, 0);
        open();
        clickCardMenu(R.id.riapri_scadenza);
        answerYes();
        pickDate(10);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 10);
        TextView dayShown = card(0).itemView.findViewById(R.id.textview_scadenza);
        // The rebound card shows the new day of the month as two digits; for example, day 5 shows
        // "05".
        assertEquals(String.format("%02d", day.get(Calendar.DAY_OF_MONTH)), dayShown.getText().toString());
    }
}

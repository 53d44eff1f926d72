/*
 * Robolectric tests that drive the notes screen of MainActivity end to end. Each test writes
 * notes, locks, styles and reminders straight into a DatabaseHelper, starts the activity, acts on
 * cards, dialogs, the toolbar search and the floating buttons, then checks both the views and the
 * rows read back from the database. The helpers build on one another: open() sets the shared
 * activity field, and list(), card(), longPressOption(), unlock() and search() all need it set
 * first. The main looper is idled after each action, so posted fragment transactions and dialog
 * callbacks run before the checks.
 */
package com.melrenix.memospeo.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.navigation.NavigationView;
import com.melrenix.memospeo.NotificationManagment.NotificationNoteBroadcastReceiver;
import com.melrenix.memospeo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import app.model.note.AppuntoLock;
import app.model.note.AppuntoReminder;
import app.model.note.Note;
import app.model.note.NoteStyle;
import app.model.settings.DisplayPreference;
import app.storage.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class NotesFragmentTest {

    /**
     * Set by open() or directly by a test; every view helper reads from it, so calling one before
     * the activity exists throws a NullPointerException.
     */
    MainActivity activity;
    /**
     * Opened on the same application context the activity uses, so notes inserted here are the
     * ones the screen lists, and the checks read back what the screen wrote.
     */
    DatabaseHelper database;
    Context context;

    @Before
    public void setUp() {
        // The exact counts asserted below, such as 15 and 1, rely on the notes table starting
        // empty in each test.
        context = RuntimeEnvironment.getApplication();
        database = new DatabaseHelper(context);
    }

    /** Adds a note and returns its id; notes added later are listed first. */
    int addNote(String text, long time) {
        // Id 0 lets the database assign the real id, and the null image means the note has no
        // photo.
        database.insertNote(new Note(0, "", text, Long.toString(time), null));
        // Page 0 of the "ultimo_id" listing holds the newest note first, so its first entry is the
        // note just inserted.
        return database.listNotes(0, "ultimo_id").get(0).getId();
    }

    /** Starts the app and opens the notes screen from the drawer. */
    NotesFragment open() {
        // setup() takes the activity through create, start and resume, so the drawer and toolbar
        // views exist.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_notes));
        // The fragment replacement is committed asynchronously and becomes visible to
        // findFragmentById only after the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        // The cast throws if some other screen occupies the container.
        return (NotesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    RecyclerView list() {
        RecyclerView list = activity.findViewById(R.id.recyclerView_appunti);
        // Robolectric runs no layout pass of its own, so without this measure and layout the
        // RecyclerView binds no view holders.
        list.measure(0, 0);
        // A 4000 px tall area keeps every card of a page bound, so
        // findViewHolderForAdapterPosition does not return null for the positions the tests use.
        list.layout(0, 0, 480, 4000);
        return list;
    }

    View card(int position) {
        // Throws a NullPointerException when the position has no bound holder, for example past
        // the cards that were laid out.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    /** Long-presses the card and picks an option of the list dialog. */
    void longPressOption(int position, int option) {
        card(position).performLongClick();
        // The option index follows the order of the long-press list as the tests use it: 0
        // deletes, 1 shares as an image, 2 shares as text and 3 copies.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(option);
        shadowOf(Looper.getMainLooper()).idle();
    }

    Intent sharedIntent() {
        // Reading the next started activity consumes it, so each share must be checked before the
        // following one is made.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share is wrapped in a chooser; the intent that carries the content is the chooser's
        // EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void listsTenNotesAtATimeWithTheirBadges() {
        // Eleven plain notes plus the locked, styled, reminded and photo notes make 15 in all,
        // with the photo note newest and therefore first.
        for (int i = 1; i <= 11; i++) {
            addNote("nota " + i, 1000L + i);
        }
        int locked = addNote("segreta", 2000);
        AppuntoLock lock = new AppuntoLock();
        lock.setUserId(locked);
        lock.setPassword("pw");
        lock.setLockMode(1);
        database.insertLockSettings(lock);
        int styled = addNote("stile", 3000);
        // Only the text colour argument, 0xFF0000FF, is checked, on the styled card at position 2.
        database.insertNoteStyle(new NoteStyle(styled, 0xFF0000FF, 0xFFFFFF00, 20, 1, 0, 0));
        int reminded = addNote("promemoria", 4000);
        AppuntoReminder reminder = new AppuntoReminder();
        reminder.setNoteId(reminded);
        reminder.setTimestamp("4102444800000");
        database.insertAppuntoNotification(reminder);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4×4 PNG gives the note image bytes, so its card shows the photo view.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Note photo = new Note(0, "", "foto", "5000", png.toByteArray());
        database.insertNote(photo);
        DisplayPreference start = new DisplayPreference();
        // Start screen 2 makes MainActivity open the notes list by itself, which the next
        // assertion checks without using the drawer.
        start.setStartScreen(2);
        database.insertGeneralSettings(start);

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof NotesFragment);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        TextView badge = (TextView) nav.getMenu().findItem(R.id.nav_notes).getActionView();
        // The drawer badge counts all 15 notes, not only the 10 on the first page.
        assertEquals("15", badge.getText().toString());
        // The first page shows 10 notes; newest first, the cards run photo, reminder, styled,
        // locked.
        assertEquals(10, list().getAdapter().getItemCount());

        assertEquals(View.VISIBLE, card(0).findViewById(R.id.imageview_photo).getVisibility());
        assertEquals(View.VISIBLE, card(1).findViewById(R.id.linear_notification).getVisibility());
        assertEquals(context.getString(R.string.reminder_note2),
                ((TextView) card(1).findViewById(R.id.notification_item_title)).getText().toString());
        assertEquals(0xFF0000FF, ((TextView) card(2).findViewById(R.id.textview_testo)).getCurrentTextColor());
        assertEquals(View.VISIBLE, card(3).findViewById(R.id.image_lock).getVisibility());
        // A locked card shows its lock icon and hides the note text.
        assertEquals(View.GONE, card(3).findViewById(R.id.textview_testo).getVisibility());

        TextView more = activity.findViewById(R.id.button_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // "More" appends the remaining 5 notes to the 10 shown and then hides itself, since
        // nothing is left to load.
        assertEquals(15, list().getAdapter().getItemCount());
        assertEquals(View.GONE, more.getVisibility());
    }

    @Test
    public void tappingANoteOpensItInTheEditor() {
        int id = addNote("da modificare", 1000);
        open();
        card(0).performClick();
        // idleFor also advances the looper clock by 300 ms, so work the tap posts with a delay
        // runs too, not only work already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        MemoEditFragment editor = (MemoEditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertEquals("APPUNTO", editor.getArguments().getString("TIPO INSERIMENTO"));
        // The editor receives the insertion type and the id of the tapped note as fragment
        // arguments.
        assertEquals(id, editor.getArguments().getInt("EDIT_APPUNTO"));
    }

    @Test
    public void deletingANoteRemovesItsRowsAndItsAlarm() {
        // The kept note is older, so the note to delete is card 0.
        addNote("resta", 1000);
        int id = addNote("da cancellare", 2000);
        database.insertNoteStyle(new NoteStyle(id, 0, 0, 16, 0, 0, 0));
        AppuntoReminder reminder = new AppuntoReminder();
        reminder.setNoteId(id);
        reminder.setTimestamp("4102444800000");
        database.insertAppuntoNotification(reminder);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The request code -(id + 10) and the receiver component must match the PendingIntent the
        // screen builds for this note, or cancelling it would leave this alarm scheduled and the
        // null check below would fail.
        alarms.set(AlarmManager.RTC_WAKEUP, 4102444800000L, PendingIntent.getBroadcast(context, -(id + 10),
                new Intent(context, NotificationNoteBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));

        open();
        // Option 0 opens a confirmation dialog; only its positive button performs the delete.
        longPressOption(0, 0);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // One note is left, and the style row, reminder rows, alarm and list card of the deleted
        // note are all gone.
        assertEquals(1, database.listNotes(0, "all").size());
        assertTrue(database.listEditorSettings(id).isEmpty());
        assertTrue(database.listAppuntoNotifications(id, "index").isEmpty());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertEquals(1, list().getAdapter().getItemCount());
    }

    @Test
    public void longPressSharesAsImageOrTextAndCopies() throws Exception {
        addNote("lista della spesa", 1000);
        // Writing the card image needs the storage permission, and the camera folder has to exist
        // before the file is written into it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").mkdirs();
        // FileProvider keeps the storage folder of the first test that used it
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        open();

        longPressOption(0, 1);
        Intent image = sharedIntent();
        assertEquals("image/*", image.getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, image.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri stream = image.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Equal sizes show that the content URI handed to the chooser resolves to the JPEG written
        // under DCIM/Camera.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/Memospeo_card_1.jpg").length(),
                context.getContentResolver().openFileDescriptor(stream, "r").getStatSize());
        // A non-empty file shows that the card was really rendered and compressed, not only
        // created.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/Memospeo_card_1.jpg").length() > 0);

        longPressOption(0, 2);
        // Text sharing passes the note text itself as EXTRA_TEXT.
        assertEquals("lista della spesa", sharedIntent().getStringExtra(Intent.EXTRA_TEXT));

        longPressOption(0, 3);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy option places the note text as the first item of the primary clip.
        assertEquals("lista della spesa", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Taps the lock of the first card and confirms the typed password; returns the password dialog. */
    AlertDialog unlock(String password) {
        // Tapping the lock icon opens the password dialog that holds the edit_Pass field.
        card(0).findViewById(R.id.image_lock).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_Pass)).setText(password);
        // The password is checked when the positive button is clicked; the looper is idled
        // afterwards so any dialog or toast it triggers appears.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is returned so a caller can check whether a newer dialog replaced it.
        return dialog;
    }

    /**
     * Adds the newest note with password "1234" and lock mode 1, so it becomes card 0 of a fresh
     * list.
     */
    int addLockedNote() {
        int id = addNote("conto segreto", 1000);
        AppuntoLock lock = new AppuntoLock();
        lock.setUserId(id);
        lock.setPassword("1234");
        lock.setLockMode(1);
        database.insertLockSettings(lock);
        return id;
    }

    @Test
    public void lockedNoteShowsAfterItsPassword() {
        addLockedNote();
        open();
        unlock("1234");

        AlertDialog options = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // After the right password an options list opens; its first item is labelled with the
        // lock_note_8 string.
        assertEquals(context.getString(R.string.lock_note_8), shadowOf(options).getItems()[0].toString());
        shadowOf(options).clickOnItem(0);
        Dialog shown = ShadowDialog.getLatestDialog();
        // Picking that first item shows the note text in a dialog's text_lock view.
        assertEquals("conto segreto", ((TextView) shown.findViewById(R.id.text_lock)).getText().toString());
    }

    @Test
    public void wrongPasswordIsRefused() {
        addLockedNote();
        open();
        AlertDialog password = unlock("0000");

        // A wrong password shows the lock_note_12 toast.
        assertEquals(context.getString(R.string.lock_note_12), ShadowToast.getTextOfLatestToast());
        // The password dialog stays the latest one, so no options list was opened.
        assertEquals(password, ShadowAlertDialog.getLatestDialog());
    }

    /** Opens the search field of the toolbar and types the query. */
    SearchView search(String query) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        MenuItem item = toolbar.getMenu().findItem(R.id.toolbar_filter);
        // Expanding the action view creates the SearchView; getActionView is only read afterwards.
        item.expandActionView();
        SearchView searchView = (SearchView) item.getActionView();
        // Passing false sets the text without submitting it; the screen filters as the query text
        // changes.
        searchView.setQuery(query, false);
        return searchView;
    }

    @Test
    public void searchFindsNotesByTextAndTheMicStartsTheRecogniser() {
        addNote("comprare il latte", 1000);
        addNote("chiamare Marco", 2000);
        addNote("cena da Marco", 3000);
        open();
        search("latte");

        TextView count = activity.findViewById(R.id.textfilter);
        // The counter is the filtro string formatted with the number of matches as text, here one
        // of the three notes.
        assertEquals(context.getString(R.string.filtro, "1"), count.getText().toString());
        // Tapping the counter fills the filter list with the matching notes.
        count.performClick();
        RecyclerView found = activity.findViewById(R.id.recyclerView_filter);
        assertEquals(1, found.getAdapter().getItemCount());

        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.toolbar_mic, 0);
        // The microphone action starts speech recognition for a result, which the shadow then
        // answers.
        Intent speech = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        shadowOf(activity).receiveResult(speech, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("marco"))));
        SearchView searchView = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.toolbar_filter).getActionView();
        // The recognised word arrives in lower case and is set as the query with its first letter
        // capitalised; two notes contain it.
        assertEquals("Marco", searchView.getQuery().toString());
        assertEquals(context.getString(R.string.filtro, "2"), count.getText().toString());
        count.performClick();
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recyclerView_filter)).getAdapter().getItemCount());
    }

    @Test
    public void moreSearchResultsSkipLockedNotesWithoutRepeatingShownOnes() {
        // Twelve notes match "spesa"; the one added at i == 7 is locked, leaving 11 unlocked
        // matches.
        for (int i = 0; i < 12; i++) {
            int id = addNote("spesa " + i, 1000 + i);
            if (i == 7) {
                AppuntoLock lock = new AppuntoLock();
                lock.setUserId(id);
                lock.setPassword("pw");
                lock.setLockMode(1);
                database.insertLockSettings(lock);
            }
        }
        NotesFragment notes = open();
        search("spesa");
        activity.findViewById(R.id.textfilter).performClick();
        View more = activity.findViewById(R.id.button_more_filter);
        // Loading more after the first page should add only notes not shown yet and no locked
        // note.
        more.performClick();

        java.util.Set<Integer> ids = new java.util.HashSet<>();
        for (Note note : notes.notes) {
            ids.add(note.getId());
        }
        assertEquals(11, notes.notes.size());
        // Equal list size and distinct-id count show that no note appears twice; 11 shows that the
        // locked note is left out.
        assertEquals(11, ids.size());
        // The button hides once every match has been loaded.
        assertEquals(View.GONE, more.getVisibility());
    }

    @Test
    public void searchWithNoMatchShowsZeroAndNoList() {
        addNote("comprare il latte", 1000);
        open();
        search("pane");

        TextView count = activity.findViewById(R.id.textfilter);
        assertEquals(context.getString(R.string.filtro, "0"), count.getText().toString());
        count.performClick();
        // With no matches, tapping the counter gives the filter list no adapter at all.
        assertNull(((RecyclerView) activity.findViewById(R.id.recyclerView_filter)).getAdapter());
    }

    @Test
    public void dictatedTextBecomesANewNote() {
        open();
        FloatingActionMenu fabMenu = activity.findViewById(R.id.menu_red);
        FloatingActionButton dictate = null;
        for (int i = 0; i < fabMenu.getChildCount(); i++) {
            View child = fabMenu.getChildAt(i);
            if (child instanceof FloatingActionButton
                    && context.getString(R.string.speak_appunto).equals(((FloatingActionButton) child).getLabelText())) {
                dictate = (FloatingActionButton) child;
            }
        }
        // Throws a NullPointerException if no child carries the speak_appunto label.
        dictate.performClick();
        Intent speech = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(speech, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("pagare la luce"))));

        Note note = database.listNotes(0, "ultimo_id").get(0);
        // The dictated text is saved with its first letter capitalised.
        assertEquals("Pagare la luce", note.getText());
        // Dictating also stores one editor-settings row for the new note.
        assertEquals(1, database.listEditorSettings(note.getId()).size());
        assertEquals(1, list().getAdapter().getItemCount());
    }

    @Test
    public void copiedTextIsOfferedAndSavedAsANote() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Text already on the clipboard when the screen opens makes it offer a snackbar with a
        // save action.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "numero del medico"));
        open();

        View save = activity.findViewById(R.id.snackbar_action);
        assertNotNull(save);
        save.performClick();
        // The save action stores exactly one note with the copied text and shows it in the list.
        assertEquals(1, database.listNotesByText("numero del medico").size());
        assertEquals(1, list().getAdapter().getItemCount());
    }

    @Test
    public void aLongPressOpensOnlyTheOptions() {
        addNote("lista della spesa", 1000);
        open();
        View card = card(0);
        long down = SystemClock.uptimeMillis();
        // A down at (5, 5), held for one second of looper time before the up, lasts long enough to
        // trigger the long press.
        card.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        card.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        // The extra 300 ms lets any tap action the up could post run, so the check below sees
        // whether the release also opened the note.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        // The options dialog is open and the notes screen is still shown, so the release was not
        // taken as a tap.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof NotesFragment);
    }

    @Test
    public void pastedNotesGetTheEditorsTextSizeAtAnyDensity() {
        // xxhdpi raises the screen density before the activity starts.
        RuntimeEnvironment.setQualifiers("xxhdpi");
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "numero del medico"));
        open();
        activity.findViewById(R.id.snackbar_action).performClick();

        int id = database.listNotesByText("numero del medico").get(0).getId();
        // The stored size is 16 at xxhdpi too, so the saved value does not depend on screen
        // density.
        assertEquals(16, database.listEditorSettings(id).get(0).getTextSize());
    }
}

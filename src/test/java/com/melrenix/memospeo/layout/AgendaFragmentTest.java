/*
 * Drives the agenda screen of MainActivity through Robolectric against a real DatabaseHelper: each
 * test stores deadlines with insert, calls start, then acts on tabs, cards, swipes, dialogs and
 * filters and checks both the visible lists and the database rows. Rows are inserted before start
 * in every test, so the agenda has them when the activity is built. The helpers share the
 * activity, database and fragment fields; card forces a layout pass so view holders exist, and
 * idle advances the main looper after each action so posted work and dialogs appear before the
 * next step.
 */
package com.melrenix.memospeo.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.navigation.NavigationView;
import com.melrenix.memospeo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

import app.model.deadline.EventDetail;
import app.model.deadline.EventRecord;
import app.model.notification.EventNotification;
import app.model.reminder.ReminderDetail;
import app.storage.DatabaseHelper;

/** The agenda as MainActivity opens it: its first screen (main-screen setting 0). */
@RunWith(RobolectricTestRunner.class)
public class AgendaFragmentTest {

    /**
     * Set by start and null until then, so every helper that touches views needs start first.
     */
    MainActivity activity;
    DatabaseHelper database;
    /**
     * The fragment found under the tag "fragment" after start; tests call its itemTouchCallback
     * and snackbar directly.
     */
    AgendaFragment fragment;

    @Before
    public void setUp() {
        // Opened before each test so rows can be stored ahead of start.
        database = new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    /** A deadline due some days from today (midnight, in seconds as stored), with its notification rows. */
    int insert(String title, int days, int done, int priority) {
        // The time is cleared to midnight before days is added, so insert("x", -3, ...) stores
        // midnight three days back; the deadline keeps seconds while the alarm row below keeps the
        // same instant in milliseconds as a string.
        Calendar due = Calendar.getInstance();
        due.set(Calendar.HOUR_OF_DAY, 0);
        due.set(Calendar.MINUTE, 0);
        due.set(Calendar.SECOND, 0);
        due.set(Calendar.MILLISECOND, 0);
        due.add(Calendar.DATE, days);
        database.insertDeadline(new EventRecord(0, 0, "", title, "", 1205, "", (int) (due.getTimeInMillis() / 1000), 0, 0,
                done, 0, "", -1, 0, priority, 0));
        // The new row's id is taken from the first row of the "ultimo_id" listing and shared by
        // the detail and alarm rows.
        int id = database.listDeadlinesByMode("ultimo_id", new long[1], 0).get(0).getId();
        EventDetail detail = new EventDetail();
        detail.setDeadlineId(id);
        // The detail turns notification on at 09:00, which is the hour reopen later expects the
        // alarm to ring.
        detail.setNotifyOn(1);
        detail.setMemo("Il giorno stesso");
        detail.setTime("09:00");
        database.insertDeadlineNotification(detail);
        EventNotification alarm = new EventNotification();
        alarm.setEventId(id);
        alarm.setDueTimestamp(Long.toString(due.getTimeInMillis()));
        alarm.setActive(1);
        alarm.setSnoozeTimestamp("0");
        database.insertEventNotification(alarm);
        return id;
    }

    void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // the first start's alarm job
        // The agenda is the first screen here and is found by the tag "fragment", the same tag the
        // editor takes later.
        fragment = (AgendaFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment");
    }

    void idle() {
        // Advances simulated time by two seconds, running delayed posts as well as queued ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Clicks through the real view, then lets the resulting work run.
     */
    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    int count(int listId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(listId)).getAdapter();
        // A list with no adapter yet counts as empty instead of throwing.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    RecyclerView.ViewHolder card(int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // RecyclerView binds no view holders until it is measured and laid out, so each call
        // forces an exact 1080x1920 pass; findViewHolderForAdapterPosition returns null for a
        // position that was not bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    String title(int listId, int position) {
        return ((TextView) card(listId, position).itemView.findViewById(R.id.textview_item_title)).getText().toString();
    }

    EventRecord row(int id) {
        // Reads one deadline by id through the "with index" listing; get(0) throws once the row is
        // gone, so the deletion checks use isEmpty instead.
        return database.listDeadlinesByMode("with index", new long[1], id).get(0);
    }

    void answerYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    SearchView searchView() {
        android.view.MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.toolbar_filter);
        // The SearchView exists only as the action view of the expanded toolbar_filter item.
        item.expandActionView();
        idle();
        return (SearchView) item.getActionView();
    }

    @Test
    public void browsesTheTabsWithTheirCounts() {
        // Four rows cover every tab: one overdue, one due today, one done yesterday and one due in
        // five days.
        insert("Scaduta", -3, 0, 1);
        insert("Oggi", 0, 0, 1);
        insert("Fatta", -1, 1, 1);
        insert("Prossima", 5, 0, 1);
        start();
        // Today's tab opens first and lists only Oggi.
        assertEquals("Oggi", title(R.id.recyclerView_calendar_selected, 0));
        click(R.id.btn_calendar_scaduti);
        assertEquals("1", text(R.id.text_calendar_scaduti_count));
        assertEquals("Scaduta", title(R.id.recyclerView_calendar_selected, 0));
        click(R.id.btn_calendar_da_completare);
        // Of the three open rows Scaduta is counted as overdue, so the 2 here matches Oggi and
        // Prossima.
        assertEquals("2", text(R.id.text_calendar_da_completare_count));
        assertEquals(2, count(R.id.recyclerView_prossimamente));
        // Done rows go to the completed tab, which uses the same recyclerView_prossimamente list
        // as the to-complete tab.
        click(R.id.btn_calendar_completi);
        assertEquals("1", text(R.id.text_calendar_completi_count));
        assertEquals("Fatta", title(R.id.recyclerView_prossimamente, 0));
    }

    @Test
    public void pickingADayOnTheTimelineListsThatDay() {
        insert("Prossima", 2, 0, 1);
        start();
        // Nothing is due today, so the day list starts empty.
        assertEquals(0, count(R.id.recyclerView_calendar_selected));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        ViewGroup cells = activity.findViewById(R.id.mti_timeline);
        for (int i = 0; i < cells.getChildCount(); i++) {
            // Cells are TextViews whose text ends with a newline and the day of month; the first
            // cell matching the day two days ahead is clicked.
            if (((TextView) cells.getChildAt(i)).getText().toString().endsWith("\n" + day.get(Calendar.DAY_OF_MONTH))) {
                cells.getChildAt(i).performClick();
                break;
            }
        }
        idle();
        assertEquals("Prossima", title(R.id.recyclerView_calendar_selected, 0));
    }

    @Test
    public void searchesByTextAndAnEmptySearchListsNothing() {
        insert("Bolletta luce", 2, 0, 1);
        insert("Affitto", 3, 0, 1);
        start();
        SearchView searchView = searchView();
        // Passing false sets the query without submitting it; the match count appears in
        // Txt_mostra_risultati.
        searchView.setQuery("Bolletta", false);
        idle();
        assertEquals(activity.getString(R.string.filtro, "1"), text(R.id.Txt_mostra_risultati));
        // Tapping the count shows the matches in recyclerView_filter.
        click(R.id.Txt_mostra_risultati);
        assertEquals(1, count(R.id.recyclerView_filter));
        // An empty query hides both the count and the result frame rather than listing everything.
        searchView.setQuery("", false);
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.Txt_mostra_risultati).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.frame_visual).getVisibility());
    }

    @Test
    public void theFloatingMenuOpensTheEditorForADeadline() {
        start();
        FloatingActionMenu menu = activity.findViewById(R.id.menu_red);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            // Each FAB child is matched by its label text, so the test does not depend on the
            // order of the buttons.
            if (child instanceof FloatingActionButton && activity.getString(R.string.fab_testo_scadenza).equals(((FloatingActionButton) child).getLabelText())) {
                child.performClick();
            }
        }
        idle();
        MemoEditFragment editor = (MemoEditFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment");
        // The editor replaces the agenda under the same tag and receives the insert type as an
        // argument.
        assertEquals("SCADENZA", editor.getArguments().getString("TIPO INSERIMENTO"));
    }

    @Test
    public void swipeLeftDeletesUnlessUndone() {
        int id = insert("Oggi", 0, 0, 1);
        start();
        // The callback is invoked directly with a bound holder, skipping the touch gesture.
        fragment.itemTouchCallback.onSwiped(card(R.id.recyclerView_calendar_selected, 0), ItemTouchHelper.LEFT);
        idle();
        // Undo through the snackbar action keeps both the row and the card.
        fragment.snackbar.getView().findViewById(R.id.snackbar_action).performClick();
        idle();
        assertEquals(id, row(id).getId());
        assertEquals(1, count(R.id.recyclerView_calendar_selected));

        fragment.itemTouchCallback.onSwiped(card(R.id.recyclerView_calendar_selected, 0), ItemTouchHelper.LEFT);
        idle();
        // Dismissing the snackbar without undo is what completes the deletion; the event
        // notification rows go with the deadline.
        fragment.snackbar.dismiss();
        idle();
        assertTrue(database.listDeadlinesByMode("with index", new long[1], id).isEmpty());
        assertTrue(database.listEventNotifications("index", id).isEmpty());
    }

    @Test
    public void cardMenuDeletesTheEventWithItsRows() {
        int id = insert("Oggi", 0, 0, 1);
        start();
        Toolbar toolbar = card(R.id.recyclerView_calendar_selected, 0).itemView.findViewById(R.id.card_toolbar);
        // Fires the card's delete item as its menu would, then confirms the dialog it opens.
        toolbar.getMenu().performIdentifierAction(R.id.elimina_scadenza, 0);
        idle();
        answerYes();
        assertTrue(database.listDeadlinesByMode("with index", new long[1], id).isEmpty());
        assertTrue(database.listNotificationsByDeadline(id).isEmpty());
        assertEquals(0, count(R.id.recyclerView_calendar_selected));
    }

    @Test
    public void cardMenuMarksDoneAndOffersTheNextOccurrence() {
        int id = insert("Rata", 0, 0, 1);
        // Frequency and repeat interval of 1 make the deadline recurring, so after it is marked
        // done a further question appears.
        database.getWritableDatabase().execSQL("UPDATE SCADENZA SET frequenza=1 WHERE id=" + id);
        database.getWritableDatabase().execSQL("UPDATE NOTIFICA_EVENTO SET intervallo_ripeti=1 WHERE id_evento=" + id);
        start();
        Toolbar toolbar = card(R.id.recyclerView_calendar_selected, 0).itemView.findViewById(R.id.card_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.scadenza_effettuata, 0);
        idle();
        answerYes();
        // After the confirmation a date picker asks for the completion day, and its default date
        // is accepted.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, row(id).getStatus());
        // The second positive answer accepts the next occurrence, which starts ServiceDuplicate;
        // start cleared the services started earlier, so the next started service is this one.
        answerYes();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.melrenix.memospeo.NotificationManagment.ServiceDuplicate", service.getComponent().getClassName());
    }

    @Test
    public void theIntervalFilterIsRefusedWithoutThePurchase() {
        start();
        // Without a purchase row, choosing the interval filter sends the user to the remove-ads
        // drawer item and shows the acquisto_non_disponibile snackbar.
        click(R.id.btn_calendar_filter_pro);
        click(R.id.btn_intervallo);
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        assertEquals(R.id.nav_remove_ads, navigationView.getCheckedItem().getItemId());
        assertEquals(activity.getString(R.string.acquisto_non_disponibile), text(R.id.snackbar_text));
    }

    @Test
    public void thePriorityFilterListsThatPriorityOnceBought() {
        // A purchase row with version_pro=1 unlocks the pro filters.
        database.insertDefaultPurchase();
        database.getWritableDatabase().execSQL("UPDATE ACQUISTI SET version_pro=1");
        insert("Urgente", 2, 0, 2);
        insert("Normale", 3, 0, 1);
        start();
        click(R.id.btn_calendar_filter_pro);
        // Urgente is stored with priority 2 and Normale with 1, and the high-priority filter keeps
        // only Urgente.
        click(R.id.btn_priorita_alta);
        assertEquals(1, count(R.id.recyclerView_prossimamente));
        assertEquals("Urgente", title(R.id.recyclerView_prossimamente, 0));
    }

    @Test
    public void swipeRightMarksDoneOnThePickedDate() {
        int id = insert("Oggi", 0, 0, 1);
        start();
        // A right swipe asks for confirmation and then for a completion date; both are accepted.
        fragment.itemTouchCallback.onSwiped(card(R.id.recyclerView_calendar_selected, 0), ItemTouchHelper.RIGHT);
        idle();
        answerYes();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, row(id).getStatus());
    }

    @Test
    public void starIconStarsTheCard() {
        int id = insert("Oggi", 0, 0, 1);
        start();
        // Tapping the star sets special to 1 on the stored row.
        card(R.id.recyclerView_calendar_selected, 0).itemView.findViewById(R.id.imageSpecial).performClick();
        idle();
        assertEquals(1, row(id).getSpecial());
    }

    @Test
    public void shareIconSendsTheCardAsAnImage() throws Exception {
        insert("Oggi", 0, 0, 1);
        start();
        // The storage permission and the DCIM/Camera folder are prepared before sharing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").mkdirs();
        // FileProvider keeps the storage folder of the first test that used it
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        card(R.id.recyclerView_calendar_selected, 0).itemView.findViewById(R.id.image_share).performClick();
        // The started activity is a chooser, and the actual send intent is carried in its
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(image.toString().contains("Memospeo_card_"));
        assertEquals("content", image.getScheme());
        // Masking with the flag checks that the read grant bit is set whatever other flags are
        // present.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Opening the content URI and reading its size shows that a non-empty image was written.
        assertTrue(activity.getContentResolver().openFileDescriptor(image, "r").getStatSize() > 0);
    }

    @Test
    public void filtersByListAndUndoesTheRemovalOfTheFilter() {
        database.insertCategory(new ReminderDetail("Casa", 0xff4caf50, 0, "", 1, 0xff2196f3));
        // The list's id is read back from the first row of the "GET_COUNT" listing and assigned to
        // Pulizie only, so Dentista stays without a list.
        int list = database.listCategories("GET_COUNT", "NULL", 0).get(0).getId();
        int id = insert("Pulizie", 0, 0, 1);
        database.getWritableDatabase().execSQL("UPDATE SCADENZA SET id_tipologia=" + list + " WHERE id=" + id);
        insert("Dentista", 0, 0, 1);
        start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The filter menu item opens a dialog of lists; entry 1 is picked, and only Pulizie must
        // remain of the two rows due today.
        fragment.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.toolbar_filter_applied));
        ListView lists = ShadowDialog.getLatestDialog().findViewById(R.id.lv);
        lists.performItemClick(lists.getChildAt(1), 1, 1);
        idle();
        assertEquals("Pulizie", title(R.id.recyclerView_calendar_selected, 0));
        assertEquals(1, count(R.id.recyclerView_calendar_selected));

        // Selecting the same item again removes the filter and shows both rows, and the snackbar
        // undo stores the filter again with the same list id.
        fragment.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.toolbar_filter_applied));
        idle();
        assertEquals(2, count(R.id.recyclerView_calendar_selected));
        activity.findViewById(R.id.snackbar_action).performClick();
        idle();
        assertEquals(list, database.listFilters().get(0).getCategoryId());
        assertEquals(1, count(R.id.recyclerView_calendar_selected));
    }

    /** Swipes the first row of a list right where it may, then left until the deletion ends, checking that each acts on that row. */
    void swipeFirstRow(int listId, boolean right) {
        // The title read before swiping ties the dialog, the snackbar and the deletion to the same
        // row.
        String title = title(listId, 0);
        if (right) {
            fragment.itemTouchCallback.onSwiped(card(listId, 0), ItemTouchHelper.RIGHT);
            idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains(title));
            // Cancels the right swipe so the row stays for the left swipe that follows.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
        }
        fragment.itemTouchCallback.onSwiped(card(listId, 0), ItemTouchHelper.LEFT);
        idle();
        assertEquals(activity.getString(R.string.evento_eliminato, title), ((TextView) fragment.snackbar.getView().findViewById(R.id.snackbar_text)).getText().toString());
        fragment.snackbar.dismiss();
        idle();
        // The row must be gone from storage once the snackbar is dismissed.
        assertTrue(database.searchDeadlines(title).isEmpty());
    }

    @Test
    public void swipesActOnTheSwipedRowOfEveryList() {
        // Pro is unlocked so the priority filter list can be swiped too.
        database.insertDefaultPurchase();
        database.getWritableDatabase().execSQL("UPDATE ACQUISTI SET version_pro=1");
        insert("Scaduta", -3, 0, 1);
        insert("Oggi", 0, 0, 1);
        // Two rows are due today, so one remains after the first deletion, which gives the count
        // of 1.
        insert("Dentista", 0, 0, 1);
        insert("Fatta", -1, 1, 1);
        insert("Urgente", 5, 0, 2);
        insert("Regalo", 6, 0, 1);
        start();
        swipeFirstRow(R.id.recyclerView_calendar_selected, true);
        assertEquals("1", text(R.id.text_calendar_selected_count));
        click(R.id.btn_calendar_scaduti);
        swipeFirstRow(R.id.recyclerView_calendar_selected, true);
        click(R.id.btn_calendar_da_completare);
        swipeFirstRow(R.id.recyclerView_prossimamente, true);
        click(R.id.btn_calendar_completi);
        // The completed list is swiped left only.
        swipeFirstRow(R.id.recyclerView_prossimamente, false);
        click(R.id.btn_calendar_filter_pro);
        click(R.id.btn_priorita_alta);
        swipeFirstRow(R.id.recyclerView_prossimamente, true);
        // The last list reached is the search results for Regalo.
        searchView().setQuery("Regalo", false);
        idle();
        click(R.id.Txt_mostra_risultati);
        swipeFirstRow(R.id.recyclerView_filter, true);
    }

    /** Reopens the card of a list with that title on the day some days ahead and returns when its alarm rings. */
    long reopen(int listId, String title, int days) {
        int position = 0;
        // Scans positions until the title matches; an absent title ends in a failure once card
        // finds no holder.
        while (!title.equals(title(listId, position))) {
            position++;
        }
        Toolbar toolbar = card(listId, position).itemView.findViewById(R.id.card_toolbar);
        // Triggers the reopen item and confirms it, then sets the picker to the day that many days
        // ahead; DatePickerDialog and Calendar both count months from 0, so MONTH passes through
        // unchanged.
        toolbar.getMenu().performIdentifierAction(R.id.riapri_scadenza, 0);
        idle();
        answerYes();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The alarm is found by the "index" extra of its saved intent matching the row's id; 0 is
        // returned when none matches, which fails the caller's comparison.
        int id = database.searchDeadlines(title).get(0).getId();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("index", 0) == id) {
                return alarm.getTriggerAtMs();
            }
        }
        return 0;
    }

    @Test
    public void reopeningSetsTheAlarmOnThePickedDayAtTheDeadlineTime() {
        insert("Fatta", 0, 1, 1);
        insert("Oggi", 0, 0, 1);
        insert("Chiusa", 0, 1, 1);
        start();
        Calendar day = Calendar.getInstance();
        // The expected ring time is the detail's 09:00 on the picked day: today at 09:00:00.000
        // plus 10 days.
        day.set(Calendar.HOUR_OF_DAY, 9);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DATE, 10);
        assertEquals(day.getTimeInMillis(), reopen(R.id.recyclerView_calendar_selected, "Fatta", 10));
        assertEquals(2, count(R.id.recyclerView_calendar_selected));
        click(R.id.btn_calendar_filter_pro);
        // The year filter lists its choices in a dialog; entry 5 is clicked, and Chiusa is then
        // reopened from the recyclerView_prossimamente list.
        click(R.id.btn_filtro_anno);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 5, 5);
        idle();
        // Adding 2 to the 10-day value gives today plus 12 at 09:00, matching reopen with 12.
        day.add(Calendar.DATE, 2);
        assertEquals(day.getTimeInMillis(), reopen(R.id.recyclerView_prossimamente, "Chiusa", 12));
    }

    @Test
    public void aCompletedCardTellsTheDayItWasDone() {
        int id = insert("Fatta", -1, 1, 1);
        Calendar done = Calendar.getInstance();
        done.add(Calendar.DATE, -4);
        // The completion moment is stored in seconds, four days back.
        database.getWritableDatabase().execSQL("UPDATE SCADENZA SET data_evasione=" + done.getTimeInMillis() / 1000 + " WHERE id=" + id);
        start();
        click(R.id.btn_calendar_completi);
        card(R.id.recyclerView_prossimamente, 0).itemView.findViewById(R.id.image_notifica_evasa).performClick();
        idle();
        // The expected text is built with the fragment's own formatTimestamp and dateFormat, so it
        // checks which timestamp is shown, not the format.
        assertEquals(activity.getString(R.string.row_dashboard_effettuato, fragment.formatTimestamp(done.getTimeInMillis() / 1000, fragment.dateFormat)), text(R.id.snackbar_text));
    }

    @Test
    public void theArrowUnderTheToolbarShowsAndTurnsWithTheCalendar() {
        start();
        android.widget.ImageView arrow = activity.findViewById(R.id.image_expand);
        assertTrue(arrow.getDrawable() != null && arrow.getDrawable().getIntrinsicWidth() > 0);
        float before = arrow.getRotation();
        click(R.id.toolbar);
        // Each click turns the arrow to 180 minus its previous angle: 0 becomes 180 and 180
        // becomes 0.
        assertEquals(180f - before, arrow.getRotation(), 0.01f);
    }

    @Test
    public void theDayListCardsAreAsWideAsTheOtherTabsCards() {
        insert("Oggi", 0, 0, 1);
        start();
        int dayCard = card(R.id.recyclerView_calendar_selected, 0).itemView.getWidth();
        click(R.id.btn_calendar_da_completare);
        // Both lists are laid out at the same 1080 width by card, so equal item widths mean equal
        // card layouts.
        assertEquals(card(R.id.recyclerView_prossimamente, 0).itemView.getWidth(), dayCard);
    }
}

/*
 * Robolectric tests that start MainActivity and check what a start leaves behind: the drawer's
 * screens, one row in each settings table, a job that schedules the daily alarms, toolbar search
 * counts and rows on three screens, and full-width layouts. The later tests share the start, idle,
 * open and click helpers, each of which advances the main looper by two seconds of fake time so
 * that delayed work has run before the assertions. searchShowsCountAndRows expands the toolbar
 * filter, types a query, taps the count that appears and checks the list it opens.
 */
package com.melrenix.memospeo.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionMenu;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.model.deadline.EventRecord;
import app.model.note.Note;
import app.storage.DatabaseHelper;

import java.time.Duration;

import com.google.android.material.navigation.NavigationView;
import com.melrenix.memospeo.NotificationEventTodayAndTomorrow.ReceiverEventDayOreo;
import com.melrenix.memospeo.NotificationManagment.JobServiceReScheduleAlarm;
import com.melrenix.memospeo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithDrawerOfScreensAndDefaultRows() {
        // setup() takes the activity through create, start and resume, which is when the default
        // rows checked below are written.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        int[] screens = {R.id.nav_dashboard, R.id.nav_notes, R.id.nav_speciali, R.id.nav_compleanni,
                R.id.nav_manage, R.id.nav_settings, R.id.nav_info, R.id.nav_remove_ads};
        // Each of these screen ids must be an item of the drawer menu.
        for (int id : screens) {
            assertNotNull(menu.findItem(id));
        }
        assertNotNull(activity.findViewById(R.id.frame_container));

        DatabaseHelper database = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // A first start writes exactly one row in each settings table, and the purchase row starts
        // with the pro flag at 0.
        assertEquals(1, database.listGeneralSettings().size());
        assertEquals(1, database.listNotificationSettings().size());
        assertEquals(1, database.listDashboardSettings().size());
        assertEquals(1, database.listFilters().size());
        assertEquals(1, database.listWidgets().size());
        assertEquals(0, database.listPurchases().get(0).getProVersion());

        // the billing stand-in answers unpaid
        menu.performIdentifierAction(R.id.nav_remove_ads, 0);
        // The remove-ads action leaves the purchase row unpaid.
        assertEquals(0, database.listPurchases().get(0).getProVersion());

        // a second start writes no second row
        Robolectric.buildActivity(MainActivity.class).setup();
        // Still one row after a second start, so the defaults are inserted only when they are
        // absent.
        assertEquals(1, database.listGeneralSettings().size());
    }

    @Test
    public void firstStartSetsTheDailySummariesAsABootDoes() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The first start asks for the reschedule job service, the same one that runs after a
        // boot.
        Intent job = shadowOf(app).getNextStartedService();
        assertEquals(JobServiceReScheduleAlarm.class.getName(), job.getComponent().getClassName());
        // Started services are only recorded, so the test builds the service with the recorded
        // intent and runs its start command itself.
        Robolectric.buildService(JobServiceReScheduleAlarm.class, job).create().startCommand(0, 1);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        // The job sets two alarms, and each of them targets ReceiverEventDayOreo.
        assertEquals(2, alarms.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            assertEquals(ReceiverEventDayOreo.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }

        Robolectric.buildActivity(MainActivity.class).setup();
        // The first start's intent was already consumed above, so null means the second start
        // asked for no service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    MainActivity activity;
    final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    /** Starts the app and lets it draw. */
    void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    void idle() {
        // Moves the fake clock forward two seconds and runs every task due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    void open(int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Types the query into the toolbar's search, checks the count on screen, taps it and checks the rows. */
    void searchShowsCountAndRows(String query, int countId, int rows) {
        // The filter item's action view is the toolbar's SearchView.
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.toolbar_filter);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, false);
        idle();
        assertTrue(activity.findViewById(countId).isShown());
        click(countId);
        // The count text is R.string.filtro formatted with the row count as a string.
        assertEquals(activity.getString(R.string.filtro, "" + rows), ((TextView) activity.findViewById(countId)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.recyclerView_filter);
        assertTrue(list.isShown());
        assertEquals(rows, list.getAdapter().getItemCount());
        // the rows span the window, bar their margins
        assertEquals(list.getRootView().getWidth(), list.getWidth());
        // left + right equal to the width means the left margin equals width − right, so the row's
        // margins are equal on both sides.
        assertEquals(list.getWidth(), list.getChildAt(0).getLeft() + list.getChildAt(0).getRight());
    }

    @Test
    public void searchesOfAgendaNotesAndStarredShowTheirCountAndRows() {
        for (String title : new String[]{"Rata mutuo", "Affitto"}) {
            // Due one day from now in epoch seconds (now / 1000 + 86400); only "Rata mutuo"
            // matches the query "Rata".
            db.insertDeadline(new EventRecord(0, 0, "", title, "", 500, "", (int) (System.currentTimeMillis() / 1000) + 86400,
                    0, 0, 0, 0, "", -1, 1, 1, 0));
        }
        db.insertNote(new Note(0, "", "comprare il latte", "1000", null));
        start();
        searchShowsCountAndRows("Rata", R.id.Txt_mostra_risultati, 1);
        open(R.id.nav_notes);
        searchShowsCountAndRows("latte", R.id.textfilter, 1);
        open(R.id.nav_speciali);
        // The starred screen also finds one row for "Rata" among the two deadlines.
        searchShowsCountAndRows("Rata", R.id.textspeciali, 1);
    }

    @Test
    public void noScreenLosesWidthToTheRightPanelAndTheAgendaShowsWhole() {
        start();
        // The reference width the calendar and, later, the notes frame must match.
        int width = activity.findViewById(R.id.relative_first).getWidth();
        View calendar = activity.findViewById(R.id.compactcalendar_view);
        assertEquals(width, calendar.getWidth());
        // the timeline strip stays out of the month's way until the toolbar folds the month
        assertTrue(activity.findViewById(R.id.linear_mini_calendar).getBottom() <= calendar.getTop());
        click(R.id.toolbar);
        ViewGroup days = activity.findViewById(R.id.mti_timeline);
        for (int i = 0; i < days.getChildCount(); i++) {
            // Once the toolbar is tapped, every day label in the timeline spans exactly two lines.
            assertEquals(2, ((TextView) days.getChildAt(i)).getLineCount());
        }

        ((FloatingActionMenu) activity.findViewById(R.id.menu_red)).getChildAt(0).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("fragment") instanceof MemoEditFragment);
        assertFalse(activity.findViewById(R.id.linear_panel_right).isShown());
        open(R.id.nav_notes);
        assertEquals(width, activity.findViewById(R.id.frame_container).getWidth());
    }
}

/*
 * Drives the agenda screen: it handles the toolbar actions and shows event records read from
 * DatabaseHelper, ten at a time, in RecyclerViews. Each list loader has two passes over the saved
 * Filter2 rows. The first pass collects every matching record id into eventIds2. The second
 * rebuilds events2, or events for a keyword search, with at most ten copied EventRecords, then
 * sets up a load-more button. Each click of that button re-runs the same query, skips the records
 * already held and appends up to ten more. The agenda loaders return the last match count and
 * always end by calling updateView. Menu handling reads the last row of each settings table to
 * choose the view mode, the icon tint and the notification message.
 */
package com.melrenix.memospeo.layout;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.badoualy.datepicker.DatePickerTimeline;
import com.github.mikephil.charting.charts.LineChart;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.google.android.material.snackbar.Snackbar;
import com.melrenix.memospeo.R;
import app.storage.DatabaseHelper;
import app.data.source.local.model.event.EventRecord;
import app.data.source.local.model.filter.Filter2;
import app.model.reminder.ReminderDetail;
import app.data.source.local.model.settings.Config;
import app.data.source.local.model.settings.DashboardSettings;
import app.data.source.local.model.settings.DisplayPreference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Besides click handling, implements two chart gesture interfaces. Their three b(...) callbacks at
 * the end of the class only log, except for one call on the chart when a gesture ends.
 */
public class AgendaFragment extends Fragment implements View.OnClickListener,
        c.b.a.a.h.c_2, c.b.a.a.h.d {
    /**
     * adapter that populate RecycleView with event cards;
     */
    RepeatDateHandler eventAdapter;
    /**
     * adapter that populate RecycleView with filter cards;
     */
    EventRowHandler filterAdapter;
    /**
     * Variabile che rappresenta il contesto dell'Agenda;
     */
    Context context;
    LinearLayoutCompat emptyLayout;
    LinearLayoutCompat filterLayout;
    DatePickerTimeline datePickerTimeline;
    CompactCalendarView calendarView;
    String[] categoryNames;
    int[] categoryIds;
    /**
     * Chart used by the gesture-end callback, which passes a null array to its a(...) unless the
     * finished gesture was a single tap.
     */
    LineChart chart;
    HorizontalScrollView scrollView;
    /**
     * filterMoreButton pages the keyword search list and loadMoreButton pages the agenda list.
     * Each is visible only when its query matched more than ten records, and every load replaces
     * its click listener.
     */
    TextView filterMoreButton, loadMoreButton;
    /**
     * Agenda RecyclerView. The loaders detach and reattach its adapter only when reset is true.
     * Without reset, the adapter already attached stays, while eventAdapter and events2 are still
     * replaced.
     */
    RecyclerView eventList;
    /**
     * Every query in the class goes through this helper on each call; apart from events, events2
     * and eventIds2, nothing from the database is kept between loads.
     */
    DatabaseHelper database;
    /**
     * View that anchors the coloured snackbars raised by the toolbar handler.
     */
    View rootView;
    /**
     * Formato usato per mostrare il mese nella Toolbar;
     */
    private SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
    /**
     * Variabile che contiene la data attualmente selezionata;
     */
    long selectedDate = 0L;
    /**
     * The load-more listeners page only while snackbar is non-null. When its h() is true, they
     * call b() and show a retry toast instead. The toolbar handler does not open the filter dialog
     * while filterSnackbar is non-null.
     */
    Snackbar snackbar, filterSnackbar;
    /**
     * Boolean che indica se un filtro è attualmente attivo, false di default;
     */
    boolean filterActive;
    TextView emptyText;
    /**
     * Ids of every record the last agenda loader matched, across all filters and not capped at
     * ten, unlike events2. It is replaced with a new list at the start of each loader.
     */
    ArrayList<Integer> eventIds2;
    /**
     * Variabile che contiene la data corrente;
     */
    private long currentDate = 0L;
    /**
     * Lista degli eventi trovati dalla ricerca per filtro;
     */
    private List<EventRecord> events = new ArrayList<>();
    /**
     * Lista degli eventi mostrati in modalità Agenda;
     */
    private List<EventRecord> events2 = new ArrayList<>();

    /**
     * The today action rewrites its title and subtitle from monthFormat output.
     */
    private Toolbar toolbar;
    private Menu optionsMenu;

    /**
     * Dispatches toolbar clicks by item id. Every listed id returns true, including
     * toolbar_filter, which does nothing. Any other id is passed to the superclass and its result
     * returned.
     */
    @Override
    public boolean b(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.toolbar_filter: {
                break;
            }
            case R.id.toolbar_today: {
                // Defaults to 1 when the dashboard settings table has no rows; otherwise the loop
                // leaves the view mode of the last row returned.
                int view_moment = 1;
                for (DashboardSettings dbHelper : database.listDashboardSettings()) view_moment = dbHelper.getViewMode();
                String formattedDate = monthFormat.format(System.currentTimeMillis());
                // Splits monthFormat output into month and year. The title drops the last five
                // characters (a space and four digits) and upper-cases the first letter. For
                // example, "marzo" followed by a space and four digits gives the title "Marzo".
                String newCurrentDate = formattedDate.substring(0, 1).toUpperCase() + formattedDate.substring(1, formattedDate.length() - 5);
                toolbar.setTitle(newCurrentDate);
                // The subtitle is the last four characters. Both splits assume the formatted text
                // ends in a space and a four-digit year.
                toolbar.setSubtitle(formattedDate.substring(formattedDate.length() - 4));
                // Mode 1 moves the month calendar to today, redraws it and refills its events.
                // Calendar.MONTH is zero-based, so January is passed as 0. Any other mode passes
                // year, zero-based month and day to the timeline picker's d(...).
                if (view_moment == 1) {
                    calendarView.setCurrentDate(Calendar.getInstance().getTime());
                    calendarView.invalidate();
                    fillCalendarEvents(Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.YEAR));
                } else {
                    datePickerTimeline.d(
                    Calendar.getInstance().get(Calendar.YEAR), //year
                    Calendar.getInstance().get(Calendar.MONTH), //month of year
                    Calendar.getInstance().get(Calendar.DAY_OF_MONTH) //day of month
                    );
                }

                resetTabs();

                // The reload uses the currentDate field, not the system clock read above, so the
                // list shows whatever day currentDate holds.
                selectedDate = currentDate;
                loadEvents(selectedDate, true);
                break;
            }
            case R.id.toolbar_filter_applied:
                // A non-null filterSnackbar takes priority: only its b() is called, and neither
                // the dialog nor the active filters are touched.
                if (filterSnackbar != null) {
                    filterSnackbar.b();
                } else {
                    if (!filterActive) {
                        // With no filter active, the dialog opens only if the category count query
                        // returns rows. loadCalendarCounts always runs before showFilterDialog.
                        if (database.listCategories("GET_COUNT", "NULL", 0).size() != 0) {
                            loadCalendarCounts();
                            showFilterDialog();
                        } else {
                            // Red snackbar with white text, shown for 3000 ms, when no categories
                            // exist.
                            makeColoredSnackbar(rootView, A()
                                    .getString(R.string.liste_non_presenti), 3000, A().getColor(R.color.md_red_800), A().getColor(R.color.white)).l();
                        }
                    } else {
                        // With a filter active, each saved filter's category is looked up, and
                        // showFilterDisabled is called once for every category row returned, with
                        // its title.
                        List<Filter2> filters = database.listFilters();
                        for (Filter2 dbHelperFilter : filters) {
                            for (ReminderDetail dbHelper : database.listCategories("FOREIGN KEY", "NULL", dbHelperFilter.getCategoryId())) {
                                showFilterDisabled(dbHelper.getTitle());
                            }
                        }
                    }
                }
                break;
            case R.id.toolbar_notifiche: {
                // Stays 0 when there is no notification settings row, which selects the "off"
                // message. Otherwise the last row's state decides.
                int notify = 0;
                List<Config> settingConfig = database.listNotificationSettings();
                for (Config dbHelper : settingConfig) {
                    notify = dbHelper.getNotificationState();
                }
                // Only 0 counts as off and gets the orange message. Any other state gets the teal
                // message; both last 4000 ms.
                if (notify == 0)
                    makeColoredSnackbar(rootView, A()
                            .getString(R.string.toast_snack_add_sotto_check_notifiche_disattive), 4000, A().getColor(R.color.md_orange_900), A().getColor(R.color.white)).l();
                else
                    makeColoredSnackbar(rootView, A()
                            .getString(R.string.toast_snack_add_sotto_check_notifiche_attive), 4000, A().getColor(R.color.md_teal_700), A().getColor(R.color.white)).l();
            }
            break;
            case R.id.toolbar_mic: {
                //Speech to event!
                startSpeechRecognition(100);
                break;
            }
            default:
                // Ids not handled above fall through to the superclass, which decides the return
                // value.
                return super.b(item);
        }
        return true;
    }

    /**
     * Rebuilds the agenda list from listDeadlinesBetween(date, date2, filter category), run once
     * for each saved Filter2 row in both passes. It returns the size from the last count query.
     * With no saved filters, events2 stays empty, the button hides and the method returns 0.
     */
    public int loadItemsInRange(boolean reset, long date, long date2) {
        // New lists on every call. The load-more listener reads the events2 field, not a captured
        // copy, so an older listener also sees this new list.
        events2 = new ArrayList<>();
        eventIds2 = new ArrayList<>();
        int deadlinesNumber = 0;
        List<Filter2> filters = database.listFilters();
        for (Filter2 dbHelperFilter : filters) {
            // A category id of -1 runs the same deadline query as any other id; that branch only
            // skips the category title lookup.
            if (dbHelperFilter.getCategoryId() != -1) {
                for (ReminderDetail dbHelper : database.listCategories("FOREIGN KEY", "NULL", dbHelperFilter.getCategoryId())) {
                    dbHelper.getTitle();
                }

                for (EventRecord dbHelperFor : database.listDeadlinesBetween(date, (date2), dbHelperFilter.getCategoryId())) {
                    eventIds2.add(dbHelperFor.getId());
                }
                // Reassigned for every filter, so with several filters this holds the size for the
                // last one.
                deadlinesNumber = database.listDeadlinesBetween(date, date2, dbHelperFilter.getCategoryId()).size();
            } else {
                for (EventRecord dbHelperFor : database.listDeadlinesBetween(date, (date2), dbHelperFilter.getCategoryId())) {
                    eventIds2.add(dbHelperFor.getId());
                }
                deadlinesNumber = database.listDeadlinesBetween(date, date2, dbHelperFilter.getCategoryId()).size();
            }
        }

        // An IllegalStateException from the view work below is logged and swallowed. updateView
        // still runs after the block either way.
        try {
            // counter spans all filters, so the ten-record cap applies to the combined list, not
            // to each filter. For example, with filters matching 6 and 8 records, events2 gets all
            // 6 plus the first 4 of the second, and counter ends at 14.
            int counter = 0;
            // With reset, the adapter is detached here and the new one attached below. Without it,
            // the previous adapter stays on the list.
            if (reset) eventList.setAdapter(null);


            List<Filter2> filters1 = database.listFilters();
            for (Filter2 dbHelperFilter : filters1) {
                if (dbHelperFilter.getCategoryId() != -1) {
                    for (ReminderDetail dbHelper : database.listCategories("FOREIGN KEY", "NULL", dbHelperFilter.getCategoryId())) {
                        dbHelper.getTitle();
                    }
                    for (EventRecord dbHelperFor : database.listDeadlinesBetween(
                            date, (date2), dbHelperFilter.getCategoryId())) {
                        if (counter < 10) {
                            events2.add(new EventRecord(
                                    dbHelperFor.getTitle(),
                                    dbHelperFor.getText(),
                                    dbHelperFor.getCategory(),
                                    dbHelperFor.getColor(),
                                    dbHelperFor.getParentId(),
                                    dbHelperFor.getDate(),
                                    dbHelperFor.getTime(),
                                    dbHelperFor.getTimestamp(),
                                    dbHelperFor.getStatus(),
                                    dbHelperFor.getPlace(),
                                    dbHelperFor.getDay(),
                                    dbHelperFor.getImage(),
                                    dbHelperFor.getRepeat(),
                                    dbHelperFor.getId(),
                                    dbHelperFor.getNote(),
                                    dbHelperFor.getPhone(),
                                    dbHelperFor.getPosition()));
                        }
                        counter++;
                    }
                    deadlinesNumber = database.listDeadlinesBetween(date, date2, dbHelperFilter.getCategoryId()).size();
                } else {
                    for (EventRecord dbHelperFor : database.listDeadlinesBetween(
                            date, (date2), dbHelperFilter.getCategoryId())) {
                        if (counter < 10) {
                            events2.add(new EventRecord(
                                    dbHelperFor.getTitle(),
                                    dbHelperFor.getText(),
                                    dbHelperFor.getCategory(),
                                    dbHelperFor.getColor(),
                                    dbHelperFor.getParentId(),
                                    dbHelperFor.getDate(),
                                    dbHelperFor.getTime(),
                                    dbHelperFor.getTimestamp(),
                                    dbHelperFor.getStatus(),
                                    dbHelperFor.getPlace(),
                                    dbHelperFor.getDay(),
                                    dbHelperFor.getImage(),
                                    dbHelperFor.getRepeat(),
                                    dbHelperFor.getId(),
                                    dbHelperFor.getNote(),
                                    dbHelperFor.getPhone(),
                                    dbHelperFor.getPosition()));
                        }
                        counter++;
                    }
                    deadlinesNumber = database.listDeadlinesBetween(date, (date2), dbHelperFilter.getCategoryId()).size();
                }
            }
            // Exactly ten matches leaves the button hidden, because every record is already in
            // events2; eleven or more shows it.
            if (counter <= 10) {
                loadMoreButton.setVisibility(View.GONE);
            } else {
                loadMoreButton.setVisibility(View.VISIBLE);
            }

            eventList.setVisibility(View.VISIBLE);
            // A new adapter is built on every load, but it reaches the RecyclerView only when
            // reset is true.
            eventAdapter = new RepeatDateHandler(eventList, 1);
            if (reset) eventList.setAdapter(eventAdapter);

            // Called again with 2 after every load and after every page, so a new adapter state
            // always gets the swipe handling.
            attachSwipeActions(2, eventList);
            // Total match count captured for the listener. The listener pages only while
            // events2.size() is below it.
            final int finalCounter1 = counter;
            loadMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (snackbar != null) {
                        if (snackbar.h()) {
                            snackbar.b();
                            Toast.makeText(h(), A().getString(R.string.toast_snack_riprova), Toast.LENGTH_SHORT).show();
                        } else {
                            // Compares the current size of the events2 field against the total
                            // from the load that created this listener.
                            if (events2.size() < finalCounter1) {
                                int total = finalCounter1;

                                if (events2.size() != 0) {
                                    // The last held record is removed, and the adapter's d(...) is
                                    // called with the new size. Paging then restarts at that
                                    // index, so the removed record is fetched again. For example,
                                    // with 10 held and 25 matched: the list drops to 9, indices 9
                                    // to 18 are added, and it ends with 19 held.
                                    events2.remove(events2.size() - 1);
                                    eventAdapter.d(events2.size());
                                }
                                // carica i 10 elementi successivi
                                final int finalItemCount = events2.size();
                                // Exclusive upper index for this page, ten past the current size.
                                int counter = finalItemCount + 10;

                                // Running index over the records of all filters in order, the same
                                // order counter followed in the first load, so skipped records
                                // line up with those already held.
                                int finalCounter = 0;
                                List<Filter2> filters = database.listFilters();
                                for (Filter2 dbHelperFilter : filters) {
                                    if (dbHelperFilter.getCategoryId() != -1) {
                                        for (EventRecord dbHelperFor : database.listDeadlinesBetween(date, date2, dbHelperFilter.getCategoryId())) {
                                            if (finalCounter >= finalItemCount) {
                                                // break leaves only the current filter's loop. Each
                                                // later filter breaks on its first record, because
                                                // the index is already at the bound and does not
                                                // advance.
                                                if (finalCounter >= counter) break;
                                                events2.add(new EventRecord(
                                                        dbHelperFor.getTitle(),
                                                        dbHelperFor.getText(),
                                                        dbHelperFor.getCategory(),
                                                        dbHelperFor.getColor(),
                                                        dbHelperFor.getParentId(),
                                                        dbHelperFor.getDate(),
                                                        dbHelperFor.getTime(),
                                                        dbHelperFor.getTimestamp(),
                                                        dbHelperFor.getStatus(),
                                                        dbHelperFor.getPlace(),
                                                        dbHelperFor.getDay(),
                                                        dbHelperFor.getImage(),
                                                        dbHelperFor.getRepeat(),
                                                        dbHelperFor.getId(),
                                                        dbHelperFor.getNote(),
                                                        dbHelperFor.getPhone(),
                                                        dbHelperFor.getPosition()));
                                            }
                                            finalCounter++;
                                        }
                                    } else {
                                        for (EventRecord dbHelperFor : database.listDeadlinesBetween(date, date2, dbHelperFilter.getCategoryId())) {
                                            if (finalCounter >= finalItemCount) {
                                                if (finalCounter >= counter) break;
                                                events2.add(new EventRecord(
                                                        dbHelperFor.getTitle(),
                                                        dbHelperFor.getText(),
                                                        dbHelperFor.getCategory(),
                                                        dbHelperFor.getColor(),
                                                        dbHelperFor.getParentId(),
                                                        dbHelperFor.getDate(),
                                                        dbHelperFor.getTime(),
                                                        dbHelperFor.getTimestamp(),
                                                        dbHelperFor.getStatus(),
                                                        dbHelperFor.getPlace(),
                                                        dbHelperFor.getDay(),
                                                        dbHelperFor.getImage(),
                                                        dbHelperFor.getRepeat(),
                                                        dbHelperFor.getId(),
                                                        dbHelperFor.getNote(),
                                                        dbHelperFor.getPhone(),
                                                        dbHelperFor.getPosition()));
                                            }
                                            finalCounter++;
                                        }
                                    }
                                }
                                // reset is the value captured when this listener was created, so a
                                // list loaded without reset never gets eventAdapter attached here.
                                if (reset) eventList.setAdapter(eventAdapter);
                                attachSwipeActions(2, eventList);
                                // Once events2 holds every matched record, the button hides and a
                                // completion toast is shown.
                                if (events2.size() >= total) {
                                    loadMoreButton.setVisibility(View.GONE);
                                    Toast.makeText(h(), A()
                                            .getString(R.string.elementi_caricati), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
            });
        } catch (IllegalStateException ex) {
            // Logs the message, the stack-trace array's string form and the localized message
            // under one tag.
            Log.d("exception:", ex.getMessage() + " " + ex.getStackTrace() + " " + ex.getLocalizedMessage());
        }

        // Runs with 4, the count and reset even when the block above threw, so the surrounding
        // view is updated whether or not the list was built.
        updateView(4, deadlinesNumber, reset);

        return deadlinesNumber;
    }

    /**
     * Tints every menu icon according to the theme setting, then calls applyFilters. The theme
     * defaults to 0 when there are no general settings rows. Theme 0 selects grey_800; any other
     * value selects white.
     */
    @Override
    public void b(Menu menu) {
        super.b(menu);

        int view_moment = 0;
        for (DisplayPreference dbHelper : database.listGeneralSettings())
            view_moment = dbHelper.getTheme();

        boolean darkTheme = (view_moment == 0);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable drawable = item.getIcon();
            if (drawable != null) {
                // SRC_IN keeps each icon's shape and replaces its colours with the chosen one.
                // Icons without a drawable are left as they are.
                drawable.setColorFilter(A().getColor(
                        darkTheme ? R.color.md_grey_800 : R.color.md_white_1000),
                        PorterDuff.Mode.SRC_IN);
                item.setIcon(drawable);
            }
        }
        applyFilters();
    }

    /**
     * Fills events with the first ten records from searchDeadlines(keyword) and counts every hit.
     * Only if the filter RecyclerView is shown does it bind a new adapter, swipe handling and a
     * load-more listener. When the list is hidden, events is still filled, but nothing is bound.
     */
    public void showFilterResults(String keyword) {
        events = new ArrayList<>();
        // The list is looked up through h() on each call rather than held in a field.
        RecyclerView detailsList = (RecyclerView) h().findViewById(R.id.recyclerView_filter);
        int finalCounter4 = 0;
        List<EventRecord> deadlines = database.searchDeadlines(keyword);
        for (EventRecord dbHelperFor : deadlines) {
            if (finalCounter4 < 10) {
                events.add(new EventRecord(
                        dbHelperFor.getTitle(),
                        dbHelperFor.getText(),
                        dbHelperFor.getCategory(),
                        dbHelperFor.getColor(),
                        dbHelperFor.getParentId(),
                        dbHelperFor.getDate(),
                        dbHelperFor.getTime(),
                        dbHelperFor.getTimestamp(),
                        dbHelperFor.getStatus(),
                        dbHelperFor.getPlace(),
                        dbHelperFor.getDay(),
                        dbHelperFor.getImage(),
                        dbHelperFor.getRepeat(),
                        dbHelperFor.getId(),
                        dbHelperFor.getNote(),
                        dbHelperFor.getPhone(),
                        dbHelperFor.getPosition()));
            }
            finalCounter4++;
        }
        if (detailsList.isShown()) {
            final int total = finalCounter4;
            // Exactly ten hits hides the button; eleven or more shows it.
            if (finalCounter4 <= 10) {
                filterMoreButton.setVisibility(View.GONE);
            } else {
                filterMoreButton.setVisibility(View.VISIBLE);
            }
            // A new layout manager and adapter are set on every search, replacing those from the
            // previous keyword.
            detailsList.setLayoutManager(new LinearLayoutManager(h()));
            filterAdapter = new EventRowHandler(detailsList, 0);
            detailsList.setAdapter(filterAdapter);
            // Uses 5 here, where the agenda loaders use 2.
            attachSwipeActions(5, detailsList);
            filterMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("remaining2", events.size() + " " + total);
                    if (snackbar != null) {
                        if (snackbar.h()) {
                            snackbar.b();
                            Toast.makeText(h(), A().getString(R.string.toast_snack_riprova), Toast.LENGTH_SHORT).show();
                        } else {
                            // Same paging rule as the agenda lists. The last record is dropped,
                            // the search is re-run, the first finalItemCount hits are skipped and
                            // up to ten are added. With 10 held and 14 hits, this ends at 14 and
                            // hides the button.
                            if (events.size() < total) {
                                if (events.size() != 0) {
                                    events.remove(events.size() - 1);
                                    filterAdapter.d(events.size());
                                }
                                // carica i 10 elementi successivi
                                final int finalItemCount = events.size();
                                int counter = finalItemCount + 10;
                                int finalCounter = 0;
                                // The search runs again on every click, so records added or
                                // removed since the first search change which ones are skipped.
                                List<EventRecord> deadlines = database.searchDeadlines(keyword);
                                for (EventRecord dbHelperFor : deadlines) {
                                    if (finalCounter >= finalItemCount) {
                                        if (finalCounter >= counter) break;
                                        events.add(new EventRecord(
                                                dbHelperFor.getTitle(),
                                                dbHelperFor.getText(),
                                                dbHelperFor.getCategory(),
                                                dbHelperFor.getColor(),
                                                dbHelperFor.getParentId(),
                                                dbHelperFor.getDate(),
                                                dbHelperFor.getTime(),
                                                dbHelperFor.getTimestamp(),
                                                dbHelperFor.getStatus(),
                                                dbHelperFor.getPlace(),
                                                dbHelperFor.getDay(),
                                                dbHelperFor.getImage(),
                                                dbHelperFor.getRepeat(),
                                                dbHelperFor.getId(),
                                                dbHelperFor.getNote(),
                                                dbHelperFor.getPhone(),
                                                dbHelperFor.getPosition()));
                                    }
                                    finalCounter++;
                                }

                                // Unlike the agenda pagers, the adapter is reattached on every
                                // page, not only when reset is set.
                                detailsList.setAdapter(filterAdapter);
                                attachSwipeActions(5, detailsList);
                                if (events.size() >= total) {
                                    filterMoreButton.setVisibility(View.GONE);
                                    Toast.makeText(h(), A()
                                            .getString(R.string.elementi_caricati), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Same two passes, ten-record cap and paging as the range loader. Records come from
     * listYearDeadlines(categoryId, filter category) for each saved filter. The categoryId passed
     * in is captured by the listener, so later pages keep using it.
     */
    public int loadItemsByCategory(boolean reset, int categoryId) {
        events2 = new ArrayList<>();
        eventIds2 = new ArrayList<>();
        int deadlinesNumber = 0;
        List<Filter2> filters = database.listFilters();
        for (Filter2 dbHelperFilter : filters) {
            if (dbHelperFilter.getCategoryId() != -1) {
                for (ReminderDetail dbHelper : database.listCategories("FOREIGN KEY", "NULL", dbHelperFilter.getCategoryId())) {
                    dbHelper.getTitle();
                }
                for (EventRecord dbHelperFor : database.listYearDeadlines(categoryId, dbHelperFilter.getCategoryId())) {
                    eventIds2.add(dbHelperFor.getId());
                }
                deadlinesNumber = (database.listYearDeadlines(categoryId, dbHelperFilter.getCategoryId())).size();
            } else {
                for (EventRecord dbHelperFor : database.listYearDeadlines(categoryId, dbHelperFilter.getCategoryId())) {
                    eventIds2.add(dbHelperFor.getId());
                }
                // As in the range loader, each filter reassigns the count, so the last filter's
                // size is returned.
                deadlinesNumber = (database.listYearDeadlines(categoryId, dbHelperFilter.getCategoryId())).size();
            }
        }

        try {
            // The adapter is detached before counting here; the order does not matter, because
            // counter is purely local.
            if (reset) eventList.setAdapter(null);
            int counter = 0;
            List<Filter2> filters1 = database.listFilters();
            for (Filter2 dbHelperFilter : filters1) {
                if (dbHelperFilter.getCategoryId() != -1) {
                    for (ReminderDetail dbHelper : database.listCategories("FOREIGN KEY", "NULL", dbHelperFilter.getCategoryId())) {
                        dbHelper.getTitle();
                    }
                    for (EventRecord dbHelperFor : database.listYearDeadlines(categoryId, dbHelperFilter.getCategoryId())) {
                        if (counter < 10) {
                            events2.add(new EventRecord(
                                    dbHelperFor.getTitle(),
                                    dbHelperFor.getText(),
                                    dbHelperFor.getCategory(),
                                    dbHelperFor.getColor(),
                                    dbHelperFor.getParentId(),
                                    dbHelperFor.getDate(),
                                    dbHelperFor.getTime(),
                                    dbHelperFor.getTimestamp(),
                                    dbHelperFor.getStatus(),
                                    dbHelperFor.getPlace(),
                                    dbHelperFor.getDay(),
                                    dbHelperFor.getImage(),
                                    dbHelperFor.getRepeat(),
                                    dbHelperFor.getId(),
                                    dbHelperFor.getNote(),
                                    dbHelperFor.getPhone(),
                                    dbHelperFor.getPosition()));
                        }
                        counter++;
                    }
                    deadlinesNumber = database.listYearDeadlines(categoryId, dbHelperFilter.getCategoryId()).size();
                } else {
                    for (EventRecord dbHelperFor : database.listYearDeadlines(categoryId, dbHelperFilter.getCategoryId())) {
                        if (counter < 10) {
                            events2.add(new EventRecord(
                                    dbHelperFor.getTitle(),
                                    dbHelperFor.getText(),
                                    dbHelperFor.getCategory(),
                                    dbHelperFor.getColor(),
                                    dbHelperFor.getParentId(),
                                    dbHelperFor.getDate(),
                                    dbHelperFor.getTime(),
                                    dbHelperFor.getTimestamp(),
                                    dbHelperFor.getStatus(),
                                    dbHelperFor.getPlace(),
                                    dbHelperFor.getDay(),
                                    dbHelperFor.getImage(),
                                    dbHelperFor.getRepeat(),
                                    dbHelperFor.getId(),
                                    dbHelperFor.getNote(),
                                    dbHelperFor.getPhone(),
                                    dbHelperFor.getPosition()));
                        }
                        counter++;
                    }
                    deadlinesNumber = database.listYearDeadlines(categoryId, dbHelperFilter.getCategoryId()).size();
                }
            }

            // Same visibility rule: the button is visible only when more than ten records matched
            // across all filters.
            if (counter <= 10) {
                loadMoreButton.setVisibility(View.GONE);
            } else {
                loadMoreButton.setVisibility(View.VISIBLE);
            }

            eventList.setVisibility(View.VISIBLE);
            eventAdapter = new RepeatDateHandler(eventList, 1);
            if (reset) eventList.setAdapter(eventAdapter);
            attachSwipeActions(2, eventList);
            // Total from this load. A later loader's listener replaces this one, together with its
            // captured total.
            final int finalCounter2 = counter;
            loadMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (snackbar != null) {
                        if (snackbar.h()) {
                            snackbar.b();
                            Toast.makeText(h(), A().getString(R.string.toast_snack_riprova), Toast.LENGTH_SHORT).show();
                        } else {
                            if (events2.size() < finalCounter2) {
                                int total = finalCounter2;
                                if (events2.size() != 0) {
                                    events2.remove(events2.size() - 1);
                                    eventAdapter.d(events2.size());
                                }
                                // carica i 10 elementi successivi
                                final int finalItemCount = events2.size();
                                // Exclusive bound for this page. For example, with 9 held after
                                // the removal, records at combined indices 9 to 18 are added.
                                int counter = finalItemCount + 10;
                                int finalCounter = 0;
                                List<Filter2> filters = database.listFilters();
                                for (Filter2 dbHelperFilter : filters) {
                                    if (dbHelperFilter.getCategoryId() != -1) {
                                        for (EventRecord dbHelperFor : database.listYearDeadlines(categoryId, dbHelperFilter.getCategoryId())) {
                                            if (finalCounter >= finalItemCount) {
                                                if (finalCounter >= counter) break;
                                                events2.add(new EventRecord(
                                                        dbHelperFor.getTitle(),
                                                        dbHelperFor.getText(),
                                                        dbHelperFor.getCategory(),
                                                        dbHelperFor.getColor(),
                                                        dbHelperFor.getParentId(),
                                                        dbHelperFor.getDate(),
                                                        dbHelperFor.getTime(),
                                                        dbHelperFor.getTimestamp(),
                                                        dbHelperFor.getStatus(),
                                                        dbHelperFor.getPlace(),
                                                        dbHelperFor.getDay(),
                                                        dbHelperFor.getImage(),
                                                        dbHelperFor.getRepeat(),
                                                        dbHelperFor.getId(),
                                                        dbHelperFor.getNote(),
                                                        dbHelperFor.getPhone(),
                                                        dbHelperFor.getPosition()));
                                            }
                                            finalCounter++;
                                        }
                                    } else {
                                        for (EventRecord dbHelperFor : database.listYearDeadlines(categoryId, dbHelperFilter.getCategoryId())) {
                                            if (finalCounter >= finalItemCount) {
                                                if (finalCounter >= counter) break;
                                                events2.add(new EventRecord(
                                                        dbHelperFor.getTitle(),
                                                        dbHelperFor.getText(),
                                                        dbHelperFor.getCategory(),
                                                        dbHelperFor.getColor(),
                                                        dbHelperFor.getParentId(),
                                                        dbHelperFor.getDate(),
                                                        dbHelperFor.getTime(),
                                                        dbHelperFor.getTimestamp(),
                                                        dbHelperFor.getStatus(),
                                                        dbHelperFor.getPlace(),
                                                        dbHelperFor.getDay(),
                                                        dbHelperFor.getImage(),
                                                        dbHelperFor.getRepeat(),
                                                        dbHelperFor.getId(),
                                                        dbHelperFor.getNote(),
                                                        dbHelperFor.getPhone(),
                                                        dbHelperFor.getPosition()));
                                            }
                                            finalCounter++;
                                        }
                                    }
                                }
                                // As in the range loader, eventAdapter is attached here only when
                                // this listener was created with reset true.
                                if (reset) eventList.setAdapter(eventAdapter);
                                attachSwipeActions(2, eventList);
                                if (events2.size() >= total) {
                                    loadMoreButton.setVisibility(View.GONE);
                                    Toast.makeText(h(), A()
                                            .getString(R.string.elementi_caricati), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
            });
        } catch (IllegalStateException ex) {
            Log.d("exception:", ex.getMessage() + " " + ex.getStackTrace() + " " + ex.getLocalizedMessage());
        }
        updateView(4, deadlinesNumber, reset);
        return deadlinesNumber;
    }

    /**
     * Hides the soft keyboard for the focused view's window. With no focused view,
     * getCurrentFocus() returns null. The resulting NullPointerException is caught and logged
     * under KeyBoardUtil, so callers never see an exception.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ex) {
            Log.e("KeyBoardUtil", ex.toString(), ex);
        }
    }

    // Legge il colore dell'attributo indicato dal tema corrente
    private static int getThemeColor(Context context, int attr) {
        TypedArray array = context.getTheme().obtainStyledAttributes(new int[]{attr});
        // A theme without the attribute gives the default 0 passed here.
        int color = array.getColor(0, 0);
        // The TypedArray is recycled after the single read, so it must not be used past this line.
        array.recycle();
        return color;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * Called when a chart gesture ends. It logs the gesture, and for anything other than
     * SINGLE_TAP passes a null array to the chart's a(...).
     */
    @Override
    public void b(MotionEvent me, c.b.a.a.h.b_2.a_2 lastPerformedGesture) {
        Log.i("Gesture", "END, lastGesture: " + lastPerformedGesture);

        // un-highlight values after the gesture is finished and no single-tap
        if (lastPerformedGesture != c.b.a.a.h.b_2.a_2.SINGLE_TAP)
            chart.a((c.b.a.a.f.c_2[]) null);
    }

    /**
     * Single taps on the chart are only logged; no chart state changes here.
     */
    @Override
    public void b(MotionEvent me) {
        Log.i("SingleTap", "Chart single-tapped.");
    }

    /**
     * Receives the drag deltas and only logs them; panning itself is left to the chart.
     */
    @Override
    public void b(MotionEvent me, float dX, float dY) {
        Log.i("Translate / Move", "dX: " + dX + ", dY: " + dY);
    }

}

/*
 * Shows an agenda screen: a month calendar, or a collapsible mini calendar, above a list of events
 * read from DatabaseHelper and shown ten at a time. setupCalendar applies the theme and
 * first-weekday settings. It wires day-click and month-scroll handlers that retitle the toolbar
 * and reload the chosen day, and lets a toolbar tap toggle and save the calendar panel state.
 * loadEvents and loadTypedEvents fill events2 and events with the first ten rows across all
 * filters, then hook a load-more handler to the shared button that appends the next ten on each
 * tap. Dates pass between methods as seconds since the epoch, truncated to the pattern in
 * dateFormat by the converters at the end.
 */
package com.melrenix.memospeo.layout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.DatabaseHelper;
import app.core.data.db.model.event.EventRecord;
import app.core.data.db.model.filter.Filter2;
import app.model.reminder.ReminderDetail;
import app.core.data.db.model.settings.DashboardSettings;
import com.github.badoualy.datepicker.DatePickerTimeline;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.melrenix.memospeo.R;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Fragment activity: visualizzazione degli eventi in programma.
 */
public class AgendaFragment extends Fragment implements View.OnClickListener, c.b.a.a.h.c_2, c.b.a.a.h.d {

    //vars
    LinearLayoutCompat filterLayout;
    /**
     * Shared by both loaders: each one clears the adapter when doApply is set and then installs
     * its own, so the list shows whichever loader ran last.
     */
    RecyclerView eventList;
    LinearLayoutCompat emptyLayout;
    View rootView;
    DatabaseHelper database;
    Snackbar snackbar;
    HorizontalScrollView scrollView;
    CompactCalendarView calendarView;
    TextView emptyText;
    /**
     * eventAdapter belongs to loadEvents and filterAdapter to loadTypedEvents; each is rebuilt on
     * every load, and the load-more handlers call d(...) on them after dropping the last row.
     */
    RepeatDateHandler eventAdapter;
    EventRowHandler filterAdapter;
    ImageView expandArrow;
    private Toolbar toolbar;
    /**
     * One button serves both loaders; each load replaces its click listener, so the button pages
     * whichever list was loaded last. It is shown only when more than ten rows exist.
     */
    TextView loadMoreButton;
    DatePickerTimeline datePickerTimeline;
    int[] categoryIds;
    /**
     * Read by setupCalendar after loadSettings has run; its value picks the calendar's first day
     * of the week.
     */
    int selectedTab;
    /**
     * Ids of every row loadEvents finds across all filters, rebuilt on each call and not capped at
     * ten.
     */
    ArrayList<Integer> eventIds2;
    /**
     * Pattern passed to the timestamp converters; its precision decides where times are cut, so a
     * day-only pattern maps every moment to the start of its day.
     */
    String dateFormat;
    /**
     * Date that the calendar and toolbar title follow; day clicks and month scrolls move it, and
     * it is used when the toolbar re-expands the calendar.
     */
    Date today = new Date();
    /**
     * Default-locale month name plus a four-digit year; the title code slices this string by
     * position, so the year must stay as the last four characters after a space.
     */
    private SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
    /**
     * yearFormat and monthFormat2 are locale-free numeric patterns that pull the year and the
     * 1-based month out of a Date for fillCalendarEvents.
     */
    private SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
    private SimpleDateFormat monthFormat2 = new SimpleDateFormat("MM");
    /**
     * Both hold seconds since the epoch as produced by formatToTimestamp, not milliseconds; they
     * are zero until setupCalendar first runs.
     */
    long selectedDate = 0;
    private long currentDate = 0;
    /**
     * Page buffers: events for loadTypedEvents, events2 for loadEvents. Each holds fresh
     * EventRecord copies, grows by up to ten per load-more tap, and is replaced on every reload.
     */
    private List<EventRecord> events = new ArrayList<>();
    private List<EventRecord> events2 = new ArrayList<>();

    /**
     * Configura il Calendario
     *
     * @param type 0 light, 1 dark
     */
    public void setupCalendar(int type, View view) {
        // Only 0 gives a white background; every other type, including the 2 and 4 the loaders
        // pass, gives black.
        if (type == 0) {
            calendarView.setCalendarBackgroundColor(getResources().getColor(R.color.md_white_1000));
        } else {
            calendarView.setCalendarBackgroundColor(getResources().getColor(R.color.md_black_1000));
        }

        loadSettings();

        // The values passed match the java.util.Calendar day constants, SUNDAY = 1 through
        // SATURDAY = 7. 200 maps to 1, 400 through 800 map to 3 through 7, and any other value,
        // 300 included, maps to 2.
        switch (selectedTab) {
            case 200:
                calendarView.setFirstDayOfWeek(1);
                break;
            case 400:
                calendarView.setFirstDayOfWeek(3);
                break;
            case 500:
                calendarView.setFirstDayOfWeek(4);
                break;
            case 600:
                calendarView.setFirstDayOfWeek(5);
                break;
            case 700:
                calendarView.setFirstDayOfWeek(6);
                break;
            case 800:
                calendarView.setFirstDayOfWeek(7);
                break;
            default:
                calendarView.setFirstDayOfWeek(2);
                break;
        }

        // The view and monthFormat share the device default zone, so a clicked Date and its
        // formatted title refer to the same day.
        Locale locale = getResources().getConfiguration().locale;
        TimeZone tz = TimeZone.getDefault();
        SimpleDateFormat dateFormatMonth = new SimpleDateFormat("dd-M-yyyy hh:mm:ss a", locale);
        dateFormatMonth.setTimeZone(tz);
        monthFormat.setTimeZone(tz);
        calendarView.setLocale(tz, locale);
        calendarView.setUseThreeLetterAbbreviation(true);
        calendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                // Stores the clicked day so that later month math and the toolbar toggle start
                // from it.
                today = dateClicked;
                List events = calendarView.getEvents(dateClicked);
                Log.d("Events:", "Day was clicked: " + dateClicked.getTime() + " with events " + events);
                resetTabs();
                // selectedDate keeps the same truncated seconds value that is handed to
                // loadDayEvents.
                selectedDate = formatToTimestamp(dateClicked.getTime(), dateFormat);
                loadDayEvents(formatToTimestamp(dateClicked.getTime(), dateFormat), true);
                String mese = monthFormat.format(today);
                // For a formatted value made of the month name, a space and four digits,
                // substring(1, length - 5) drops the first letter and the trailing space plus
                // year; the first letter is added back in upper case. A string shorter than five
                // characters would throw here.
                mese = mese.substring(0, 1).toUpperCase() + mese.substring(1, mese.length() - 5);
                toolbar.setTitle(mese);
                // The subtitle is the last four characters, which is the year.
                toolbar.setSubtitle(monthFormat.format(today).substring(monthFormat.format(today).length() - 4));
                toolbar.setTitle(mese);
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                today = firstDayOfNewMonth;
                String mese = monthFormat.format(today);
                mese = mese.substring(0, 1).toUpperCase() + mese.substring(1, mese.length() - 5);
                toolbar.setTitle(mese);
                toolbar.setSubtitle(monthFormat.format(today).substring(monthFormat.format(today).length() - 4));
                // MM yields 1 to 12, so subtracting 1 gives the 0-based month that Calendar.MONTH
                // uses, matching the call at the end of this method.
                fillCalendarEvents(Integer.parseInt(monthFormat2.format(firstDayOfNewMonth)) - 1, Integer.parseInt(yearFormat.format(firstDayOfNewMonth)));
                resetTabs();
                // Scrolling also selects the first day of the new month and loads its events.
                selectedDate = formatToTimestamp(today.getTime(), dateFormat);
                loadDayEvents(formatToTimestamp(today.getTime(), dateFormat), true);
            }
        });

        // If several settings rows exist, the last one wins; with none, c stays 1 and the full
        // calendar is shown.
        int c = 1;
        for (DashboardSettings s : database.listDashboardSettings()) {
            c = s.getTodayPanel();
        }
        // 0 means the panel is collapsed: the month view is hidden and setupMiniCalendar is asked
        // to show the compact picker.
        if (c == 0) {
            calendarView.setVisibility(View.GONE);
            setupMiniCalendar(rootView, true, 0);
        } else {
            setupMiniCalendar(rootView, false,0);
            calendarView.setVisibility(View.VISIBLE);
        }

        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored state is read again on every tap rather than cached, then flipped and
                // written back through setDashboardTodayPanel.
                int c = 1;
                for (DashboardSettings s : database.listDashboardSettings()) {
                    c = s.getTodayPanel();
                }
                if (c == 0) {
                    expandArrow.animate().rotation(0).start();
                    setupMiniCalendar(rootView, false, -1);
                    calendarView.setVisibility(View.VISIBLE);
                    // Re-expanding moves the month view to today and refills that month's markers.
                    calendarView.setCurrentDate(today);
                    calendarView.invalidate();
                    fillCalendarEvents(Integer.parseInt(monthFormat2.format(today)) - 1, Integer.parseInt(yearFormat.format(today)));
                    database.setDashboardTodayPanel(1);
                } else {
                    expandArrow.animate().rotation(180).start();
                    calendarView.setVisibility(View.GONE);
                    // The last argument is 0 when no timeline exists yet and 1 when one was built
                    // earlier.
                    if(datePickerTimeline == null){
                        setupMiniCalendar(rootView, true, 0);
                    }else{
                        setupMiniCalendar(rootView, true, 1);
                    }
                    database.setDashboardTodayPanel(0);
                }
            }
        });

        // The first state is the current moment truncated by dateFormat; currentDate is set only
        // here.
        currentDate = formatToTimestamp(System.currentTimeMillis(), dateFormat);
        selectedDate = formatToTimestamp(System.currentTimeMillis(), dateFormat);
        loadDayEvents(formatToTimestamp(System.currentTimeMillis(), dateFormat), true);
        fillCalendarEvents(Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.YEAR));
    }

    //converte millisecondi in formato timestamp.
    public long formatToTimestamp(long milliseconds, String dateFormat2) {
        Date dateToday;
        try {
            // Formatting and then parsing drops everything finer than the pattern; with a day-only
            // pattern, 14:30 on a day comes back as 00:00 that day in the default zone.
            SimpleDateFormat date_format = new SimpleDateFormat(dateFormat2);
            String dateObj = date_format.format(milliseconds);
            dateToday = date_format.parse(dateObj);
            // Dividing by 1000 gives seconds; the Timestamp only wraps that number and getTime()
            // returns it unchanged, so the result is seconds, not milliseconds.
            Timestamp timestamp = new Timestamp(dateToday.getTime() / 1000);
            System.out.println("Tomorrows date is " + dateObj);
            return timestamp.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Zero is returned when parsing fails, and callers cannot tell it apart from the epoch.
        return 0;
    }


    /**
     * Visualizza tutti gli eventi nel database.
     *
     * @param doApply Cancella l'adapter
     * @param tab     Scheda corrente
     */
    public int loadEvents(boolean doApply, int tab) {
        // The buffer and the id list both start fresh on each call, so repeated loads never pile
        // up rows.
        events2 = new ArrayList<>();

        // index2 is overwritten for each filter, so after the loop it holds only the size of the
        // last filter's list; that value goes to updateView and is returned.
        int index2 = 0;
        eventIds2 = new ArrayList<>();

        // First pass: gather every matching id from every filter, with no ten-row cap. Filter id
        // -1 and the other ids run the same query here.
        for (Filter2 filter : database.listFilters()) {
            if (filter.getId() != -1) {
                for (ReminderDetail category : database.listCategories("FOREIGN KEY", "NULL", filter.getId())) {
                    category.getTitle();
                }
                for (EventRecord event : database.listDeadlinesByPriority(tab, filter.getId())) {
                    eventIds2.add(event.getId());
                }
                index2 = database.listDeadlinesByPriority(tab, filter.getId()).size();
            } else {
                for (EventRecord event : database.listDeadlinesByPriority(tab, filter.getId())) {
                    eventIds2.add(event.getId());
                }
                index2 = database.listDeadlinesByPriority(tab, filter.getId()).size();
            }
        }
        try {
            if (doApply) {
                // With doApply false the list keeps its current adapter, and the one built below
                // is not attached.
                eventList.setAdapter(null);
            }

            // index counts every row across all filters, but only the first ten are copied; the
            // copies go through the full constructor, so events2 holds its own objects.
            int index = 0;
            for (Filter2 filter : database.listFilters()) {
                if (filter.getId() != -1) {
                    for (ReminderDetail category : database.listCategories("FOREIGN KEY", "NULL", filter.getId())) {
                        category.getTitle();
                    }
                    for (EventRecord event : database.listDeadlinesByPriority(tab, filter.getId())) {
                        if (index < 10) {
                            events2.add(new EventRecord(event.getDate(), event.getType(), event.getTime(), event.getNotificationTime(), event.getCategory(), event.getColor(), event.getStatus(), event.getCreationDate(), event.getEndDate(), event.getHasRepetition(), event.getPriority(), event.getDescription(), event.getLocation(), event.getId(), event.getRepetitions(), event.getTitle(), event.getSnoozeDelay()));
                        }
                        index++;
                    }
                    index2 = database.listDeadlinesByPriority(tab, filter.getId()).size();
                } else {
                    for (EventRecord event : database.listDeadlinesByPriority(tab, filter.getId())) {
                        if (index < 10) {
                            events2.add(new EventRecord(event.getDate(), event.getType(), event.getTime(), event.getNotificationTime(), event.getCategory(), event.getColor(), event.getStatus(), event.getCreationDate(), event.getEndDate(), event.getHasRepetition(), event.getPriority(), event.getDescription(), event.getLocation(), event.getId(), event.getRepetitions(), event.getTitle(), event.getSnoozeDelay()));
                        }
                        index++;
                    }
                    index2 = database.listDeadlinesByPriority(tab, filter.getId()).size();
                }
            }
            // The button appears only when more than ten rows exist; for example, 11 rows leaves
            // one row for the first tap.
            if (index <= 10) {
                loadMoreButton.setVisibility(View.GONE);
            } else {
                loadMoreButton.setVisibility(View.VISIBLE);
            }
            eventList.setVisibility(View.VISIBLE);

            // Built on eventList, but attached only when doApply is set.
            eventAdapter = new AgendaFragment.RepeatDateHandler(eventList, 1);
            if (doApply) {
                eventList.setAdapter(eventAdapter);
            }

            // Runs the whole calendar setup again, which also reloads today's events and the
            // current month's markers.
            setupCalendar(2, eventList);

            // indexFinal freezes the total at load time; rows added later are not seen by the
            // handler until the next load.
            int indexFinal = index;
            loadMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null snackbar makes the tap do nothing. When snackbar.h() is true, the tap
                    // calls b() and shows a retry toast instead of paging.
                    if (snackbar != null) {
                        if (snackbar.h()) {
                            snackbar.b();
                            Toast.makeText(h(), getResources().getString(R.string.toast_snack_riprova), Toast.LENGTH_SHORT).show();
                        } else {
                            // Paging trace with 25 rows: after the first load events2 has 10. The
                            // first tap drops the last row (9), sets start 9 and end 19, and
                            // re-adds rows 9 to 18, giving 19. The second tap drops to 18, adds
                            // rows 18 to 24, reaches 25 and hides the button.
                            if (events2.size() < indexFinal) {
                                int index = 0;
                                if (events2.size() != 0) {
                                    // The last row is removed and read again, so the walk below
                                    // starts at it; the adapter is told through d with the new
                                    // size.
                                    events2.remove(events2.size() - 1);
                                    eventAdapter.d(events2.size());
                                }

                                // carica i successivi 10 elementi, saltando quelli già presenti
                                int start = events2.size();
                                int end = start + 10;

                                // index restarts at 0 and walks the same filter order as the first
                                // load, so positions line up as long as the filter lists and their
                                // order are unchanged.
                                for (Filter2 filter : database.listFilters()) {
                                    if (filter.getId() != -1) {
                                        for (EventRecord event : database.listDeadlinesByPriority(tab, filter.getId())) {
                                            if (index >= start) {
                                                // break leaves only this filter's loop; later
                                                // filters also stop at their first row because index
                                                // no longer grows, so at most ten rows are added.
                                                if (index >= end)
                                                    break;
                                                events2.add(new EventRecord(event.getDate(), event.getType(), event.getTime(), event.getNotificationTime(), event.getCategory(), event.getColor(), event.getStatus(), event.getCreationDate(), event.getEndDate(), event.getHasRepetition(), event.getPriority(), event.getDescription(), event.getLocation(), event.getId(), event.getRepetitions(), event.getTitle(), event.getSnoozeDelay()));
                                            }
                                            index++;
                                        }
                                    } else {
                                        for (EventRecord event : database.listDeadlinesByPriority(tab, filter.getId())) {
                                            if (index >= start) {
                                                if (index >= end)
                                                    break;
                                                events2.add(new EventRecord(event.getDate(), event.getType(), event.getTime(), event.getNotificationTime(), event.getCategory(), event.getColor(), event.getStatus(), event.getCreationDate(), event.getEndDate(), event.getHasRepetition(), event.getPriority(), event.getDescription(), event.getLocation(), event.getId(), event.getRepetitions(), event.getTitle(), event.getSnoozeDelay()));
                                            }
                                            index++;
                                        }
                                    }
                                }

                                // Setting the same adapter instance again redraws the list when
                                // doApply is set; setupCalendar then runs again.
                                if (doApply) {
                                    eventList.setAdapter(eventAdapter);
                                }
                                setupCalendar(2, eventList);

                                // Once the buffer covers the frozen total, the button hides and a
                                // toast says all items are loaded.
                                if (events2.size() >= indexFinal) {
                                    loadMoreButton.setVisibility(View.GONE);
                                    Toast.makeText(h(), getResources().getString(R.string.elementi_caricati), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
            });
        } catch (IllegalStateException e) {
            // Only IllegalStateException is caught; it is logged, and updateView still runs below.
            Log.d("exception:", e.getMessage() + " " + e.getStackTrace() + " " + e.getLocalizedMessage());
        }
        updateView(4, index2, doApply);
        return index2;
    }

    /**
     * Deseleziona tutte le voci del menu, comprese quelle dei sottomenu.
     *
     * @param navigationView Questa vista
     */
    private void uncheckMenuItems(NavigationView navigationView) {
        // Handles only one level of nesting: an item with a submenu has its children unchecked but
        // keeps its own state, and deeper submenus are not visited.
        Menu menu = navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            if (menuItem.hasSubMenu()) {
                SubMenu subMenu = menuItem.getSubMenu();
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    subMenuItem.setChecked(false);
                }
            } else {
                menuItem.setChecked(false);
            }
        }
    }

    //Ottiene questa data nella forma di tempo (secondi), aggiungendo x giorni
    public long daysFromNowTimestamp(int numDays, String dateFormat2) {
        try {
            SimpleDateFormat ft = new SimpleDateFormat(dateFormat2);
            Calendar cal = Calendar.getInstance();
            // A negative numDays moves back in time; 1 gives tomorrow at the current time, which
            // the format/parse round trip then truncates to the pattern.
            cal.add(Calendar.DATE, numDays);
            String date_to_string = ft.format(cal.getTime());
            Date d = ft.parse(date_to_string);

            // Seconds, as in formatToTimestamp; the method returns 0 when parsing fails.
            Timestamp tomorrowDate = new java.sql.Timestamp(d.getTime() / 1000);

            System.out.println("Tomorrows date is " + date_to_string);
            return tomorrowDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    // Restituisce inizio e fine dell'intervallo in secondi; la fine viene spostata di due giorni
    public long[] getDateRange(int startInterval, final int endInterval, final String format) {
        try {
            long[] dates = new long[2];
            SimpleDateFormat ft2 = new SimpleDateFormat(format);
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            start.add(Calendar.DATE, startInterval);
            // The end is moved two days past endInterval, so (0, 0) covers today through two days
            // ahead, with both ends truncated by the pattern.
            end.add(Calendar.DATE, endInterval + 2);

            String startTime = ft2.format(start.getTime());
            String endTime = ft2.format(end.getTime());

            Date startDate = ft2.parse(startTime);
            Date endDate = ft2.parse(endTime);

            // Both ends are seconds since the epoch.
            Timestamp startTimeStamp = new java.sql.Timestamp(startDate.getTime() / 1000);
            Timestamp endTimeStamp = new java.sql.Timestamp(endDate.getTime() / 1000);

            dates[0] = startTimeStamp.getTime();
            dates[1] = endTimeStamp.getTime();

            return dates;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // On failure a one-element array is returned, so reading index 1 would throw; callers need
        // to check the length.
        return new long[]{0};
    }


    /**
     * Visualizza gli eventi nel database, in base al tipo specificato.
     *
     * @param root    La vista root
     * @param doApply Cancella l'adattatore
     */
    public void loadTypedEvents(View root, boolean doApply) {
        // Rebuilt on each call. As in loadEvents, index2 ends up as the count for the last filter
        // only; filter -1 queries with "all" and the others with "tipologia".
        events = new ArrayList<>();
        int index2 = 0;
        for (Filter2 filter : database.listFilters()) {
            if (filter.getId() != -1) {
                index2 = database.listCompletedDeadlines("tipologia", filter.getId()).size();
            } else {
                index2 = database.listCompletedDeadlines("all", filter.getId()).size();
            }
        }
        try {
            if (doApply) {
                eventList.setAdapter(null);
            }

            // Same ten-row first page as loadEvents, but over completed deadlines.
            int index = 0;
            for (Filter2 filter : database.listFilters()) {
                if (filter.getId() != -1) {
                    for (EventRecord event : database.listCompletedDeadlines("tipologia", filter.getId())) {
                        if (index < 10) {
                            events.add(new EventRecord(event.getDate(), event.getType(), event.getTime(), event.getNotificationTime(), event.getCategory(), event.getColor(), event.getStatus(), event.getCreationDate(), event.getEndDate(), event.getHasRepetition(), event.getPriority(), event.getDescription(), event.getLocation(), event.getId(), event.getRepetitions(), event.getTitle(), event.getSnoozeDelay()));
                        }
                        index++;
                    }
                } else {
                    for (EventRecord event : database.listCompletedDeadlines("all", filter.getId())) {
                        if (index < 10) {
                            events.add(new EventRecord(event.getDate(), event.getType(), event.getTime(), event.getNotificationTime(), event.getCategory(), event.getColor(), event.getStatus(), event.getCreationDate(), event.getEndDate(), event.getHasRepetition(), event.getPriority(), event.getDescription(), event.getLocation(), event.getId(), event.getRepetitions(), event.getTitle(), event.getSnoozeDelay()));
                        }
                        index++;
                    }
                }
            }

            if (index <= 10) {
                loadMoreButton.setVisibility(View.GONE);
            } else {
                loadMoreButton.setVisibility(View.VISIBLE);
            }
            eventList.setVisibility(View.VISIBLE);

            // A new LinearLayoutManager is set on every call, while loadEvents leaves the layout
            // manager as it is.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(h());
            eventList.setLayoutManager(linearLayoutManager);

            filterAdapter = new EventRowHandler(eventList, 1);
            if (doApply) {
                eventList.setAdapter(filterAdapter);
            }

            // Type 4 takes the dark branch of setupCalendar, which also reloads today's events.
            setupCalendar(4, eventList);
            // Captured once; later paging compares events.size() against it.
            final int indexFinal = index;
            loadMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (snackbar != null) {
                        if (snackbar.h()) {
                            snackbar.b();
                            Toast.makeText(h(), getResources().getString(R.string.toast_snack_riprova), Toast.LENGTH_SHORT).show();
                        } else {
                            // Same paging scheme as in loadEvents: drop the last row, then walk
                            // all filters from 0 and copy positions start through start + 9.
                            if (events.size() < indexFinal) {
                                int index = 0;
                                if (events.size() != 0) {
                                    events.remove(events.size() - 1);
                                    filterAdapter.d(events.size());
                                }

                                // carica i successivi 10 elementi, saltando quelli già presenti
                                int start = events.size();
                                int end = start + 10;

                                for (Filter2 filter : database.listFilters()) {
                                    if (filter.getId() != -1) {
                                        for (EventRecord event : database.listCompletedDeadlines("tipologia", filter.getId())) {
                                            if (index >= start) {
                                                // break exits only the current filter's loop; index
                                                // stops growing, so later filters add nothing.
                                                if (index >= end)
                                                    break;
                                                events.add(new EventRecord(event.getDate(), event.getType(), event.getTime(), event.getNotificationTime(), event.getCategory(), event.getColor(), event.getStatus(), event.getCreationDate(), event.getEndDate(), event.getHasRepetition(), event.getPriority(), event.getDescription(), event.getLocation(), event.getId(), event.getRepetitions(), event.getTitle(), event.getSnoozeDelay()));
                                            }
                                            index++;
                                        }
                                    } else {
                                        for (EventRecord event : database.listCompletedDeadlines("all", filter.getId())) {
                                            if (index >= start) {
                                                if (index >= end)
                                                    break;
                                                events.add(new EventRecord(event.getDate(), event.getType(), event.getTime(), event.getNotificationTime(), event.getCategory(), event.getColor(), event.getStatus(), event.getCreationDate(), event.getEndDate(), event.getHasRepetition(), event.getPriority(), event.getDescription(), event.getLocation(), event.getId(), event.getRepetitions(), event.getTitle(), event.getSnoozeDelay()));
                                            }
                                            index++;
                                        }
                                    }
                                }
                                if (doApply) {
                                    eventList.setAdapter(filterAdapter);
                                }
                                setupCalendar(4, eventList);

                                // Hides the button once the frozen total is reached.
                                if (events.size() >= indexFinal) {
                                    loadMoreButton.setVisibility(View.GONE);
                                    Toast.makeText(h(), getResources().getString(R.string.elementi_caricati), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
            });
        } catch (IllegalStateException e) {
            // Logged and swallowed; updateView(3, ...) still runs.
            Log.d("exception:", e.getMessage() + " " + e.getStackTrace() + " " + e.getLocalizedMessage());
        }
        updateView(3, index2, doApply);
    }

    //Analizza la stringa data, e da un timestamp, se possibile.
    public static Timestamp parseTimestamp2(String s, String dateFormat2) {
        try {
            SimpleDateFormat dateFormat3 = new SimpleDateFormat(dateFormat2);
            Date parsedDate;
            // The string must match the pattern from its start; a parse error returns null, so
            // callers must check for it.
            parsedDate = dateFormat3.parse(s);
            // The Timestamp carries seconds, not milliseconds, matching the other converters;
            // getTime() reads back seconds.
            Timestamp timestamp = new java.sql.Timestamp(parsedDate.getTime() / 1000);
            return timestamp;
        } catch (ParseException e) {
            Log.d("Exception :", e.getMessage());
            return null;
        }
    }

    /**
     * Data la timestamp (in secondi) e il formato di data, da la data nella forma di String
     *
     * @param timestamp la data in secondi
     * @param format    il formato della data
     */
    public String formatTimestamp(long timestamp, String format) {
        // Multiplies seconds back into milliseconds, the reverse of the converters above; 86400
        // formats as one day after the epoch in the default zone. Passing milliseconds would give
        // a date far in the future.
        Date date = new Date(timestamp * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }
}

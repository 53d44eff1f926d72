/*
 * Builds an agenda screen from the database helper: it reads filters, categories, deadlines and
 * notification rows, turns them into list adapters for several tabs and marks the month's events
 * on a compact calendar. The filterMode field decides which loader refreshData calls. Each loader
 * builds a list, installs its adapter only when refresh is true, attaches swipe actions and passes
 * a count to updateView, which writes the tab counter and fades the empty, list and state layouts
 * in or out. The day picked on the timeline is shared through selectedDate and today. The view
 * fields, database and dateFormat are used without null checks, so they must be assigned before
 * any loader runs.
 */
package com.melrenix.memospeo.layout;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.badoualy.datepicker.DatePickerTimeline;
import com.github.badoualy.datepicker.MonthView;
import com.github.badoualy.datepicker.TimelineView;
import com.github.clans.fab.FloatingActionMenu;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.google.android.material.snackbar.Snackbar;
import com.melrenix.memospeo.R;
import app.memo.core.data.model.display.DisplayPreference;
import app.memo.core.data.model.event.EventRecord;
import app.memo.core.data.model.filter.Filter2;
import app.memo.core.data.model.notification.EventNotification;
import app.model.reminder.ReminderDetail;
import app.storage.DatabaseHelper;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Keeps view references and selection state in package-visible fields so the anonymous listeners
 * below can read and change them between calls.
 */
public class AgendaFragment extends Fragment implements View.OnClickListener, c.b.a.a.h.c_2, c.b.a.a.h.d{


    Context context;
    /**
     * Passed to updateFilterDescription when refreshData runs with filterMode 4.
     */
    int filterMonth = 0;

    private Toolbar toolbar;
    Date today = new Date();

    /**
     * Gives the locale's month name followed by a four-digit year; the timeline listener relies on
     * the year being the last four characters when it splits title and subtitle.
     */
    private SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault()); // month and year
    Animation fadeInAnimation, fadeOutAnimation;

    TextView emptyText;
    TextView completedTabCount;

    String dateFormat;
    /**
     * Set by the timeline listener to the formatTimestamp value of the picked day, reused by
     * refreshData in mode 1 and compared with currentDate in updateView; 0 until a day is picked.
     */
    long selectedDate = 0;
    TextView dayCountLabel;
    TextView endText;
    TextView dateLabel;
    int filterMode;

    LinearLayoutCompat filterLayout;
    RelativeLayout emptyStateLayout;
    LinearLayoutCompat emptyLayout;
    TextView selectedTabTitle;

    /**
     * Nothing shown here assigns it, so while selectedDate also keeps its initial 0 the two are
     * equal and updateView picks the first tab title.
     */
    private long currentDate = 0;

    FloatingActionMenu fabMenu;
    /**
     * Menus animated in b(); b() appends fabMenu each time it runs.
     */
    private List<FloatingActionMenu> fabMenus = new ArrayList<>();

    /**
     * Posts the staggered menu runnables scheduled in b().
     */
    private Handler handler = new Handler();

    /**
     * Backing list of the upcoming tab; the load-more listener trims and appends to it after
     * loadUpcomingList fills it.
     */
    private List<EventRecord> events2 = new ArrayList<>();
    DatabaseHelper database;
    TextView loadMoreButton;
    Snackbar snackbar;
    RepeatDateHandler eventAdapter;
    RecyclerView eventList;
    EventItemAdapter adapter;
    CompactCalendarView calendarView;
    /**
     * Category id of every event loaded by loadEvents, one entry per event, duplicates kept.
     */
    ArrayList<Integer> eventIds;
    DatePickerTimeline datePickerTimeline;
    RecyclerView recyclerView;
    int[] categoryIds;
    /**
     * Category ids gathered by the first filter pass of loadUpcomingList.
     */
    ArrayList<Integer> eventIds2;
    int selectedTextColor;

    /**
     * Only writes a log line; the motion event is not read.
     */
    @Override
    public void c(MotionEvent me) {

        Log.i("LongPress", "Chart longpressed.");

    }

    /**
     * The index picks the tab: 0 writes data to dayCountLabel, 1 to endText with a title, 2 to
     * emptyText, 3 to completedTabCount, and 4 writes no counter. With show true the layouts are
     * then switched by whether data is zero. For example, updateView(1, 3, true) writes "3" to
     * endText, fades out emptyLayout if visible and fades in recyclerView if gone.
     */
    public void updateView(int index, int data, boolean show){

        // The tab visibility update happens before the counter text changes and only when show is
        // true.
        if(show)
            updateTabVisibility(index);

        switch (index){

            case 0:
                dayCountLabel.setText(""+data);
            break;

            case 1:
                // Both branches write the same count; only the title string differs between the
                // selected day matching currentDate and any other day.
                if(currentDate == selectedDate) {
                    selectedTabTitle.setText(getResources().getString(R.string.oggi));
                    endText.setText("" + data);
                }else{
                    selectedTabTitle.setText(getResources().getString(R.string.oggi3));
                    endText.setText("" + data);
                }
            break;

            case 2:
                emptyText.setText(""+data);
            break;

            case 3:
                completedTabCount.setText(""+data);
            break;
        }


        // Each change checks the current visibility first, so a fade plays only when the view
        // really changes state and repeated refreshes don't replay it.
        if(show) {
            // Tabs 0 and 1 swap emptyLayout with recyclerView.
            if(index == 0 || index == 1) {
                if (data != 0) {

                    if (emptyLayout.getVisibility() == View.VISIBLE) {
                        emptyLayout.startAnimation(fadeOutAnimation);
                        emptyLayout.setVisibility(View.GONE);
                    }

                    if (recyclerView.getVisibility() == View.GONE) {
                        recyclerView.startAnimation(fadeInAnimation);
                        recyclerView.setVisibility(View.VISIBLE);
                    }

                } else {

                    if (emptyLayout.getVisibility() == View.GONE) {
                        emptyLayout.startAnimation(fadeInAnimation);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }

                    if (recyclerView.getVisibility() == View.VISIBLE) {
                        recyclerView.startAnimation(fadeOutAnimation);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }

            // Tabs 2 and 3 swap emptyLayout with emptyStateLayout, leaving recyclerView untouched.
            if(index == 2 || index == 3) {
                if (data != 0) {

                    if (emptyLayout.getVisibility() == View.VISIBLE) {
                        emptyLayout.startAnimation(fadeOutAnimation);
                        emptyLayout.setVisibility(View.GONE);
                    }

                    if (emptyStateLayout.getVisibility() == View.GONE) {
                        emptyStateLayout.startAnimation(fadeInAnimation);
                        emptyStateLayout.setVisibility(View.VISIBLE);
                    }

                } else {

                    if (emptyLayout.getVisibility() == View.GONE) {
                        emptyLayout.startAnimation(fadeInAnimation);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }

                    if (emptyStateLayout.getVisibility() == View.VISIBLE) {
                        emptyStateLayout.startAnimation(fadeOutAnimation);
                        emptyStateLayout.setVisibility(View.GONE);
                    }
                }
            }

            // Tab 4 also reveals dateLabel, but only at the moment emptyStateLayout goes from gone
            // to visible; if it was already visible dateLabel keeps its current state.
            if(index == 4) {
                if (data != 0) {

                    if (emptyLayout.getVisibility() == View.VISIBLE) {
                        emptyLayout.startAnimation(fadeOutAnimation);
                        emptyLayout.setVisibility(View.GONE);
                    }

                    if (emptyStateLayout.getVisibility() == View.GONE) {
                        emptyStateLayout.startAnimation(fadeInAnimation);
                        emptyStateLayout.setVisibility(View.VISIBLE);
                        dateLabel.setVisibility(View.VISIBLE);
                    }

                } else {

                    // For an empty tab 4 both views are hidden without animation, and emptyLayout
                    // replays its fade-in even when it was already visible.
                    emptyStateLayout.setVisibility(View.GONE);
                    dateLabel.setVisibility(View.GONE);

                    emptyLayout.startAnimation(fadeInAnimation);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }

        }else{

            // With show false a non-zero count changes no layout; only a zero count brings back
            // emptyLayout and hides emptyStateLayout.
            if (data == 0) {

                if (emptyLayout.getVisibility() == View.GONE) {
                    emptyLayout.startAnimation(fadeInAnimation);
                    emptyLayout.setVisibility(View.VISIBLE);
                }

                if (emptyStateLayout.getVisibility() == View.VISIBLE) {
                    emptyStateLayout.startAnimation(fadeOutAnimation);
                    emptyStateLayout.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Formats today and tomorrow with dateFormat and parses them together with the given string;
     * the only visible effect of that step is a long toast with the ParseException message. It
     * then refills the calendar for the current month, reloads the list of the active filterMode
     * and ends with refreshWidgets, which runs even when filterMode matches no case.
     */
    public void refreshData(String date){

        // The SimpleDateFormat constructor throws if dateFormat is null or not a valid pattern, so
        // dateFormat must be set before this runs.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        final Calendar someDate = Calendar.getInstance();
        Calendar someDate2 = Calendar.getInstance();
        someDate2.add(Calendar.DATE, 1);


        String strDate = formatter.format(someDate.getTime());
        String strDate2 = formatter.format(someDate2.getTime());


        try {
            formatter.parse(date);
            formatter.parse(strDate);
            formatter.parse(strDate2);
        } catch (ParseException e) {
            Toast.makeText(h(),e.getMessage(),Toast.LENGTH_LONG).show();
        }

        // Always uses the current month and year, not the month of selectedDate.
        fillCalendarEvents(Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.YEAR));

        switch (filterMode){

            // For example, filterMode 1 reloads loadEvents with the stored selectedDate and
            // refresh true.
            case 0:
                loadDeadlines(H(),true);
            break;

            case 1:
                loadEvents(selectedDate, true);
            break;

            case 2:
                loadUpcomingList(H(),true);
            break;

            case 3:
                loadTypedEvents(H(),true);
            break;

            case 4:
                updateFilterDescription(filterMonth);
                break;
        }
        refreshWidgets();
    }
    
    /**
     * Scrolls the given view to its left edge, posted to the view's queue with a 100 ms delay
     * rather than at once.
     */
    public void scrollToEnd(final HorizontalScrollView scrollableView) {
        scrollableView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollableView.fullScroll(View.FOCUS_LEFT);
            }
        }, 100L);
    }

    /**
     * Opens a dialog preset to today. On selection it builds a zero-padded dd-MM-yyyy string,
     * parses it and writes it to editText either unchanged or reformatted as yyyy-MM-dd.
     */
    public void showDatePicker(final EditText editText){
        final Calendar c = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                Date convertedDate = null;
                String sDate;

                // monthOfYear is zero-based, so values below 9 are displayed months 1 to 9, which
                // need a leading zero; day 5 with monthOfYear 2 gives "05-03-" followed by the
                // year.
                if(dayOfMonth < 10  && monthOfYear < 9){

                    sDate = "0" + dayOfMonth + "-0" + (monthOfYear + 1) + "-" + year;

                }else if(dayOfMonth < 10){

                    sDate = "0" + dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;

                }else if(monthOfYear < 9){

                    sDate = dayOfMonth + "-0" + (monthOfYear + 1) + "-" + year;

                }else{

                    sDate = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;

                }


                // Only the exact pattern "dd-MM-yyyy" keeps that form; any other dateFormat gets
                // yyyy-MM-dd output, so "05-03-" plus the year becomes the year followed by
                // "-03-05".
                if(dateFormat.equals("dd-MM-yyyy")) {

                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

                    try {
                        convertedDate = sdf.parse(sDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    sDate = sdf.format(convertedDate);
                    editText.setText(sDate);

                }else{

                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        convertedDate = sdf.parse(sDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    sDate = sdf2.format(convertedDate);
                    editText.setText(sDate);

                }
            }
        },c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    //Filters Functions\\

    //Load Events live list by filter
    public void loadEvents(long date, boolean refresh){

        // This local list shadows the events2 field, so records loaded here are never seen by the
        // upcoming tab's load-more listener.
        List <EventRecord> events2 = new ArrayList<>();
        eventIds = new ArrayList<>();
        int eventsCount = 0;

        // For each filter, the deadlines on the given day are listed and each is copied into a new
        // EventRecord while its category id is recorded.
        for(Filter2 filter : database.listFilters()){

            List<EventRecord> events = database.listDeadlinesOnDay(date, filter.getId());

            for(EventRecord event : events) {
                eventIds.add(event.getCategoryId());
                events2.add(new EventRecord(event.getIndex(), event.getSubject(), event.getTitle(), event.getDescription(), event.getDate(), event.getTime(), event.getDuration(), event.getColor(), event.getPriority(), event.getType(), event.getState(), event.getRepeat(), event.getLocation(), event.getCategoryId(), event.getNotes(), event.getCreated(), event.getReminder()));

            }

            eventsCount = database.listDeadlinesOnDay(date, filter.getId()).size();

        }

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(h());
        // The layout manager and adapter field are replaced on every call, but the adapter is
        // attached only when refresh is true; with false the RecyclerView keeps showing its
        // previous adapter.
        recyclerView.setLayoutManager(mLayoutManager);

        adapter = new EventItemAdapter(events2, false);

        if(refresh)
            recyclerView.setAdapter(adapter);

        // Swipe actions are reattached whether or not refresh is set, with 1 matching this tab's
        // index in updateView.
        attachSwipeActions(1,recyclerView);

        // refresh is passed as show, so a silent reload only updates the counter and the
        // zero-count layout.
        updateView(1, eventsCount, refresh);

    }

    /**
     * index is a zero-based Calendar.MONTH value; the months table maps it to itself, so anything
     * outside 0 to 11 throws ArrayIndexOutOfBoundsException. Every filter's deadlines inside that
     * month are added to the calendar as events with a colour, a time taken from a notification
     * row and the event title.
     */
    public void fillCalendarEvents(int index, int year){

        calendarView.a();

        int[] months;
        months = new int[]{0,1,2,3,4,5,6,7,8,9,10,11};

        int colorCodeNew = 0;
        long dateNew = 0;

        for(Filter2 filter : database.listFilters()){

            // The month bounds are divided by 1000L before the query, so the query gets values a
            // thousandth of what the helpers return, e.g. 1000000 becomes 1000.
            for(EventRecord event : database.listDeadlinesBetween(getMonthStartMillis(months[index],year)/1000L,getMonthEndMillis(months[index],year)/1000L, filter.getId())) {

                //Use the category colour when the event has one
                if((event.getCategoryId() != 0)){
                    for(ReminderDetail category : database.listCategories("FOREIGN KEY", null, event.getCategoryId()))
                        colorCodeNew = category.getColor();
                }else{
                    // Events with category id 0 get the md_grey_600 colour.
                    colorCodeNew = getResources().getColor(R.color.md_grey_600);
                }

                // The time of the last notification row is used, and Long.parseLong throws
                // NumberFormatException if that time is not a plain number.
                for(EventNotification reminder : database.listEventNotifications("index",event.getIndex()))
                    dateNew = Long.parseLong(reminder.getTime());

                //the events are added to the calendar view
                calendarView.a(new Event(colorCodeNew, dateNew, event.getTitle()));
            }

        }

        // Forces the calendar to redraw with the newly added events.
        calendarView.invalidate();

    }

    /**
     * index 0 builds and wires the timeline, index 1 moves it to the day stored in today, and
     * changetab then decides through the top margin whether the mini calendar is shown. The theme
     * comes from the last general settings row, or 0 when there are none.
     */
    public void setupMiniCalendar(View layout, boolean changetab, int index){
        LinearLayoutCompat minical = (LinearLayoutCompat)layout.findViewById(R.id.linear_mini_calendar);

        int calendartheme = 0;

        for(DisplayPreference display : database.listGeneralSettings()){
            calendartheme = display.getCalendarTheme();
        }

        switch (index) {

            //DatePickerTimeLine (Horizontal Calendar)
            case 0:

                boolean theme;
                // A theme of 0 picks the light colours (grey 200 and white); any other value picks
                // the dark ones.
                if(calendartheme == 0){
                    theme = true;
                }else{
                    theme = false;
                }

                datePickerTimeline = (DatePickerTimeline) layout.findViewById(R.id.timeline);

                ViewGroup monthView = (MonthView)datePickerTimeline.findViewById(R.id.mti_month_view);
                ViewGroup timelineView = (TimelineView)datePickerTimeline.findViewById(R.id.mti_timeline);

                monthView.setBackgroundColor(getResources().getColor(theme? R.color.md_grey_200 :R.color.md_grey_950));
                timelineView.setBackgroundColor(getResources().getColor(theme? R.color.md_white_1000 :R.color.md_black_1000));

                datePickerTimeline.setDateLabelAdapter(new MonthView.DateLabelAdapter() {
                    @Override
                    public CharSequence getLabel(Calendar calendar, int index) {
                        // Labels read month number slash two-digit year: a zero-based month 2 in a
                        // year ending in 24 shows "3/24".
                        return Integer.toString(calendar.get(Calendar.MONTH) + 1) + "/" + (calendar.get(Calendar.YEAR) %2000) ;
                    }
                });

                datePickerTimeline.setOnDateSelectedListener(new DatePickerTimeline.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(int year, int month, int day, int index) {

                        resetTabs();

                        int[] months;

                        months = new int[]{0,1,2,3,4,5,6,7,8,9,10,11};

                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.MONTH,months[month]);
                        cal.set(Calendar.DAY_OF_MONTH,day);
                        cal.set(Calendar.YEAR,year);
                        Date dateSelection = cal.getTime();

                        selectedDate = formatTimestamp(dateSelection.getTime(),dateFormat);

                        loadEvents(formatTimestamp(dateSelection.getTime(),dateFormat),true);
                        today = cal.getTime();

                        String selectedMonth = monthFormat.format(today);
                        // Cuts the trailing space and four-digit year off and capitalises the
                        // first letter; "march 2024" gives title "March" and subtitle "2024".
                        String monthTitle = selectedMonth.substring(0, 1).toUpperCase() + selectedMonth.substring(1,selectedMonth.length() - 5);

                        toolbar.setTitle(monthTitle);
                        toolbar.setSubtitle(selectedMonth.substring(selectedMonth.length() - 4));

                    }
                });

                // The three calls receive, in order, January 1 two years back, December 31 two
                // years ahead, and today's year, month and day.
                datePickerTimeline.b(Calendar.getInstance().get(Calendar.YEAR)-2,0,1);
                datePickerTimeline.c(Calendar.getInstance().get(Calendar.YEAR)+2,11,31);
                datePickerTimeline.d(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DATE));
                datePickerTimeline.setFollowScroll(false);
            break;

            // Move the timeline to the selected date
            case 1:

                // datePickerTimeline is only assigned in case 0, so case 1 needs an earlier call
                // with index 0.
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTime(today);

                datePickerTimeline.d(calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH));

                int diff = Calendar.getInstance().get(Calendar.YEAR) - (calendar2.get(Calendar.YEAR));

                // Warns when the stored day's year is more than two years away from the current
                // year, matching the two-year span passed in case 0.
                if(diff != -2 && diff != -1 && diff != 0 && diff != 1 && diff != 2) {
                    Toast.makeText(context, getResources().getString(R.string.horizontal_calendar_error),Toast.LENGTH_LONG).show();
                }

                break;
        }

        float miniCalendarHeight = getResources().getDimension(R.dimen.height_horizontal_calendar);

        // Show or hide the mini calendar through its top margin
        ViewGroup.MarginLayoutParams params = new LinearLayoutCompat.LayoutParams(minical.getLayoutParams());

        // A margin equal to minus the calendar's height shifts it up by its full height; 0 puts it
        // back in place.
        if(changetab){
            params.topMargin = 0;
            minical.setLayoutParams(params);
        }else{
            params.topMargin = -(int)miniCalendarHeight;
            minical.setLayoutParams(params);
        }
    }

    /**
     * fabMenu must already be assigned here; it is added to fabMenus and given an empty toggle
     * listener and a click listener that calls b() then e(true).
     */
    @Override
    public void b(Bundle savedInstanceState)
    {
        super.b(savedInstanceState);

        fabMenus.add(fabMenu);

        fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
            }
        });

        // Each menu's d(true) is posted 150 ms after the previous one, starting at 400 ms; with
        // one menu only the 400 ms post runs.
        int delay = 400;
        for (final FloatingActionMenu menu : fabMenus) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    menu.d(true);
                }
            }, delay);
            delay += 150;
        }

        fabMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.b();
                fabMenu.e(true);
            }
        });
    }

    /**
     * A first pass over the filters collects category ids and a count; a second pass copies at
     * most the first 10 matching records into events2 while counting all of them. Filters with id
     * -1 list deadlines by mode, the others list deadlines of the title of the last category row
     * for that filter. The load-more button then pulls further pages of 10 from the same queries.
     */
    public void loadUpcomingList(View layout , final boolean refresh){

        events2 = new ArrayList<>();
        eventIds2 = new ArrayList<>();

        int dateState = 0;
        int eventsCount = 0;


        // Every query below uses this range from getDateRange with offsets 0 and 50000 in
        // dateFormat.
        final long[] dates = getDateRange(0, 50000, dateFormat);
        getDateRange(-50000, 0, dateFormat);

        String parent = "";

        for(Filter2 filter : database.listFilters()){

            // A filter id of -1 takes the path that lists deadlines by mode instead of by
            // category.
            if(filter.getId() != -1) {

                for (ReminderDetail category : database.listCategories("FOREIGN KEY", "NULL", filter.getId())) {
                    parent = category.getTitle();
                }

                for (EventRecord category : database.listCategoryDeadlines("prossimamente", parent, dates, filter.getId())) {
                    eventIds2.add(category.getCategoryId());
                    dateState = category.getState();
                }

                eventsCount = database.listCategories("FOREIGN KEY", "NULL", filter.getId()).size();

            }else{
                for (EventRecord event : database.listDeadlinesByMode("prossimamente", dates,0)) {
                    eventIds2.add(event.getCategoryId());
                    dateState = event.getState();
                    if(dateState == 0){
                        for(EventNotification reminder : database.listEventNotifications("index",event.getIndex())){
                            long date = Long.parseLong(reminder.getTime());
                            long currentTime = System.currentTimeMillis();
                            int compared = Long.compare(date,currentTime);
                        }
                    }
                }

                eventsCount = database.listDeadlinesByMode("prossimamente", dates,0).size();
            }
        }

        try {

            // With refresh set the list is detached from its old adapter here and given a new
            // RepeatDateHandler later in the method.
            if(refresh)
                eventList.setAdapter(null);

            // count[0] counts every matching record across all filters, while only the first 10
            // are copied into events2.
            final int[] count = {0};

            for(Filter2 filter : database.listFilters()){

                if(filter.getId() != -1) {

                    for (ReminderDetail category : database.listCategories("FOREIGN KEY", "NULL", filter.getId())) {
                        parent = category.getTitle();
                    }

                    for (EventRecord category : database.listCategoryDeadlines("prossimamente", parent, dates, filter.getId())) {
                        if (count[0] < 10) {
                            events2.add(new EventRecord(category.getIndex(), category.getSubject(), category.getTitle(), category.getDescription(), category.getDate(), category.getTime(), category.getDuration(), category.getColor(), category.getPriority(), category.getType(), category.getState(), category.getRepeat(), category.getLocation(), category.getCategoryId(), category.getNotes(), category.getCreated(), category.getReminder()));
                        }
                        count[0]++;
                    }

                    eventsCount = database.listCategoryDeadlines("prossimamente", parent, dates, filter.getId()).size();

                }else{

                    for (EventRecord event : database.listDeadlinesByMode("prossimamente", dates,0)) {
                        if (count[0] < 10) {
                            events2.add(new EventRecord(event.getIndex(), event.getSubject(), event.getTitle(), event.getDescription(), event.getDate(), event.getTime(), event.getDuration(), event.getColor(), event.getPriority(), event.getType(), event.getState(), event.getRepeat(), event.getLocation(), event.getCategoryId(), event.getNotes(), event.getCreated(), event.getReminder()));
                        }
                        count[0]++;
                    }

                    eventsCount = database.listDeadlinesByMode("prossimamente", dates,0).size();

                }

            }

            // With 25 matching records the button is shown; with exactly 10 or fewer it stays
            // hidden.
            if(count[0] <= 10) {
                loadMoreButton.setVisibility(View.GONE);
            } else {
                loadMoreButton.setVisibility(View.VISIBLE);
            }

            eventList.setVisibility(View.VISIBLE);

            eventAdapter = new RepeatDateHandler(eventList,0);

            if(refresh)
                eventList.setAdapter(eventAdapter);

            // Final copies so the click listener can capture them; they keep the values from this
            // call until loadUpcomingList runs again.
            final String finalParent = parent;
            final int finalCount = count[0];

            attachSwipeActions(3,eventList);

            loadMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // When snackbar exists and its h() check is true, the listener calls b() and
                    // shows a toast instead of loading more.
                    if (snackbar != null) {
                        if (snackbar.h())
                        {
                            snackbar.b();
                            Toast.makeText(h(),getResources().getString(R.string.toast_snack_riprova),Toast.LENGTH_SHORT).show();
                        }
                        else {
                            // More records are loaded only while events2 holds fewer than the
                            // total counted when the list was built.
                            if (events2.size() < finalCount) {

                                // recordText is the same list as events2, so the last record is
                                // removed from events2 itself and d is called with the new size
                                // before appending.
                                if(events2.size() != 0){
                                    List <EventRecord> recordText = events2;
                                    recordText.remove(events2.size()-1);
                                    eventAdapter.d(events2.size());
                                }

                                // Appends the records whose running position is at least i and
                                // below i + 10. With 10 shown, removal leaves 9, so i is 9 and num
                                // is 19; positions 9 to 18 are appended, bringing the removed
                                // tenth record back plus nine new ones.
                                int i = events2.size();
                                int num = i + 10;
                                int count2 = 0;

                                for(Filter2 filter : database.listFilters()){

                                    if(filter.getId() != -1){

                                        for (EventRecord event : database.listCategoryDeadlines("prossimamente", finalParent, dates, filter.getId())) {

                                            if(count2 >= i) {
                                                if(count2 < num) {
                                                    events2.add(new EventRecord(event.getIndex(),event.getSubject(),event.getTitle(),event.getDescription(),event.getDate(),event.getTime() , event.getDuration(), event.getColor(), event.getPriority(), event.getType(), event.getState(), event.getRepeat(), event.getLocation(), event.getCategoryId() , event.getNotes(), event.getCreated(), event.getReminder()));
                                                }else {
                                                    // break leaves only the inner loop and skips the
                                                    // increment, so count2 stays at num and every later
                                                    // filter breaks on its first record.
                                                    break;
                                                }
                                            }

                                            count2++;

                                        }

                                    }else{

                                        for (EventRecord event : database.listDeadlinesByMode("prossimamente", dates,0)) {
                                            if(count2 >= i) {
                                                if(count2 < num) {
                                                    events2.add(new EventRecord(event.getIndex(),event.getSubject(),event.getTitle(),event.getDescription(),event.getDate(),event.getTime() , event.getDuration(), event.getColor(), event.getPriority(), event.getType(), event.getState(), event.getRepeat(), event.getLocation(), event.getCategoryId() , event.getNotes(), event.getCreated(), event.getReminder()));
                                                }else {
                                                    break;
                                                }
                                            }
                                            count2++;
                                        }

                                    }

                                }


                                // refresh is the value captured from the loadUpcomingList call
                                // that set up this listener.
                                if(refresh)
                                    eventList.setAdapter(eventAdapter);

                                attachSwipeActions(3,eventList);

                                // Once every counted record is loaded the button hides and a toast
                                // is shown.
                                if (events2.size() >= finalCount) {
                                    loadMoreButton.setVisibility(View.GONE);
                                    Toast.makeText(h(), getResources().getString(R.string.elementi_caricati), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
            });

        } catch (IllegalStateException e) {
            // An IllegalStateException during list setup is only logged; updateView below still
            // runs.
            Log.d("exception:",e.getMessage() + " " + e.getStackTrace() + " " + e.getLocalizedMessage());
        }


        // Reports tab 2 with the count from the filter loops, passing refresh as show.
        updateView(2,eventsCount, refresh);

    }


    //END Filters Functions\\

}

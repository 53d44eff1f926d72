/*
 * Drives an agenda screen with five tab buttons: selected day, overdue, to complete, completed and
 * an advanced filter. onClick stores the chosen tab in filterMode and recolours every tab so only
 * the active one uses selectedTextColor and buttonBackgroundRes. It then calls that tab's loader.
 * The same handler opens year, priority and date-interval filter dialogs, which write filterYear,
 * filterStartDate or filterEndDate before calling updateFilterDescription. onResume picks the
 * background from stored display settings and then loads settings, while onPause and onDestroyView
 * cancel queued handler work, release the chart and drop references.
 *
 * Drives an agenda screen: it reads display settings and a stored category filter from the
 * database, then reloads the calendar events and the deadline, upcoming, typed and per-day lists
 * to match. applyFilters and clearFilters run the same reload sequence and differ only in
 * filterActive and the chart label. showFilterDialog writes the chosen category to the database
 * and then calls applyFilters, which reads it back, so the database row is the single source of
 * the active filter. setupFabMenu fills the floating menu with buttons that each open an edit
 * screen in frame_container, refresh alarms and hide the menu. The month helpers return
 * millisecond bounds used for calendar queries.
 *
 * Drives an agenda screen that counts and lists reminders by fixed groups (overdue, selected day,
 * upcoming, completed) or by a user filter of year, date range or priority. initCalendarViews and
 * initListViews look up the views, register this fragment as click listener for the header and
 * filter buttons, and choose day or night colors from the stored theme mode, so they must run
 * before any other method touches those fields. refreshCounts recomputes one header counter
 * through database, while applyFilter reloads the matching list; both do nothing unless chartView
 * is on screen. Filter state lives in shared fields: filterMonth holds the last filter kind,
 * filterPriority, filterYear, filterStartDate and filterEndDate hold its parameters, and filterMode tells
 * which list is current.
 *
 * Builds a dashboard screen. onCreateView inflates the layout and reads the theme mode and the
 * upcoming-section state from DatabaseHelper to choose toolbar colours and the arrow rotation. It
 * also wires the filter checkboxes and loads the animations and category icon ids. loadDeadlines
 * fills mainListAdapter and commitmentIds from one database query per category filter. Row helpers
 * take an adapterType code from 0 to 5 that picks mainListAdapter, adapter, filterAdapter or
 * eventAdapter, and a deletion or filter change is held behind a ten-second snackbar that either
 * commits it when dismissed or reverts it when undo is pressed.
 *
 * Builds an agenda screen from the database helper: it reads filters, categories, deadlines and
 * notification rows, turns them into list adapters for several tabs and marks the month's events
 * on a compact calendar. The filterMode field decides which loader refreshData calls. Each loader
 * builds a list, installs its adapter only when refresh is true, attaches swipe actions and passes
 * a count to updateView, which writes the tab counter and fades the empty, list and state layouts
 * in or out. The day picked on the timeline is shared through selectedDate and today. The view
 * fields, database and dateFormat are used without null checks, so they must be assigned before
 * any loader runs.
 *
 * Shows an agenda screen: a month calendar, or a collapsible mini calendar, above a list of events
 * read from DatabaseHelper and shown ten at a time. setupCalendar applies the theme and
 * first-weekday settings. It wires day-click and month-scroll handlers that retitle the toolbar
 * and reload the chosen day, and lets a toolbar tap toggle and save the calendar panel state.
 * loadEvents and loadTypedEvents fill events2 and events with the first ten rows across all
 * filters, then hook a load-more handler to the shared button that appends the next ten on each
 * tap. Dates pass between methods as seconds since the epoch, truncated to the pattern in
 * dateFormat by the converters at the end.
 *
 * Drives the agenda screen: it handles the toolbar actions and shows event records read from
 * DatabaseHelper, ten at a time, in RecyclerViews. Each list loader has two passes over the saved
 * Filter2 rows. The first pass collects every matching record id into eventIds2. The second
 * rebuilds events2, or events for a keyword search, with at most ten copied EventRecords, then
 * sets up a load-more button. Each click of that button re-runs the same query, skips the records
 * already held and appends up to ten more. The agenda loaders return the last match count and
 * always end by calling updateView. Menu handling reads the last row of each settings table to
 * choose the view mode, the icon tint and the notification message.
 *
 * Drives an agenda screen: swipes on event lists, a toolbar whose search counts matching
 * deadlines, and date picks that set or move deadline alarms. attachSwipeActions builds one
 * ItemTouchHelper per list. A right swipe either passes the row through queryAdapterValue or shows
 * a warning, then refreshTabs redraws the adapter for that tab. A left swipe calls removeItem.
 * onCreateOptionsMenu wires the app bar, the search expand/collapse and the query listener, using
 * menu item indices 0 to 4. RepeatDateHandler turns a picked date into a formatted due date, then
 * either registers an exact alarm (mode 0) or reschedules the deadline and may offer to repeat it.
 * database, context, dateFormat and the views must be set before these callbacks run.
 *
 * Shows a list of event records as cards in a RecyclerView and lets the user open one for editing
 * or confirm a status change through a date picker. The inner adapter reads the shared events2
 * list and binds each record. For each row it queries DatabaseHelper for the record's category,
 * notification detail, active flag, contacts and the dark-theme setting, and styles the card from
 * those results. The adapter also reads monthNames, categoryIcons, currencySymbol and dateFormat,
 * so these must be filled before any row is bound.
 *
 * Shows the agenda list of events and lets the user postpone an event's due date through a date
 * picker. EventRowHandler is a RecyclerView adapter over the shared events list. In that list a
 * null entry renders as a loading row, and scrolling near the end asks a Callback for more items.
 * Confirming a status change stores the chosen event's id, due date and mode in handler fields, or
 * in a fragment argument bundle on older platforms. The picked date then either schedules an exact
 * alarm and writes notification records, or updates the stored record and may offer to start
 * ServiceDuplicate. Both paths format the date according to the fragment's dateFormat field and
 * finish by calling refreshData.
 *
 * Renders agenda records as cards in a RecyclerView, one card per EventRecord. For each bound
 * position the inner adapter takes the record from the fragment's events list and queries
 * DatabaseHelper for its category, notification details, notification group and event state,
 * display theme and contacts, then fills the card's text, colors, icons and toolbar menu. The
 * adapter shares the fragment's fields (events, database, monthNames, categoryIcons,
 * currencySymbol, dateFormat), so these must be filled before any row is bound. Tapping an open
 * card hands its id to MemoEditFragment, and card menu actions go to
 * RepeatEventMenuItemClickListener.
 *
 * Lists agenda deadlines and lets the user act on each row: postpone or close it through a date
 * picker, mark it special, share its card, and read status messages from its icons. Each row
 * holder keeps per-event fields that its click listeners read when tapped. The listeners then
 * query DatabaseHelper for settings and notification records, and usually keep the value from the
 * last record a list returns. Postponing rebuilds the notice timestamp from the picked date and
 * the default notification time, schedules an exact alarm for NotificationBarAlarm and writes the
 * new state back. Closing cancels a pending alarm, records the closing and may start
 * ServiceDuplicate for repeating events.
 *
 * Shows an agenda screen's category list and event rows, and lets the user move an event to a new
 * date picked in a date dialog. showStateDialog asks for confirmation, then stores the event id,
 * its old date string and mode 1 in adapter fields and opens a DatePickerDialog whose listener is
 * the adapter itself. onDateSet normalizes the picked day and then branches on mode. It either
 * schedules an exact reminder alarm and stores the new time, or marks the event inactive, records
 * the date move and may offer duplication. Both adapters share the fragment's database, context,
 * dateFormat and categoryIcons, and finish by refreshing the home-screen widget.
 *
 * Binds agenda event records to cards in a RecyclerView and reloads the agenda lists afterwards.
 * For every position, onBindViewHolder reads the record from items, then queries DatabaseHelper
 * for the category, event details, notification state, display settings and contacts, and uses
 * them to set the card's colors, texts, icons and toolbar menu. Tapping an open card builds a
 * Bundle and replaces frame_container with a MemoEditFragment. refreshLists reloads the calendar
 * for the current month and then the list chosen by the fragment's filterMode. The adapter reads
 * fragment fields such as dateFormat, monthNames, currencySymbol and categoryIcons, so these must
 * be set before any bind runs.
 *
 * Shows an agenda of deadline cards and lets the user act on each one through its icons and a date
 * picker. The nested adapter's view holder reads settings, notification details and event
 * notifications from DatabaseHelper. Its click handlers build date and time strings with the
 * shared dateFormat pattern and show colored snackbars on rootView. The date picker's arguments
 * choose between two paths: rescheduling a deadline with a new exact alarm for
 * NotificationBarAlarm, or closing the event and optionally asking ServiceDuplicate for its next
 * occurrence. Each loop over database rows keeps only the last row's value. Every alarm time is a
 * deadline date plus a time of day, minus an offset taken from an integer resource array indexed
 * by the stored interval.
 */
package com.melrenix.memospeo.layout;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ListView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.core.base.helper.ActionHelper;
import app.storage.DatabaseHelper;
import app.model.reminder.ReminderDetail;
import app.model.deadline.EventRecord;
import app.model.purchase.Purchase;
import app.model.settings.DisplayPreference;
import app.callback.Callback;
import app.model.color.ColorOption;
import app.model.contact.Contact;
import app.model.deadline.EventDetail;
import app.model.filter.Filter2;
import app.model.notification.EventNotification;
import app.model.settings.Config;
import app.model.settings.DashboardSettings;

import com.github.badoualy.datepicker.DatePickerTimeline;
import com.github.clans.fab.FloatingActionMenu;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melrenix.memospeo.R;
import com.github.badoualy.datepicker.MonthView;
import com.github.badoualy.datepicker.TimelineView;
import com.github.clans.fab.FloatingActionButton;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.melrenix.memospeo.NotificationManagment.NotificationBarAlarm;
import com.melrenix.memospeo.NotificationManagment.ServiceDuplicate;
import com.melrenix.memospeo.UtilityClass.AppBarStateChangeListener;
import com.melrenix.memospeo.Widget.WidgetProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TimeZone;

/**
 * One onClick serves every tab and filter button because the fragment is their
 * View.OnClickListener. Most view fields are only read in this class, so they must be bound before
 * onClick, resetTabs, updateTabVisibility or onResume runs.
 *
 * Acts as its own click listener for every header and filter button wired in initCalendarViews; it
 * also implements OnChartGestureListener and OnChartValueSelectedListener.
 *
 * Clicks on the five filter checkboxes arrive here through View.OnClickListener; the chart listener
 * interfaces add callbacks, one of which is onChartTranslate below.
 *
 * Keeps view references and selection state in package-visible fields so the anonymous listeners
 * below can read and change them between calls.
 *
 * Fragment activity: visualizzazione degli eventi in programma.
 *
 * Besides click handling, implements two chart gesture interfaces. Their three onChart... callbacks at
 * the end of the class only log, except for one call on the chart when a gesture ends.
 *
 * The other chart overrides further down receive chart gestures and selections and only log them. The
 * selection override also reads chart's visible and axis ranges.
 *
 * Fragment that owns the event list, the database helper and the display settings that the inner
 * adapters and picker read directly as enclosing-instance state.
 *
 * Fragment that owns the agenda list and the shared data its adapter reads; it handles view clicks
 * through View.OnClickListener.
 *
 * The inner adapters read database, context, dateFormat, categoryIcons and rootView from this
 * fragment, so these must be set before either adapter is used.
 *
 * Fragment holding the agenda list; its fields are the shared lookup data and filter state that
 * the inner adapter reads while binding and refreshing.
 *
 * Hosts the card adapter; the nested classes reach the fragment's fields (database, dateFormat,
 * rootView, context, starAnimation) directly, so those must be set before any card is bound or
 * clicked.
 */
public class AgendaFragment extends Fragment implements View.OnClickListener,
        OnChartGestureListener, OnChartValueSelectedListener {

    /**
     * Passed as the request code to requestPermissions, so the permission result callback can
     * match on 112.
     */
    public static final int REQUEST_PERMISSION_STORAGE = 112;

    /**
     * categoryNames, categoryIds, categoryTypes, categoryTaskCounts, categoryFlags and
     * categoryOrders are parallel arrays filled by loadCalendarCounts: the same index in each
     * describes one category.
     */
    String[] categoryNames;
    FloatingActionMenu fabMenu;
    /**
     * categoryIds, categoryFlags, categoryTypes, categoryOrders, categoryNames and
     * categoryTaskCounts are read together by the same index in showFilterDialog, so each must
     * have at least categoryNames.length elements.
     */
    int[] categoryIds;
    int[] categoryTypes;
    int[] categoryTaskCounts;
    /**
     * Serves both adapterType 2 and 3; neither case keeps a parallel id list.
     *
     * adapter that populate RecycleView with filter cards;
     *
     * Redrawn by refreshTabs for tabs 4 and 5.
     */
    EventRowHandler filterAdapter;
    int[] categoryFlags;
    int[] categoryOrders;
    /**
     * updateFilterCount calls getItemCount on this, so it must be assigned before that method
     * runs.
     *
     * Serves both adapterType 4 and 5.
     *
     * eventAdapter belongs to loadEvents and filterAdapter to loadTypedEvents; each is rebuilt on
     * every load, and the load-more handlers call notifyItemRemoved on them after dropping the last row.
     *
     * adapter that populate RecycleView with event cards;
     *
     * Redrawn by refreshTabs for tabs 2 and 3.
     */
    RepeatDateHandler eventAdapter;
    /**
     * The today action rewrites its title and subtitle from monthFormat output.
     */
    private Toolbar toolbar;
    /**
     * Played on the two empty views in updateFilterCount when they swap visibility.
     *
     * Played on the star icon each time the special flag is toggled.
     */
    Animation fadeInAnimation, fadeOutAnimation, starAnimation;
    CompactCalendarView calendarView;
    SearchView searchView;
    CheckBox filterCheckBox1, filterCheckBox2, filterCheckBox3, filterCheckBox4, filterCheckBox5;
    LinearLayoutCompat overdueTabContainer, selectedButton, completedTabContainer,
            daCompletareButton, filterProButton;
    TextView calendarDayCount;
    TextView overdueTabTitle;
    DatePickerTimeline datePickerTimeline;
    TextView selectedTabTitle;
    ImageView expandArrow;
    /**
     * Every count and list query below runs on this, and initCalendarViews reads the general
     * settings from it, so it must be assigned before that method is called.
     *
     * Every query in the class goes through this helper on each call; apart from events, events2
     * and eventIds2, nothing from the database is kept between loads.
     *
     * Source of every settings row, search result and deadline update here. It must be set before
     * the menu is built or a date is picked.
     *
     * Queried on every bind for categories, notifications, contacts and settings, so a row's look
     * always reflects the database at bind time.
     *
     * Every per-row query during binding goes through this helper, so it must be set before the
     * adapter binds.
     *
     * Queried on every bind, several times per card, so bind cost grows with each query.
     */
    DatabaseHelper database;
    TextView completedTabTitle;
    /**
     * Refreshed after every floating-menu action, before the menu is hidden.
     */
    ActionHelper alarmScheduler;
    RelativeLayout rootLayout;
    TextView endText;
    ItemTouchHelper.SimpleCallback itemTouchCallback;
    /**
     * Category id of every event loaded by loadEvents, one entry per event, duplicates kept.
     */
    ArrayList<Integer> eventIds;
    TextView filterProText;

    ItemTouchHelper itemTouchHelper;
    /**
     * Category ids gathered by the first filter pass of loadUpcomingList.
     *
     * Ids of every row loadEvents finds across all filters, rebuilt on each call and not capped at
     * ten.
     *
     * Ids of every record the last agenda loader matched, across all filters and not capped at
     * ten, unlike events2. It is replaced with a new list at the start of each loader.
     */
    ArrayList<Integer> eventIds2;
    TextView dayCountLabel;
    /**
     * Variabile che rappresenta il contesto dell'Agenda;
     *
     * Used by the repeat prompt to start ServiceDuplicate, so it must be set before a repeating
     * event is closed.
     */
    Context context;
    /**
     * Event ids indexed like mainListAdapter rows; removing a row without removing the id at the
     * same index would misalign every later position.
     */
    ArrayList<Integer> commitmentIds;
    TextView selectedTabCount;
    /**
     * Filled from R.array.cadenza_scadenza each time openFilterPanel runs.
     *
     * Indexed by an event record's frequency value to get the frequency label, so every stored
     * frequency must be a valid index here.
     *
     * Indexed by a record's frequency index to give the card's frequency label, so every stored
     * frequency index must fall within this array.
     *
     * Indexed directly by EventRecord.getMonth(), so that value must be a valid index into this
     * array.
     */
    String[] monthNames;
    TextView completedTabCount;
    /**
     * Appended after the amount, separated by a space, in the amount cell of types 0 and 1.
     *
     * Appended after a space to every amount shown on type 0 and type 1 cards.
     */
    String currencySymbol;
    TextView emptyText;
    int filterCategoryId;
    TextView filterProCountText;
    // select format date
    /**
     * Holds the date pattern chosen in loadSettings, either "dd-MM-yyyy" or "yyyy-MM-dd".
     *
     * Pattern passed to the timestamp converters; its precision decides where times are cut, so a
     * day-only pattern maps every moment to the start of its day.
     *
     * onDateSet compares this against "dd-MM-yyyy". Any other value takes the branch that formats
     * the due date as yyyy-MM-dd before parsing it with this pattern.
     *
     * Pattern passed to formatTimestamp for the full date strings shown in the confirmation dialog
     * and cached on each row.
     *
     * Pattern string used to parse and format every event date here. handleDateSelected treats
     * "dd-MM-yyyy" specially and produces yyyy-MM-dd text for any other value.
     *
     * Compared against the literal dd-MM-yyyy in onDateSet; any other value makes the picked date
     * be rewritten as yyyy-MM-dd before it is parsed with this pattern.
     *
     * SimpleDateFormat pattern shared by the card dates, refreshLists and daysBetween, so all
     * dates passed between them must use this same pattern.
     *
     * Pattern used to parse and format every stored deadline date; the date picker only recognises
     * "dd-MM-yyyy" and treats any other value as a yyyy-MM-dd layout.
     */
    String dateFormat;
    HorizontalScrollView buttonScrollView;
    AlertDialog dialog;
    HorizontalScrollView scrollView;
    /**
     * Rows produced by loadDeadlines; addressed as adapterType 0 by the row helpers, with
     * commitmentIds holding the matching event ids in the same order.
     */
    EventItemAdapter mainListAdapter;
    /**
     * Header buttons; filterProButton is bound to the btn_calendar_filter_pro id and
     * daCompletareButton to btn_calendar_da_completare, so match fields to ids through
     * initCalendarViews rather than by name.
     */
    LinearLayoutCompat filterLayout;
    /**
     * Addressed as adapterType 1; removeItem keeps eventIds aligned with its rows.
     *
     * Both adapter and mainListAdapter are refreshed for tab 0, and only adapter for tab 1.
     */
    EventItemAdapter adapter;
    /**
     * Background drawn behind the active tab; transparentButtonBackgroundRes is used for all the
     * others.
     */
    int buttonBackgroundRes;
    /**
     * Passed as the view argument to loadDeadlines and loadUpcomingList by applyFilter.
     *
     * View that anchors the coloured snackbars raised by the toolbar handler.
     */
    View rootView;
    int transparentButtonBackgroundRes;
    LinearLayoutCompat filterBar, filterValue;
    FrameLayout frameContainer;
    LinearLayoutCompat filterBar2;
    LinearLayoutCompat contentBar;
    LinearLayoutCompat filterPanelThree;
    TextView dateLabel;
    LinearLayoutCompat filterPanelFive;
    TextView headerLabel;
    /**
     * emptyLayout and emptyStateLayout are swapped by updateFilterCount: emptyLayout is shown and
     * emptyStateLayout hidden when nothing matches.
     */
    LinearLayoutCompat emptyLayout;
    RecyclerView menuRecyclerView;
    RelativeLayout emptyStateLayout;
    /**
     * Assigned in the card click handler, just before its menu items are unchecked.
     *
     * Assigned when a card is tapped, right before its drawer items are unchecked.
     */
    NavigationView navigationView;
    /**
     * eventList gets a LinearLayoutManager in initListViews, while recyclerView is
     * only looked up there.
     */
    RecyclerView recyclerView;
    AppBarLayout appBar;
    private AppBarStateChangeListener menuBarListener;
    LinearLayoutCompat filterPanel;
    /**
     * Drawable ids resolved by resource name; getIdentifier yields 0 for a name that does not
     * exist, so a missing icon gives a 0 entry rather than an exception.
     *
     * Indexed by the icon number stored on a category; rows without a category use index 0.
     *
     * Indexed by a category's icon index; when a record has no category the index stays 0 and the
     * first entry is shown.
     *
     * Drawable resource ids indexed by each ColorOption's iconIndex, so every iconIndex must lie
     * inside this array.
     *
     * Indexed by the category row's repeat count value, or by 0 when the event has no category.
     */
    int[] categoryIcons;
    TextView emptyListText;
    int accentColor;
    /**
     * Boolean che indica se un filtro è attualmente attivo, false di default;
     */
    boolean filterActive;
    private Menu optionsMenu;
    int selectedPosition;
    // theme colors and button drawables
    /**
     * The active tab's title and count use selectedTextColor, and every other tab uses
     * secondaryTextColor.
     */
    int selectedTextColor;
    View selectedView;
    int secondaryTextColor;
    Snackbar filterSnackbar;
    /**
     * Active tab, as set in onClick and resetTabs: 0 overdue, 1 selected day, 2 to complete, 3
     * completed, 4 advanced filter. Each tab case in onClick compares against this value, so
     * tapping the tab that is already active does nothing.
     *
     * Read through getFilterMode rather than this field; the dialog switch and
     * countFilteredEntries use the value stored in the database.
     *
     * Chooses the loader refreshLists calls: 0 deadlines, 1 events of selectedDate, 2 upcoming
     * list, 3 typed events, 4 month filter description.
     */
    int filterMode;
    /**
     * The load-more listeners page only while snackbar is non-null. When it is shown, they
     * dismiss it and show a retry toast instead. The toolbar handler does not open the filter dialog
     * while filterSnackbar is non-null.
     */
    Snackbar snackbar;
    /**
     * Chart used by the gesture-end callback, which passes a null array to its highlightValues
     * unless the finished gesture was a single tap.
     */
    LineChart chart;
    /**
     * Remembers the type of the last floating-menu entry and travels to the edit screen inside its
     * argument Bundle.
     */
    String entryType;
    /**
     * One Paint shared by both swipe directions, so its color is set again before every draw.
     */
    private Paint paint = new Paint();
    /**
     * Date that the calendar and toolbar title follow; day clicks and month scrolls move it, and
     * it is used when the toolbar re-expands the calendar.
     */
    Date today = new Date();
    /**
     * monthFormat uses the default locale for month names. yearFormat gives four digits, and
     * monthFormat2 gives a two-digit month such as "03".
     *
     * Produces a month name, one space and the year; updateToolbar splits this output by fixed
     * offsets.
     *
     * Gives the locale's month name followed by a four-digit year; the timeline listener relies on
     * the year being the last four characters when it splits title and subtitle.
     *
     * Default-locale month name plus a four-digit year; the title code slices this string by
     * position, so the year must stay as the last four characters after a space.
     *
     * Formato usato per mostrare il mese nella Toolbar;
     */
    private SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
    /**
     * yearFormat and monthFormat2 are locale-free numeric patterns that pull the year and the
     * 1-based month out of a Date for fillCalendarEvents.
     */
    private SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
    private SimpleDateFormat monthFormat2 = new SimpleDateFormat("MM");

    /**
     * Day passed to loadEvents when the selected-day tab is clicked; it stays 0 until assigned.
     *
     * Starts at 0 and is passed unchanged to loadEvents on every filter change, so the per-day
     * list follows whatever day was last stored here.
     *
     * Set by the timeline listener to the formatTimestamp value of the picked day, reused by
     * refreshData in mode 1 and compared with currentDate in updateView; 0 until a day is picked.
     *
     * Both hold seconds since the epoch as produced by formatToTimestamp, not milliseconds; they
     * are zero until setupCalendar first runs.
     *
     * Variabile che contiene la data attualmente selezionata;
     *
     * Day passed to loadEvents when the search view collapses. It stays 0 until assigned.
     */
    long selectedDate = 0L;
    /**
     * Nothing shown here assigns it, so while selectedDate also keeps its initial 0 the two are
     * equal and updateView picks the first tab title.
     *
     * Variabile che contiene la data corrente;
     */
    private long currentDate = 0L;
    /**
     * Menus animated in onActivityCreated, which appends fabMenu each time it runs.
     */
    private List<FloatingActionMenu> fabMenus = new ArrayList<>();
    /**
     * Posts the staggered menu runnables scheduled in onActivityCreated.
     */
    private Handler handler = new Handler();
    /**
     * Backing list of the upcoming tab; the load-more listener trims and appends to it after
     * loadUpcomingList fills it.
     *
     * Page buffers: events for loadTypedEvents, events2 for loadEvents. Each holds fresh
     * EventRecord copies, grows by up to ten per load-more tap, and is replaced on every reload.
     *
     * Lista degli eventi trovati dalla ricerca per filtro;
     *
     * Lista degli eventi mostrati in modalità Agenda;
     *
     * Backing list for RepeatDateHandler's position-based lookups. Positions passed to
     * removeEventAt and getEventIdAt index into it directly.
     *
     * Backing list for the adapter; a null entry stands for a loading row instead of a record.
     *
     * Shared by the adapters: getItemCount, getItemViewType, removeEvent and confirmStatusChange
     * all index into this same list, so positions must match what the adapter last displayed.
     *
     * Backing list for the adapter: a row's adapter position is used directly as the index into
     * this list.
     */
    private List<EventRecord> events = new ArrayList<>(), events2 = new ArrayList<>();
    /**
     * onDestroyView drops every queued callback and message on these three handlers, so no delayed
     * work runs against views that are being torn down.
     *
     * Holds delayed work tied to searching. All of it is dropped on every query change and when
     * the search collapses.
     */
    Handler removeHandler = new Handler(), deleteHandler = new Handler(), handler2 = new Handler();
    /**
     * Filled only by the interval dialog's OK button, each value coming from parseTimestamp with
     * the current dateFormat.
     */
    long filterStartDate = 0L, filterEndDate = 0L;
    /**
     * Passed to updateFilterDescription when refreshData runs with filterMode 4.
     *
     * Passed to updateFilterDescription when filterMode is 4.
     */
    int filterPriority = 0, filterYear = 0, filterMonth = 0;

    /**
     * Always 0 or 1 after loadSettings: 0 when the stored display flag is 0, 1 for any other
     * value.
     *
     * Read by convertTimeFormat: 0 selects 24-hour output, any other value selects 12-hour output.
     */
    int currentFilter;

    TextView chartLabel;
    /**
     * filterMoreButton pages the keyword search list and loadMoreButton pages the agenda list.
     * Each is visible only when its query matched more than ten records, and every load replaces
     * its click listener.
     */
    TextView filterMoreButton;
    /**
     * One button serves both loaders; each load replaces its click listener, so the button pages
     * whichever list was loaded last. It is shown only when more than ten rows exist.
     */
    TextView loadMoreButton;

    /**
     * Read by setupCalendar after loadSettings has run; its value picks the calendar's first day
     * of the week.
     */
    int selectedTab;
    /**
     * Set to the filtered category's index in applyFilters, or to its categoryFlags value when
     * chosen in the dialog.
     *
     * Category restored by the undo action in showFilterDisabled through setFilterCategory.
     */
    int chartScale;

    // date filter Description
    TextView textFilter;

    /**
     * Filter buttons for year, date interval and the three priorities, all routed to this fragment
     * as click listener.
     */
    LinearLayoutCompat btn_filtro_anno, btn_intervallo,
            btn_priorita_alta, btn_priorita_normale, btn_priorita_bassa;

    /**
     * Hidden, together with the frame_visual frame and the Txt_mostra_risultati text, by mode 5 of
     * both refreshCounts and applyFilter.
     */
    TextView btn_calendar_mostra_risultati;
    LinearLayoutCompat actionBar;
    /**
     * refreshTabs does nothing unless this view is currently shown.
     *
     * Gate for refreshCounts and applyFilter: while this view is not shown, both methods return
     * without touching counts, lists or visibility.
     */
    View chartView;
    /**
     * Shared by both loaders: each one clears the adapter when doApply is set and then installs
     * its own, so the list shows whichever loader ran last.
     *
     * Agenda RecyclerView. The loaders detach and reattach its adapter only when reset is true.
     * Without reset, the adapter already attached stays, while eventAdapter and events2 are still
     * replaced.
     */
    RecyclerView eventList;
    LinearLayoutCompat secondaryBar;
    TextView statusText;

    int[] valueArray;
    String[] labels;
    int selectedIndex;

    TextView emptyText2;

    int[] primaryValues;
    int[] secondaryValues;
    /**
     * Anchor view for every snackbar the card icons show; a null value here would break all of
     * those handlers.
     */
    LinearLayoutCompat linearData;

    /**
     * Checks WRITE_EXTERNAL_STORAGE even though the local is called readPermissionCheck.
     * getActivity() must be non-null, so this works only while the fragment is attached.
     */
    private boolean hasStoragePermission() {
        int readPermissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return readPermissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permission only when the system reports that no rationale should be shown. When
     * a rationale is due, the method returns without requesting anything.
     */
    private void requestStoragePermission() {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION_STORAGE);
        }
    }

    /**
     * The recognizer's result comes back to this fragment's onActivityResult under the given
     * requestCode. It uses the free-form language model and the device's default locale.
     */
    private void startSpeechRecognition(int requestCode) {
        // Start speech recognize activity
        Intent speechRecognition = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechRecognition.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        speechRecognition.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                Locale.getDefault().toLanguageTag());
        speechRecognition.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getResources().getString(R.string.speech_supported));

        // A device with no activity for ACTION_RECOGNIZE_SPEECH throws ActivityNotFoundException.
        // That case is caught and answered with a short toast, so the caller never sees the
        // exception.
        try {
            startActivityForResult(speechRecognition, requestCode);

        } catch (ActivityNotFoundException ae) {
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Sizes all six category arrays with countFilteredEntries(), then copies one slot per kept
     * category, using i as the next free index. When getFilterMode() returns 0 every category is
     * copied. Otherwise categories whose deadline list is empty are skipped, so a later category
     * moves down into the gap. Counts 2, 0, 5 in a non-zero mode fill slots 0 and 1 and leave i at
     * 2. countFilteredEntries() must be at least the number of kept categories, or the writes run
     * past the array end. Unused trailing slots keep null or 0.
     */
    public void loadCalendarCounts() {

        int remindersLength = countFilteredEntries();
        categoryNames = new String[remindersLength];
        categoryIds = new int[remindersLength];
        categoryTypes = new int[remindersLength];
        categoryTaskCounts = new int[remindersLength];
        categoryFlags = new int[remindersLength];
        categoryOrders = new int[remindersLength];

        // Shared output buffer for every category query
        long[] spentPerCategory = new long[1];
        List<ReminderDetail> reminderList = database.listCategories("GET_COUNT", "NULL", 0);
        int i = 0;

        for (final ReminderDetail r : reminderList) {

            // The task count is the size of the "all" deadline list for this category's name and
            // flag. spentPerCategory is handed in as an output slot on every pass, so each call
            // overwrites what the previous category left there.
            int taskCountCategory = database.listCategoryDeadlines("all",
                    r.getName(), spentPerCategory, r.getFlag()).size();

            if (getFilterMode() == 0) {
                categoryNames[i] = r.getName();
                categoryIds[i] = r.getId();
                categoryTypes[i] = r.getType();
                categoryTaskCounts[i] = taskCountCategory;
                categoryFlags[i] = r.getFlag();
                categoryOrders[i] = r.getOrder();
                i++;
            } else {
                // Only for modes other than 0: a category with no deadlines is left out without
                // advancing i.
                if (taskCountCategory == 0) {
                    continue;
                }

                categoryNames[i] = r.getName();
                categoryIds[i] = r.getId();
                categoryTypes[i] = r.getType();
                categoryTaskCounts[i] = taskCountCategory;
                categoryFlags[i] = r.getFlag();
                categoryOrders[i] = r.getOrder();
                i++;
            }
        }
    }

    /**
     * Forces the selected-day tab (mode 1) and restyles every tab the same way onClick does, but
     * it neither checks the current mode nor reloads the list. It also resets the filter tab's
     * count text to "0", which onClick never does.
     */
    public void resetTabs() {

        scrollToEnd(buttonScrollView);

        AgendaFragment.this.filterMode = 1;
        selectedTabTitle.setTextColor(selectedTextColor);
        selectedTabCount.setTextColor(selectedTextColor);
        selectedButton.setBackgroundResource(buttonBackgroundRes);
        overdueTabTitle.setTextColor(secondaryTextColor);
        dayCountLabel.setTextColor(secondaryTextColor);
        overdueTabContainer.setBackgroundResource(transparentButtonBackgroundRes);

        completedTabTitle.setTextColor(secondaryTextColor);
        completedTabCount.setTextColor(secondaryTextColor);
        completedTabContainer.setBackgroundResource(transparentButtonBackgroundRes);

        endText.setTextColor(secondaryTextColor);
        emptyText.setTextColor(secondaryTextColor);
        daCompletareButton.setBackgroundResource(transparentButtonBackgroundRes);

        filterProText.setTextColor(secondaryTextColor);
        filterProCountText.setTextColor(secondaryTextColor);
        filterProCountText.setText("0");
        filterProButton.setBackgroundResource(transparentButtonBackgroundRes);

    }


    /**
     * Returns a running counter stored under "indice_foto" in the "card_activity" preferences,
     * opened in private mode 0. apply() writes to disk in the background but updates the in-memory
     * copy at once, so the value can be read back immediately.
     */
    @SuppressLint("NewApi")
    public String nextPhotoIndex() {
        Context ctx = getActivity().getApplicationContext();
        String index;
        SharedPreferences sPref = ctx.getSharedPreferences("card_activity",0);
        SharedPreferences.Editor editor = sPref.edit();

        // First call: stores 1 and reads it back, returning "1".
        if (!sPref.contains("indice_foto")) {
            editor.putInt("indice_foto", 1);
            editor.apply();
            index = Integer.toString(sPref.getInt("indice_foto", 0));

            return index;
        } else {
            // Later calls add one to the stored value: a stored 4 becomes 5, and "5" is returned.
            // At Integer.MAX_VALUE the addition wraps to a negative number.
            int indice = sPref.getInt("indice_foto", 0);
            indice = indice + 1;
            editor.putInt("indice_foto", indice);
            editor.apply();
            index = Integer.toString(indice);

            return index;
        }

    }

    /**
     * Cancels pending handler work first, so nothing queued can touch the views released below. It
     * then releases the chart if one exists. The id lists are swapped for empty lists rather than
     * nulled, so later size or add calls on them still work. events becomes null, however, and
     * must be reassigned before any use.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        appBar.removeOnOffsetChangedListener(menuBarListener);
        Log.d("DESTROY","called from Dashboard");
        removeHandler.removeCallbacksAndMessages(null);
        deleteHandler.removeCallbacksAndMessages(null);
        handler2.removeCallbacksAndMessages(null);
        if (chart != null) {
            releaseChart();
        }

        // Dereference objects
        mainListAdapter = null;
        adapter = null;
        commitmentIds = new ArrayList<>();
        eventIds = new ArrayList<>();
        new ArrayList<>();
        eventIds2 = new ArrayList<>();
        monthNames = null;
        currencySymbol = null;
        dateFormat = null;
        categoryIcons = null;
        categoryNames = null;
        categoryIds = null;
        categoryTypes = null;
        categoryTaskCounts = null;
        categoryFlags = null;
        categoryOrders = null;
        filterAdapter = null;
        events = null;
        // These views stay alive past this fragment's view, so the arrow is hidden and the toolbar
        // loses this screen's click listener and subtitle.
        expandArrow.setVisibility(View.GONE);
        toolbar.setOnClickListener(null);
        toolbar.setSubtitle("");
    }

    /**
     * Acts only when a chart exists. It dismisses the dialog if it is showing, then releases the
     * chart. dialog must already have been created by onClick whenever chart is non-null.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (chart != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            releaseChart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Analytics are reported only while the fragment is attached. setCurrentScreen labels the
        // screen with a string resource and this class's simple name.
        FragmentActivity act = getActivity();
        if (act != null) {
            FirebaseAnalytics mFirebaseAnalytics;
            // Obtain the FirebaseAnalytics instance.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(act);
            mFirebaseAnalytics.setCurrentScreen(act, getResources().getString(R.string.screen_analytics_dashboard), AgendaFragment.class.getSimpleName());
        }

        rootView = getView();
        // rootLayout is looked up in the activity's hierarchy, not in this fragment's view.
        rootLayout = (RelativeLayout) getActivity().findViewById(R.id.relative_first);
        DisplayPreference displayPreference;
        List<DisplayPreference> themes = database
                .listGeneralSettings();
        int themeKey = 0;

        // If several settings rows exist, the theme of the last one wins. With no rows themeKey
        // stays 0, so the background is white.
        for (DisplayPreference t : themes) {
            displayPreference = t;
            themeKey = displayPreference.getTheme();
        }

        // Theme 0 gives a white background; any other value gives black.
        if (themeKey == 0) {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.md_white_1000));
        } else {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.md_black_1000));
        }

        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
        TypedArray arr = getActivity().obtainStyledAttributes(typedValue.data, new int[]{
                android.R.attr.textColorSecondary});
        getActivity().obtainStyledAttributes(typedValue.data, new int[]{
                android.R.attr.textColorTertiary});
        arr.getColor(0, Color.WHITE);

        // Settings are loaded before openFilterPanel runs, so the panel is built from the values
        // just read.
        loadSettings();
        openFilterPanel(getView());
    }

    /**
     * Hides views according to the tab index. Tabs 0 and 1 hide the empty state, tabs 2 to 4 hide
     * the list, and only tab 4 shows filterLayout. Any other value changes nothing. Apart from
     * filterLayout in tab 4, it never makes a view visible.
     */
    public void updateTabVisibility(int selectedTab) {

        switch (selectedTab) {
            case 0:
                emptyStateLayout.setVisibility(View.GONE);
                filterLayout.setVisibility(View.GONE);
                break;
            case 1:
                emptyStateLayout.setVisibility(View.GONE);
                filterLayout.setVisibility(View.GONE);
                break;
            case 2:
                recyclerView.setVisibility(View.GONE);
                filterLayout.setVisibility(View.GONE);
                break;
            case 3:
                recyclerView.setVisibility(View.GONE);
                filterLayout.setVisibility(View.GONE);
                break;
            case 4:
                recyclerView.setVisibility(View.GONE);
                filterLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Splits an integer at the hundreds place by integer division, which truncates toward zero.
     * For 1435, time1 = 14 and 1435 - 1400 = 35, giving [14, 35]. For -130 the result is [-1,
     * -30].
     */
    public long[] splitTime(final int timeTemplate) {
        long remTime;
        long time;


        long time1;
        long[] times = new long[2];
        time1 = (timeTemplate / 100);
        remTime = (time1) * 100;
        time = (timeTemplate - remTime);
        times[0] = time1;
        times[1] = time;


        return times;
    }

    /**
     * Every click, tab clicks included, first inflates the chart panel, creates a new AlertDialog
     * into the dialog field and reads the purchase list. So dialog is non-null after the first
     * click, and onPause relies on that.
     */
    @Override
    public void onClick(View v) {

        View chartPanel;
        LinearLayoutCompat  layoutChart;
        SwitchCompat nightSwitch;


        chartPanel = getActivity().getLayoutInflater().inflate(R.layout.chart_panel_task, null);
        dialog = new AlertDialog.Builder(getActivity()).create();


        final RadioGroup gruppo = (RadioGroup) chartPanel.findViewById(R.id.radioChart);
        final Button esciButton = (Button) chartPanel.findViewById(R.id.btn_esci);
        layoutChart = (LinearLayoutCompat) chartPanel.findViewById(R.id.linear_chart);

        RadioButton lastWeek = (RadioButton) chartPanel.findViewById(R.id.radiolastweek);
        RadioButton lastMonth = (RadioButton) chartPanel.findViewById(R.id.radiolastmonth);
        RadioButton last3Month = (RadioButton) chartPanel.findViewById(R.id.radiolast3month);
        nightSwitch = (SwitchCompat) chartPanel.findViewById(R.id.switch_night_mode);

        // Holds the state of the last purchase returned, or stays 0 when there are none. It is
        // compared with 1 in the premium checks below.
        int revision = 0;
        List<Purchase> purchate = database.listPurchases();
        for (Purchase p : purchate) {
            revision = p.getState();
        }

        ActionHelper actionHelper = new ActionHelper();
        switch (v.getId()) {
            // Selected-day tab: switches to mode 1, highlights only this tab and reloads the day
            // held in selectedDate.
            case R.id.btn_calendar_selected:
                if (filterMode != 1) {
                    filterMode = 1;

                    selectedTabTitle.setTextColor(selectedTextColor);
                    selectedTabCount.setTextColor(selectedTextColor);
                    selectedButton.setBackgroundResource(buttonBackgroundRes);

                    overdueTabTitle.setTextColor(secondaryTextColor);
                    dayCountLabel.setTextColor(secondaryTextColor);
                    overdueTabContainer.setBackgroundResource(transparentButtonBackgroundRes);

                    completedTabTitle.setTextColor(secondaryTextColor);
                    completedTabCount.setTextColor(secondaryTextColor);
                    completedTabContainer.setBackgroundResource(transparentButtonBackgroundRes);

                    endText.setTextColor(secondaryTextColor);
                    emptyText.setTextColor(secondaryTextColor);
                    daCompletareButton.setBackgroundResource(transparentButtonBackgroundRes);

                    filterProText.setTextColor(secondaryTextColor);
                    filterProCountText.setTextColor(secondaryTextColor);
                    filterProButton.setBackgroundResource(transparentButtonBackgroundRes);

                    loadEvents(selectedDate, true);
                }
                break;
            // Advanced-filter tab: scrolls scrollView to its end, switches to mode 4, highlights
            // only this tab and calls updateView(4, 0, true).
            case R.id.btn_calendar_filter_pro:
                if (filterMode != 4) {

                    scrollToEnd(scrollView);

                    filterMode = 4;

                    selectedTabTitle.setTextColor(secondaryTextColor);
                    selectedTabCount.setTextColor(secondaryTextColor);
                    selectedButton.setBackgroundResource(transparentButtonBackgroundRes);

                    overdueTabTitle.setTextColor(secondaryTextColor);
                    dayCountLabel.setTextColor(secondaryTextColor);
                    overdueTabContainer.setBackgroundResource(transparentButtonBackgroundRes);

                    completedTabTitle.setTextColor(secondaryTextColor);
                    completedTabCount.setTextColor(secondaryTextColor);
                    completedTabContainer.setBackgroundResource(transparentButtonBackgroundRes);

                    endText.setTextColor(secondaryTextColor);
                    emptyText.setTextColor(secondaryTextColor);
                    daCompletareButton.setBackgroundResource(transparentButtonBackgroundRes);

                    filterProText.setTextColor(selectedTextColor);
                    filterProCountText.setTextColor(selectedTextColor);
                    filterProButton.setBackgroundResource(buttonBackgroundRes);

                    updateView(4, 0, true);
                }
                break;
            // To-complete tab: switches to mode 2, highlights endText, emptyText and its button,
            // and loads the list into the fragment's view.
            case R.id.btn_calendar_da_completare:
                if (filterMode != 2) {
                    filterMode = 2;

                    selectedTabTitle.setTextColor(secondaryTextColor);
                    selectedTabCount.setTextColor(secondaryTextColor);
                    selectedButton.setBackgroundResource(transparentButtonBackgroundRes);

                    overdueTabTitle.setTextColor(secondaryTextColor);
                    dayCountLabel.setTextColor(secondaryTextColor);
                    overdueTabContainer.setBackgroundResource(transparentButtonBackgroundRes);

                    completedTabTitle.setTextColor(secondaryTextColor);
                    completedTabCount.setTextColor(secondaryTextColor);
                    completedTabContainer.setBackgroundResource(transparentButtonBackgroundRes);

                    endText.setTextColor(selectedTextColor);
                    emptyText.setTextColor(selectedTextColor);
                    daCompletareButton.setBackgroundResource(buttonBackgroundRes);

                    filterProText.setTextColor(secondaryTextColor);
                    filterProCountText.setTextColor(secondaryTextColor);
                    filterProButton.setBackgroundResource(transparentButtonBackgroundRes);

                    loadUpcomingList(getView(), true);
                }
                break;
            // Overdue tab: switches to mode 0, highlights its title, dayCountLabel and container,
            // then loads the deadlines.
            case R.id.btn_calendar_scaduti:
                if (filterMode != 0) {
                    filterMode = 0;

                    selectedTabTitle.setTextColor(secondaryTextColor);
                    selectedTabCount.setTextColor(secondaryTextColor);
                    selectedButton.setBackgroundResource(transparentButtonBackgroundRes);

                    overdueTabTitle.setTextColor(selectedTextColor);
                    dayCountLabel.setTextColor(selectedTextColor);
                    overdueTabContainer.setBackgroundResource(buttonBackgroundRes);

                    completedTabTitle.setTextColor(secondaryTextColor);
                    completedTabCount.setTextColor(secondaryTextColor);
                    completedTabContainer.setBackgroundResource(transparentButtonBackgroundRes);

                    endText.setTextColor(secondaryTextColor);
                    emptyText.setTextColor(secondaryTextColor);
                    daCompletareButton.setBackgroundResource(transparentButtonBackgroundRes);

                    filterProText.setTextColor(secondaryTextColor);
                    filterProCountText.setTextColor(secondaryTextColor);
                    filterProButton.setBackgroundResource(transparentButtonBackgroundRes);

                    loadDeadlines(getView(), true);
                }
                break;
            // Offers nine years, from five before the current year to three after it, so year Y
            // lists Y-5 through Y+3. snackbar must be non-null, since isShown() is called on it
            // before the list opens.
            case R.id.btn_filtro_anno:
                if (snackbar.isShown()) {
                    snackbar.dismiss();
                }
                final String[] years_menu = {
                        "" + (Calendar.getInstance().get(Calendar.YEAR) - 5),
                        "" + (Calendar.getInstance().get(Calendar.YEAR) - 4),
                        "" + (Calendar.getInstance().get(Calendar.YEAR) - 3),
                        "" + (Calendar.getInstance().get(Calendar.YEAR) - 2),
                        "" + (Calendar.getInstance().get(Calendar.YEAR) - 1),
                        "" + (Calendar.getInstance().get(Calendar.YEAR)),
                        "" + (Calendar.getInstance().get(Calendar.YEAR) + 1),
                        "" + (Calendar.getInstance().get(Calendar.YEAR) + 2),
                        "" + (Calendar.getInstance().get(Calendar.YEAR) + 3)
                };

                AlertDialog.Builder dialog_yearMenu = new AlertDialog.Builder(context);
                dialog_yearMenu.setTitle(getResources().getString(R.string.filter_year));
                // which is the tapped row's index in years_menu, so the label parses straight back
                // to its year number. updateFilterDescription is then called with 0.
                dialog_yearMenu.setItems(years_menu, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        filterYear = Integer.parseInt(years_menu[which]);
                        updateFilterDescription(0);
                        dialog.dismiss();
                    }
                }).show();
                break;
            // The priority and interval filters need either the last purchase's state or the
            // premium state to equal 1. Otherwise the drawer's remove-ads item is triggered and
            // checked instead of applying the filter. When allowed, high priority calls
            // updateFilterDescription(4).
            case R.id.btn_priorita_alta:
                // Without the premium purchase, open the remove-ads screen instead
                if (revision != 1 && actionHelper.getPremiumState() != 1) {
                    NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
                    navigationView.getMenu().performIdentifierAction(R.id.nav_remove_ads, 3);
                    navigationView.setCheckedItem(R.id.nav_remove_ads);
                } else {
                    if (snackbar.isShown()) {
                        snackbar.dismiss();
                    }
                    updateFilterDescription(4);
                }
                break;
            // Same premium check as above; normal priority calls updateFilterDescription(3).
            case R.id.btn_priorita_normale:
                if (revision != 1 && actionHelper.getPremiumState() != 1) {
                    NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
                    navigationView.getMenu().performIdentifierAction(R.id.nav_remove_ads, 3);
                    navigationView.setCheckedItem(R.id.nav_remove_ads);
                } else {
                    if (snackbar.isShown()) {
                        snackbar.dismiss();
                    }
                    updateFilterDescription(3);
                }
                break;
            // Same premium check; low priority calls updateFilterDescription(2).
            case R.id.btn_priorita_bassa:
                if (revision != 1 && actionHelper.getPremiumState() != 1) {
                    NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
                    navigationView.getMenu().performIdentifierAction(R.id.nav_remove_ads, 3);
                    navigationView.setCheckedItem(R.id.nav_remove_ads);
                } else {
                    if (snackbar.isShown()) {
                        snackbar.dismiss();
                    }
                    updateFilterDescription(2);
                }
                break;
            // Same premium check, then opens a start/end date dialog. Its OK button calls
            // updateFilterDescription(1).
            case R.id.btn_intervallo:
                if (revision != 1 && actionHelper.getPremiumState() != 1) {
                    NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
                    navigationView.getMenu().performIdentifierAction(R.id.nav_remove_ads, 3);
                    navigationView.setCheckedItem(R.id.nav_remove_ads);
                } else {

                    if (snackbar.isShown()) {
                        snackbar.dismiss();
                    }
                    {
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
                                getActivity());
                        LayoutInflater inflater = getActivity()
                                .getLayoutInflater();
                        View dialogLayout = inflater.inflate(R.layout.dialog_filter_periodic_interval, null);
                        final EditText startInput = (EditText) dialogLayout.findViewById(R.id.textDataPreferitaDa);
                        final EditText endInput = (EditText) dialogLayout.findViewById(R.id.textDataPreferitaA);

                        final ImageButton btn_Cancel = (ImageButton) dialogLayout.findViewById(R.id.Btn_ko);

                        // Preset both dates with today
                        Date e = new Date();
                        // dateFormat must be set at this point, because SimpleDateFormat needs a
                        // pattern. Both fields start with today's date in that pattern so they can
                        // be parsed back the same way.
                        String date = new SimpleDateFormat(dateFormat).format(e);
                        startInput.setText(date);
                        endInput.setText(date);

                        startInput.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showDatePicker(startInput);
                            }
                        });

                        endInput.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showDatePicker(endInput);
                            }
                        });

                        Button btn_Ok = (Button) dialogLayout.findViewById(R.id.Btn_ok);
                        builder.setView(dialogLayout);

                        // The dialog is shown before the OK listener is attached. This still works
                        // because the listener sits on a view inside the dialog, not on the dialog
                        // itself.
                        final Dialog addGoalDialog = builder.create();

                        addGoalDialog.show();
                        btn_Ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                List<DisplayPreference> themes = database.listGeneralSettings();
                                for (DisplayPreference t : themes) {
                                }

                                // Both fields are parsed with the same dateFormat used to fill
                                // them and stored as entered, in whichever order the user picked
                                // them. updateFilterDescription(1) then refreshes the filter
                                // description.
                                filterStartDate = parseTimestamp(startInput.getText().toString(), dateFormat);
                                filterEndDate = parseTimestamp(endInput.getText().toString(), dateFormat);
                                updateFilterDescription(1);

                                addGoalDialog.dismiss();
                            }
                        });

                        // Cancel leaves filterStartDate and filterEndDate unchanged and hides the
                        // soft keyboard.
                        btn_Cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                addGoalDialog.dismiss();

                                hideKeyboard(getActivity());
                            }
                        });
                    }
                }
                break;
            // Completed tab: switches to mode 3 and highlights only this tab. The loader receives
            // the clicked button v rather than the fragment's view, unlike the other tabs.
            case R.id.btn_calendar_completi:
                if (filterMode != 3) {
                    filterMode = 3;

                    selectedTabTitle.setTextColor(secondaryTextColor);
                    selectedTabCount.setTextColor(secondaryTextColor);
                    selectedButton.setBackgroundResource(transparentButtonBackgroundRes);

                    overdueTabTitle.setTextColor(secondaryTextColor);
                    dayCountLabel.setTextColor(secondaryTextColor);
                    overdueTabContainer.setBackgroundResource(transparentButtonBackgroundRes);

                    completedTabTitle.setTextColor(selectedTextColor);
                    completedTabCount.setTextColor(selectedTextColor);
                    completedTabContainer.setBackgroundResource(buttonBackgroundRes);

                    endText.setTextColor(secondaryTextColor);
                    emptyText.setTextColor(secondaryTextColor);
                    daCompletareButton.setBackgroundResource(transparentButtonBackgroundRes);

                    filterProText.setTextColor(secondaryTextColor);
                    filterProCountText.setTextColor(secondaryTextColor);
                    filterProButton.setBackgroundResource(transparentButtonBackgroundRes);

                    loadTypedEvents(v, true);
                }
                break;
        }
    }

    /**
     * Clears the chart's animation and tears it down, then nulls the field. Because onPause and
     * onDestroyView call this only when chart is non-null, a chart is never released twice. It
     * must only be called while chart is set.
     */
    public void releaseChart() {

        new Description();
        chart.clearAnimation();
        chart.clear();
        chart = null;
        Log.d("chart_release", "Clear Chart");

    }

    /**
     * Walks every stored filter row; a category id of -1 means no filter. If the id no longer
     * matches any category, the row is reset to -1 and the screen falls back to the unfiltered
     * state. When there are no filter rows at all, nothing is reloaded.
     */
    public void applyFilters() {

        for (Filter2 filter : database.listFilters()) {
            if (filter.getCategoryId() != -1) {

                // An empty result means the filtered category was deleted, which leads to the else
                // branch below.
                if (database.listCategories("FOREIGN KEY", "NULL",
                        filter.getCategoryId()).size() != 0) { //if category exists, set filter

                    filterActive = true;
                    chartLabel.setVisibility(View.VISIBLE);

                    // If several rows match, the last one decides both chartScale and the label
                    // text.
                    for (final ReminderDetail item : database.listCategories("FOREIGN KEY",
                            "NULL", filter.getCategoryId())) {
                        chartScale = item.getIndex();
                        chartLabel.setText(getResources().getString(R.string.filtro_attivo,
                                item.getTitle()));
                    }
                    updateFilterIcon(true);

                    // Always loads the current month and year, not the month the calendar is
                    // showing.
                    fillCalendarEvents(Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.YEAR));

                    loadDeadlines(getView(), false);
                    loadUpcomingList(getView(), false);
                    loadTypedEvents(getView(), false);
                    loadEvents(selectedDate, true);

                    resetTabs();

                } else {
                    //empty table, remove filter
                    database.setFilterCategory(-1);
                    // Shown after the database row is reset to -1, so the clearFilters reload that
                    // follows already sees no filter.
                    makeColoredSnackbar(rootView, getResources().getString(R.string.filtro_vuoto),
                            4000, getResources().getColor(R.color.md_red_700), getResources().getColor(R.color.white)).show();
                    clearFilters();
                }
            } else {
                //filter disabled
                clearFilters();
            }
        }
    }

    /**
     * Resets only the in-memory state and the label, then runs the same reload as applyFilters; it
     * leaves the database filter row untouched, so a caller that wants the filter gone must reset
     * it as well.
     */
    public void clearFilters() {

        filterActive = false;
        chartLabel.setVisibility(View.GONE);
        chartLabel.setText("");

        updateFilterIcon(false);

        fillCalendarEvents(Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.YEAR));

        loadDeadlines(getView(), false);
        loadUpcomingList(getView(), false);
        loadTypedEvents(getView(), false);
        loadEvents(selectedDate, true);

        resetTabs();

    }

    /**
     * Recolours the toolbar to match the status bar and shows the visible calendar month as title
     * with the year as subtitle.
     */
    public void updateToolbar() {

        final Toolbar tb = getActivity().findViewById(R.id.toolbar);

        //change colors accordingly
        int color;
        color = getActivity().getWindow().getStatusBarColor();

        // The toolbar is recoloured only when the status bar no longer has the theme's
        // colorPrimaryDark.
        if (color != getThemeColor(getActivity(), R.attr.colorPrimaryDark)) {
            changeToolbarColor(color);
        }

        final String s = monthFormat.format(calendarView.getFirstDayOfCurrentMonth());
        // Relies on the formatted string ending in one space and a four-digit year: for a month
        // name of n letters the length is n + 5, so substring(1, n) keeps the rest of the name
        // after its capitalised first letter, and the last four characters form the subtitle.
        tb.setTitle(s.substring(0, 1).toUpperCase() + s.substring(1, s.length() - 5));
        tb.setSubtitle(s.substring(s.length() - 4));
    }

    /**
     * Makes the menu visible and adds six buttons. Each click restyles its own button, builds an
     * argument Bundle, opens an edit screen in frame_container under the tag "fragment" with slide
     * animations, refreshes alarms and hides the menu again. Because the menu is left invisible,
     * this method must run again to show it.
     */
    public void setupFabMenu() {

        //define colors
        fabMenu = getActivity().findViewById(R.id.menu_red);
        fabMenu.removeAllMenuButtons();
        fabMenu.setVisibility(View.VISIBLE);

        fabMenu.setClosedOnTouchOutside(true);
        fabMenu.hideMenuButton(false);

            //add as child to the FAB menu
            final FloatingActionButton getLabel = new FloatingActionButton(getActivity());
            //change color at runtime
            getLabel.setColorNormal(getThemeColor(getActivity(), R.attr.colorPrimary));
            getLabel.setButtonSize(1);

            getLabel.setLabelText(getString(R.string.fab_testo_impegno));

            getLabel.setImageResource(R.drawable.baseline_event_white_24dp);

            fabMenu.addMenuButton(getLabel);

            getLabel.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getLabel.setLabelColors(ContextCompat.getColor(context, R.color.md_grey_500), ContextCompat.getColor(context, R.color.md_grey_200), ContextCompat.getColor(context, R.color.md_white_1000));
                            getLabel.setLabelTextColor(ContextCompat.getColor(context, R.color.black));

                            // Stored in the field first, then copied into the Bundle under "TIPO
                            // INSERIMENTO", which is how the edit screen is told which entry type
                            // to create.
                            entryType = "IMPEGNO";

                            final Bundle b = new Bundle();
                            b.putString("TIPO INSERIMENTO", entryType);

                            Fragment frag = new MemoEditFragment();
                            frag.setArguments(b);

                            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                            ft.setCustomAnimations(R.animator.slide_left_in, R.animator.slide_right_out, R.animator.slide_right_in, R.animator.slide_left_out);
                            ft.replace(R.id.frame_container, frag, "fragment");
                            ft.commit();

                            // Clears the drawer selection, since the edit screen is not one of its
                            // entries.
                            uncheckMenuItems(navigationView);

                            alarmScheduler.refreshAlarms();

                            // INVISIBLE keeps the menu's space in the layout; setupFabMenu sets it
                            // back to VISIBLE.
                            fabMenu.setVisibility(View.INVISIBLE);
                        }
                    }
            );

            final FloatingActionButton getLabel2 = new FloatingActionButton(getActivity());

            getLabel2.setColorNormal(getThemeColor(getActivity(), R.attr.colorPrimary));
            getLabel2.setButtonSize(1);

            getLabel2.setLabelText(getString(R.string.fab_testo_scadenza));

            getLabel2.setImageResource(R.drawable.ic_payment_white_24dp);

            fabMenu.addMenuButton(getLabel2);

            getLabel2.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getLabel2.setLabelColors(ContextCompat.getColor(context, R.color.md_grey_500), ContextCompat.getColor(context, R.color.md_grey_200), ContextCompat.getColor(context, R.color.md_white_1000));
                            getLabel2.setLabelTextColor(ContextCompat.getColor(context, R.color.black));

                            // Same flow as the first button, with a different entry type.
                            entryType = "SCADENZA";

                            final Bundle b = new Bundle();
                            b.putString("TIPO INSERIMENTO", entryType);

                            Fragment frag = new MemoEditFragment();
                            frag.setArguments(b);

                            FragmentTransaction ft = getFragmentManager().beginTransaction();

                            ft.setCustomAnimations(R.animator.slide_left_in, R.animator.slide_right_out, R.animator.slide_right_in, R.animator.slide_left_out);
                            ft.replace(R.id.frame_container, frag, "fragment");
                            ft.commit();

                            uncheckMenuItems(navigationView);

                            alarmScheduler.refreshAlarms();

                            fabMenu.setVisibility(View.INVISIBLE);

                        }
                    }
            );

            final FloatingActionButton getLabel4 = new FloatingActionButton(getActivity());

            getLabel4.setButtonSize(1);
            getLabel4.setColorNormal(getThemeColor(getActivity(), R.attr.colorPrimary));

            getLabel4.setLabelText(getString(R.string.fab_testo_appunto));

            getLabel4.setImageResource(R.drawable.ic_event_note_white_24dp);

            fabMenu.addMenuButton(getLabel4);

            getLabel4.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getLabel4.setLabelColors(ContextCompat.getColor(context, R.color.md_grey_500), ContextCompat.getColor(context, R.color.md_grey_200), ContextCompat.getColor(context, R.color.md_white_1000));
                            getLabel4.setLabelTextColor(ContextCompat.getColor(context, R.color.black));

                            // Same flow as the first button, with a different entry type.
                            entryType = "APPUNTO";

                            final Bundle b = new Bundle();
                            b.putString("TIPO INSERIMENTO", entryType);

                            Fragment frag = new MemoEditFragment();
                            frag.setArguments(b);

                            FragmentTransaction ft = getFragmentManager().beginTransaction();

                            ft.setCustomAnimations(R.animator.slide_left_in, R.animator.slide_right_out, R.animator.slide_right_in, R.animator.slide_left_out);
                            ft.replace(R.id.frame_container, frag, "fragment");
                            ft.commit();

                            uncheckMenuItems(navigationView);

                            alarmScheduler.refreshAlarms();

                            fabMenu.setVisibility(View.INVISIBLE);
                        }
                    }
            );

            final FloatingActionButton getLabel3 = new FloatingActionButton(getActivity());

            getLabel3.setColorNormal(getThemeColor(getActivity(), R.attr.colorPrimary));
            getLabel3.setButtonSize(1);

            getLabel3.setLabelText(getString(R.string.fab_testo_lista));

            getLabel3.setImageResource(R.drawable.ic_list_white_24dp);

            fabMenu.addMenuButton(getLabel3);

            getLabel3.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getLabel3.setLabelColors(ContextCompat.getColor(context, R.color.md_grey_500), ContextCompat.getColor(context, R.color.md_grey_200), ContextCompat.getColor(context, R.color.md_white_1000));
                            getLabel3.setLabelTextColor(ContextCompat.getColor(context, R.color.black));

                            // Unlike the other buttons, this one leaves entryType unchanged,
                            // passes "ADD_EDIT" = "NUOVA" and leaves the drawer selection as it
                            // is.
                            Fragment frag = new TypologyAddEditFragment();

                            Bundle b = new Bundle();
                            b.putString("ADD_EDIT", "NUOVA");
                            frag.setArguments(b);

                            getFragmentManager();
                            FragmentTransaction ft = getFragmentManager().beginTransaction();

                            ft.setCustomAnimations(R.animator.slide_left_in, R.animator.slide_right_out, R.animator.slide_right_in, R.animator.slide_left_out);
                            ft.replace(R.id.frame_container, frag, "fragment");
                            ft.commit();

                            alarmScheduler.refreshAlarms();

                            fabMenu.setVisibility(View.INVISIBLE);
                        }
                    }
            );

            final FloatingActionButton getLabel5 = new FloatingActionButton(getActivity());

            // Uses a fixed colour instead of the theme's colorPrimary, which sets the two
            // event-date buttons apart from the others.
            getLabel5.setColorNormal(getResources().getColor(R.color.md_light_green_500));
            getLabel5.setButtonSize(1);

            getLabel5.setLabelText(getString(R.string.fab_testo_compleano));

            getLabel5.setImageResource(R.drawable.baseline_cake_white_24dp);

            fabMenu.addMenuButton(getLabel5);

            getLabel5.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getLabel5.setLabelColors(ContextCompat.getColor(context, R.color.md_grey_500), ContextCompat.getColor(context, R.color.md_grey_200), ContextCompat.getColor(context, R.color.md_white_1000));
                            getLabel5.setLabelTextColor(ContextCompat.getColor(context, R.color.black));

                            entryType = "COMPLEANNO";

                            final Bundle b = new Bundle();
                            // Birthday and anniversary entries share BirthdayEditFragment and are
                            // told apart by the value under "INSERIMENTO COMPL", not "TIPO
                            // INSERIMENTO".
                            b.putString("INSERIMENTO COMPL", entryType);

                            Fragment frag = new BirthdayEditFragment();
                            frag.setArguments(b);

                            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                            // Vertical slide animations, while the other entry types slide
                            // horizontally.
                            ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_out_up);
                            ft.replace(R.id.frame_container, frag, "fragment");
                            ft.commit();

                            uncheckMenuItems(navigationView);

                            alarmScheduler.refreshAlarms();

                            fabMenu.setVisibility(View.INVISIBLE);

                        }
                    }
            );

            final FloatingActionButton getLabel6 = new FloatingActionButton(getActivity());

            getLabel6.setColorNormal(getResources().getColor(R.color.md_purple_400));
            getLabel6.setButtonSize(1);

            getLabel6.setLabelText(getString(R.string.fab_testo_anniversario));

            getLabel6.setImageResource(R.drawable.baseline_spa_white_24dp);

            fabMenu.addMenuButton(getLabel6);

            getLabel6.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getLabel6.setLabelColors(ContextCompat.getColor(context, R.color.md_grey_500), ContextCompat.getColor(context, R.color.md_grey_200), ContextCompat.getColor(context, R.color.md_white_1000));
                            getLabel6.setLabelTextColor(ContextCompat.getColor(context, R.color.black));

                            // Same flow as the birthday button, only with the anniversary value.
                            entryType = "ANNIVERSARIO";

                            final Bundle b = new Bundle();
                            b.putString("INSERIMENTO COMPL", entryType);

                            Fragment frag = new BirthdayEditFragment();
                            frag.setArguments(b);

                            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                            ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_out_up);
                            ft.replace(R.id.frame_container, frag, "fragment");
                            ft.commit();

                            uncheckMenuItems(navigationView);

                            alarmScheduler.refreshAlarms();

                            fabMenu.setVisibility(View.INVISIBLE);
                        }
                    }
            );
    }

    /**
     * When several settings rows exist, the last one wins. With no rows, the locals stay 0, which
     * means euro, currentFilter 0 and "dd-MM-yyyy", while selectedTab keeps its previous value.
     */
    public void loadSettings() {

        int currency = 0;

        int growUp = 0;
        int dateFormat = 0;

        for (DisplayPreference setting : database.listGeneralSettings()) {

            currency = setting.getCurrency();
            growUp = setting.getDisplayFlag();

            dateFormat = setting.getDateStyle();

            selectedTab = setting.getSelectedTab();
        }

        // A currency code other than 0, 1 or 2 leaves currencySymbol as it was, which may be null
        // on the first call.
        if (currency == 0) { //euro
            currencySymbol = getResources().getString(R.string.setting_simbolo_euro);
        } else if (currency == 1) { //dollaro
            currencySymbol = getResources().getString(R.string.setting_simbolo_dollaro);
        } else if (currency == 2) { //sterlina
            currencySymbol = getResources().getString(R.string.setting_simbolo_sterlina);
        }

        if (growUp == 0) {
            currentFilter = 0;
        } else {
            currentFilter = 1;
        }

        // The local dateFormat shadows the field, so the assignments below need this.
        if (dateFormat == 0) {
            this.dateFormat = "dd-MM-yyyy";
        } else {
            this.dateFormat = "yyyy-MM-dd";
        }
    }

    /**
     * Builds a dialog listing one row per category plus a header with a switch for the filter
     * mode. The switch writes the mode, dismisses the dialog and reopens it so the list is built
     * again. Tapping a row stores that category as the filter, applies it and confirms with a
     * snackbar.
     */
    public void showFilterDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View layout = getActivity().getLayoutInflater().inflate(R.layout.lista_dashboard, null);

        final ListView lv = layout.findViewById(R.id.lv);

        // The last settings row decides the theme; 0 gives a light list background and any other
        // value a dark one.
        int theme = 0;
        for (DisplayPreference setting : database.listGeneralSettings()) {
            theme = setting.getTheme();
        }

        if (theme == 0) {
            lv.setBackgroundColor(getResources().getColor(R.color.md_grey_200));
        } else {
            lv.setBackgroundColor(getResources().getColor(R.color.md_grey_950));
        }

        final List<ColorOption> tagsNew = new LinkedList<ColorOption>();

        //change height and width of dialog by changing LayoutParams of the ListView

        final int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
        // The ListView is sized to the screen: on a 1080 × 1920 display, 0.90 and 0.70 give 972 ×
        // 1344 pixels, which in turn sizes the dialog.
        final int dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.70);

        final RelativeLayout.LayoutParams lvParams = new RelativeLayout.LayoutParams(dialogWidth, dialogHeight);

        final View header = getActivity().getLayoutInflater().inflate(R.layout.header_filter, null);

        lv.setLayoutParams(lvParams);
        // The header takes list position 0, so every category row sits one position after its
        // index in the arrays.
        lv.addHeaderView(header);

        builder.setView(layout);

        // Builds one option per category name from the parallel arrays, in the same order, so list
        // position p maps back to array index p - 1.
        for (int i = 0; i <= categoryNames.length - 1; i++) {
            tagsNew.add(i, new ColorOption(categoryNames[i], categoryTaskCounts[i], categoryIds[i], categoryOrders[i], categoryTypes[i]));
        }

        final CategoryAdapter adapter = new CategoryAdapter(getActivity(), tagsNew);

        // Created before the switch listener so the listener can dismiss this same dialog
        // instance.
        final Dialog dia = builder.create();

        final SwitchCompat sw = header.findViewById(R.id.switch_show);
        // The switch shows the stored mode: 0 leaves it off, any other value turns it on.
        if (getFilterMode() == 0) {
            sw.setChecked(false);
        } else {
            sw.setChecked(true);
        }

            // Both branches differ only in the stored value (1 when on, 0 when off); each reloads
            // counts and reopens the dialog so the list reflects the new mode.
            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        database.setFilterOption(1);
                        loadCalendarCounts();
                        dia.dismiss();
                        showFilterDialog();
                    } else {
                        database.setFilterOption(0);
                        loadCalendarCounts();
                        dia.dismiss();
                        showFilterDialog();
                    }
                }
            });

        lv.setAdapter(adapter);

        dia.show();

        lv.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // position 0 is the header
                        if (position < 1) {
                            return;
                        }

                        // The category id that gets stored comes from categoryFlags, not
                        // categoryIds, at the same index as the name shown.
                        chartScale = categoryFlags[position - 1];
                        database.setFilterCategory(categoryFlags[position - 1]);

                        chartLabel.setText(getResources().getString(R.string.filtro_attivo,
                                categoryNames[position - 1]));

                        filterActive = true;

                        // applyFilters reads the id back from the database and reloads every list
                        // with the filter.
                        applyFilters();

                        dia.dismiss();

                        makeColoredSnackbar(rootView, getResources().getString(R.string.filtro_attivato,
                                categoryNames[position - 1]), 3000, getResources().getColor(R.color.md_teal_700),
                                getResources().getColor(R.color.white)).show();
                    }
                }
        );
    }

    /**
     * Asks every placed WidgetProvider widget to reload the data of its listViewWidget collection;
     * with no widgets placed, nothing is notified.
     */
    public void refreshWidgets() {
        // refresh action
        final AppWidgetManager appWidgetManager;
        final int[] allWidgetIds;

        appWidgetManager = AppWidgetManager.getInstance(getActivity());
        ComponentName me = new ComponentName(getActivity(), WidgetProvider.class);

        allWidgetIds = appWidgetManager.getAppWidgetIds(me);
        Log.d("WIDGET_ACTIVE", "Number of widgets: " + allWidgetIds.length);

        if (allWidgetIds.length != 0) {
            // notifyAppWidgetViewDataChanged makes the widget's collection service fetch its data
            // again, so the widget list catches up with database changes.
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);

            if (widgetManager != null) {

                widgetManager.notifyAppWidgetViewDataChanged(
                        widgetManager.getAppWidgetIds(new ComponentName(context,
                                WidgetProvider.class)), R.id.listViewWidget);

            }
        }
    }

    /**
     * Counts the categories that the filter dialog would list. In mode 0 every category counts;
     * otherwise only those with at least one deadline. For five categories of which two have
     * deadlines, the result is 5 in mode 0 and 2 otherwise. The deadline query runs for each
     * category in both modes.
     */
    public int countFilteredEntries() {

        final long[] dateList = new long[1];
        int count = 0;
        for (final ReminderDetail item : database.listCategories("GET_COUNT", "NULL", 0)) {

            int dimensions = database.listCategoryDeadlines("all", item.getTitle(), dateList, item.getIndex()).size();

            if (getFilterMode() == 0) { //inclusive
                count++;
            } else {
                if (dimensions != 0) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Returns the option of the last filter row, or 0 when there are no rows.
     */
    public int getFilterMode() {
        int mode = 0;
        for (Filter2 filter : database.listFilters()) {
            mode = filter.getFilterOption();
        }
        return mode;
    }

    /**
     * Gives the two text buttons the same light blue colour.
     */
    public void setTitleColors() {
        final int c = getResources().getColor(R.color.md_blue_200);
        filterMoreButton.setTextColor(c);
        loadMoreButton.setTextColor(c);
    }

    /**
     * Returns the last day of the month before the given one, at the current time of day, not a
     * midnight start. Calendar months are 0-based, so month 2 resolves to the last day of month 1
     * of that year.
     */
    public long getMonthStartMillis(final int month, final int year) {
        final Calendar c = Calendar.getInstance();
        // Moving to day 1 before changing year and month keeps a day such as the 31st from rolling
        // into the following month when the target month is shorter.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        // getActualMinimum is 1, so day 0 is set, and the lenient Calendar resolves it to the last
        // day of the previous month.
        c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH) - 1);
        return c.getTimeInMillis();
    }

    /**
     * Returns the last day of the given month at the current time of day; for month 1 this is day
     * 29 in a leap year and day 28 otherwise.
     */
    public long getMonthEndMillis(final int month, final int year) {
        final Calendar c = Calendar.getInstance();
        // Same rollover guard as in getMonthStartMillis: move to day 1 before changing year and
        // month.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return c.getTimeInMillis();
    }

    /**
     * Animates the status bar from fromColor to the theme's colorPrimaryDark, alongside a second
     * animator running from fromColor to colorPrimary over the same duration.
     */
    public void changeToolbarColor(int fromColor) {
        final Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        // ArgbEvaluator blends each channel of the two colors separately instead of interpolating
        // the packed int as one number, which would produce unrelated hues midway.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, getThemeColor(getActivity(), R.attr.colorPrimary));
        ValueAnimator colorAnimation_status_bar = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, getThemeColor(getActivity(), R.attr.colorPrimaryDark));
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
            }
        });
        colorAnimation_status_bar.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                try {
                    // The animated value comes back boxed, so the cast unboxes the blended ARGB
                    // color; if the fragment has lost its activity, getActivity() returns null and
                    // the exception from this call is caught and logged, so an animation outliving
                    // the screen does not crash it.
                    getActivity().getWindow().setStatusBarColor((int) animator.getAnimatedValue());
                } catch (Exception e) {
                    Log.d("OK", "error ChangeColorToolbar");
                }
            }
        });
        // Both animators read the same duration resource and start with no delay, so the two
        // colors change in step.
        colorAnimation.setDuration(getResources().getInteger(R.integer.valore_fade_toolbar));
        colorAnimation.setStartDelay(0);
        colorAnimation.start();
        colorAnimation_status_bar.setDuration(getResources().getInteger(R.integer.valore_fade_toolbar));
        colorAnimation_status_bar.setStartDelay(0);
        colorAnimation_status_bar.start();
    }

    /**
     * Writes the description of the chosen filter into textFilter and records the choice in
     * filterMonth, which always equals whatIs for 0 to 4 and is what applyFilter later
     * replays. Cases 2, 3 and 4 first set filterPriority to 0, 1 and 2, so a call with 3 counts
     * priority 1 under the normal-priority label. Any other whatIs leaves the text and all state
     * unchanged.
     */
    public void updateFilterDescription(int whatIs) {

        switch (whatIs) {
            case 0:
                // Year filter: filterYear fills the first placeholder and the count from
                // countYearEvents for that year fills the second.
                textFilter.setText(getResources().getString(R.string.filter_date_year, "" + filterYear, "" + loadItemsByCategory(true, filterYear)));
                filterMonth = 0;
                break;

            case 1:
                // The stored bounds are divided by 1000 before formatting and counting; integer
                // division drops the remainder, so 1999 becomes 1.
                textFilter.setText(getResources().getString(R.string.filter_date_pro_interval_description,
                        formatTimestamp(filterStartDate / 1000, dateFormat),
                        formatTimestamp(filterEndDate / 1000, dateFormat),
                        "" + loadItemsInRange(true, filterStartDate / 1000, filterEndDate / 1000)));
                filterMonth = 1;
                break;

            case 2:
                // filterPriority has to be assigned before countPriorityEvents receives it on
                // the next line, so this order must stay.
                filterPriority = 0;
                textFilter.setText(getResources().getString(R.string.filter_date_pro_interval_priority,
                        "" + getResources().getString(R.string.filter_date_pro_priorita_bassa),
                        "" + loadEvents(true, filterPriority)));
                filterMonth = 2;
                break;

            case 3:
                filterPriority = 1;
                textFilter.setText(getResources().getString(R.string.filter_date_pro_interval_priority,
                        "" + getResources().getString(R.string.filter_date_pro_priorita_normale),
                        "" + loadEvents(true, filterPriority)));
                filterMonth = 3;
                break;

            case 4:
                filterPriority = 2;
                textFilter.setText(getResources().getString(R.string.filter_date_pro_interval_priority,
                        "" + getResources().getString(R.string.filter_date_pro_priorita_alta),
                        "" + loadEvents(true, filterPriority)));
                filterMonth = 4;
                break;
        }
    }

    /**
     * Recounts the same filter kinds as updateFilterDescription but queries database directly, once per
     * filter from listFilters; each loop pass replaces event_count, so the text shows the size for
     * the last filter returned, or 0 when listFilters is empty. Unlike updateFilterDescription, it
     * leaves filterMonth untouched.
     */
    public void updateFilterCount(int whatIs) {
        int event_count = 0;

        switch (whatIs) {
            case 0:
                for (Filter2 selectedFilter : database.listFilters()){
                    event_count = database.listYearDeadlines(filterYear, selectedFilter.getCategoryId()).size();
                }
                textFilter.setText(getResources().getString(R.string.filter_date_year, "" + filterYear, "" + event_count));
                break;

            case 1:
                for (Filter2 selectedFilter : database.listFilters()){
                    event_count = database.listDeadlinesBetween(filterStartDate / 1000, filterEndDate / 1000, selectedFilter.getCategoryId()).size();
                }

                textFilter.setText(getResources().getString(R.string.filter_date_pro_interval_description,
                        formatTimestamp(filterStartDate / 1000, dateFormat),
                        formatTimestamp(filterEndDate / 1000, dateFormat),
                        event_count + ""));
                break;

            case 2:
                // Priority codes passed to database are 0 low, 1 normal and 2 high, paired with the
                // bassa, normale and alta labels.
                filterPriority = 0;

                for (Filter2 selectedFilter : database.listFilters()){
                    event_count = database.listDeadlinesByPriority(filterPriority, selectedFilter.getCategoryId()).size();
                }
                textFilter.setText(getResources().getString(R.string.filter_date_pro_interval_priority,
                        "" + getResources().getString(R.string.filter_date_pro_priorita_bassa),
                        event_count + ""));
                break;

            case 3:
                filterPriority = 1;
                for (Filter2 selectedFilter : database.listFilters()){
                    event_count = database.listDeadlinesByPriority(filterPriority, selectedFilter.getCategoryId()).size();
                }
                textFilter.setText(getResources().getString(R.string.filter_date_pro_interval_priority,
                        "" + getResources().getString(R.string.filter_date_pro_priorita_normale),
                        event_count + ""));
                break;

            case 4:
                filterPriority = 2;
                for (Filter2 selectedFilter : database.listFilters()){
                    event_count = database.listDeadlinesByPriority(filterPriority, selectedFilter.getCategoryId()).size();
                }
                textFilter.setText(getResources().getString(R.string.filter_date_pro_interval_priority,
                        "" + getResources().getString(R.string.filter_date_pro_priorita_alta),
                        event_count + ""));
                break;
        }

        // if is == 0 text empty operazione
        if (event_count == 0 && eventAdapter.getItemCount() == 0) {
            // Reached only when the filter count and the adapter are both zero; otherwise neither
            // empty view is changed. The visibility checks stop each fade from replaying on a view
            // already in its target state.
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

    /**
     * Recomputes one header counter and hands it to updateView, but the slot number does not
     * always match mode: mode 3 goes to slot 2 and mode 4 to slot 3, mode 2 delegates to
     * updateFilterCount with the last filter kind, and mode 5 hides the results frame and buttons.
     * As in updateFilterCount, each loop pass replaces the count, so the value for the last filter
     * is used.
     */
    public void refreshCounts(int mode) {
        if (chartView.isShown()) {
            switch (mode) {
                case 0:
                    int scadutiCount = 0;
                    // A one-element array holding the daysFromNowTimestamp value for offset 0,
                    // passed as the date argument of the overdue queries.
                    long[] start_today = {daysFromNowTimestamp(0, dateFormat)};
                    for (Filter2 selectedFilter : database.listFilters()){

                        // A filter category of -1 takes the query over all deadlines; any other one
                        // narrows to a category named by the title of the last entry
                        // listCategories returns for that filter, or the empty string when it
                        // returns none.
                        if (selectedFilter.getCategoryId() != -1) {
                            String categoryName = "";
                            for (ReminderDetail categoryFilter : database.listCategories("FOREIGN KEY", "NULL", selectedFilter.getCategoryId()))
                                categoryName = categoryFilter.getTitle();

                            scadutiCount = database.listCategoryDeadlines("fragment_scaduti", categoryName, start_today, selectedFilter.getCategoryId()).size();
                        } else {
                            scadutiCount = database.listDeadlinesByMode("fragment_scaduti", start_today, 0).size();
                        }

                    }
                    updateView(0, scadutiCount, false);
                    break;

                case 1:
                    int allGoodCount = 0;
                    long[] dateTimestamp = {daysFromNowTimestamp(0, dateFormat)};

                    for (Filter2 selectedFilter : database.listFilters()){

                        if (selectedFilter.getCategoryId() != -1) {
                            String categoryName = "";
                            for (ReminderDetail categoryFilter : database.listCategories("FOREIGN KEY", "NULL", selectedFilter.getCategoryId()))
                                categoryName = categoryFilter.getTitle();

                            // Counts deadlines on selectedDate for the filter; category -1 counts
                            // them over all lists, and the count kept is that of the
                            // last filter.
                            allGoodCount = database.listDeadlinesOnDay(selectedDate, selectedFilter.getCategoryId()).size();
                        } else {
                            allGoodCount = database.listDeadlinesOnDay(selectedDate, -1).size();
                        }

                    }
                    updateView(1, allGoodCount, false);
                    break;

                case 2:
                    updateFilterCount(filterMonth);
                    break;

                case 3:
                    int symbolCount = 0;
                    // The range from getDateRange with 0 and 50000 feeds both upcoming queries
                    // below, in place of the single-value array of the overdue case.
                    long[] start_mese_avanti = getDateRange(0, 50000, dateFormat);

                    for (Filter2 selectedFilter : database.listFilters()){

                        if (selectedFilter.getCategoryId() != -1) {
                            String categoryName = "";
                            for (ReminderDetail categoryFilter : database.listCategories("FOREIGN KEY", "NULL", selectedFilter.getCategoryId()))
                                categoryName = categoryFilter.getTitle();

                            symbolCount = database.listCategoryDeadlines("prossimamente", categoryName, start_mese_avanti, selectedFilter.getCategoryId()).size();
                        } else {
                            symbolCount = database.listDeadlinesByMode("prossimamente", start_mese_avanti, 0).size();
                        }

                    }
                    updateView(2, symbolCount, false);
                    break;

                case 4:
                    int addAll = 0;

                    for (Filter2 selectedFilter : database.listFilters()){

                        if (selectedFilter.getCategoryId() != -1) {
                            for (ReminderDetail categoryFilter : database.listCategories("FOREIGN KEY", "NULL", selectedFilter.getCategoryId()))
                                categoryFilter.getTitle();

                            // Non-default filters count completed deadlines with the tipologia
                            // mode, while category -1 uses all.
                            addAll = database.listCompletedDeadlines("tipologia", selectedFilter.getCategoryId()).size();
                        } else {
                            addAll = database.listCompletedDeadlines("all", selectedFilter.getCategoryId()).size();
                        }
                    }
                    updateView(3, addAll, false);
                    break;

                case 5:
                    FrameLayout selectedFrame = (FrameLayout) getActivity().findViewById(R.id.frame_visual);
                    TextView resultsButton = (TextView) getActivity().findViewById(R.id.Txt_mostra_risultati);

                    // setPaintFlags replaces every paint flag with the underline flag alone before
                    // the view is hidden.
                    resultsButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                    selectedFrame.setVisibility(View.GONE);
                    resultsButton.setVisibility(View.GONE);
                    btn_calendar_mostra_risultati.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Reloads the list for one filter kind, passing true to the loader only when filterMode equals
     * the paired mode: kind 0 pairs with mode 0, 1 with 1, 3 with 2 and 4 with 3. Kind 2 pairs
     * with mode 4 and only re-runs updateFilterDescription with the stored filterMonth, doing
     * nothing in other modes. The whole method is skipped while chartView is hidden.
     */
    public void applyFilter(int whatIs) {
        if (chartView.isShown()) {
            switch (whatIs) {
                case 0:
                    if (filterMode == 0) {
                        loadDeadlines(rootView, true);
                    } else {
                        loadDeadlines(rootView, false);
                    }
                    break;

                case 1:
                    if (filterMode == 1) {
                        // Uses the stored selectedDate, which stays 0 until something assigns it.
                        loadEvents(selectedDate, true);
                    } else {
                        loadEvents(selectedDate, false);
                    }
                    break;

                case 2:
                    if (filterMode == 4) {
                        updateFilterDescription(filterMonth);
                    }
                    break;

                case 3:
                    if (filterMode == 2) {
                        loadUpcomingList(rootView, true);
                    } else {
                        loadUpcomingList(rootView, false);
                    }
                    break;

                case 4:
                    if (filterMode == 3) {
                        loadTypedEvents(rootView, true);
                    } else {
                        loadTypedEvents(rootView, false);
                    }
                    break;

                case 5:
                    // Same hiding steps as mode 5 of refreshCounts; both look these views up in
                    // the activity rather than in rootView, so they must exist in the activity's
                    // layout.
                    FrameLayout selectedFrame = (FrameLayout) getActivity().findViewById(R.id.frame_visual);
                    TextView resultsButton = (TextView) getActivity().findViewById(R.id.Txt_mostra_risultati);

                    resultsButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                    selectedFrame.setVisibility(View.GONE);
                    resultsButton.setVisibility(View.GONE);
                    btn_calendar_mostra_risultati.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Binds header labels, counters, scrollers and filter buttons from view and registers this
     * fragment as their click listener, starts in list mode 1 with the selected-day header tinted,
     * then picks the day or night palette from the stored theme mode.
     */
    public void initCalendarViews(View view) {
        // header labels
        overdueTabTitle = (TextView) view.findViewById(R.id.text_calendar_scaduti);
        selectedTabTitle = (TextView) view.findViewById(R.id.text_calendar_selected);
        completedTabTitle = (TextView) view.findViewById(R.id.text_calendar_completi);
        endText = (TextView) view.findViewById(R.id.text_calendar_da_completare);
        filterProText = (TextView) view.findViewById(R.id.text_calendar_filter_pro);

        // count elements
        dayCountLabel = (TextView) view.findViewById(R.id.text_calendar_scaduti_count);
        selectedTabCount = (TextView) view.findViewById(R.id.text_calendar_selected_count);
        completedTabCount = (TextView) view.findViewById(R.id.text_calendar_completi_count);
        emptyText = (TextView) view.findViewById(R.id.text_calendar_da_completare_count);
        filterProCountText = (TextView) view.findViewById(R.id.text_calendar_filter_pro_count);

        buttonScrollView = (HorizontalScrollView) view.findViewById(R.id.HorScrollViewButton);
        scrollView = (HorizontalScrollView) view.findViewById(R.id.HorScrollViewButtonFilter);

        // Button to filter
        overdueTabContainer = (LinearLayoutCompat) view.findViewById(R.id.btn_calendar_scaduti);
        overdueTabContainer.setOnClickListener(this);

        // filter card
        filterLayout = (LinearLayoutCompat) view.findViewById(R.id.card_filter_pro);

        // selectedTabTitle and selectedTabCount were found above, so they can be tinted here; the selected-day
        // header is the one highlighted at start, matching filterMode 1.
        selectedButton = (LinearLayoutCompat) view.findViewById(R.id.btn_calendar_selected);
        selectedButton.setOnClickListener(this);
        selectedTabTitle.setTextColor(selectedTextColor);
        selectedTabCount.setTextColor(selectedTextColor);

        // Select mode
        filterMode = 1;

        completedTabContainer = (LinearLayoutCompat) view.findViewById(R.id.btn_calendar_completi);
        completedTabContainer.setOnClickListener(this);

        daCompletareButton = (LinearLayoutCompat) view.findViewById(R.id.btn_calendar_da_completare);
        daCompletareButton.setOnClickListener(this);

        filterProButton = (LinearLayoutCompat) view.findViewById(R.id.btn_calendar_filter_pro);
        filterProButton.setOnClickListener(this);

        btn_filtro_anno = (LinearLayoutCompat) view.findViewById(R.id.btn_filtro_anno);
        btn_filtro_anno.setOnClickListener(this);

        btn_intervallo = (LinearLayoutCompat) view.findViewById(R.id.btn_intervallo);
        btn_intervallo.setOnClickListener(this);

        btn_priorita_bassa = (LinearLayoutCompat) view.findViewById(R.id.btn_priorita_bassa);
        btn_priorita_bassa.setOnClickListener(this);

        btn_priorita_normale = (LinearLayoutCompat) view.findViewById(R.id.btn_priorita_normale);
        btn_priorita_normale.setOnClickListener(this);

        btn_priorita_alta = (LinearLayoutCompat) view.findViewById(R.id.btn_priorita_alta);
        btn_priorita_alta.setOnClickListener(this);

        // get preference
        int themeMode = 0;
        // When several settings rows exist the last one wins; with none, themeMode stays 0 and the
        // day palette applies.
        for (DisplayPreference request_theme : database.listGeneralSettings()) {
            themeMode = request_theme.getThemeMode();
        }

        // set Drawabl button
        if (themeMode == 0) {
            // Theme 0 takes its accent from colorPrimary, grey 800 details and the day button
            // backgrounds; any other value selects white, grey 500 and the night backgrounds.
            selectedTextColor = getThemeColor(getActivity(), R.attr.colorPrimary);
            getResources().getColor(R.color.md_grey_800);
            secondaryTextColor = getResources().getColor(R.color.md_grey_800);
            // These fields hold drawable resource ids, not loaded drawables.
            buttonBackgroundRes = R.drawable.button_calendar_day;
            transparentButtonBackgroundRes = R.drawable.button_calendar_transparent_day;

        } else {
            selectedTextColor = getResources().getColor(R.color.md_white_1000);
            getResources().getColor(R.color.md_white_1000);
            secondaryTextColor = getResources().getColor(R.color.md_grey_500);

            buttonBackgroundRes = R.drawable.button_calendar_night;
            transparentButtonBackgroundRes = R.drawable.button_calendar_transparent_night;

        }

    }

    /**
     * Finds the list views, the empty views and the filter description; it must run before
     * updateFilterDescription or updateFilterCount, which write textFilter and toggle the empty
     * views.
     */
    public void initListViews(View view) {
        // init viwe records

        // Recycler view
        eventList = (RecyclerView) view.findViewById(R.id.recyclerView_prossimamente);
        // Tells RecyclerView that adapter content changes will not alter its own size, so it can
        // skip a full relayout on each change.
        eventList.setHasFixedSize(true);
        // A RecyclerView lays out nothing until it has a layout manager; this one stacks items
        // vertically using the activity as context.
        eventList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // empty view
        emptyStateLayout = (RelativeLayout) view.findViewById(R.id.relative_tutto);

        // filter descryption
        textFilter = (TextView) view.findViewById(R.id.text_filter_description);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_calendar_selected);

        emptyLayout = (LinearLayoutCompat) view.findViewById(R.id.empty_view);
    }

    //this class is responsible for showing the loading item at the end of the recyclerview
    /**
     * Bare holder that only wraps a view; it binds no data.
     *
     * Holder that keeps no state beyond the row view passed to the superclass.
     *
     * Holds the inflated loading item; binding gives it no data.
     *
     * Holder for rows that carry no record data; binding leaves it untouched.
     *
     * Holder with no bound views, so its layout is shown as it is inflated.
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                       Bundle savedInstanceState) {

        // attachToRoot is false because the fragment returns the view and the container attaches
        // it; chartView aliases the same root, so chartView.isShown() later tests whether the
        // dashboard itself is on screen.
        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        setHasOptionsMenu(true);
        chartView = rootView;


        database = new DatabaseHelper(getActivity());
        // The loop keeps the theme mode of the last preference row; with no rows it stays 0, which
        // the checks below treat as the grey-text theme.
        int dateTimeDisplay = 0;
        for (DisplayPreference displayPreference : database.listGeneralSettings()) {
            dateTimeDisplay = displayPreference.getThemeMode();
        }

        // setupFabMenu, initCalendarViews and initListViews run before the views below are looked
        // up and before setupCalendar at the end.
        setupFabMenu();

        initCalendarViews(rootView);
        initListViews(rootView);
        actionBar = rootView.findViewById(R.id.linear_dashboard);
        frameContainer = rootView.findViewById(R.id.frame_filter);


        // A placeholder with an empty event name; showDeleteUndoSnackbar replaces it with one
        // naming the deleted event.
        snackbar = Snackbar.make(rootView,
                getResources().getString(R.string.evento_eliminato, ""),
                10000);

        filterMoreButton = rootView.findViewById(R.id.button_more);
        filterMoreButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        btn_calendar_mostra_risultati = rootView.findViewById(R.id.button_more);
        loadMoreButton = rootView.findViewById(R.id.button_more_prossimamente);
        loadMoreButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        LinearLayoutCompat filterPanel = rootView.findViewById(R.id.linear_filter);


        chartLabel = rootView.findViewById(R.id.text_filter_applied);


        // These checkboxes are looked up through getActivity() rather than rootView, so they must exist in
        // that hierarchy; a null result would make setOnClickListener throw.
        filterCheckBox1 = getActivity().findViewById(R.id.checkBox_1);
        filterCheckBox1.setOnClickListener(this);
        filterCheckBox2 = getActivity().findViewById(R.id.checkBox_2);
        filterCheckBox2.setOnClickListener(this);
        filterCheckBox3 = getActivity().findViewById(R.id.checkBox_3);
        filterCheckBox3.setOnClickListener(this);
        filterCheckBox4 = getActivity().findViewById(R.id.checkBox_4);
        filterCheckBox4.setOnClickListener(this);
        filterCheckBox5 = getActivity().findViewById(R.id.checkBox_5);
        filterCheckBox5.setOnClickListener(this);

        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        AnimationUtils.loadAnimation(getActivity(), R.anim.bounce);
        starAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);


        appBar = getActivity().findViewById(R.id.app_bar);
        expandArrow = getActivity().findViewById(R.id.image_expand);
        expandArrow.setVisibility(View.VISIBLE);


        boolean checkDayNightTheme;
        // Theme mode 0 gives md_grey_800 for the toolbar title and arrow tint; any other value
        // gives md_white_1000.
        checkDayNightTheme = dateTimeDisplay == 0;


        toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(checkDayNightTheme ? getResources().getColor(R.color.md_grey_800)
                : getResources().getColor(R.color.md_white_1000));


        LinearLayoutCompat linearImageExpand = getActivity().findViewById(R.id.linear_image_expand);

        expandArrow.setVisibility(View.VISIBLE);
        expandArrow.setColorFilter(checkDayNightTheme
                ? getResources().getColor(R.color.md_grey_800) : getResources().getColor(R.color.md_white_1000));


        // Defaults to 1, so with no dashboard settings rows the arrow keeps rotation 0; the last
        // row wins when there are several.
        int nearComing = 1;

        for (DashboardSettings item : database.listDashboardSettings()) {
            nearComing = item.getUpcomingState();
        }


        // An upcoming state of 0 turns the arrow 180 degrees; every other value resets it to 0.
        if (nearComing == 0) {
            expandArrow.animate().rotation(180).start();
        } else {
            expandArrow.animate().rotation(0).start();
        }

        calendarView = rootView.findViewById(R.id.compactcalendar_view);

        navigationView = getActivity().findViewById(R.id.nav_view);




        // Entries are positional: an index into this array picks the icon, so inserting or
        // reordering names shifts every later category.
        categoryIcons = new int[]{
                getResources().getIdentifier("ic_list_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_account_balance_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_cake_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_school_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_location_city_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_beach_access_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_fitness_center_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_free_breakfast_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_business_center_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_kitchen_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_casino_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_build_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_motorcycle_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_directions_car_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_restaurant_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_hotel_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_local_pharmacy_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_spa_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_child_friendly_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_favorite_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_sentiment_very_satisfied_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_event_seat_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_shopping_cart_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_radio_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_local_florist_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("baseline_fastfood_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("baseline_pets_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("baseline_event_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("baseline_assignment_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("baseline_call_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("baseline_email_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("baseline_alternate_email_black_48dp", "drawable", getActivity().getPackageName())
        };

        alarmScheduler = new ActionHelper();

        // Runs once per view creation, after database is ready, since updateAlarmState reads
        // purchases from it.
        updateAlarmState(rootView);

        if (dateTimeDisplay == 0) {
            getResources().getColor(R.color.md_grey_700);
        } else {
            getResources().getColor(R.color.md_grey_200);

            // Only a non-zero theme mode calls setTitleColors.
            setTitleColors();

        }
        // Receives the same theme mode read at the top of this method.
        setupCalendar(dateTimeDisplay, rootView);


        return rootView;
    }


    /**
     * Announces that a category filter is switched off and keeps it off unless undo is pressed.
     * When the snackbar attaches, the category is cleared with -1 and filters are re-applied
     * immediately. Undo writes chartScale back, and on detach a confirmation is shown, filters are
     * re-applied and the toolbar filter icon turns amber through updateFilterIcon(true).
     */
    public void showFilterDisabled(String filterName) {


        filterSnackbar = Snackbar.make(getView(), getResources().getString(R.string.filtro_disattivato, filterName), 10000);

        filterSnackbar.getView().setBackgroundColor(getResources().getColor(R.color.md_grey_900));

        TextView snackTextView = filterSnackbar.getView().findViewById(R.id.snackbar_text);

        snackTextView.setTextColor(0xFFFFFFFF);


        // Stays true unless the undo action is pressed
        final boolean[] cancel = {true};
        filterSnackbar.setAction(getResources().getString(R.string.filtro_annulla), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel[0] = false;
                // Only the stored category is restored here; the screen refresh waits for the
                // detach callback.
                database.setFilterCategory(chartScale);
            }
        });
        filterSnackbar.getView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                // Snackbar is showing
                database.setFilterCategory(-1);
                applyFilters();
                filterSnackbar = null;
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                // Runs on any dismissal, but only acts after undo and while the dashboard is
                // visible, so a timeout or swipe leaves the filter cleared.
                if (!cancel[0] && chartView.isShown()) {
                    makeColoredSnackbar(rootView, getResources().getString(R.string.filtro_ripristinato),
                            500, getResources().getColor(R.color.md_teal_700), Color.WHITE).show();
                    applyFilters();
                    updateFilterIcon(true);
                    filterSnackbar = null;
                }
            }
        });

        filterSnackbar.show();
        filterSnackbar.setActionTextColor(getResources().getColor(R.color.md_red_600));
    }


    /**
     * Takes the state of the last purchase row; any value other than 1, including the 0 left when
     * there are no rows, runs a new ActionHelper.
     */
    public void updateAlarmState(View view) {
        int preference_alarm_state = 0;
        for (Purchase item : database.listPurchases()) {
            preference_alarm_state = item.getState();
        }

        ActionHelper helper = new ActionHelper();
        if (preference_alarm_state != 1) {
            helper.run();
        }
    }

    /**
     * Rebuilds the deadline list. The list is built for today's timestamp from
     * daysFromNowTimestamp(0, dateFormat), passed as a one-element array. Each category filter row
     * contributes events: id -1 queries all events with getEvents, any other id first takes the
     * last reminder title for that filter and then queries getFilteredEvents. Event ids go into
     * commitmentIds in the same order as eventList.
     */
    public void loadDeadlines(View rootView, boolean updateAdapter) {
        long[] todayStamp = {daysFromNowTimestamp(0, dateFormat)};
        int eventCount = 0;
        ArrayList<EventRecord> eventList = new ArrayList<>();
        // A fresh list on every call, so ids never accumulate across reloads.
        commitmentIds = new ArrayList<>();

        for (Filter2 item : database.listFilters()) {
            if (item.getCategoryId() != -1) {
                String reminderTitle = "";
                for (ReminderDetail reminder : database.listCategories("FOREIGN KEY",
                        "NULL", item.getCategoryId())) {
                    reminderTitle = reminder.getTitle();
                }
                for (EventRecord event : database.listCategoryDeadlines(
                        "fragment_scaduti", reminderTitle, todayStamp, item.getCategoryId())) {
                    commitmentIds.add(event.getId());
                    // Each record is rebuilt through the constructor with all seventeen fields, so
                    // eventList holds new objects copied field by field from the query results.
                    eventList.add(new EventRecord(
                            event.getId(), event.getUserId(), event.getCategory(),
                            event.getName(), event.getDescription(), event.getAmount(),
                            event.getDate(), event.getDueDate(), event.getDueType(),
                            event.getFrequency(), event.getStatus(), event.getDoneDate(),
                            event.getPlace(), event.getCategoryId(), event.getSpecial(),
                            event.getPriority(), event.getNotificationCount()));
                }
                // Runs the same query a second time only to count it; eventCount is reassigned for
                // each filter row, so updateView receives the count from the last row processed.
                eventCount = database.listCategoryDeadlines("fragment_scaduti",
                        reminderTitle, todayStamp, item.getCategoryId()).size();
            } else {
                for (EventRecord event : database.listDeadlinesByMode(
                        "fragment_scaduti", todayStamp, 0)) {
                    commitmentIds.add(event.getId());
                    eventList.add(new EventRecord(
                            event.getId(), event.getUserId(), event.getCategory(),
                            event.getName(), event.getDescription(), event.getAmount(),
                            event.getDate(), event.getDueDate(), event.getDueType(),
                            event.getFrequency(), event.getStatus(), event.getDoneDate(),
                            event.getPlace(), event.getCategoryId(), event.getSpecial(),
                            event.getPriority(), event.getNotificationCount()));
                }
                eventCount = database.listDeadlinesByMode("fragment_scaduti", todayStamp, 0).size();
            }

        }
        mainListAdapter = new EventItemAdapter(eventList, true);

        // With updateAdapter false the new adapter is built and stored in mainListAdapter, but the
        // RecyclerView keeps showing its current adapter.
        if (updateAdapter) {
            recyclerView.setAdapter(mainListAdapter);
        }

        attachSwipeActions(0, recyclerView);

        updateView(0, eventCount, updateAdapter);
    }

    /**
     * Converts an event time between 12-hour and 24-hour text according to currentFilter. A time
     * containing the localized am or pm string is parsed as hh:mm a, anything else as HH:mm. For
     * example, with currentFilter 0 "02:30 PM" becomes "14:30", and with currentFilter 1 "14:30"
     * becomes "02:30 PM". Text already in the wanted form is returned unchanged.
     */
    public String convertTimeFormat(String eventTime) {

        // Both formats use the default locale, so the am/pm markers accepted by the parser come
        // from that locale, not from R.string.am and R.string.pm.
        SimpleDateFormat twentyFourFormat = new SimpleDateFormat("HH:mm");
        SimpleDateFormat twelveHourFormat = new SimpleDateFormat("hh:mm a");
        String result = null;

        try {
            if (eventTime.contains(getResources().getString(R.string.am)) ||
                    eventTime.contains(getResources().getString(R.string.pm))) {


                Date d = twelveHourFormat.parse(eventTime);
                if (currentFilter == 0) {
                    result = twentyFourFormat.format(d);
                } else {
                    result = eventTime;
                }

            } else {

                Date d = twentyFourFormat.parse(eventTime);
                if (currentFilter == 0) {
                    result = eventTime;
                } else {
                    result = twelveHourFormat.format(d);
                }
            }
        } catch (final Exception e) {
            // Any parse failure, or a null eventTime, is caught here and the method returns null.
            Log.d("exception:", "eccezione conversione ora format" + e.getStackTrace());
        }
        return result;
    }

    /**
     * Shows (true) or hides the right-hand filter panel that openFilterPanel fills.
     */
    public void setFilterPanelState(boolean open) {
        getActivity().findViewById(R.id.linear_panel_right).setVisibility(open ? View.VISIBLE : View.GONE);
    }

    /**
     * Makes the right-hand panel visible only if it is hidden, then loads the string array,
     * refreshes the toolbar and marks the filter panel open.
     */
    public void openFilterPanel(View view) {
        LinearLayoutCompat mPanelRight = (LinearLayoutCompat) getActivity().findViewById(R.id.linear_panel_right);


        if (!mPanelRight.isShown()) {

            mPanelRight.setVisibility(View.VISIBLE);

        }

        monthNames = getResources().getStringArray(R.array.cadenza_scadenza);


        updateToolbar();
        setFilterPanelState(true);
    }


    /**
     * Renders the given view into its drawing cache and writes it as a quality-100 JPEG under
     * DCIM/Camera on external storage, named with nextPhotoIndex. It then offers the file through
     * a share chooser.
     */
    public void shareCardImage(final View v) {

        String imageName = nextPhotoIndex();
        v.setDrawingCacheEnabled(true);
        Bitmap bitmapView = v.getDrawingCache();

        File externalStorage = Environment.getExternalStorageDirectory();
        File imageFile = new File(externalStorage.getAbsolutePath()
                + "/DCIM/Camera/Memospeo_card_" + imageName + ".jpg");

        try {
            // createNewFile only returns false when the file already exists; the FileOutputStream
            // then overwrites it either way.
            imageFile.createNewFile();

            FileOutputStream fOut = new FileOutputStream(imageFile);
            bitmapView.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.close();

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", imageFile));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(shareIntent, "Condividi via"));

        } catch (Exception e) {
            // Any failure in writing or sharing is only logged, and no chooser is shown.
            Log.d("exception_share", e.getMessage());
        }

    }

    /**
     * Reports whether the event behind a row is not marked done. reminderType picks the adapter,
     * as in queryAdapterValue, to resolve the row to an event id; the last matching record's
     * status decides. Status 1 returns false and any other status returns true. With no matching
     * record it returns false, and a type outside 0 to 5 leaves the id at 0.
     */
    private boolean hasActiveEntry(int viewPosition, int reminderType) {

        int queryIndex = 0;

        switch (reminderType) {
            case 0:
                queryIndex = mainListAdapter.getEventId(viewPosition);
                break;

            case 1:
                queryIndex = adapter.getEventId(viewPosition);
                break;


            case 4:
                queryIndex = filterAdapter.getEventId(viewPosition);
                break;
            case 5:
                queryIndex = filterAdapter.getEventId(viewPosition);
                break;
            case 2:
            case 3:

                queryIndex = eventAdapter.getEventIdAt(viewPosition);

                break;
        }


        // A zeroed one-element array; the lookup here goes by queryIndex.
        long[] queryDeactivate = new long[1];

        if (database.listDeadlinesByMode(
                "with index", queryDeactivate, queryIndex).size() > 0) {
            int isActive = 0;

            for (EventRecord event : database.listDeadlinesByMode(
                    "with index", queryDeactivate, queryIndex)) {
                isActive = event.getStatus();

            }
            return isActive != 1;
        }
        return false;
    }

    /**
     * Builds a broadcast intent for NotificationBarAlarm with the same request code as the alarm;
     * AlarmManager.cancel matches on that intent and request code, so only an alarm registered
     * with this id is removed. context must already be set, or the Intent constructor gets null.
     */
    public void cancelAlarm(int idAlarmManager) {
        Intent intent = new Intent(context, NotificationBarAlarm.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, idAlarmManager, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Callback from one of the implemented chart listener interfaces; it only writes a log line.
     */
    @Override
    public void onNothingSelected() {
        Log.i("Nothing selected", "Nothing selected.");
    }

    /**
     * Reads a value from the row at rowPosition in the adapter chosen by adapterType, passing
     * adapterType through to the adapter. An unknown type returns 0.
     */
    private int queryAdapterValue(int rowPosition, int adapterType) {
        int queryIndex = 0;

        switch (adapterType) {
            case 0:
                queryIndex = mainListAdapter.showStateDialog(rowPosition, adapterType);
                break;

            case 1:
                queryIndex = adapter.showStateDialog(rowPosition, adapterType);
                break;


            case 4:
                queryIndex = filterAdapter.confirmStatusChange(rowPosition, adapterType);
                break;
            case 5:
                queryIndex = filterAdapter.confirmStatusChange(rowPosition, adapterType);
                break;
            case 2:
            case 3:
                queryIndex = eventAdapter.updateRowStatus(rowPosition, adapterType);

                break;
        }
        return queryIndex;
    }

    /**
     * Takes the row out of the adapter chosen by adapterType and uses the event id it returns to
     * offer undo. The database record is left in place here; showDeleteUndoSnackbar deletes it
     * later. An unknown type passes id 0 on.
     */
    private void removeItem(int rowPosition, final int adapterType) {

        int eventIndexId = 0;

        switch (adapterType) {
            case 0:
                eventIndexId = mainListAdapter.removeItem(rowPosition);
                mainListAdapter.notifyDataSetChanged();
                // rowPosition is an int, so ArrayList.remove picks the index overload and drops
                // the id at that position, keeping commitmentIds aligned with the adapter.
                commitmentIds.remove(rowPosition);
                break;
            case 1:
                eventIndexId = adapter.removeItem(rowPosition);
                adapter.notifyDataSetChanged();
                eventIds.remove(rowPosition);
                break;


            case 4:
                eventIndexId = filterAdapter.removeEvent(rowPosition);
                filterAdapter.notifyDataSetChanged();
                break;

            case 5:
                eventIndexId = filterAdapter.removeEvent(rowPosition);
                filterAdapter.notifyDataSetChanged();
                break;
            case 3:
                eventIndexId = eventAdapter.removeEventAt(rowPosition);
                eventAdapter.notifyDataSetChanged();
                break;
            case 2:
                eventIndexId = eventAdapter.removeEventAt(rowPosition);
                eventAdapter.notifyDataSetChanged();
                break;

        }

        // The order matters: the row is gone from the screen before the snackbar that decides
        // whether the stored event is really deleted appears.
        showDeleteUndoSnackbar(eventIndexId, adapterType);
        refreshWidgets();
    }

    /**
     * Looks up the event name by id to label the snackbar. A null name means the record no longer
     * exists, and only an already-deleted notice is shown for 4000 ms. Otherwise the deletion is
     * committed when the snackbar detaches without undo.
     */
    public void showDeleteUndoSnackbar(final int eventIndex, final int adapterType) {

        long[] queryId = new long[1];
        String deletedEvent = null;
        for (EventRecord eventName : database.listDeadlinesByMode("with index", queryId, eventIndex)) {
            deletedEvent = eventName.getName();
        }
        if (deletedEvent != null) {

            snackbar = Snackbar.make(rootView, getResources().getString(R.string.evento_eliminato,
                    deletedEvent), 10000);

            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.md_indigo_900));

            TextView snackTextView = snackbar.getView().findViewById(R.id.snackbar_text);

            snackTextView.setTextColor(getResources().getColor(R.color.md_yellow_100));

            // The event is deleted for good only if the undo action was not pressed
            final boolean[] cancel = {true};
            snackbar.setAction(getResources().getString(R.string.filtro_annulla), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel[0] = false;
                    // Undo only calls applyFilter with the same adapterType; nothing has been
                    // deleted from the database yet, because that waits for detach.
                    applyFilter(adapterType);


                }
            });
            snackbar.getView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {

                }


                @Override
                public void onViewDetachedFromWindow(View view) {
                    // Detach happens on timeout, swipe or replacement by another snackbar, so
                    // every dismissal other than undo commits the deletion.
                    if (!cancel[0]) {
                        if (chartView.isShown()) {
                            makeColoredSnackbar(rootView, getResources().getString(R.string.toast_snack_operazione_annullata), 0,
                                    getResources().getColor(R.color.md_red_900), Color.WHITE).show();
                        }
                    } else {
                        // Removes the deadline, both notification records and each linked contact,
                        // then cancels the alarm whose request code is the event id and refreshes
                        // counts for the list type.
                        database.deleteDeadline(eventIndex);
                        database.deleteNotification(eventIndex);
                        database.deleteEventNotification(eventIndex);

                        for (Contact item : database.listContacts(eventIndex)) {
                            database.deleteContact(eventIndex, item.getId());
                        }
                        cancelAlarm(eventIndex);
                        refreshCounts(adapterType);

                    }
                }
            });
            snackbar.show();
            snackbar.setActionTextColor(getResources().getColor(R.color.md_indigo_100));
        } else {
            makeColoredSnackbar(rootView, getResources().getString(R.string.toast_snack_operazione_gia_eliminato),
                    4000, getResources().getColor(R.color.md_indigo_400), Color.WHITE).show();
        }

    }

    /**
     * Tints the filter icon in the toolbar menu. true gives amber, and false gives the theme
     * colour used elsewhere: md_grey_800 for theme mode 0, md_white_1000 otherwise. Nothing
     * changes while the dashboard is not visible. optionsMenu must already hold the inflated menu,
     * or findItem throws.
     */
    public void updateFilterIcon(boolean changeColor) {
        boolean checkDayNightTheme;
        int dateTimeDisplay = 0;
        for (DisplayPreference displayItem : database.listGeneralSettings()) {
            dateTimeDisplay = displayItem.getThemeMode();
        }
        checkDayNightTheme = dateTimeDisplay == 0;
        final int[] color_toolbar = new int[1];


        Drawable improveIcon;
        improveIcon = optionsMenu.findItem(R.id.toolbar_filter_applied).getIcon();
        if (changeColor) {

            if (chartView.isShown()) {
                improveIcon.setColorFilter(getResources().getColor(R.color.md_amber_700), PorterDuff.Mode.SRC_IN);
                // The drawable found by id is assigned to the item at position 3 of the menu.
                optionsMenu.getItem(3).setIcon(improveIcon);
            }
        } else {
            if (chartView.isShown()) {
                color_toolbar[0] = checkDayNightTheme
                        ? getResources().getColor(R.color.md_grey_800)
                        : getResources().getColor(R.color.md_white_1000);

                improveIcon.setColorFilter(color_toolbar[0], PorterDuff.Mode.SRC_IN);
                optionsMenu.getItem(3).setIcon(improveIcon);

            }
        }

    }

    /**
     * Only writes a log line; the motion event is not read.
     */
    @Override
    public void onChartLongPressed(MotionEvent me) {

        Log.i("LongPress", "Chart longpressed.");

    }

    /**
     * The index picks the tab: 0 writes data to dayCountLabel, 1 to selectedTabCount, 2 to
     * emptyText, 3 to completedTabCount, and 4 writes no counter. With show true the layouts are
     * then switched by whether data is zero. For example, updateView(1, 3, true) writes "3" to
     * selectedTabCount, fades out emptyLayout if visible and fades in recyclerView if gone.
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
                    selectedTabCount.setText("" + data);
                }else{
                    selectedTabTitle.setText(getResources().getString(R.string.oggi3));
                    selectedTabCount.setText("" + data);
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

            // Tab 4 also reveals the filter description, but only at the moment emptyStateLayout goes from gone
            // to visible; if it was already visible the description keeps its current state.
            if(index == 4) {
                if (data != 0) {

                    if (emptyLayout.getVisibility() == View.VISIBLE) {
                        emptyLayout.startAnimation(fadeOutAnimation);
                        emptyLayout.setVisibility(View.GONE);
                    }

                    if (emptyStateLayout.getVisibility() == View.GONE) {
                        emptyStateLayout.startAnimation(fadeInAnimation);
                        emptyStateLayout.setVisibility(View.VISIBLE);
                        textFilter.setVisibility(View.VISIBLE);
                    }

                } else {

                    // For an empty tab 4 both views are hidden without animation, and emptyLayout
                    // replays its fade-in even when it was already visible.
                    emptyStateLayout.setVisibility(View.GONE);
                    textFilter.setVisibility(View.GONE);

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
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG).show();
        }

        // Always uses the current month and year, not the month of selectedDate.
        fillCalendarEvents(Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.YEAR));

        switch (filterMode){

            // For example, filterMode 1 reloads loadEvents with the stored selectedDate and
            // refresh true.
            case 0:
                loadDeadlines(getView(),true);
            break;

            case 1:
                loadEvents(selectedDate, true);
            break;

            case 2:
                loadUpcomingList(getView(),true);
            break;

            case 3:
                loadTypedEvents(getView(),true);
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
        ArrayList<EventRecord> events2 = new ArrayList<>();
        eventIds = new ArrayList<>();
        int eventsCount = 0;

        // For each filter, the deadlines on the given day are listed and each is copied into a new
        // EventRecord while its category id is recorded.
        for(Filter2 filter : database.listFilters()){

            List<EventRecord> events = database.listDeadlinesOnDay(date, filter.getCategoryId());

            for(EventRecord event : events) {
                eventIds.add(event.getCategoryId());
                events2.add(new EventRecord(event.getIndex(), event.getUserId(), event.getCategory(), event.getTitle(), event.getDescription(), event.getAmount(), event.getDate(), event.getDueDate(), event.getType(), event.getFrequency(), event.getState(), event.getDoneDate(), event.getLocation(), event.getCategoryId(), event.getSpecial(), event.getPriority(), event.getNotificationCount()));

            }

            eventsCount = database.listDeadlinesOnDay(date, filter.getCategoryId()).size();

        }

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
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

        calendarView.removeAllEvents();

        int[] months;
        months = new int[]{0,1,2,3,4,5,6,7,8,9,10,11};

        int colorCodeNew = 0;
        long dateNew = 0;

        for(Filter2 filter : database.listFilters()){

            // The month bounds are divided by 1000L before the query, so the query gets values a
            // thousandth of what the helpers return, e.g. 1000000 becomes 1000.
            for(EventRecord event : database.listDeadlinesBetween(getMonthStartMillis(months[index],year)/1000L,getMonthEndMillis(months[index],year)/1000L, filter.getCategoryId())) {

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
                calendarView.addEvent(new Event(colorCodeNew, dateNew, event.getTitle()));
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

                        selectedDate = formatToTimestamp(dateSelection.getTime(),dateFormat);

                        loadEvents(formatToTimestamp(dateSelection.getTime(),dateFormat),true);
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
                datePickerTimeline.setFirstVisibleDate(Calendar.getInstance().get(Calendar.YEAR)-2,0,1);
                datePickerTimeline.setLastVisibleDate(Calendar.getInstance().get(Calendar.YEAR)+2,11,31);
                datePickerTimeline.setSelectedDate(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DATE));
                datePickerTimeline.setFollowScroll(false);
            break;

            // Move the timeline to the selected date
            case 1:

                // datePickerTimeline is only assigned in case 0, so case 1 needs an earlier call
                // with index 0.
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTime(today);

                datePickerTimeline.setSelectedDate(calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH));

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
     * listener and a click listener that calls isOpened() then toggle(true).
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        fabMenus.add(fabMenu);

        fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
            }
        });

        // Each menu's showMenuButton(true) is posted 150 ms after the previous one, starting at 400 ms; with
        // one menu only the 400 ms post runs.
        int delay = 400;
        for (final FloatingActionMenu menu : fabMenus) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    menu.showMenuButton(true);
                }
            }, delay);
            delay += 150;
        }

        fabMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.isOpened();
                fabMenu.toggle(true);
            }
        });
    }

    /**
     * A first pass over the filters collects category ids and a count; a second pass copies at
     * most the first 10 matching records into events2 while counting all of them. Filters with
     * category -1 list deadlines by mode, the others list deadlines of the title of the last category row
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

            // A filter category of -1 takes the path that lists deadlines by mode instead of by
            // category.
            if(filter.getCategoryId() != -1) {

                for (ReminderDetail category : database.listCategories("FOREIGN KEY", "NULL", filter.getCategoryId())) {
                    parent = category.getTitle();
                }

                for (EventRecord category : database.listCategoryDeadlines("prossimamente", parent, dates, filter.getCategoryId())) {
                    eventIds2.add(category.getCategoryId());
                    dateState = category.getState();
                }

                eventsCount = database.listCategories("FOREIGN KEY", "NULL", filter.getCategoryId()).size();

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

                if(filter.getCategoryId() != -1) {

                    for (ReminderDetail category : database.listCategories("FOREIGN KEY", "NULL", filter.getCategoryId())) {
                        parent = category.getTitle();
                    }

                    for (EventRecord category : database.listCategoryDeadlines("prossimamente", parent, dates, filter.getCategoryId())) {
                        if (count[0] < 10) {
                            events2.add(new EventRecord(category.getIndex(), category.getUserId(), category.getCategory(), category.getTitle(), category.getDescription(), category.getAmount(), category.getDate(), category.getDueDate(), category.getType(), category.getFrequency(), category.getState(), category.getDoneDate(), category.getLocation(), category.getCategoryId(), category.getSpecial(), category.getPriority(), category.getNotificationCount()));
                        }
                        count[0]++;
                    }

                    eventsCount = database.listCategoryDeadlines("prossimamente", parent, dates, filter.getCategoryId()).size();

                }else{

                    for (EventRecord event : database.listDeadlinesByMode("prossimamente", dates,0)) {
                        if (count[0] < 10) {
                            events2.add(new EventRecord(event.getIndex(), event.getUserId(), event.getCategory(), event.getTitle(), event.getDescription(), event.getAmount(), event.getDate(), event.getDueDate(), event.getType(), event.getFrequency(), event.getState(), event.getDoneDate(), event.getLocation(), event.getCategoryId(), event.getSpecial(), event.getPriority(), event.getNotificationCount()));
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

                    // When snackbar exists and is shown, the listener dismisses it and shows a
                    // toast instead of loading more.
                    if (snackbar != null) {
                        if (snackbar.isShown())
                        {
                            snackbar.dismiss();
                            Toast.makeText(getActivity(),getResources().getString(R.string.toast_snack_riprova),Toast.LENGTH_SHORT).show();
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
                                    eventAdapter.notifyItemRemoved(events2.size());
                                }

                                // Appends the records whose running position is at least i and
                                // below i + 10. With 10 shown, removal leaves 9, so i is 9 and num
                                // is 19; positions 9 to 18 are appended, bringing the removed
                                // tenth record back plus nine new ones.
                                int i = events2.size();
                                int num = i + 10;
                                int count2 = 0;

                                for(Filter2 filter : database.listFilters()){

                                    if(filter.getCategoryId() != -1){

                                        for (EventRecord event : database.listCategoryDeadlines("prossimamente", finalParent, dates, filter.getCategoryId())) {

                                            if(count2 >= i) {
                                                if(count2 < num) {
                                                    events2.add(new EventRecord(event.getIndex(),event.getUserId(),event.getCategory(),event.getTitle(),event.getDescription(),event.getAmount(), event.getDate(), event.getDueDate(), event.getType(), event.getFrequency(), event.getState(), event.getDoneDate(), event.getLocation(), event.getCategoryId(), event.getSpecial(), event.getPriority(), event.getNotificationCount()));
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
                                                    events2.add(new EventRecord(event.getIndex(),event.getUserId(),event.getCategory(),event.getTitle(),event.getDescription(),event.getAmount(), event.getDate(), event.getDueDate(), event.getType(), event.getFrequency(), event.getState(), event.getDoneDate(), event.getLocation(), event.getCategoryId(), event.getSpecial(), event.getPriority(), event.getNotificationCount()));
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
                                    Toast.makeText(getActivity(), getResources().getString(R.string.elementi_caricati), Toast.LENGTH_LONG).show();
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


    /**
     * Configura il Calendario
     *
     * @param type 0 light, 1 dark
     */
    public void setupCalendar(int type, View view) {
        // Only 0 gives a white background; every other type gives black.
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
                loadEvents(formatToTimestamp(dateClicked.getTime(), dateFormat), true);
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
                loadEvents(formatToTimestamp(today.getTime(), dateFormat), true);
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
        loadEvents(formatToTimestamp(System.currentTimeMillis(), dateFormat), true);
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

        // First pass: gather every matching id from every filter, with no ten-row cap. Category
        // -1 and the other ids run the same query here.
        for (Filter2 filter : database.listFilters()) {
            if (filter.getCategoryId() != -1) {
                for (ReminderDetail category : database.listCategories("FOREIGN KEY", "NULL", filter.getCategoryId())) {
                    category.getTitle();
                }
                for (EventRecord event : database.listDeadlinesByPriority(tab, filter.getCategoryId())) {
                    eventIds2.add(event.getId());
                }
                index2 = database.listDeadlinesByPriority(tab, filter.getCategoryId()).size();
            } else {
                for (EventRecord event : database.listDeadlinesByPriority(tab, filter.getCategoryId())) {
                    eventIds2.add(event.getId());
                }
                index2 = database.listDeadlinesByPriority(tab, filter.getCategoryId()).size();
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
                if (filter.getCategoryId() != -1) {
                    for (ReminderDetail category : database.listCategories("FOREIGN KEY", "NULL", filter.getCategoryId())) {
                        category.getTitle();
                    }
                    for (EventRecord event : database.listDeadlinesByPriority(tab, filter.getCategoryId())) {
                        if (index < 10) {
                            events2.add(new EventRecord(event.getId(), event.getUserId(), event.getCategory(), event.getTitle(), event.getDescription(), event.getAmount(), event.getDate(), event.getDueDate(), event.getType(), event.getFrequency(), event.getStatus(), event.getDoneDate(), event.getLocation(), event.getCategoryId(), event.getSpecial(), event.getPriority(), event.getNotificationCount()));
                        }
                        index++;
                    }
                    index2 = database.listDeadlinesByPriority(tab, filter.getCategoryId()).size();
                } else {
                    for (EventRecord event : database.listDeadlinesByPriority(tab, filter.getCategoryId())) {
                        if (index < 10) {
                            events2.add(new EventRecord(event.getId(), event.getUserId(), event.getCategory(), event.getTitle(), event.getDescription(), event.getAmount(), event.getDate(), event.getDueDate(), event.getType(), event.getFrequency(), event.getStatus(), event.getDoneDate(), event.getLocation(), event.getCategoryId(), event.getSpecial(), event.getPriority(), event.getNotificationCount()));
                        }
                        index++;
                    }
                    index2 = database.listDeadlinesByPriority(tab, filter.getCategoryId()).size();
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

            // The priority results swipe like the other lists.
            attachSwipeActions(2, eventList);

            // indexFinal freezes the total at load time; rows added later are not seen by the
            // handler until the next load.
            int indexFinal = index;
            loadMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null snackbar makes the tap do nothing. When the snackbar is shown, the tap
                    // dismisses it and shows a retry toast instead of paging.
                    if (snackbar != null) {
                        if (snackbar.isShown()) {
                            snackbar.dismiss();
                            Toast.makeText(getActivity(), getResources().getString(R.string.toast_snack_riprova), Toast.LENGTH_SHORT).show();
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
                                    eventAdapter.notifyItemRemoved(events2.size());
                                }

                                // carica i successivi 10 elementi, saltando quelli già presenti
                                int start = events2.size();
                                int end = start + 10;

                                // index restarts at 0 and walks the same filter order as the first
                                // load, so positions line up as long as the filter lists and their
                                // order are unchanged.
                                for (Filter2 filter : database.listFilters()) {
                                    if (filter.getCategoryId() != -1) {
                                        for (EventRecord event : database.listDeadlinesByPriority(tab, filter.getCategoryId())) {
                                            if (index >= start) {
                                                // break leaves only this filter's loop; later
                                                // filters also stop at their first row because index
                                                // no longer grows, so at most ten rows are added.
                                                if (index >= end)
                                                    break;
                                                events2.add(new EventRecord(event.getId(), event.getUserId(), event.getCategory(), event.getTitle(), event.getDescription(), event.getAmount(), event.getDate(), event.getDueDate(), event.getType(), event.getFrequency(), event.getStatus(), event.getDoneDate(), event.getLocation(), event.getCategoryId(), event.getSpecial(), event.getPriority(), event.getNotificationCount()));
                                            }
                                            index++;
                                        }
                                    } else {
                                        for (EventRecord event : database.listDeadlinesByPriority(tab, filter.getCategoryId())) {
                                            if (index >= start) {
                                                if (index >= end)
                                                    break;
                                                events2.add(new EventRecord(event.getId(), event.getUserId(), event.getCategory(), event.getTitle(), event.getDescription(), event.getAmount(), event.getDate(), event.getDueDate(), event.getType(), event.getFrequency(), event.getStatus(), event.getDoneDate(), event.getLocation(), event.getCategoryId(), event.getSpecial(), event.getPriority(), event.getNotificationCount()));
                                            }
                                            index++;
                                        }
                                    }
                                }

                                // Setting the same adapter instance again redraws the list when
                                // doApply is set; the swipe handling is attached again.
                                if (doApply) {
                                    eventList.setAdapter(eventAdapter);
                                }
                                attachSwipeActions(2, eventList);

                                // Once the buffer covers the frozen total, the button hides and a
                                // toast says all items are loaded.
                                if (events2.size() >= indexFinal) {
                                    loadMoreButton.setVisibility(View.GONE);
                                    Toast.makeText(getActivity(), getResources().getString(R.string.elementi_caricati), Toast.LENGTH_LONG).show();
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
    void uncheckMenuItems(NavigationView navigationView) {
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
            if (filter.getCategoryId() != -1) {
                index2 = database.listCompletedDeadlines("tipologia", filter.getCategoryId()).size();
            } else {
                index2 = database.listCompletedDeadlines("all", filter.getCategoryId()).size();
            }
        }
        try {
            if (doApply) {
                eventList.setAdapter(null);
            }

            // Same ten-row first page as loadEvents, but over completed deadlines.
            int index = 0;
            for (Filter2 filter : database.listFilters()) {
                if (filter.getCategoryId() != -1) {
                    for (EventRecord event : database.listCompletedDeadlines("tipologia", filter.getCategoryId())) {
                        if (index < 10) {
                            events.add(new EventRecord(event.getId(), event.getUserId(), event.getCategory(), event.getTitle(), event.getDescription(), event.getAmount(), event.getDate(), event.getDueDate(), event.getType(), event.getFrequency(), event.getStatus(), event.getDoneDate(), event.getLocation(), event.getCategoryId(), event.getSpecial(), event.getPriority(), event.getNotificationCount()));
                        }
                        index++;
                    }
                } else {
                    for (EventRecord event : database.listCompletedDeadlines("all", filter.getCategoryId())) {
                        if (index < 10) {
                            events.add(new EventRecord(event.getId(), event.getUserId(), event.getCategory(), event.getTitle(), event.getDescription(), event.getAmount(), event.getDate(), event.getDueDate(), event.getType(), event.getFrequency(), event.getStatus(), event.getDoneDate(), event.getLocation(), event.getCategoryId(), event.getSpecial(), event.getPriority(), event.getNotificationCount()));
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
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            eventList.setLayoutManager(linearLayoutManager);

            filterAdapter = new EventRowHandler(eventList, 1);
            if (doApply) {
                eventList.setAdapter(filterAdapter);
            }

            // Completed rows swipe left only (tab 4).
            attachSwipeActions(4, eventList);
            // Captured once; later paging compares events.size() against it.
            final int indexFinal = index;
            loadMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (snackbar != null) {
                        if (snackbar.isShown()) {
                            snackbar.dismiss();
                            Toast.makeText(getActivity(), getResources().getString(R.string.toast_snack_riprova), Toast.LENGTH_SHORT).show();
                        } else {
                            // Same paging scheme as in loadEvents: drop the last row, then walk
                            // all filters from 0 and copy positions start through start + 9.
                            if (events.size() < indexFinal) {
                                int index = 0;
                                if (events.size() != 0) {
                                    events.remove(events.size() - 1);
                                    filterAdapter.notifyItemRemoved(events.size());
                                }

                                // carica i successivi 10 elementi, saltando quelli già presenti
                                int start = events.size();
                                int end = start + 10;

                                for (Filter2 filter : database.listFilters()) {
                                    if (filter.getCategoryId() != -1) {
                                        for (EventRecord event : database.listCompletedDeadlines("tipologia", filter.getCategoryId())) {
                                            if (index >= start) {
                                                // break exits only the current filter's loop; index
                                                // stops growing, so later filters add nothing.
                                                if (index >= end)
                                                    break;
                                                events.add(new EventRecord(event.getId(), event.getUserId(), event.getCategory(), event.getTitle(), event.getDescription(), event.getAmount(), event.getDate(), event.getDueDate(), event.getType(), event.getFrequency(), event.getStatus(), event.getDoneDate(), event.getLocation(), event.getCategoryId(), event.getSpecial(), event.getPriority(), event.getNotificationCount()));
                                            }
                                            index++;
                                        }
                                    } else {
                                        for (EventRecord event : database.listCompletedDeadlines("all", filter.getCategoryId())) {
                                            if (index >= start) {
                                                if (index >= end)
                                                    break;
                                                events.add(new EventRecord(event.getId(), event.getUserId(), event.getCategory(), event.getTitle(), event.getDescription(), event.getAmount(), event.getDate(), event.getDueDate(), event.getType(), event.getFrequency(), event.getStatus(), event.getDoneDate(), event.getLocation(), event.getCategoryId(), event.getSpecial(), event.getPriority(), event.getNotificationCount()));
                                            }
                                            index++;
                                        }
                                    }
                                }
                                if (doApply) {
                                    eventList.setAdapter(filterAdapter);
                                }
                                attachSwipeActions(4, eventList);

                                // Hides the button once the frozen total is reached.
                                if (events.size() >= indexFinal) {
                                    loadMoreButton.setVisibility(View.GONE);
                                    Toast.makeText(getActivity(), getResources().getString(R.string.elementi_caricati), Toast.LENGTH_LONG).show();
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

    /**
     * Dispatches toolbar clicks by item id. Every listed id returns true, including
     * toolbar_filter, which does nothing. Any other id is passed to the superclass and its result
     * returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
                // year, zero-based month and day to the timeline picker's setSelectedDate.
                if (view_moment == 1) {
                    calendarView.setCurrentDate(Calendar.getInstance().getTime());
                    calendarView.invalidate();
                    fillCalendarEvents(Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.YEAR));
                } else {
                    datePickerTimeline.setSelectedDate(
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
                // A non-null filterSnackbar takes priority: it is only dismissed, and neither
                // the dialog nor the active filters are touched.
                if (filterSnackbar != null) {
                    filterSnackbar.dismiss();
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
                            makeColoredSnackbar(rootView, getResources()
                                    .getString(R.string.liste_non_presenti), 3000, getResources().getColor(R.color.md_red_800), getResources().getColor(R.color.white)).show();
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
                    makeColoredSnackbar(rootView, getResources()
                            .getString(R.string.toast_snack_add_sotto_check_notifiche_disattive), 4000, getResources().getColor(R.color.md_orange_900), getResources().getColor(R.color.white)).show();
                else
                    makeColoredSnackbar(rootView, getResources()
                            .getString(R.string.toast_snack_add_sotto_check_notifiche_attive), 4000, getResources().getColor(R.color.md_teal_700), getResources().getColor(R.color.white)).show();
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
                return super.onOptionsItemSelected(item);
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
                                    dbHelperFor.getId(),
                                    dbHelperFor.getUserId(),
                                    dbHelperFor.getCategory(),
                                    dbHelperFor.getTitle(),
                                    dbHelperFor.getNote(),
                                    dbHelperFor.getAmount(),
                                    dbHelperFor.getDate(),
                                    dbHelperFor.getTimestamp(),
                                    dbHelperFor.getDueType(),
                                    dbHelperFor.getFrequency(),
                                    dbHelperFor.getStatus(),
                                    dbHelperFor.getDoneDate(),
                                    dbHelperFor.getPlace(),
                                    dbHelperFor.getParentId(),
                                    dbHelperFor.getSpecial(),
                                    dbHelperFor.getPriority(),
                                    dbHelperFor.getNotificationCount()));
                        }
                        counter++;
                    }
                    deadlinesNumber = database.listDeadlinesBetween(date, date2, dbHelperFilter.getCategoryId()).size();
                } else {
                    for (EventRecord dbHelperFor : database.listDeadlinesBetween(
                            date, (date2), dbHelperFilter.getCategoryId())) {
                        if (counter < 10) {
                            events2.add(new EventRecord(
                                    dbHelperFor.getId(),
                                    dbHelperFor.getUserId(),
                                    dbHelperFor.getCategory(),
                                    dbHelperFor.getTitle(),
                                    dbHelperFor.getNote(),
                                    dbHelperFor.getAmount(),
                                    dbHelperFor.getDate(),
                                    dbHelperFor.getTimestamp(),
                                    dbHelperFor.getDueType(),
                                    dbHelperFor.getFrequency(),
                                    dbHelperFor.getStatus(),
                                    dbHelperFor.getDoneDate(),
                                    dbHelperFor.getPlace(),
                                    dbHelperFor.getParentId(),
                                    dbHelperFor.getSpecial(),
                                    dbHelperFor.getPriority(),
                                    dbHelperFor.getNotificationCount()));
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
                        if (snackbar.isShown()) {
                            snackbar.dismiss();
                            Toast.makeText(getActivity(), getResources().getString(R.string.toast_snack_riprova), Toast.LENGTH_SHORT).show();
                        } else {
                            // Compares the current size of the events2 field against the total
                            // from the load that created this listener.
                            if (events2.size() < finalCounter1) {
                                int total = finalCounter1;

                                if (events2.size() != 0) {
                                    // The last held record is removed, and the adapter's notifyItemRemoved is
                                    // called with the new size. Paging then restarts at that
                                    // index, so the removed record is fetched again. For example,
                                    // with 10 held and 25 matched: the list drops to 9, indices 9
                                    // to 18 are added, and it ends with 19 held.
                                    events2.remove(events2.size() - 1);
                                    eventAdapter.notifyItemRemoved(events2.size());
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
                                                        dbHelperFor.getId(),
                                                        dbHelperFor.getUserId(),
                                                        dbHelperFor.getCategory(),
                                                        dbHelperFor.getTitle(),
                                                        dbHelperFor.getNote(),
                                                        dbHelperFor.getAmount(),
                                                        dbHelperFor.getDate(),
                                                        dbHelperFor.getTimestamp(),
                                                        dbHelperFor.getDueType(),
                                                        dbHelperFor.getFrequency(),
                                                        dbHelperFor.getStatus(),
                                                        dbHelperFor.getDoneDate(),
                                                        dbHelperFor.getPlace(),
                                                        dbHelperFor.getParentId(),
                                                        dbHelperFor.getSpecial(),
                                                        dbHelperFor.getPriority(),
                                                        dbHelperFor.getNotificationCount()));
                                            }
                                            finalCounter++;
                                        }
                                    } else {
                                        for (EventRecord dbHelperFor : database.listDeadlinesBetween(date, date2, dbHelperFilter.getCategoryId())) {
                                            if (finalCounter >= finalItemCount) {
                                                if (finalCounter >= counter) break;
                                                events2.add(new EventRecord(
                                                        dbHelperFor.getId(),
                                                        dbHelperFor.getUserId(),
                                                        dbHelperFor.getCategory(),
                                                        dbHelperFor.getTitle(),
                                                        dbHelperFor.getNote(),
                                                        dbHelperFor.getAmount(),
                                                        dbHelperFor.getDate(),
                                                        dbHelperFor.getTimestamp(),
                                                        dbHelperFor.getDueType(),
                                                        dbHelperFor.getFrequency(),
                                                        dbHelperFor.getStatus(),
                                                        dbHelperFor.getDoneDate(),
                                                        dbHelperFor.getPlace(),
                                                        dbHelperFor.getParentId(),
                                                        dbHelperFor.getSpecial(),
                                                        dbHelperFor.getPriority(),
                                                        dbHelperFor.getNotificationCount()));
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
                                    Toast.makeText(getActivity(), getResources()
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
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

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
                drawable.setColorFilter(getResources().getColor(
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
        // The list is looked up through getActivity() on each call rather than held in a field.
        RecyclerView detailsList = (RecyclerView) getActivity().findViewById(R.id.recyclerView_filter);
        int finalCounter4 = 0;
        List<EventRecord> deadlines = database.searchDeadlines(keyword);
        for (EventRecord dbHelperFor : deadlines) {
            if (finalCounter4 < 10) {
                events.add(new EventRecord(
                        dbHelperFor.getId(),
                        dbHelperFor.getUserId(),
                        dbHelperFor.getCategory(),
                        dbHelperFor.getTitle(),
                        dbHelperFor.getNote(),
                        dbHelperFor.getAmount(),
                        dbHelperFor.getDate(),
                        dbHelperFor.getTimestamp(),
                        dbHelperFor.getDueType(),
                        dbHelperFor.getFrequency(),
                        dbHelperFor.getStatus(),
                        dbHelperFor.getDoneDate(),
                        dbHelperFor.getPlace(),
                        dbHelperFor.getParentId(),
                        dbHelperFor.getSpecial(),
                        dbHelperFor.getPriority(),
                        dbHelperFor.getNotificationCount()));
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
            detailsList.setLayoutManager(new LinearLayoutManager(getActivity()));
            filterAdapter = new EventRowHandler(detailsList, 0);
            detailsList.setAdapter(filterAdapter);
            // Uses 5 here, where the agenda loaders use 2.
            attachSwipeActions(5, detailsList);
            filterMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("remaining2", events.size() + " " + total);
                    if (snackbar != null) {
                        if (snackbar.isShown()) {
                            snackbar.dismiss();
                            Toast.makeText(getActivity(), getResources().getString(R.string.toast_snack_riprova), Toast.LENGTH_SHORT).show();
                        } else {
                            // Same paging rule as the agenda lists. The last record is dropped,
                            // the search is re-run, the first finalItemCount hits are skipped and
                            // up to ten are added. With 10 held and 14 hits, this ends at 14 and
                            // hides the button.
                            if (events.size() < total) {
                                if (events.size() != 0) {
                                    events.remove(events.size() - 1);
                                    filterAdapter.notifyItemRemoved(events.size());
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
                                                dbHelperFor.getId(),
                                                dbHelperFor.getUserId(),
                                                dbHelperFor.getCategory(),
                                                dbHelperFor.getTitle(),
                                                dbHelperFor.getNote(),
                                                dbHelperFor.getAmount(),
                                                dbHelperFor.getDate(),
                                                dbHelperFor.getTimestamp(),
                                                dbHelperFor.getDueType(),
                                                dbHelperFor.getFrequency(),
                                                dbHelperFor.getStatus(),
                                                dbHelperFor.getDoneDate(),
                                                dbHelperFor.getPlace(),
                                                dbHelperFor.getParentId(),
                                                dbHelperFor.getSpecial(),
                                                dbHelperFor.getPriority(),
                                                dbHelperFor.getNotificationCount()));
                                    }
                                    finalCounter++;
                                }

                                // Unlike the agenda pagers, the adapter is reattached on every
                                // page, not only when reset is set.
                                detailsList.setAdapter(filterAdapter);
                                attachSwipeActions(5, detailsList);
                                if (events.size() >= total) {
                                    filterMoreButton.setVisibility(View.GONE);
                                    Toast.makeText(getActivity(), getResources()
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
                                    dbHelperFor.getId(),
                                    dbHelperFor.getUserId(),
                                    dbHelperFor.getCategory(),
                                    dbHelperFor.getTitle(),
                                    dbHelperFor.getNote(),
                                    dbHelperFor.getAmount(),
                                    dbHelperFor.getDate(),
                                    dbHelperFor.getTimestamp(),
                                    dbHelperFor.getDueType(),
                                    dbHelperFor.getFrequency(),
                                    dbHelperFor.getStatus(),
                                    dbHelperFor.getDoneDate(),
                                    dbHelperFor.getPlace(),
                                    dbHelperFor.getParentId(),
                                    dbHelperFor.getSpecial(),
                                    dbHelperFor.getPriority(),
                                    dbHelperFor.getNotificationCount()));
                        }
                        counter++;
                    }
                    deadlinesNumber = database.listYearDeadlines(categoryId, dbHelperFilter.getCategoryId()).size();
                } else {
                    for (EventRecord dbHelperFor : database.listYearDeadlines(categoryId, dbHelperFilter.getCategoryId())) {
                        if (counter < 10) {
                            events2.add(new EventRecord(
                                    dbHelperFor.getId(),
                                    dbHelperFor.getUserId(),
                                    dbHelperFor.getCategory(),
                                    dbHelperFor.getTitle(),
                                    dbHelperFor.getNote(),
                                    dbHelperFor.getAmount(),
                                    dbHelperFor.getDate(),
                                    dbHelperFor.getTimestamp(),
                                    dbHelperFor.getDueType(),
                                    dbHelperFor.getFrequency(),
                                    dbHelperFor.getStatus(),
                                    dbHelperFor.getDoneDate(),
                                    dbHelperFor.getPlace(),
                                    dbHelperFor.getParentId(),
                                    dbHelperFor.getSpecial(),
                                    dbHelperFor.getPriority(),
                                    dbHelperFor.getNotificationCount()));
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
                        if (snackbar.isShown()) {
                            snackbar.dismiss();
                            Toast.makeText(getActivity(), getResources().getString(R.string.toast_snack_riprova), Toast.LENGTH_SHORT).show();
                        } else {
                            if (events2.size() < finalCounter2) {
                                int total = finalCounter2;
                                if (events2.size() != 0) {
                                    events2.remove(events2.size() - 1);
                                    eventAdapter.notifyItemRemoved(events2.size());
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
                                                        dbHelperFor.getId(),
                                                        dbHelperFor.getUserId(),
                                                        dbHelperFor.getCategory(),
                                                        dbHelperFor.getTitle(),
                                                        dbHelperFor.getNote(),
                                                        dbHelperFor.getAmount(),
                                                        dbHelperFor.getDate(),
                                                        dbHelperFor.getTimestamp(),
                                                        dbHelperFor.getDueType(),
                                                        dbHelperFor.getFrequency(),
                                                        dbHelperFor.getStatus(),
                                                        dbHelperFor.getDoneDate(),
                                                        dbHelperFor.getPlace(),
                                                        dbHelperFor.getParentId(),
                                                        dbHelperFor.getSpecial(),
                                                        dbHelperFor.getPriority(),
                                                        dbHelperFor.getNotificationCount()));
                                            }
                                            finalCounter++;
                                        }
                                    } else {
                                        for (EventRecord dbHelperFor : database.listYearDeadlines(categoryId, dbHelperFilter.getCategoryId())) {
                                            if (finalCounter >= finalItemCount) {
                                                if (finalCounter >= counter) break;
                                                events2.add(new EventRecord(
                                                        dbHelperFor.getId(),
                                                        dbHelperFor.getUserId(),
                                                        dbHelperFor.getCategory(),
                                                        dbHelperFor.getTitle(),
                                                        dbHelperFor.getNote(),
                                                        dbHelperFor.getAmount(),
                                                        dbHelperFor.getDate(),
                                                        dbHelperFor.getTimestamp(),
                                                        dbHelperFor.getDueType(),
                                                        dbHelperFor.getFrequency(),
                                                        dbHelperFor.getStatus(),
                                                        dbHelperFor.getDoneDate(),
                                                        dbHelperFor.getPlace(),
                                                        dbHelperFor.getParentId(),
                                                        dbHelperFor.getSpecial(),
                                                        dbHelperFor.getPriority(),
                                                        dbHelperFor.getNotificationCount()));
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
                                    Toast.makeText(getActivity(), getResources()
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
     * SINGLE_TAP passes a null array to the chart's highlightValues.
     */
    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        Log.i("Gesture", "END, lastGesture: " + lastPerformedGesture);

        // un-highlight values after the gesture is finished and no single-tap
        if (lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP)
            chart.highlightValues((Highlight[]) null);
    }

    /**
     * Single taps on the chart are only logged; no chart state changes here.
     */
    @Override
    public void onChartSingleTapped(MotionEvent me) {
        Log.i("SingleTap", "Chart single-tapped.");
    }

    /**
     * Receives the drag deltas and only logs them; panning itself is left to the chart.
     */
    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
        Log.i("Translate / Move", "dX: " + dX + ", dY: " + dY);
    }



    /**
     * Replaces the swipe handling on a list with a new callback bound to tab. Tab 4 allows only
     * left swipes, so its rows can be deleted but never marked done. If list is null, the helper
     * is still built and stored but attached to nothing.
     */
    private void attachSwipeActions(final int tab, RecyclerView list) {
        // tab 4 swipes left only, the other tabs swipe both ways
        final boolean swipeOnlyLeft = (tab == 4);
        int swipeFlags;

        if(swipeOnlyLeft) {
            swipeFlags = ItemTouchHelper.LEFT;
        } else {
            swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }

        if(itemTouchHelper != null) {
            // Detaching first stops the previous list from still reacting to swipes through the
            // old tab's callback once a new helper takes over.
            itemTouchHelper.attachToRecyclerView(null); // clear
        }

        // 0 passed as the first argument turns off drag directions, so rows can only be swiped
        // with the flags chosen above.
        itemTouchCallback = new ItemTouchHelper.SimpleCallback(0, swipeFlags) {
            @Override
            public void onChildDraw(
                    Canvas c,
                    RecyclerView recyclerView,
                    RecyclerView.ViewHolder viewHolder,
                    float dX,
                    float dY,
                    int actionState,
                    boolean isCurrentlyActive
            ) {
                // Backgrounds and icons are drawn only when actionState is 1. The icon margin is a
                // third of the row height. For a 90 px row the margin is 30, so the icon fills a
                // 30 by 30 square 30 px in from the swiped edge and 30 px from the top and bottom.
                if (actionState == 1) {
                    View itemView = viewHolder.itemView;

                    float iconMargin = ((float) itemView.getBottom() - (float) itemView.getTop()) / 3;

                    // A positive dX paints green from the row's left edge with the done icon. Zero
                    // or negative dX paints red up to the right edge with the delete icon.
                    if (dX > 0) {
                        // Swipe to the right (mark as done)
                        paint.setColor(getResources().getColor(R.color.md_green_500));
                        RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
                        c.drawRect(background, paint);
                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.baseline_done_white_24dp);
                        RectF icon_dest = new RectF((float) itemView.getLeft() + iconMargin, (float) itemView.getTop() + iconMargin, (float) itemView.getLeft() + (2 * iconMargin), (float) itemView.getBottom() - iconMargin);
                        c.drawBitmap(icon, null, icon_dest, paint);
                    } else {
                        // Swipe to the left (delete)
                        paint.setColor(getResources().getColor(R.color.md_red_700));
                        RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                        c.drawRect(background, paint);
                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_white_24dp);
                        RectF icon_dest = new RectF((float) itemView.getRight() - (2 * iconMargin), (float) itemView.getTop() + iconMargin, (float) itemView.getRight() - iconMargin, (float) itemView.getBottom() - iconMargin);
                        c.drawBitmap(icon, null, icon_dest, paint);
                    }
                }
                // The custom drawing happens first and is then passed on to the superclass with
                // the unchanged arguments.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public boolean onMove(
                    RecyclerView recyclerView,
                    RecyclerView.ViewHolder viewHolder,
                    RecyclerView.ViewHolder target
            ) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder target, int direction) {
                target.getAdapterPosition();

                if(direction == ItemTouchHelper.LEFT) {
                    removeItem(target.getAdapterPosition(), tab); // delete swiped entry
                }

                if (direction == ItemTouchHelper.RIGHT) {
                    if(hasActiveEntry(target.getAdapterPosition(), tab)) {
                        queryAdapterValue(target.getAdapterPosition(), tab);
                        refreshTabs(target.getAdapterPosition(), tab, false);
                    } else {
                        refreshTabs(target.getAdapterPosition(), tab, true);
                    }
                }
            }
        };

        itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        if(list != null) {
            itemTouchHelper.attachToRecyclerView(list);
        }
    }


    /**
     * Maps a tab index to the adapter that owns its rows and calls notifyItemChanged(position) on
     * it. For example, tab 3 with position 7 calls eventAdapter.notifyItemChanged(7). Indices outside 0 to 5 redraw nothing.
     * Nothing happens at all, including the warning toast, while chartView is hidden.
     */
    public void refreshTabs(int position, int selectedTabPosition, boolean addWarning) {
        if(chartView.isShown())
        {
            switch (selectedTabPosition) {
                case 0:
                    mainListAdapter.notifyItemChanged(position);
                    adapter.notifyItemChanged(position);
                    break;
                case 1:
                    adapter.notifyItemChanged(position);
                    break;
                case 2:
                    eventAdapter.notifyItemChanged(position);
                    break;
                case 3:
                    eventAdapter.notifyItemChanged(position);
                    break;
                case 4:
                    filterAdapter.notifyItemChanged(position);
                    break;
                case 5:
                    filterAdapter.notifyItemChanged(position);
                    break;
            }

            if(addWarning) {
                Toast.makeText(context, getString(R.string.impegni_gia_chiusi),Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds a snackbar, paints the View from snackbar.getView() with backColor and colors its
     * snackbar_text label with textColor. The snackbar is returned without being shown, so the
     * caller must show it.
     */
    public static Snackbar makeColoredSnackbar(View v, CharSequence text, int duration, int backColor, int textColor) {
        Snackbar snackbar = Snackbar.make(v, text, duration);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(backColor);
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(textColor);
        return snackbar;
    }


    /**
     * The toolbar menu is cleared and refilled from menu_dashboard, but all visibility changes go
     * through the menu parameter by index. Indices 0 to 4 must therefore match the item order of
     * that menu.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_dashboard);

        final TextView Txt_mostra_risultati = (TextView) getActivity().findViewById(R.id.Txt_mostra_risultati);
        Txt_mostra_risultati.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        /* check default dashboard */
        int dashboardTheme = 0;
        // Only the last settings row counts. An empty table leaves theme 0, which gives the
        // result-count text the dark blue color.
        for(DisplayPreference displayPreference : database.listGeneralSettings()) {
            dashboardTheme = displayPreference.getDashboardTheme();
        }
        if(dashboardTheme == 0) {
            Txt_mostra_risultati.setTextColor(getResources().getColor(R.color.md_blue_900));
        } else {
            Txt_mostra_risultati.setTextColor(getResources().getColor(R.color.md_blue_200));
        }

        optionsMenu = menu;

        final FrameLayout frame_visual = (FrameLayout) getActivity().findViewById(R.id.frame_visual);
        // Any app bar state change shows item 0 and hides the result-count text, whichever state
        // is reported.
        appBar.removeOnOffsetChangedListener(menuBarListener);
        appBar.addOnOffsetChangedListener(menuBarListener = new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                menu.getItem(0).setVisible(true);
                Txt_mostra_risultati.setVisibility(View.GONE);

            }
        });


        // Expanding search hides the action bar, shows the results container and leaves only item
        // 1 of items 1 to 4 visible. Collapsing undoes this and reloads every list first.
        final MenuItem searchMenuItem = menu.findItem(R.id.toolbar_filter);
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            public boolean onMenuItemActionExpand(MenuItem item) {
                actionBar.setVisibility(View.GONE);
                frameContainer.setVisibility(View.VISIBLE);
                menu.getItem(1).setVisible(true);
                menu.getItem(2).setVisible(false);
                menu.getItem(3).setVisible(false);
                menu.getItem(4).setVisible(false);

                return true;
            }

            public boolean onMenuItemActionCollapse(MenuItem item) {

                // Calendar.MONTH is zero-based, so January reaches fillCalendarEvents as 0,
                // together with the current year.
                Calendar primo = Calendar.getInstance();
                fillCalendarEvents(primo.get(Calendar.MONTH), Calendar.getInstance().get(Calendar.YEAR));
                loadDeadlines(getView(), false);
                loadTypedEvents(getView(), false);
                loadUpcomingList(getView(), false);
                loadEvents(selectedDate, true);

                resetTabs();
                actionBar.setVisibility(View.VISIBLE);

                frameContainer.setVisibility(View.GONE);
                Txt_mostra_risultati.setVisibility(View.GONE);


                menu.getItem(1).setVisible(false);
                menu.getItem(2).setVisible(true);
                menu.getItem(3).setVisible(true);
                menu.getItem(4).setVisible(false);

                // A null token removes every pending callback and message on handler2, so no
                // delayed search work runs after the search closes.
                handler2.removeCallbacksAndMessages(null);


                return true;
            }
        });

        // Links the search view to the host component's searchable configuration from the system
        // SearchManager.
        final SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        searchView = null;
        if (searchMenuItem != null) {
            searchView = (SearchView) searchMenuItem.getActionView();
        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        }

        // Each keystroke cancels pending handler2 work and reruns searchDeadlines for the whole
        // query. Returning false from both methods lets SearchView keep its default behavior.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(final String query) {

                handler2.removeCallbacksAndMessages(null);

                // Whitespace-only input trims to length 0 and is treated like an empty query, so
                // nothing is searched.
                if (query.trim().length() == 0) {
                    // If the query text is empty

                    frame_visual.setVisibility(View.GONE);
                    Txt_mostra_risultati.setVisibility(View.GONE);
                    filterMoreButton.setVisibility(View.GONE);

                } else {
                    //search Word
                    Txt_mostra_risultati.setVisibility(View.VISIBLE);
                    frame_visual.setVisibility(View.GONE);
                    filterMoreButton.setVisibility(View.GONE);

                    // With no matches the text shows a count of 0 and clicking it does nothing.
                    // With matches, the text shows the count and a click reveals frame_visual and
                    // the filter button, hides the keyboard and runs showFilterResults with the
                    // query typed at that moment.
                    if (database.searchDeadlines(query).size() == 0) {
                        Txt_mostra_risultati.setText(getResources().getString(R.string.filtro, "0"));
                        Txt_mostra_risultati.setOnClickListener(null);
                        filterMoreButton.setVisibility(View.GONE);
                    } else {
                        Txt_mostra_risultati.setText(getResources().getString(R.string.filtro, "" + database.searchDeadlines(query).size()));
                        Txt_mostra_risultati.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Txt_mostra_risultati.setVisibility(View.GONE);
                                frame_visual.setVisibility(View.VISIBLE);
                                filterMoreButton.setVisibility(View.VISIBLE);
                                hideKeyboard(getActivity());
                                showFilterResults(query);

                            }
                        });
                    }
                }

                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        // The last notification settings row decides the outcome. 0, also used when the table is
        // empty, shows item 4 with the paused icon and an orange color passed to DrawableCompat.b.
        // Any other value hides item 4, sets the normal icon and passes white.
        int notificationSettings = 0;
        /* the notification icon reflects the notification setting */
        for (Config notificationPreference : database.listNotificationSettings()) {
            notificationSettings = notificationPreference.getNotificationsEnabled();
        }
        if (notificationSettings == 0) {
            menu.getItem(4).setVisible(true);
            menu.getItem(4).setIcon(getResources().getDrawable(R.drawable.ic_notifications_paused_white_24dp));
            DrawableCompat.setTint(menu.findItem(R.id.toolbar_notifiche).getIcon(), ContextCompat.getColor(getActivity(), R.color.md_orange_900));
        } else {
            menu.getItem(4).setVisible(false);
            menu.getItem(4).setIcon(getResources().getDrawable(R.drawable.ic_notifications_white_24dp));
            DrawableCompat.setTint(menu.findItem(R.id.toolbar_notifiche).getIcon(), ContextCompat.getColor(getActivity(), R.color.white));

        }
    }

    /**
     * Request 100 carries speech recognition results. The first result gets its first character
     * upper-cased, so "dentist" becomes "Dentist", and is placed in the search view without
     * submitting. Focus is cleared and the keyboard hidden, which leaves the query listener to
     * count matches.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String query = (result.get(0).substring(0, 1).toUpperCase() + result.get(0).substring(1));
                    searchView.setQuery(query, false);
                    searchView.clearFocus();
                    hideKeyboard(getActivity());
                }
                break;
        }
    }


    /**
     * Both attach overloads store the host through setHostContext, so context is available
     * whichever one the platform calls.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setContext(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setContext(context);
    }


    /**
     * Requests 112 and 113 are handled the same way and only logged. An empty grantResults array,
     * which happens when the request is interrupted, is logged as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 112: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.e("value", "Permission Granted, Now you can use local drive .");

                } else {

                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
            }
            case 113: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.e("value", "Permission Granted, Now you can use local drive .");

                } else {

                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
            }

        }
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

        Log.i("Gesture", "START, x: " + me.getX() + ", y: " + me.getY());
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
        Log.i("DoubleTap", "Chart double-tapped.");
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        Log.i("Fling", "Chart flinged. VeloX: " + velocityX + ", VeloY: " + velocityY);
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        Log.i("Scale / Zoom", "ScaleX: " + scaleX + ", ScaleY: " + scaleY);
    }

    /**
     * Logs the selected entry together with the chart's visible x range and axis limits. chart
     * must already be set when a selection arrives.
     */
    @Override
    public void onValueSelected(Entry e, Highlight highlight) {
        Log.i("Entry selected", e.toString());

        Log.i("LOWHIGH", "low: " + chart.getLowestVisibleX() + ", high: " + chart.getHighestVisibleX());
        Log.i("MIN MAX", "xmin: " + chart.getXChartMin() + ", xmax: " + chart.getXChartMax() + ", ymin: " + chart.getYChartMin() + ", ymax: " + chart.getYChartMax());
    }


    /**
     * Parses s with a SimpleDateFormat built from format, using the default locale and time zone,
     * and returns epoch milliseconds. Text that does not match the pattern is logged and yields 0,
     * so callers that subtract an offset end up with a time long past.
     */
    public long parseTimestamp(String s, String format) {
        DateFormat m_ISO8601Local = new SimpleDateFormat(format);
        try {
            Date date = m_ISO8601Local.parse(s);
            Timestamp time = new Timestamp(date.getTime());
            return time.getTime();

        } catch (java.text.ParseException e) {
            Log.d("Exception :", e.getMessage());
            return 0;
        }
    }

    //this class is responsible for showing a menu where the user can select a new date for the event
    /**
     * Adapter that also receives date picks. mode, eventIndex and pendingDate must be set before
     * the picker fires. mode 0 schedules a notification for eventIndex on the new date. Any other
     * mode moves the deadline away from pendingDate.
     *
     * Adapter over events2 that also receives the date chosen in the picker opened from
     * updateRowStatus.
     *
     * Adapter that binds agenda records into ToolbarHolder cards and passes other holders through;
     * it also implements DatePickerDialog.OnDateSetListener.
     */
    class RepeatDateHandler extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DatePickerDialog.OnDateSetListener {
        /**
         * These fields belong to the enclosing handler; the nested picker fragment writes the
         * formatted date into eventTitle, so it is shared state rather than a picker local.
         */
        /** The fragment that owns this adapter; the row-menu listeners reach it here. */
        final AgendaFragment agenda = AgendaFragment.this;
        int mode;
        int eventType;
        String eventTitle;
        String pendingDate;
        int eventIndex;

        /**
         * Rebuilt on every pick as dd-MM-yyyy, then possibly reformatted to yyyy-MM-dd depending
         * on dateFormat.
         *
         * Per-adapter scratch values; eventIndex, pendingDate and mode are written just before the
         * date picker opens.
         */
        String dueDate;

        // Scroll listener
        private boolean loading;
        /**
         * Number of rows from the end at which more data would be requested, matching the
         * threshold used by EventRowHandler.
         */
        private int visibleThreshold = 5;
        private int firstVisible;
        private int firstVisibleItem;

        private Callback callback;
        private int lastVisibleItem, totalItemCount;

        /**
         * The list must use a LinearLayoutManager, because the cast throws otherwise. The scroll
         * listener handed to list.a compares two values read from that manager.
         */
        public RepeatDateHandler(RecyclerView list, int type) {

            final LinearLayoutManager layoutManager = (LinearLayoutManager) list.getLayoutManager();
            this.eventType = type;

            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    firstVisible = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findLastVisibleItemPosition();

                    // With getItemCount() at 12 and findLastVisibleItemPosition() at 10, the test 12 <= 10 + 5 holds, so callback fires
                    // once and loading becomes true.
                    if (!loading && (firstVisible <= (firstVisibleItem + visibleThreshold))) {
                        // callback for loading more events
                        if (callback != null) {
                            callback.onSelected();
                        }
                        loading = true;
                    }
                }
            });
        }

        /**
         * Removes the record at position from events2 and returns its id. getEventIdAt reads the
         * id without removing. A position outside the list throws in both methods.
         */
        private int removeEventAt(int position) {
            EventRecord event = events2.get(position);
            int value = event.getId();
            events2.remove(position);
            return value;
        }

        private int getEventIdAt(int position) {
            EventRecord scadenza = events2.get(position);
            return scadenza.getId();
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            // Builds a zero-padded dd-MM-yyyy string. monthOfYear is zero-based, so it is shifted
            // by one, and the check against 9 pads months 1 to 9. Day 5 with monthOfYear 2 gives
            // "05-03-" plus the year. Day 12 with monthOfYear 10 gives "12-11-" plus the year.
            if (dayOfMonth < 10 && monthOfYear < 9) {
                dueDate = ("0" + dayOfMonth + "-" + "0" + (monthOfYear + 1) + "-" + year);
            } else {

                if (dayOfMonth < 10) {
                    dueDate = ("0" + dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                } else {
                    if (monthOfYear < 9) {
                        dueDate = (dayOfMonth + "-" + "0" + (monthOfYear + 1) + "-" + year);
                    } else {
                        dueDate = (dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                    }


                }
            }


            // In this branch the parse-and-format round trip keeps dueDate as dd-MM-yyyy. value is
            // the new deadline's epoch time taken from parseTimestamp2.
            if (dateFormat.equals("dd-MM-yyyy")) {
                final DateFormat m_ISO8601Local = new SimpleDateFormat("dd-MM-yyyy");
                Date date = null;
                try {
                    date = m_ISO8601Local.parse(dueDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                dueDate = m_ISO8601Local.format(date);
                Timestamp timeStampdueDate = parseTimestamp2(dueDate, dateFormat);
                long value = timeStampdueDate.getTime();

                // Mode 0 joins dueDate with the configured notification time and parses it with
                // dateFormat plus either the 24-hour or 12-hour pattern. It then subtracts the
                // offset at index noteExpired of the resource array. With an offset of 86,400,000
                // the alarm lands exactly one day before the event time.
                if (mode == 0) {

                    int selectedTime = 0;

                    for(DisplayPreference displayPreference : database.listGeneralSettings()) {
                        selectedTime = displayPreference.getTimeFormat();
                    }
                    String eventNotificationExpiration = null;
                    int noteExpired = 0;

                    for(EventDetail notificationPreference : database.listNotificationsByDeadline(eventIndex)) {
                        noteExpired= notificationPreference.getAdvanceIndex();
                    }

                    String selectedTimeFormat = selectedTime == 0 ?  "HH:mm" : "hh:mm a";
                    Calendar.getInstance();

                    int[] durata = getResources().getIntArray(R.array.inizia_notifica_giorni_scadenza_timestamp);
                    for(Config notificationPreference : database.listNotificationSettings()) {
                        eventNotificationExpiration = notificationPreference.getNotificationTime();
                    }

                    String concatenazioneScadenza = dueDate + " " + convertTimeFormat(eventNotificationExpiration);
                    long eventDate = parseTimestamp(concatenazioneScadenza, dateFormat + " " +  selectedTimeFormat);
                    long notificationTime = eventDate - (durata[noteExpired]);

                    // A notification time already in the past only shows a toast, and no alarm or
                    // database row is written. This includes the 0 returned when the time text
                    // fails to parse.
                    if (notificationTime < System.currentTimeMillis()) {
                        Toast.makeText(AgendaFragment.this.getActivity(), getResources().getString(R.string.toast_snack_notifica_non_inviata_dialog), Toast.LENGTH_LONG).show();

                    } else {

                        // Register notification with alarm manager
                        Intent Setter = new Intent(AgendaFragment.this.getActivity(), NotificationBarAlarm.class);
                        Setter.putExtra("index", eventIndex);
                        // eventIndex serves as the request code and FLAG_CANCEL_CURRENT replaces
                        // any earlier pending intent for the same event. setExact with RTC_WAKEUP
                        // fires at wall-clock time and wakes the device.
                        PendingIntent pendingCancel = PendingIntent.getBroadcast(AgendaFragment.this.getActivity(), eventIndex, Setter, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager alarm = (AlarmManager) AgendaFragment.this.getActivity().getSystemService(Context.ALARM_SERVICE);
                        alarm.setExact(AlarmManager.RTC_WAKEUP, notificationTime, pendingCancel);

                        refreshData(dueDate);

                        // Only after the alarm is set does the deadline get its new date, with the
                        // alarm time and notification time written and the direct value cleared,
                        // followed by a toast and a widget refresh.
                        database.updateDeadlineStatusWithFrequency(0, eventIndex, value, 0, 0);

                        database.updateEventTimestampAndType(eventIndex, Long.toString(eventDate), 0, 1);
                        database.setNotificationTime(eventIndex, convertTimeFormat(eventNotificationExpiration));

                        database.setEventNotified(eventIndex, 0);

                        Toast.makeText(AgendaFragment.this.getActivity(), getResources().getString(R.string.toast_snack_effettuata), Toast.LENGTH_LONG).show();  // toast message

                        refreshWidgets();

                    }

                } else {
                    /* cancello una notifica vecchia */
                    int notificaVecchia = 0;
                    int repeatValue = 0;
                    for(EventNotification notificationData : database.listEventNotifications("index", eventIndex)) {
                        notificaVecchia = notificationData.getNotificationState();
                        repeatValue = notificationData.getRepeat();
                    }
                    if (notificaVecchia == 2)
                    {
                        cancelAlarm(eventIndex);
                    }

                    // reset del pending value
                    database.setEventActive(eventIndex, 0);

                    database.updateDeadlineStatus(mode, eventIndex, parseTimestamp2(pendingDate, dateFormat).getTime(), value);

                    // A repeat flag of 1 opens a dialog. The listener paired with R.string.si
                    // starts ServiceDuplicate for eventIndex and refreshes widgets. The one paired
                    // with R.string.no does nothing.
                    if(repeatValue == 1)
                    {

                        // Create the alert dialog
                        AlertDialog.Builder builder = new AlertDialog.Builder(AgendaFragment.this.getActivity());

                        builder.setMessage(getResources().getString(R.string.toast_snack_ripeti));
                        builder.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialoginterface, int i) {

                                Intent serviceIntent = new Intent(context, ServiceDuplicate.class);
                                serviceIntent.putExtra("index", eventIndex);
                                context.startService(serviceIntent);

                                refreshWidgets();

                            }
                        });

                        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialoginterface, int i) {


                            }
                        });
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.show();


                    }


                }


            } else {

                final DateFormat m_ISO8601Local = new SimpleDateFormat("dd-MM-yyyy");
                final DateFormat m_ISO8601Local2 = new SimpleDateFormat("yyyy-MM-dd");
                Date data = null;
                try {
                    data = m_ISO8601Local.parse(dueDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                dueDate = m_ISO8601Local2.format(data);
                Timestamp timeStampdueDate = parseTimestamp2(dueDate, dateFormat);


                long value = timeStampdueDate.getTime();

                // Same scheduling steps as the dd-MM-yyyy branch, except that dueDate, and
                // therefore the text joined with the notification time, is in yyyy-MM-dd form.
                if (mode == 0) {

                    int selectedTime = 0;

                    for(DisplayPreference displayPreference : database.listGeneralSettings()) {
                        selectedTime = displayPreference.getTimeFormat();
                    }
                    String eventNotificationExpiration = null;
                    int noteExpired = 0;

                    for(EventDetail notificationPreference : database.listNotificationsByDeadline(eventIndex)) {
                        noteExpired= notificationPreference.getAdvanceIndex();
                    }

                    String selectedTimeFormat = selectedTime == 0 ?  "HH:mm" : "hh:mm a";
                    Calendar.getInstance();

                    int[] durata = getResources().getIntArray(R.array.inizia_notifica_giorni_scadenza_timestamp);
                    for(Config notificationPreference : database.listNotificationSettings()) {
                        eventNotificationExpiration = notificationPreference.getNotificationTime();
                    }

                    String concatenazioneScadenza = dueDate + " " + convertTimeFormat(eventNotificationExpiration);
                    long eventDate = parseTimestamp(concatenazioneScadenza, dateFormat + " " +  selectedTimeFormat);
                    long notificationTime = eventDate - (durata[noteExpired]);

                    if (notificationTime < System.currentTimeMillis()) {
                        Toast.makeText(AgendaFragment.this.getActivity(), getResources().getString(R.string.toast_snack_notifica_non_inviata_dialog), Toast.LENGTH_LONG).show();

                    } else {

                        // Register notification with alarm manager
                        Intent Setter = new Intent(AgendaFragment.this.getActivity(), NotificationBarAlarm.class);
                        Setter.putExtra("index", eventIndex);
                        PendingIntent pendingCancel = PendingIntent.getBroadcast(AgendaFragment.this.getActivity(), eventIndex, Setter, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager alarm = (AlarmManager) AgendaFragment.this.getActivity().getSystemService(Context.ALARM_SERVICE);
                        alarm.setExact(AlarmManager.RTC_WAKEUP, notificationTime, pendingCancel);

                        refreshData(dueDate);

                        database.updateDeadlineStatusWithFrequency(0, eventIndex, value, 0, 0);


                        database.updateEventTimestampAndType(eventIndex, Long.toString(eventDate), 0, 1);
                        database.setNotificationTime(eventIndex, convertTimeFormat(eventNotificationExpiration));

                        database.setEventNotified(eventIndex, 0);

                        Toast.makeText(AgendaFragment.this.getActivity(), getResources().getString(R.string.toast_snack_effettuata), Toast.LENGTH_LONG).show();  // toast message

                        refreshWidgets();

                    }

                } else {

                    /* cancello una notifica vecchia */
                    int notificaVecchia = 0;
                    int repeatValue = 0;
                    for(EventNotification notificationData : database.listEventNotifications("index", eventIndex)) {
                        notificaVecchia = notificationData.getNotificationState();
                        repeatValue = notificationData.getRepeat();
                    }
                    if (notificaVecchia == 2)
                    {
                        cancelAlarm(eventIndex);
                    }

                    // reset del pending value
                    database.setEventActive(eventIndex, 0);



                    database.updateDeadlineStatus(mode, eventIndex, parseTimestamp2(pendingDate, dateFormat).getTime(), value);

                    if(repeatValue == 1)
                    {

                        // Create the alert dialog
                        AlertDialog.Builder builder = new AlertDialog.Builder(AgendaFragment.this.getActivity());

                        builder.setMessage(getResources().getString(R.string.toast_snack_ripeti));
                        builder.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialoginterface, int i) {

                                Intent serviceIntent = new Intent(context, ServiceDuplicate.class);
                                serviceIntent.putExtra("index", eventIndex);
                                context.startService(serviceIntent);

                                refreshWidgets();

                            }
                        });

                        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialoginterface, int i) {


                            }
                        });
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.show();


                    }


                }


            }


            // Runs after every pick, whatever the mode and even when no alarm was set, so the view
            // for the previous pendingDate is refreshed as well.
            refreshData(pendingDate);
        }

        /**
         * Builds a confirmation dialog for the record at position; choosing yes opens a date
         * picker, choosing no reports the cancellation. The method returns the record id as soon
         * as the builder calls finish, without waiting for either button.
         */
        private int updateRowStatus(final int position, int newStatus) {

            // The record and its formatted timestamp are captured as finals so the button
            // listeners still see them after this method returns.
            final EventRecord r = events2.get(position);
            final String timeFormat = formatTimestamp(r.getTimestamp(), dateFormat);

            //Crea un dialog per confermare la modifica dello stato per repliche
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The message is filled with the record title and its timestamp formatted with
            // dateFormat.
            builder.setMessage(getResources().getString(R.string.toast_snack_modifica_stato_evento,r.getTitle(),formatTimestamp(r.getTimestamp(), dateFormat)));
            builder.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    //Finestra di scelta del giorno
                    SettingsFragment settingsFragment = new SettingsFragment();
                    // The picker starts on today's date in the device's default time zone.
                    final Calendar myCalendar = Calendar.getInstance(TimeZone.getDefault());
                    DatePickerDialog datePicker = new DatePickerDialog(getContext(),
                            RepeatDateHandler.this, myCalendar.get(Calendar.YEAR),
                            myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));
                    // These adapter fields are set before the picker is shown, so they already
                    // hold the record id, its formatted date and mode 1 when the adapter's
                    // onDateSet is called.
                    eventIndex = r.getId();
                    pendingDate = timeFormat;
                    mode = 1;
                    datePicker.show();

                }
            });
            builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Reports the cancellation through makeColoredSnackbar with an md_red_900
                    // background; the record is left untouched.
                    makeColoredSnackbar(rootView,getResources().getString(R.string.toast_snack_operazione_annullata),0,getResources().getColor(R.color.md_red_900),-1).show();
                }
            });
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.show();

            // Looks the record up again by position rather than using r, so the result depends on
            // events2 not having changed in between.
            return events2.get(position).getId();
        }

        /**
         * Row count is the size of events2, or 0 when the list is null, so an unset list shows no
         * rows.
         */
        @Override public int getItemCount(){
            return events2 == null ? 0 : events2.size();
        }

        /**
         * View type 1 marks a null placeholder entry and 0 a real record; the create method below
         * maps these to the two holder classes.
         */
        @Override public int getItemViewType(int position){
            return events2.get(position) == null ? 1 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
            // Type 0 inflates row_panoramica_new into a ToolbarHolder and type 1 inflates
            // layout_loading_item; any other type yields null.
            if(viewType == 0){
                return new ToolbarHolder(LayoutInflater.from(getActivity()).inflate(R.layout.row_panoramica_new, parent, false));
            }else if(viewType == 1){
                return new LoadingViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.layout_loading_item, parent, false));
            }else{
                return null;
            }
        }

        /**
         * Binds one record to its card. Every visual property is set on each call because holders
         * are reused for different positions. Branches that set nothing can leave values from an
         * earlier record, for example a star state other than 0 or 1.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
            if(holder instanceof ToolbarHolder){
                final EventRecord record = events2.get(position);
                final ToolbarHolder row = (ToolbarHolder) holder;

                // Defaults used when a query returns no rows: light theme, no category, priority
                // colours unset.
                int darkThemeState = 0;
                String contactName = "", categoryTitle = "";
                int categoryColor = 0, categoryLabel = 0, categoryIcon = 0;

                // Category id 0 means no category. When several category rows match, the last one
                // wins. Its start hour is used as the card colour, its snooze minutes as the icon
                // tint, and its repeat count as the index into categoryIcons.
                if(record.getCategoryId() != 0){
                    for(ReminderDetail c : database.listCategories("FOREIGN KEY", null, record.getCategoryId())){
                        categoryTitle = c.getTitle();
                        categoryColor = c.getStartHour();
                        categoryLabel = c.getSnoozeMinutes();
                        categoryIcon = c.getRepeatCount();
                    }
                }

                // Priority 0, 1 and 2 map to amber, teal and red for both the icon tint and the
                // label; any other value leaves the previous row's styling.
                if(record.getPriority() == 0){  //If low priority
                    row.priorityIcon.setColorFilter(getResources().getColor(R.color.md_amber_500));
                    row.priorityView.setText(getResources().getString(R.string.priority_low_text));
                    row.priorityView.setTextColor(getResources().getColor(R.color.md_amber_500));
                }else if(record.getPriority() == 1){
                    row.priorityIcon.setColorFilter(getResources().getColor(R.color.md_teal_400));
                    row.priorityView.setText(getResources().getString(R.string.priority_normal_text));
                    row.priorityView.setTextColor(getResources().getColor(R.color.md_teal_400));
                }else if(record.getPriority() == 2){
                    row.priorityIcon.setColorFilter(getResources().getColor(R.color.md_red_500));
                    row.priorityView.setText(getResources().getString(R.string.priority_high_text));
                    row.priorityView.setTextColor(getResources().getColor(R.color.md_red_500));
                }

                int state = 0, active = 0;
                String notifyTime = "", frequencyText = "";

                // If several notification rows exist for this record, the last one supplies the
                // checkbox state, the frequency text and the notify text.
                for(EventDetail n: database.listNotificationsByDeadline(record.getId())){
                    state = n.getNotificationState();
                    row.frequency = n.getFrequencyText();
                    frequencyText = n.getFrequencyText();
                    notifyTime = n.getNotifyText();
                }
                // A non-zero active flag from the last event notification row shades the card grey
                // instead of white (light theme) or grey_950 instead of grey_900 (dark theme).
                for(EventNotification e: database.listEventNotifications("index", record.getId())){
                    active = e.getActiveFlag();
                }
                // The last settings row decides the theme; 0 is treated as light everywhere in
                // this method.
                for(DisplayPreference s : database.listGeneralSettings()){
                    darkThemeState = s.getDarkTheme();
                }

                //Cambia colore a seconda del tema
                if(darkThemeState == 0){
                    if(active == 0){
                        row.leftLayout.setBackgroundColor(getResources().getColor(R.color.md_white_1000));
                        row.rightLayout.setBackgroundColor(getResources().getColor(R.color.md_white_1000));
                    }else{
                        row.leftLayout.setBackgroundColor(getResources().getColor(R.color.md_grey_100));
                        row.rightLayout.setBackgroundColor(getResources().getColor(R.color.md_grey_100));
                    }
                }else{
                    if(active == 0){
                        row.leftLayout.setBackgroundColor(getResources().getColor(R.color.md_grey_900));
                        row.rightLayout.setBackgroundColor(getResources().getColor(R.color.md_grey_900));
                    }else{
                        row.leftLayout.setBackgroundColor(getResources().getColor(R.color.md_grey_950));
                        row.rightLayout.setBackgroundColor(getResources().getColor(R.color.md_grey_950));
                    }
                }

                //Vai alla scheda di edit di un evento
                if(record.getStatus() == 0) {
                    // Only records with status 0 get a click listener. Clicking opens
                    // MemoEditFragment with "TIPO INSERIMENTO" and the record id under "EDIT".
                    row.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            // Type 2 is sent as "IMPEGNO"; every other type, including 0 and 1, is
                            // sent as "SCADENZA".
                            if (record.getType() == 2) {
                                bundle.putString("TIPO INSERIMENTO", "IMPEGNO");
                            } else {
                                bundle.putString("TIPO INSERIMENTO", "SCADENZA");
                            }
                            bundle.putInt("EDIT", record.getId());
                            Fragment fragment = new MemoEditFragment();
                            fragment.setArguments(bundle);
                            // The edit fragment replaces whatever is in frame_container, with
                            // slide animations for both entering and popping back.
                            FragmentTransaction fragmentManager = getFragmentManager().beginTransaction();
                            fragmentManager.replace(R.id.frame_container, fragment, "fragment");
                            fragmentManager.setCustomAnimations(R.animator.slide_left_in, R.animator.slide_right_out, R.animator.slide_right_in, R.animator.slide_left_out);
                            fragmentManager.commit();

                            // The drawer is looked up after the transaction is queued, and its
                            // items are unchecked because the edit screen is not one of its
                            // entries.
                            navigationView = getActivity().findViewById(R.id.nav_view);
                            uncheckMenuItems(navigationView);
                        }
                    });
                }

                row.titleView.setText(record.getTitle());

                // Notes and place rows are hidden when the text is empty or only whitespace; a
                // null value would throw on trim.
                if(record.getNotes().trim().length() != 0){
                    row.notesView.setText(record.getNotes());
                    row.notesRow.setVisibility(View.VISIBLE);
                }else{
                    row.notesRow.setVisibility(View.GONE);
                }

                if(record.getPlace().trim().length() != 0){
                    row.placeView.setText(record.getPlace());
                    row.eventLayout.setVisibility(View.VISIBLE);
                }else{
                    row.eventLayout.setVisibility(View.GONE);
                }

                // Names are joined with ", " and the last two characters are cut off. For contacts
                // A and B, "A, B, " becomes "A, B". The non-zero size check keeps substring from
                // running on an empty string.
                if(database.listContacts(record.getId()).size() != 0){
                    String contacts = "";
                    for(Contact contact : database.listContacts(record.getId())){
                        contacts += contact.getName() + ", ";
                    }
                    contacts = contacts.substring(0, contacts.length()-2);
                    row.contactsView.setText(contacts);
                    row.contactsLayout.setVisibility(View.VISIBLE);
                }else{
                    row.contactsLayout.setVisibility(View.GONE);
                }

                // The frequency label comes from monthNames at the record's frequency value; the
                // notify text is whatever the last notification row supplied, or empty.
                row.frequencyView.setText(monthNames[record.getFrequency()]);
                row.notifyView.setText(notifyTime);

                //Divide l'importo in parte intera e decimale
                long[] amountParts = splitTime((int) record.getAmount());
                long firstSplit = amountParts[0];
                long secondSplit = amountParts[1];

                // Only the integer part gets grouping separators; the decimal part is added by
                // hand below with a comma.
                String firstPartAmount = new DecimalFormat("#,###,###").format(firstSplit);
                String timeFormat = formatTimestamp(record.getTimestamp(), dateFormat);
                String dayOfMonth = formatTimestamp(record.getTimestamp(), "dd");
                String monthFormat = formatTimestamp(record.getTimestamp(), "MMM");
                String year = formatTimestamp(record.getTimestamp(), "yyyy");
                String dayName = formatTimestamp(record.getTimestamp(), "EEE");

                // Types 0 and 1 show the amount and set eventType 0; type 0 is red (darker in the
                // light theme) and type 1 is teal. Any other type shows the converted frequency
                // text instead and sets eventType 1. All types show the day, upper-cased month and
                // year.
                switch(record.getType()){
                    case 0:
                        if(darkThemeState == 0){
                            row.timeView.setTextColor(getResources().getColor(R.color.md_red_900));
                        }else{
                            row.timeView.setTextColor(getResources().getColor(R.color.md_red_400));
                        }
                        // The decimal part is padded to two digits. A second part of 5 prints as
                        // ",05", 45 prints as ",45", and 0 prints as ",00", each followed by a
                        // space and currencySymbol.
                        if(secondSplit != 0){
                            if(secondSplit < 10){
                                row.timeView.setText(firstPartAmount + ",0" + secondSplit + " " + currencySymbol);
                            }else{
                                row.timeView.setText(firstPartAmount + "," + secondSplit + " " + currencySymbol);
                            }
                        }else{
                            row.timeView.setText(firstPartAmount + ",00 " + currencySymbol);
                        }
                        row.dueDateView.setText(dayOfMonth);
                        row.monthView.setText(monthFormat.toUpperCase());
                        row.yearView.setText(year);
                        row.eventType = 0;
                        break;
                    case 1:
                        row.timeView.setTextColor(getResources().getColor(R.color.md_teal_800));
                        if(secondSplit != 0){
                            if(secondSplit < 10){
                                row.timeView.setText(firstPartAmount + ",0" + secondSplit + " " + currencySymbol);
                            }else{
                                row.timeView.setText(firstPartAmount + "," + secondSplit + " " + currencySymbol);
                            }
                        }else{
                            row.timeView.setText(firstPartAmount + ",00 " + currencySymbol);
                        }
                        row.dueDateView.setText(dayOfMonth);
                        row.monthView.setText(monthFormat.toUpperCase());
                        row.yearView.setText(year);
                        row.eventType = 0;
                        break;
                    // For types other than 0 and 1 the time cell shows convertTimeFormat of the
                    // last notification's frequency text, so no amount is shown.
                    default:
                        row.dueDateView.setText(dayOfMonth);
                        row.monthView.setText(monthFormat.toUpperCase());
                        row.yearView.setText(year);
                        row.timeView.setText(convertTimeFormat(frequencyText));
                        row.eventType = 1;
                }
                row.dayNameView.setText(dayName);

                // Read separately from the active flag above; state 2 later overrides every status
                // icon with the postponed one.
                int notificationState = 0;
                //Ottiene un eventuale cambio di stato degli eventi
                for(EventNotification e: database.listEventNotifications("index", record.getId())){
                    notificationState = e.getState();
                }

                // The drawable id is stored as the icon's tag and read back into starState. The
                // row thus knows which star is shown: grey outline for 0, yellow filled for 1.
                if(record.getStarState() == 0){
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        row.specialIcon.setTag(R.drawable.ic_star_border_black_36dp);
                        row.starState = (int) row.specialIcon.getTag();
                        row.specialIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_border_black_36dp,getActivity().getTheme()));
                    }else{
                        row.specialIcon.setTag(R.drawable.ic_star_border_black_36dp);
                        row.starState = (int) row.specialIcon.getTag();
                        row.specialIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_border_black_36dp));
                    }
                    row.specialIcon.setColorFilter(getResources().getColor(R.color.md_grey_300));
                }else if(record.getStarState() == 1){
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        row.specialIcon.setTag(R.drawable.ic_star_black_36dp);
                        row.starState = (int) row.specialIcon.getTag();
                        row.specialIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_black_36dp,getActivity().getTheme()));
                    }else{
                        row.specialIcon.setTag(R.drawable.ic_star_black_36dp);
                        row.starState = (int) row.specialIcon.getTag();
                        row.specialIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_black_36dp));
                    }
                    row.specialIcon.setColorFilter(getResources().getColor(R.color.md_yellow_600));
                }

                GradientDrawable gradientDrawable = new GradientDrawable();
                // An empty category title means no category row was found. The card then falls
                // back to the setting_15 text, the first entry of categoryIcons and the theme's
                // colorPrimary for the card background.
                if(!categoryTitle.equals("")){
                    gradientDrawable.setColors(new int[]{categoryColor, categoryColor, categoryColor});
                    gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                    gradientDrawable.setGradientRadius(100f);
                    gradientDrawable.setShape(GradientDrawable.OVAL);
                    gradientDrawable.setStroke(2,Color.TRANSPARENT);
                    gradientDrawable.setSize(200,200);

                    int color = ContextCompat.getColor(getActivity(), R.color.md_white_1000);
                    gradientDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

                    //Imposta nome gruppo
                    row.typeView.setText(categoryTitle);

                    //Imposta icona
                    row.firstIcon.setImageResource(categoryIcons[categoryIcon]);
                    // Tints the category icon with the category's snooze-minutes value; the
                    // no-category branch sets no tint, so a reused row keeps its earlier tint.
                    row.firstIcon.setColorFilter(categoryLabel);

                    //Imposta colore del bordo della cardview
                    row.cardView.setCardBackgroundColor(categoryColor);
                }else{
                    gradientDrawable.setColors(new int[]{getThemeColor(getActivity(), R.attr.colorPrimary), getThemeColor(getActivity(), R.attr.colorPrimary), getThemeColor(getActivity(), R.attr.colorPrimary)});
                    gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                    gradientDrawable.setGradientRadius(100f);
                    gradientDrawable.setShape(GradientDrawable.OVAL);
                    gradientDrawable.setStroke(2,Color.TRANSPARENT);
                    gradientDrawable.setSize(200,200);

                    int color = ContextCompat.getColor(getActivity(), R.color.md_white_1000);
                    gradientDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

                    //Imposta gruppo contatto
                    row.typeView.setText(AgendaFragment.this.getString(R.string.setting_15));

                    //Imposta icona
                    row.firstIcon.setImageResource(categoryIcons[categoryIcon]);

                    //Imposta colore del bordo della cardview
                    row.cardView.setCardBackgroundColor(getThemeColor(getActivity(), R.attr.colorPrimary));
                }

                // Values stored on the holder, which is passed with the record to the menu
                // listener below. eventPlace holds the formatted done date and eventDate the
                // formatted start timestamp.
                row.eventTitle = record.getTitle();
                row.eventNotes = record.getNotes();
                row.dueTime = record.getAmount();
                row.eventPlace = formatTimestamp(record.getDoneDate(), dateFormat);
                row.rowIndex = record.getId();
                row.eventDate = formatTimestamp(record.getStartTimestamp(), dateFormat);
                row.timeFormat = timeFormat;

                //Mostra icona di scadenza differente a seconda dello stato
                if(notificationState == 2){
                    row.neutralIcon.setVisibility(View.INVISIBLE);
                    row.overdueIcon.setVisibility(View.INVISIBLE);
                    row.doneIcon.setVisibility(View.INVISIBLE);
                    row.postponedIcon.setVisibility(View.VISIBLE);
                }else{
                    if(record.getStatus() == 0){
                        row.neutralIcon.setVisibility(View.INVISIBLE);
                        row.overdueIcon.setVisibility(View.VISIBLE);
                        row.doneIcon.setVisibility(View.INVISIBLE);
                        row.postponedIcon.setVisibility(View.INVISIBLE);
                        row.priority = 1;
                        row.neutralIcon.setVisibility(View.VISIBLE);
                        row.overdueIcon.setVisibility(View.INVISIBLE);
                        row.doneIcon.setVisibility(View.INVISIBLE);
                        row.postponedIcon.setVisibility(View.INVISIBLE);
                    }else if(record.getStatus() == 1){
                        row.priority = 2;
                        row.neutralIcon.setVisibility(View.INVISIBLE);
                        row.overdueIcon.setVisibility(View.INVISIBLE);
                        row.doneIcon.setVisibility(View.VISIBLE);
                        row.postponedIcon.setVisibility(View.INVISIBLE);
                    }
                }

                //CardView menu per repliche
                if (row.cardToolbar != null) {
                    // The toolbar context's theme is switched before inflating, so the menu is
                    // built with the overlay that matches the app theme.
                    if(darkThemeState == 0){
                        row.cardToolbar.getContext().setTheme(R.style.ThemeOverlay_AppCompat_Light);
                    }else{
                        row.cardToolbar.getContext().setTheme(R.style.ThemeOverlay_AppCompat_Dark_ActionBar);
                    }
                    // Clearing first is needed because a reused holder already has a menu
                    // inflated; without it items would pile up on every bind.
                    row.cardToolbar.getMenu().clear();

                    if(record.getStatus() == 1){
                        row.cardToolbar.inflateMenu(R.menu.menu_cardview_evento_chiuso);
                    }else{
                        row.cardToolbar.inflateMenu(R.menu.menu_cardview_scadenza);
                        MenuItem notificationCheck = row.cardToolbar.getMenu().findItem(R.id.menu_stato_notifica);
                        // Notification state 0 unchecks the item and 1 checks it; other values
                        // keep the checked state that comes from the menu resource.
                        notificationCheck.setCheckable(true);

                        //Check notification state
                        if(state == 0){
                            notificationCheck.setChecked(false);
                        }else if(state == 1){
                            notificationCheck.setChecked(true);
                        }

                        // High-priority open records hide the notification toggle entirely.
                        if(record.getPriority() == 2){  //If high priority
                            notificationCheck.setVisible(false);
                        }
                    }

                    // A fresh listener per bind ties menu actions to this record, its formatted
                    // date and this holder.
                    row.cardToolbar.setOnMenuItemClickListener(new RepeatEventMenuItemClickListener(this, record, timeFormat, row));
                }
            }else if(holder instanceof LoadingViewHolder){
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            }
        }

        //this class is responsible for showing a date picker dialog
        @SuppressLint("ValidFragment")
        public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
            /**
             * The next three fields are filled from the argument bundle in onCreateDialog and read
             * later in applyPickedDate, so the bundle must be set before the dialog is created.
             */
            String expiryDate;
            int rowIndex;
            int evasione;

            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                // Use the current date as the default date in the picker
                final Calendar calendar = Calendar.getInstance();
                // The picker opens on today's date; Calendar.MONTH is zero-based, which is why
                // applyPickedDate adds one.
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // getArguments() must return a bundle holding INDEX_ROW, DATA_SCADENZA and
                // EVASIONE; absent int keys read as 0, which would select the notification-only
                // path.
                rowIndex = (getArguments().getInt("INDEX_ROW"));
                expiryDate = getArguments().getString("DATA_SCADENZA");
                evasione = getArguments().getInt("EVASIONE");

                return new DatePickerDialog(getActivity(), this, year, month, day);
            }

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Delegates so the same date handling can be run without going through the dialog
                // callback.
                applyPickedDate(year, month, day);
            }

            /**
             * Builds a zero-padded dd-MM-yyyy string from picker values, then reformats it to the
             * display pattern and converts it to a timestamp. For example, day 5 with month 2
             * yields "05-03-" plus the year, because month is zero-based and month < 9 means a
             * single-digit calendar month.
             */
            public void applyPickedDate(int year, int month, int day){
                if(day < 10 && month < 9) {
                    eventTitle = "0" + day + "-0" + (month + 1) + "-" + year;
                }else if(day < 10){
                    eventTitle = "0" + day + "-" + (month + 1) + "-" + year;
                }else if(month < 9){
                    eventTitle = "" + day + "-0" + (month + 1) +"-" + year;
                }else{
                    eventTitle = "" + day + "-" + (month + 1) + "-" + year;
                }

                long newDate = 0;
                //if the device has a language setted on dd-MM-yyyy format we will notify the user in this format; elsewhere we use yyyy-MM-dd format
                if(dateFormat.equals("dd-MM-yyyy")){
                    DateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy");
                    DateFormat targetFormat = new SimpleDateFormat("dd-MM-yyyy");
                    Date date = null;
                    try {
                        date = originalFormat.parse(eventTitle);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    eventTitle = targetFormat.format(date);
                    newDate = parseTimestamp2(eventTitle, dateFormat).getTime();
                }else{
                    DateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy");
                    DateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = null;
                    try {
                        date = originalFormat.parse(eventTitle);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    eventTitle = targetFormat.format(date);
                    newDate = parseTimestamp2(eventTitle, dateFormat).getTime();
                }

                //a postpone of type 0 only schedules a new notification; otherwise the event record is updated
                if(evasione == 0){
                    int formatValue = 0;
                    // Each of these loops keeps the value from the last row returned, and leaves
                    // the 0 or null default when the query is empty.
                    for (DisplayPreference displayPreference : database.listGeneralSettings()){
                        formatValue = displayPreference.getTimeFormat();
                    }
                    int fromWhen = 0;
                    for (EventDetail eventDetail : database.listNotificationsByDeadline(rowIndex)){
                        fromWhen = eventDetail.getNotifyFrom();
                    }
                    String dateFormatInput = "";
                    // Time format preference 0 selects a 24-hour pattern, any other value a
                    // 12-hour pattern with AM/PM marker; this must match how convertTimeFormat
                    // renders the configured notification time.
                    if(formatValue == 0){
                        dateFormatInput = "HH:mm";
                    }else{
                        dateFormatInput = "hh:mm a";
                    }
                    Calendar calendar2 = Calendar.getInstance();
                    // fromWhen indexes this resource array of lead times, so the stored
                    // notify-from value must be within the array's bounds.
                    int[] notificationDurate = getResources().getIntArray(R.array.inizia_notifica_giorni_scadenza_timestamp);
                    String notificationTime = null;
                    for(Config config : database.listNotificationSettings()){
                        notificationTime = config.getNotificationTime();
                    }
                    String stringDate = eventTitle + " " + convertTimeFormat(notificationTime);
                    // Combines the picked date and the configured notification time, parsed with
                    // the matching combined pattern, into the instant the event is due to be
                    // notified.
                    long preInnerDate = parseTimestamp(stringDate, dateFormat + " " + dateFormatInput);

                    // Subtracting the lead time gives when the alarm should fire; if that instant
                    // is already past, only a toast is shown and nothing is scheduled or stored.
                    long dummyDate = preInnerDate - notificationDurate[fromWhen];

                    if(dummyDate < System.currentTimeMillis()){
                        Toast.makeText(getActivity(), getResources().getString(R.string.toast_snack_notifica_non_inviata_dialog), Toast.LENGTH_LONG).show();
                    }else{
                        Intent notificationIntent = new Intent(getActivity(), NotificationBarAlarm.class);
                        notificationIntent.putExtra("index", rowIndex);
                        // The event's row index serves both as the broadcast request code and as
                        // the "index" extra; FLAG_CANCEL_CURRENT replaces any pending alarm intent
                        // previously made for the same event.
                        PendingIntent broadcast = PendingIntent.getBroadcast(getActivity(), rowIndex, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager http = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                        http.setExact(0, dummyDate, broadcast);

                        refreshData(eventTitle);

                        // The alarm is set before these writes, so a failing write leaves a
                        // scheduled alarm behind. The notification row stores the pre-offset due
                        // instant, not the alarm time.
                        database.updateDeadlineStatusWithFrequency(0, rowIndex, newDate, 0, 0);
                        database.updateEventTimestampAndType(rowIndex, Long.toString(preInnerDate), 0, 1);
                        database.setNotificationTime(rowIndex, convertTimeFormat(notificationTime));
                        database.setEventNotified(rowIndex, 0);

                        Toast.makeText(getActivity(), getResources().getString(R.string.toast_snack_effettuata), Toast.LENGTH_LONG).show();
                        refreshWidgets();
                    }
                }else{
                    //getting the records to perform operation on them when needed
                    int type = 0;
                    int duplicate = 0;
                    // Only the last notification row's type and duplicate flag are used; with no
                    // rows both stay 0, so no alarm is cancelled and no repeat is offered.
                    for (EventNotification eventNotification : database.listEventNotifications("index", rowIndex)){
                        type = eventNotification.getType();
                        duplicate = eventNotification.getDuplicate();
                    }
                    // Type 2 notifications have an alarm that cancelAlarm clears before the record
                    // moves to the new date.
                    if(type == 2){
                        cancelAlarm(rowIndex);
                    }
                    database.setEventActive(rowIndex, 0);
                    // The old due date is the DATA_SCADENZA string parsed with dateFormat, so it
                    // must have been formatted with the same pattern when the bundle was built.
                    database.updateDeadlineStatus(evasione, rowIndex, parseTimestamp2(expiryDate, dateFormat).getTime(), newDate);
                    // A duplicate flag of 1 asks the user whether to repeat the event. Yes starts
                    // ServiceDuplicate for this index and refreshes widgets; No does nothing.
                    if(duplicate == 1){
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                        builder2.setMessage(getResources().getString(R.string.toast_snack_ripeti)).setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(context, ServiceDuplicate.class);
                                intent.putExtra("index", rowIndex);
                                context.startService(intent);
                                refreshWidgets();
                            }
                        }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
                    }
                }
                // Runs on every path, including when the reminder was rejected as already past.
                refreshData(expiryDate);
            }

        }


    }

    //this class is responsible for showing a menu where the user can select a new date for the event
    /**
     * Holds selectedDate, which the nested picker fragment writes while it turns the picked day
     * into text in the fragment's date pattern.
     */
    class EventRowHandler extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DatePickerDialog.OnDateSetListener {
        /**
         * Receives onSelected when scrolling nears the end; it may be null, in which case the
         * scroll check still marks loading as expanded.
         */
        /** The fragment that owns this adapter; the row-menu listeners reach it under both names. */
        final AgendaFragment agenda = AgendaFragment.this, fragment = AgendaFragment.this;
        private Callback preferences;
        int pageSize;
        String label;
        String dueDate;
        /**
         * pageSize, dueDate, selectedDate and evasione are handler-wide state. confirmStatusChange
         * sets pageSize to an event id, and onDateSet reads them, so the last confirmed event is
         * the one a later date pick acts on.
         *
         * Written by handleDateSelected; after normalisation it is the picked day in the
         * fragment's date pattern, and the postpone path reads it back to build the timestamp.
         */
        String selectedDate;
        int evasione;
        private boolean expanded;
        private int visibleThreshold = 5;
        private int accentColor, dayOffset;
        int position;

        /**
         * Attaches a scroll listener that needs the RecyclerView to already use a
         * LinearLayoutManager, since the cast happens here in the constructor.
         */
        public EventRowHandler(RecyclerView view, int index){
            position = index;
            final LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
            view.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Despite their names, accentColor holds the total item count and dayOffset
                    // the last visible position. With 20 items and the last visible at 15, 20 <=
                    // 15 + 5 triggers a load.
                    accentColor = layoutManager.getItemCount();
                    dayOffset = layoutManager.findLastVisibleItemPosition();

                    if (!expanded && (accentColor <= (dayOffset + visibleThreshold))) {
                        if (preferences != null)
                            preferences.onSelected();
                        // Set even when no callback is registered; while true, this listener
                        // requests no further loads.
                        expanded = true;
                    }
                }
            });
        }

        /**
         * Reads the id before removing the entry from the shared list, and returns it so the
         * caller can act on the stored record.
         */
        private int removeEvent(int position) {
            EventRecord forecast = events.get(position);

            int id = forecast.getId();
            events.remove(position);

            return id;
        }

        /**
         * Same date handling as applyPickedDate, but driven by handler fields: pageSize as the
         * event id, dueDate as the old due date and evasione as the mode. confirmStatusChange must
         * set these before showing the dialog.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            if(day < 10 && month < 9) {
                selectedDate = "0" + day + "-0" + (month + 1) + "-" + year;
            }else if(day < 10){
                selectedDate = "0" + day + "-" + (month + 1) + "-" + year;
            }else if(month < 9){
                selectedDate = "" + day + "-0" + (month + 1) +"-" + year;
            }else{
                selectedDate = "" + day + "-" + (month + 1) + "-" + year;
            }

            long newDate = 0;
            //if the device has a language setted on dd-MM-yyyy format we will notify the user in this format; elsewhere we use yyyy-MM-dd format
            if(dateFormat.equals("dd-MM-yyyy")){
                DateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy");
                DateFormat targetFormat = new SimpleDateFormat("dd-MM-yyyy");
                Date date = null;
                try {
                    date = originalFormat.parse(selectedDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                selectedDate = targetFormat.format(date);
                newDate = parseTimestamp2(selectedDate, dateFormat).getTime();
            }else{
                DateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy");
                DateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;
                try {
                    date = originalFormat.parse(selectedDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                selectedDate = targetFormat.format(date);
                newDate = parseTimestamp2(selectedDate, dateFormat).getTime();
            }

            //a postpone of type 0 only schedules a new notification; otherwise the event record is updated
            if(evasione == 0){
                int formatValue = 0;
                for (DisplayPreference displayPreference : database.listGeneralSettings()){
                    formatValue = displayPreference.getTimeFormat();
                }
                int fromWhen = 0;
                for (EventDetail eventDetail : database.listNotificationsByDeadline(pageSize)){
                    fromWhen = eventDetail.getNotifyFrom();
                }
                String dateFormatInput = "";
                if(formatValue == 0){
                    dateFormatInput = "HH:mm";
                }else{
                    dateFormatInput = "hh:mm a";
                }
                Calendar calendar = Calendar.getInstance();
                int[] notificationDurate = getResources().getIntArray(R.array.inizia_notifica_giorni_scadenza_timestamp);
                String notificationTime = null;
                for(Config config : database.listNotificationSettings()){
                    notificationTime = config.getNotificationTime();
                }
                String stringDate = selectedDate + " " + convertTimeFormat(notificationTime);
                // Date and configured time parsed with the combined pattern give the due instant;
                // the lead time from notificationDurate[fromWhen] is subtracted to get the alarm
                // time.
                long preInnerDate = parseTimestamp(stringDate, dateFormat + " " + dateFormatInput);

                long dummyDate = preInnerDate - notificationDurate[fromWhen];

                if(dummyDate < System.currentTimeMillis()){
                    Toast.makeText(getActivity(), getResources().getString(R.string.toast_snack_notifica_non_inviata_dialog), Toast.LENGTH_LONG).show();
                }else{
                    Intent notificationIntent = new Intent(getActivity(), NotificationBarAlarm.class);
                    notificationIntent.putExtra("index", pageSize);
                    // The event id is the request code, so a new alarm for the same event replaces
                    // the previous pending broadcast.
                    PendingIntent broadcast = PendingIntent.getBroadcast(getActivity(), pageSize, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager http = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                    http.setExact(0, dummyDate, broadcast);

                    refreshData(selectedDate);

                    database.updateDeadlineStatusWithFrequency(0, pageSize, newDate, 0, 0);
                    database.updateEventTimestampAndType(pageSize, Long.toString(preInnerDate), 0, 1);
                    database.setNotificationTime(pageSize, convertTimeFormat(notificationTime));
                    database.setEventNotified(pageSize, 0);

                    Toast.makeText(getActivity(), getResources().getString(R.string.toast_snack_effettuata), Toast.LENGTH_LONG).show();
                    refreshWidgets();
                }
            }else{
                int type = 0;
                int duplicate = 0;
                //getting the records to perform operation on them when needed
                for (EventNotification eventNotification : database.listEventNotifications("index", pageSize)){
                    type = eventNotification.getType();
                    duplicate = eventNotification.getDuplicate();
                }
                if(type == 2){
                    cancelAlarm(pageSize);
                }
                database.setEventActive(pageSize, 0);
                // The previous due date is recovered by parsing the dueDate string that
                // confirmStatusChange formatted with the same dateFormat.
                database.updateDeadlineStatus(evasione, pageSize, parseTimestamp2(dueDate, dateFormat).getTime(), newDate);
                if(duplicate == 1){
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                    builder2.setMessage(getResources().getString(R.string.toast_snack_ripeti)).setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(context, ServiceDuplicate.class);
                            intent.putExtra("index", pageSize);
                            context.startService(intent);
                            refreshWidgets();
                        }
                    }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
                }
            }
            // Always refreshes using the old due date string, whichever branch ran.
            refreshData(dueDate);
        }

        private int getEventId(int position) {
            EventRecord forecast = events.get(position);

            return forecast.getId();
        }

        //asks the user whether the event should be postponed and opens a date picker on confirmation
        private int confirmStatusChange(int position, final int completed) {
            // The due date is formatted once here and captured by the dialog listener, so the
            // picker later receives the value as it was when the dialog opened.
            final EventRecord forecast = events.get(position);
            final String dueDate = formatTimestamp(forecast.getDueDate(), dateFormat);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(R.string.toast_snack_modifica_stato_evento, forecast.getTitle(), formatTimestamp(forecast.getDueDate(), dateFormat))).setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PostponeDatePickerFragment pickerFragment = new PostponeDatePickerFragment();
                    // On API 26 and later the handler itself is the date listener, with state
                    // passed through fields. On older versions the same values travel in an
                    // argument bundle to PostponeDatePickerFragment instead.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        final Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
                        // Initialize a new date picker dialog fragment
                        DatePickerDialog dpd = new DatePickerDialog(getContext(), EventRowHandler.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                        // These assignments must happen before show(), because onDateSet reads
                        // them when the user picks a date.
                        pageSize = forecast.getId();
                        EventRowHandler.this.dueDate = dueDate;
                        evasione = 1;
                        dpd.show();
                    }else{
                        Bundle args = new Bundle();
                        args.putInt("INDEX_ROW", forecast.getId());
                        args.putString("DATA_SCADENZA", dueDate);
                        args.putInt("EVASIONE", 1);
                        pickerFragment.setArguments(args);
                        pickerFragment.show(getFragmentManager(), "DatePicker");
                        getActivity().showDialog(0);
                    }
                }
            }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining only shows a red snackbar; no record or alarm is touched.
                    makeColoredSnackbar(rootView, getResources().getString(R.string.toast_snack_operazione_annullata), Snackbar.LENGTH_LONG, getResources().getColor(R.color.md_red_900), Color.WHITE).show();
                }
            }).setIcon(android.R.drawable.ic_dialog_alert).show();

            // Returns as soon as the dialog is shown, before the user answers, so the id does not
            // reflect the choice made.
            return events.get(position).getId();
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty rather than failing.
            return events == null ? 0 : events.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Null entries mark the loading placeholder (type 1); every real event is type 0.
            return events.get(position) == null ? 1 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 inflates the event row into a ToolbarHolder and type 1 the loading layout;
            // any other type returns null.
            if (viewType == 0) {
                View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.row_panoramica_new, parent, false);
                return new ToolbarHolder(itemView);
            } else if (viewType == 1) {
                View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_loading_item, parent, false);
                return new LoadingViewHolder(itemView);
            }

            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ToolbarHolder) {
                final EventRecord record = events.get(position);
                final ToolbarHolder toolbarHolder = (ToolbarHolder) holder;

                String categoryTitle = "";
                int categoryIndex = 0, categoryIcon=0,categoryColor=0;

                // A parent id of 0 means no category; the title then stays empty, which later
                // selects the default card look.
                if (record.getParentId() != 0) {
                    List<ReminderDetail> categories = database.listCategories("FOREIGN KEY",null,record.getParentId());

                    // If several categories come back, the last one's values win, because each
                    // pass overwrites the previous one.
                    for (ReminderDetail category : categories) {
                        categoryTitle = category.getTitle();
                        categoryIcon = category.getIconColor();
                        categoryColor = category.getColor();
                        categoryIndex = category.getIconIndex();

                    }
                }

                // Only priorities 0, 1 and 2 set the icon tint and label; any other value leaves
                // whatever a reused holder showed before.
                if (record.getPriority() == 0) {
                    toolbarHolder.priorityIcon.setColorFilter(getResources().getColor(R.color.md_amber_500));
                    toolbarHolder.priorityView.setText(getResources().getString(R.string.priority_low_text));
                    toolbarHolder.priorityView.setTextColor(getResources().getColor(R.color.md_amber_500));
                } else if (record.getPriority() == 1) {
                    toolbarHolder.priorityIcon.setColorFilter(getResources().getColor(R.color.md_teal_400));
                    toolbarHolder.priorityView.setText(getResources().getString(R.string.priority_normal_text));
                    toolbarHolder.priorityView.setTextColor(getResources().getColor(R.color.md_teal_400));
                } else if (record.getPriority() == 2) {
                    toolbarHolder.priorityIcon.setColorFilter(getResources().getColor(R.color.md_red_500));
                    toolbarHolder.priorityView.setText(getResources().getString(R.string.priority_high_text));
                    toolbarHolder.priorityView.setTextColor(getResources().getColor(R.color.md_red_500));
                }

                String notificationDate = "";
                String notificationTime = "";
                int notificationState = 0;
                // Only the last returned row is kept for state, time and date; with no rows the
                // state stays 0 and the strings stay empty, so the notify view shows blank text.
                List<EventDetail> eventDetails = database.listNotificationsByDeadline(record.getId());

                for (EventDetail eventDetail : eventDetails) {
                    notificationState = eventDetail.getNotificationState();
                    toolbarHolder.frequency = eventDetail.getTime();
                    notificationTime = eventDetail.getTime();
                    notificationDate = eventDetail.getNotificationDate();

                }

                int groupState = 0;
                // The group state decides the background shade below; 0, also the value when no
                // notification exists, gives the plain background.
                List<EventNotification> notifications = database.listEventNotifications("index", record.getId());
                for (EventNotification notification : notifications) {
                    groupState = notification.getGroupState();
                }

                int themeIndex = 0;
                // The last settings row supplies the theme index; 0 picks the light palette and
                // any other value the dark one.
                List<DisplayPreference> settings = database.listGeneralSettings();
                for (DisplayPreference setting : settings) {
                    themeIndex = setting.getThemeIndex();
                }

                if (themeIndex == 0) {

                    if (groupState == 0) {
                        toolbarHolder.leftLayout.setBackgroundColor(getResources().getColor(R.color.md_white_1000));
                        toolbarHolder.rightLayout.setBackgroundColor(getResources().getColor(R.color.md_white_1000));

                    } else {
                        toolbarHolder.leftLayout.setBackgroundColor(getResources().getColor(R.color.md_grey_100));
                        toolbarHolder.rightLayout.setBackgroundColor(getResources().getColor(R.color.md_grey_100));
                    }

                } else {
                    if (groupState == 0) {
                        toolbarHolder.leftLayout.setBackgroundColor(getResources().getColor(R.color.md_grey_900));
                        toolbarHolder.rightLayout.setBackgroundColor(getResources().getColor(R.color.md_grey_900));
                    } else {
                        toolbarHolder.leftLayout.setBackgroundColor(getResources().getColor(R.color.md_grey_950));
                        toolbarHolder.rightLayout.setBackgroundColor(getResources().getColor(R.color.md_grey_950));
                    }

                }

                // The edit click handler is attached only to records whose state is 0.
                if (record.getState() == 0) {
                    toolbarHolder.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle arguments = new Bundle();

                            // Event type 2 marks the record as a commitment in the arguments;
                            // every other type is sent as a deadline.
                            if (record.getEventType() == 2) {
                                arguments.putString("TIPO INSERIMENTO", "IMPEGNO");
                            } else {
                                arguments.putString("TIPO INSERIMENTO", "SCADENZA");
                            }

                            // The record id under "EDIT" tells MemoEditFragment which existing
                            // record to load rather than create a new one.
                            arguments.putInt("EDIT", record.getId());
                            Fragment addFragment = new MemoEditFragment();

                            addFragment.setArguments(arguments);// passo argomenti contenenti ruolo strutturale (appuntamento/impegno) di inserimento
                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.frame_container, addFragment, "fragment");
                            fragmentTransaction.setCustomAnimations(R.animator.slide_left_in, R.animator.slide_right_out, R.animator.slide_right_in, R.animator.slide_left_out);
                            fragmentTransaction.commit();
                            // Menu items of the drawer are unchecked after the edit screen is
                            // requested, since it does not match any drawer entry.
                            navigationView = (NavigationView) getActivity()
                                    .findViewById(R.id.nav_view);
                            uncheckMenuItems(navigationView);
                        }
                    });
                }



                toolbarHolder.titleView.setText(record.getTitle());

                String notes = record.getNotes();

                // Notes that are empty or whitespace only hide the whole notes row instead of
                // showing a blank line.
                if (notes.trim().length() != 0) {
                    toolbarHolder.notesView.setText(notes);
                    toolbarHolder.notesRow.setVisibility(View.VISIBLE);
                } else
                    toolbarHolder.notesRow.setVisibility(View.GONE);

                String place = record.getPlace();
                // The same blank test as for notes applies to the place; a blank place hides its
                // layout.
                if (place.trim().length() != 0) {
                    toolbarHolder.placeView.setText(place);
                    toolbarHolder.eventLayout.setVisibility(View.VISIBLE);

                } else
                    toolbarHolder.eventLayout.setVisibility(View.GONE);

                // Contact names are joined with ", " and the final two characters drop the
                // trailing separator: names A and B build "A, B, ", which becomes "A, B".
                if (database.listContacts(record.getId()).size() != 0) {
                    String contacts = "";

                    for (Contact contact : database.listContacts(record.getId())) {
                        contacts = contacts + contact.getName() + ", ";

                    }
                    contacts = contacts.substring(0, contacts.length() - 2);

                    toolbarHolder.contactsView.setText(contacts);
                    toolbarHolder.contactsLayout.setVisibility(View.VISIBLE);

                } else
                    toolbarHolder.contactsLayout.setVisibility(View.GONE);



                // The frequency index selects an entry of monthNames for the frequency label.
                toolbarHolder.frequencyView.setText(monthNames[record.getFrequencyIndex()]);
                toolbarHolder.notifyView.setText(notificationDate);

                // The duration is split into a whole part and a cents part; only types 0 and 1
                // show them as an amount.
                long timeArray[] = splitTime((int) record.getAmount());
                long amount = timeArray[0];
                long cents = timeArray[1];
                // The pattern groups thousands using the default locale's separator, so 1234567 is
                // shown as 1,234,567 with that locale's grouping symbol.
                DecimalFormat myFormatter = new DecimalFormat("#,###,###");

                String amountDue = myFormatter.format(amount);
                // The timestamp is formatted several times: once with the user's date format for
                // the holder, then as day, short month, year and weekday for the date block.
                String notifyDate = formatTimestamp(record.getTimestamp(), dateFormat);

                String dueDate = formatTimestamp(record.getTimestamp(), "dd");
                String month = formatTimestamp(record.getTimestamp(), "MMM");
                String year = formatTimestamp(record.getTimestamp(), "yyyy");
                String day = formatTimestamp(record.getTimestamp(), "EEE");

                // Types 0 and 1 show the amount with the currency symbol; type 0 switches its red
                // shade by theme while type 1 always uses teal.
                if (record.getEventType() == 0) {

                    if (themeIndex == 0) {
                        toolbarHolder.timeView.setTextColor(getResources().getColor(R.color.md_red_900));
                    } else {
                        toolbarHolder.timeView.setTextColor(getResources().getColor(R.color.md_red_400));
                    }
                    // Cents are padded to two digits: 5 cents with a whole part of 12 gives
                    // "12,05", 45 gives "12,45", and 0 gives "12,00", each followed by the
                    // currency symbol.
                    if (cents != 0) {
                        if (cents < 10)
                            toolbarHolder.timeView.setText(amountDue + ",0" + cents + " " + currencySymbol);
                        else
                            toolbarHolder.timeView.setText(amountDue + "," + cents + " " + currencySymbol);
                    } else
                        toolbarHolder.timeView.setText(amountDue + ",00" + " " + currencySymbol);

                    toolbarHolder.dueDateView.setText(dueDate);
                    toolbarHolder.monthView.setText(month.toUpperCase());
                    toolbarHolder.yearView.setText(year);
                    toolbarHolder.eventType = 0;
                } else if (record.getEventType() == 1) {

                    toolbarHolder.timeView.setTextColor(getResources().getColor(R.color.md_teal_800));

                    // Same two-digit cents padding as for type 0, for example 7 cents after 300
                    // shows "300,07".
                    if (cents != 0) {
                        if (cents < 10)
                            toolbarHolder.timeView.setText(amountDue + ",0" + cents + " " + currencySymbol);
                        else
                            toolbarHolder.timeView.setText(amountDue + "," + cents + " " + currencySymbol);
                    } else
                        toolbarHolder.timeView.setText(amountDue + ",00" + " " + currencySymbol);

                    toolbarHolder.dueDateView.setText(dueDate);
                    toolbarHolder.monthView.setText(month.toUpperCase());
                    toolbarHolder.yearView.setText(year);
                    toolbarHolder.eventType = 0;

                } else {

                    //TIPO IMPEGNO

                    toolbarHolder.dueDateView.setText(dueDate);
                    toolbarHolder.monthView.setText(month.toUpperCase());
                    toolbarHolder.yearView.setText(year);
                    // For commitments the time view shows the notification time, converted through
                    // convertTimeFormat, in place of an amount; eventTypeIndex 1 records this
                    // case.
                    toolbarHolder.timeView.setText(convertTimeFormat(notificationTime));
                    toolbarHolder.eventType = 1;

                }

                toolbarHolder.dayNameView.setText(day);

                int eventState = 0;
                // The event state comes from the last returned notification row and stays 0 when
                // none exists; a value of 2 later shows the postponed icon.
                List<EventNotification> eventNotificationss = database.listEventNotifications("index", record.getId());
                for (EventNotification notification : eventNotificationss) {
                    eventState = notification.getEventState();

                }

                // The star drawable id is stored as the icon's tag and read back into starState,
                // so the holder's star state always equals the drawable now shown.
                if (record.getStarState() == 0) {

                    // From API 21 the themed getDrawable overload is used; older versions use the
                    // overload without a theme.
                    if (Build.VERSION.SDK_INT >= 21) {
                        toolbarHolder.specialIcon.setTag(R.drawable.ic_star_border_black_36dp);
                        toolbarHolder.starState = (int) toolbarHolder.specialIcon.getTag();
                        toolbarHolder.specialIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_border_black_36dp, getActivity().getTheme()));
                    } else {
                        toolbarHolder.specialIcon.setTag(R.drawable.ic_star_border_black_36dp);
                        toolbarHolder.starState = (int) toolbarHolder.specialIcon.getTag();
                        toolbarHolder.specialIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_border_black_36dp));
                    }

                    toolbarHolder.specialIcon.setColorFilter(getResources().getColor(R.color.md_grey_300));

                } else if (record.getStarState() == 1) {

                    if (Build.VERSION.SDK_INT >= 21) {
                        toolbarHolder.specialIcon.setTag(R.drawable.ic_star_black_36dp);
                        toolbarHolder.starState = (int) toolbarHolder.specialIcon.getTag();
                        toolbarHolder.specialIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_black_36dp, getActivity().getTheme()));

                    } else {
                        toolbarHolder.specialIcon.setTag(R.drawable.ic_star_black_36dp);
                        toolbarHolder.starState = (int) toolbarHolder.specialIcon.getTag();
                        toolbarHolder.specialIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_black_36dp));
                    }

                    toolbarHolder.specialIcon.setColorFilter(getResources().getColor(R.color.md_yellow_600)); // YELLOW

                }

                GradientDrawable gd = new GradientDrawable();
                // A found category gives the card its color, icon, icon tint and title; otherwise
                // the card uses the theme's primary color and the setting_15 string.
                if (categoryTitle.equals("") == false) {

                    gd.setColors(new int[] {categoryColor, categoryColor, categoryColor});
                    gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                    gd.setGradientRadius(100f);
                    gd.setShape(GradientDrawable.OVAL);
                    gd.setStroke(2, 0);
                    gd.setSize(200, 200);
                    gd.setColorFilter(ContextCompat.getColor(getActivity(), R.color.md_white_1000), PorterDuff.Mode.MULTIPLY);

                    toolbarHolder.typeView.setText(categoryTitle);
                    // The icon tint here is the category's icon color, separate from the card
                    // background color.
                    toolbarHolder.firstIcon.setImageResource(categoryIcons[categoryIndex]);
                    toolbarHolder.firstIcon.setColorFilter(categoryIcon);
                    toolbarHolder.cardView.setCardBackgroundColor(categoryColor);

                }

                else {
                    gd.setColors(new int[] {getThemeColor(getActivity(), R.attr.colorPrimary), getThemeColor(getActivity(),
                            R.attr.colorPrimary), getThemeColor(getActivity(), R.attr.colorPrimary)});
                    gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                    gd.setGradientRadius(100f);
                    gd.setShape(GradientDrawable.OVAL);
                    gd.setStroke(2, 0);
                    gd.setSize(200, 200);
                    gd.setColorFilter(ContextCompat.getColor(getActivity(), R.color.md_white_1000), PorterDuff.Mode.MULTIPLY);

                    toolbarHolder.typeView.setText(getString(R.string.setting_15));
                    // With no category the icon index is still 0, so the first icon of
                    // categoryIcons is used.
                    toolbarHolder.firstIcon.setImageResource(categoryIcons[categoryIndex]);
                    toolbarHolder.cardView.setCardBackgroundColor(getThemeColor(getActivity(), R.attr.colorPrimary));

                }

                // These values are stored on the holder, which is handed to the menu listener
                // built below; eventPlace and timeFormat hold formatted timestamps.
                toolbarHolder.eventDate = record.getTitle();
                toolbarHolder.eventNotes = record.getNotes();
                toolbarHolder.dueTime = record.getAmount();
                toolbarHolder.eventPlace = formatTimestamp(record.getDoneDate(), dateFormat);
                toolbarHolder.rowIndex = record.getId();
                toolbarHolder.timeFormat = formatTimestamp(record.getDueTimestamp(), dateFormat);
                toolbarHolder.formattedDate = notifyDate;

                // A postponed event, event state 2, shows only the postponed icon whatever the
                // record's own state.
                if (eventState == 2) {

                    toolbarHolder.neutralIcon.setVisibility(View.INVISIBLE);
                    toolbarHolder.overdueIcon.setVisibility(View.INVISIBLE);
                    toolbarHolder.doneIcon.setVisibility(View.INVISIBLE);
                    toolbarHolder.postponedIcon.setVisibility(View.VISIBLE);
                } else {

                    // Record state 0 ends with only the neutral icon visible and priority field 1;
                    // state 1 shows the done icon and sets 2.
                    if (record.getState() == 0) {

                        toolbarHolder.neutralIcon.setVisibility(View.INVISIBLE);
                        toolbarHolder.overdueIcon.setVisibility(View.VISIBLE);
                        toolbarHolder.doneIcon.setVisibility(View.INVISIBLE);
                        toolbarHolder.postponedIcon.setVisibility(View.INVISIBLE);

                        toolbarHolder.priority = 1;
                        toolbarHolder.neutralIcon.setVisibility(View.VISIBLE);
                        toolbarHolder.overdueIcon.setVisibility(View.INVISIBLE);
                        toolbarHolder.doneIcon.setVisibility(View.INVISIBLE);
                        toolbarHolder.postponedIcon.setVisibility(View.INVISIBLE);

                    } else if (record.getState() == 1) {

                        toolbarHolder.priority = 2; // CONCLUSO
                        toolbarHolder.neutralIcon.setVisibility(View.INVISIBLE);
                        toolbarHolder.overdueIcon.setVisibility(View.INVISIBLE);
                        toolbarHolder.doneIcon.setVisibility(View.VISIBLE);
                        toolbarHolder.postponedIcon.setVisibility(View.INVISIBLE);

                    }

                }

                // Rows whose layout has no card toolbar skip all menu setup.
                if (toolbarHolder.cardToolbar != null) {

                    // The toolbar's context theme is chosen before inflating, so menu items match
                    // the light or dark palette.
                    if (themeIndex == 0) {

                        toolbarHolder.cardToolbar.getContext().setTheme(R.style.ThemeOverlay_AppCompat_Light);

                    } else {

                        toolbarHolder.cardToolbar.getContext().setTheme(R.style.ThemeOverlay_AppCompat_Dark_ActionBar);
                    }


                    // Clearing first is needed because inflateMenu adds items to the existing
                    // menu, and a reused holder would otherwise collect items from earlier
                    // bindings.
                    toolbarHolder.cardToolbar.getMenu().clear();

                    // Closed records, state 1, get the closed-event menu, which has no
                    // notification toggle.
                    if (record.getState() == 1) {

                        toolbarHolder.cardToolbar.inflateMenu(R.menu.menu_cardview_evento_chiuso);

                    } else {


                        toolbarHolder.cardToolbar.inflateMenu(R.menu.menu_cardview_scadenza);
                        // The notification item becomes checkable and reflects the notification
                        // state: 0 unchecked, 1 checked, other values leave the check unchanged.
                        MenuItem item = toolbarHolder.cardToolbar.getMenu().findItem(R.id.menu_stato_notifica);
                        item.setCheckable(true);

                        if (notificationState == 0) {

                            item.setChecked(false);

                        }

                        else if (notificationState == 1) {

                            item.setChecked(true);

                        }

                        // High priority records, priority 2, hide the notification toggle
                        // entirely.
                        if (record.getPriority() == 2) {

                            item.setVisible(false);

                        }



                    }

                    // A new listener is built on every bind, so it always acts on this record, its
                    // formatted date and this holder.
                    toolbarHolder.cardToolbar.setOnMenuItemClickListener(new EventMenuItemClickListener(this, record, notifyDate, toolbarHolder));
                }

            } else if (holder instanceof LoadingViewHolder) {

                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;

            }
        }

        /**
         * Date picker used both to postpone a deadline and to close it. The bundle read in
         * onCreateDialog tells the two cases apart.
         */
        @SuppressLint("ValidFragment")
        public class PostponeDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{

            /**
             * Set from the dialog arguments: rowPosition is the event index used for every
             * database call, alarm and intent, and evasionType 0 means postpone while any other
             * value is the closing type passed to updateDeadlineStatus.
             */
            int rowPosition, evasionType;
            String dueDate;

            /**
             * Runs the whole postpone or close action for the picked day; month is zero-based, as
             * DatePicker supplies it.
             */
            public void handleDateSelected(int year, int month, int day) {

                // Pads day and month to two digits by hand; month < 9 is tested because month + 1
                // must stay below 10. For example, day 7 with zero-based month 2 gives "07-03-"
                // followed by the year.
                if (day < 10 && month < 9)
                    selectedDate = "0" + day + "-" + "0" + (month + 1) + "-" + year;
                else if (day < 10)
                    selectedDate = "0" + day + "-" + (month + 1) + "-" + year;
                else if (month < 9)
                    selectedDate = day + "-" + "0" + (month + 1) + "-" + year;
                else
                    selectedDate = day + "-" + (month + 1) + "-" + year;

                Timestamp date = null;
                java.text.DateFormat originalFormat = null;
                java.text.DateFormat targetFormat = null;
                Date date2 = null;
                // Only two patterns are handled: in both branches selectedDate is re-read as
                // dd-MM-yyyy, then formatted either back to the same pattern or to yyyy-MM-dd, and
                // date gets the start of that day from parseTimestamp2.
                if (outerFragment().dateFormat.equals("dd-MM-yyyy")){

                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                    try {
                        date2 = dateFormat.parse(selectedDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    selectedDate = dateFormat.format(date2);
                    date = parseTimestamp2(selectedDate, outerFragment().dateFormat);
                }

                else{
                    originalFormat = new SimpleDateFormat("dd-MM-yyyy");
                    targetFormat = new SimpleDateFormat("yyyy-MM-dd");

                    try {
                        date2 = originalFormat.parse(selectedDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    selectedDate = targetFormat.format(date2);
                    date = parseTimestamp2(selectedDate, outerFragment().dateFormat);
                }


                // Postpone path. Each loop keeps the last record's value, so an empty list leaves
                // the 0 or null default.
                if (evasionType == 0){

                    int checkPreferences = 0, timeNotification = 0;
                    String time = null;
                    for(DisplayPreference pref : database.listGeneralSettings()){
                        checkPreferences = pref.getTimeFormat();
                    }
                    // timeNotification is used as an index into the advance array below, so it
                    // must lie within that array's bounds.
                    for(EventDetail pref : database.listNotificationsByDeadline(rowPosition)){
                        timeNotification = pref.getNotificationAdvance();
                    }

                    Calendar cal = Calendar.getInstance();

                    int[] durataNotifica = getResources().getIntArray(R.array.inizia_notifica_giorni_scadenza_timestamp);

                    for(Config categoria : database.listNotificationSettings()){
                        time = categoria.getDefaultNotificationTime();
                    }

                    // The default notification time is joined to the picked date to give the due
                    // moment.
                    String dataString = selectedDate + " " + convertTimeFormat(time);

                    long timestamp = 0, scadenzaTimestamp= 0;

                    // dateFormat here is the fragment's pattern string, because the
                    // SimpleDateFormat local with that name only existed inside the earlier if
                    // block. The time part follows the user's setting: 0 selects 24-hour "HH:mm",
                    // any other value selects "hh:mm a".
                    timestamp = parseTimestamp(dataString, dateFormat + " " + (checkPreferences == 0 ? "HH:mm" : "hh:mm a"));
                    // The notice fires ahead of the due moment by the advance taken from the
                    // resource array, so an advance of one day moves it back by a full day's worth
                    // of the array's value.
                    scadenzaTimestamp = timestamp - durataNotifica[timeNotification];

                    // A notice that would already be in the past is refused with a toast, and
                    // nothing is saved or scheduled.
                    if (scadenzaTimestamp < System.currentTimeMillis()){
                        Toast.makeText(getActivity(), getResources().getString(R.string.toast_snack_notifica_non_inviata_dialog), Toast.LENGTH_LONG).show();
                    }
                    else{
                        Intent notificationIntent = new Intent(getActivity(), NotificationBarAlarm.class);

                        notificationIntent.putExtra("index", rowPosition);
                        // The row index doubles as the request code, and FLAG_CANCEL_CURRENT drops
                        // any earlier pending intent with that code. As a result, each event has
                        // at most one alarm of this kind, and postponing again replaces it.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), rowPosition
                                , notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                        // setExact with RTC_WAKEUP fires at the wall-clock time even if the device
                        // is asleep.
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, scadenzaTimestamp, pendingIntent);

                        AgendaFragment.EventRowHandler.this.outerFragment().refreshData(selectedDate);

                        // Stores the picked day as the new deadline, the full timestamp, the
                        // normalised notification time and a cleared notified flag, so the event
                        // can be notified again at the new time.
                        database.updateDeadlineStatusWithFrequency(0, rowPosition, date.getTime(), 0, 0);
                        database.updateEventTimestampAndType(rowPosition, Long.toString(timestamp), 0, 1);
                        database.setNotificationTime(rowPosition, convertTimeFormat(time));
                        database.setEventNotified(rowPosition, 0);

                        Toast.makeText(getActivity(),
                                getResources().getString(R.string.toast_snack_effettuata), Toast.LENGTH_LONG).show();
                        refreshWidgets();

                    }
                }

                else{
                    // Close path. Notification status 2 means an alarm is still scheduled, so it
                    // is cancelled before the event is made inactive.
                    int tipologia = 0, frequenza = 0;
                    for (EventNotification notifica : database.listEventNotifications("index", rowPosition)){
                        tipologia = notifica.getNotificationStatus();
                        frequenza = notifica.getFrequency();
                    }
                    if (tipologia == 2)
                        cancelAlarm(rowPosition);
                    database.setEventActive(rowPosition, 0);
                    // dueDate is the original deadline and date is the picked closing day; both go
                    // in as epoch milliseconds.
                    database.updateDeadlineStatus(evasionType, rowPosition, parseTimestamp2(dueDate, outerFragment().dateFormat).getTime(), date.getTime());

                    // Frequency 1 marks a repeating event, so the user is asked whether to create
                    // the next occurrence. Choosing yes starts ServiceDuplicate with the same
                    // index, and choosing no does nothing.
                    if (frequenza == 1){
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(getResources().getString(R.string.toast_snack_ripeti));
                        builder.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent serviceIntent = new Intent(context, ServiceDuplicate.class);
                                serviceIntent.putExtra("index", rowPosition);
                                context.startService(serviceIntent);
                                refreshWidgets();
                            }
                        });

                        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.show();
                    }
                }

                // Runs after both paths, including a refused postpone, so the list reloads around
                // the original deadline date.
                refreshData(dueDate);
            }

            /**
             * The picker opens on today's date rather than on the event's deadline.
             */
            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                // Use the current date as the default date in the picker
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                // Create a new instance of DatePickerDialog and return it
                Bundle bundle = getArguments();
                // All three arguments must be present, because handleDateSelected relies on
                // rowPosition, dueDate and evasionType. A missing int reads as 0, which would
                // select the postpone path.
                rowPosition = bundle.getInt("INDEX_ROW");
                dueDate = bundle.getString("DATA_SCADENZA");
                evasionType = bundle.getInt("EVASIONE");
                return new DatePickerDialog(getActivity(), this, year, month, day);
            }

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                handleDateSelected(year, month, day);
            }
        }

        /**
         * Gives nested classes an explicit route to the enclosing fragment's fields and methods.
         */
        final AgendaFragment outerFragment() {
            return AgendaFragment.this;
        }
    }

    /**
     * Caches the views of one event card and wires their click listeners once. The event fields
     * below must be filled before any tap, since the listeners read them only when clicked.
     */
    class ToolbarHolder extends RecyclerView.ViewHolder {

        LinearLayoutCompat rightLayout;
        LinearLayoutCompat leftLayout;
        public TextView titleView;
        public CardView cardView;
        public TextView typeView;
        public RelativeLayout contactsLayout;
        public TextView contactsView;
        public TextView placeView;
        public RelativeLayout eventLayout;
        public TextView dueDateView;
        public TextView timeView;
        public TextView notifyView;
        public TextView monthView;
        public TextView dayNameView;
        public TextView yearView;
        public ImageView neutralIcon;
        public ImageView doneIcon;
        public ImageView overdueIcon;
        public TextView notesView;
        public TextView frequencyView;
        public ImageView specialIcon;
        public ImageView priorityIcon;
        TextView priorityView;

        public long dueTime;
        public ImageView shareIcon;
        public Toolbar cardToolbar;

        public ImageView postponedIcon;
        /**
         * eventDate must be in the fragment's date pattern, because it is parsed and concatenated
         * with that pattern when the icons are tapped.
         */
        public String eventTitle, eventDate, eventPlace, eventContacts, frequency ;

        /**
         * starState holds a drawable id, either the filled or the border star, and the special
         * toggle switches on it.
         */
        public int starState, rowIndex, eventType, priority;
        public String timeFormat;
        public ImageView firstIcon;
        public LinearLayoutCompat notesRow;
        public String eventNotes, formattedDate;

        public ToolbarHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.textview_item_title);
            typeView = (TextView) view.findViewById(R.id.textview_tipologia);
            dueDateView = (TextView) view.findViewById(R.id.textview_scadenza);
            priorityIcon = (ImageView) view.findViewById(R.id.image_priority);
            timeView = (TextView) view.findViewById(R.id.textview_orario);
            notifyView = (TextView) view.findViewById(R.id.textview_notifica);
            contactsView = (TextView) view.findViewById(R.id.textview_contatti);
            placeView = (TextView) view.findViewById(R.id.textview_luogo);
            leftLayout = (LinearLayoutCompat) view.findViewById(R.id.linear_data_left);
            rightLayout = (LinearLayoutCompat) view.findViewById(R.id.linear_data_right);
            monthView = (TextView) view.findViewById(R.id.textview_scadenza_mese);
            dayNameView = (TextView) view.findViewById(R.id.textview_name_day);
            yearView = (TextView) view.findViewById(R.id.textview_scadenza_anno);
            frequencyView = (TextView) view.findViewById(R.id.textview_frequenza);
            priorityView = (TextView) view.findViewById(R.id.textview_priorita);
            notesView = (TextView) view.findViewById(R.id.textview_note);

            specialIcon = (ImageView) view.findViewById(R.id.imageSpecial);
            cardToolbar = (Toolbar) view.findViewById(R.id.card_toolbar);
            cardView = (CardView) view.findViewById(R.id.card_view_tipologia);
            doneIcon =(ImageView) view.findViewById(R.id.image_notifica_evasa);
            overdueIcon =(ImageView) view.findViewById(R.id.image_notifica_scadenza);
            neutralIcon =(ImageView) view.findViewById(R.id.image_notifica_neutro);
            shareIcon =(ImageView) view.findViewById(R.id.image_share);
            eventLayout = (RelativeLayout) view.findViewById(R.id.rl_event);
            postponedIcon =(ImageView) view.findViewById(R.id.image_notifica_posposto);
            firstIcon = (ImageView) view.findViewById(R.id.ImageFirst);

            contactsLayout = (RelativeLayout) view.findViewById(R.id.rl_contatti);

            notesRow = (LinearLayoutCompat) view.findViewById(R.id.row_note);
            priorityIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runtime storage permission only exists from API 23. Below that level the
                    // card is shared directly.
                    if (Build.VERSION.SDK_INT >= 23){

                        if (hasStoragePermission()){
                            AgendaFragment.ToolbarHolder.this.outerFragment().shareCardImage(cardView);
                        }

                        else
                            requestStoragePermission();

                    }
                    else{
                        AgendaFragment.ToolbarHolder.this.outerFragment().shareCardImage(cardView);
                    }
                }
            });
            // Shows when the first notice for this event fires, or a red message if no
            // notification is pending.
            neutralIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String scadenza = null, orarioNotifica = null;

                    for(EventDetail scadenzaEvento : outerFragment().database.listNotificationsByDeadline(rowIndex)){
                        orarioNotifica = scadenzaEvento.getNotificationTime();
                    }

                    int preferenze = 0;
                    int frequency = 0;

                    int timeNotification = 0;

                    for(DisplayPreference pref : database.listGeneralSettings()){
                        preferenze = pref.getTimeFormat();
                    }

                    for (EventNotification notifica : database.listEventNotifications("index", rowIndex)){
                        frequency= notifica.getEventType();
                    }
                    for(EventDetail scadenzaEvento : outerFragment().database.listNotificationsByDeadline(rowIndex)){
                        timeNotification = scadenzaEvento.getNotificationAdvance();
                    }

                    for (Config categories : database.listNotificationSettings()){
                        scadenza = categories.getDefaultNotificationTime();
                    }
                    long timestamp;
                    // Event type 2 uses the event's own notification time and the appointment
                    // advance array. Other types use the global default time and the day-based
                    // advance array, so the same index can mean different offsets.
                    if (frequency == 2)
                        timestamp = parseTimestamp(eventDate + " " +
                                convertTimeFormat(orarioNotifica), dateFormat + " " + (preferenze == 0 ? "HH:mm" : "hh:mm a"));
                    else
                        timestamp = parseTimestamp(eventDate + " " +
                                convertTimeFormat(scadenza), dateFormat + " " + (preferenze == 0 ? "HH:mm" : "hh:mm a"));

                    int[] durataAppuntamento = getResources().getIntArray(R.array.timestamp_appuntamento);
                    int[] durataNotifica = getResources().getIntArray(R.array.inizia_notifica_giorni_scadenza_timestamp);


                    long timestampAvviso = (frequency == 2) ?  timestamp - durataAppuntamento[timeNotification] :
                            timestamp - durataNotifica[timeNotification];

                    SimpleDateFormat sdf = new SimpleDateFormat((preferenze == 0 ? "HH:mm" : "hh:mm a"));
                    Date resultdate = new Date(timestampAvviso);

                    String newToast = sdf.format(resultdate);

                    // formatTimestamp is given seconds, hence the division by 1000; for example,
                    // 90,000 ms becomes 90.
                    String firstNotification = formatTimestamp((timestampAvviso / 1000), dateFormat);

                    int notificationStatus = 0;
                    for (EventNotification notifica : outerFragment().database.listEventNotifications("index", rowIndex)){
                        notificationStatus = notifica.getNotificationStatus();
                    }
                    // Status 0 means no notification is pending, and only then is the red message
                    // shown. For type 2 the message pairs the event date with the notice's clock
                    // time. Otherwise it pairs the notice's date with the default time.
                    if (notificationStatus != 0){
                        if (frequency == 2)
                            makeColoredSnackbar(rootView, getResources().
                                    getString(R.string.row_dashboard_in_scadenza, eventDate,
                                                        convertTimeFormat(newToast)), 10000,
                                            getResources().getColor(R.color.md_teal_700), getResources().getColor(R.color.white))
                                    .show();


                        else
                            makeColoredSnackbar(rootView, getResources().
                                    getString(R.string.row_dashboard_in_scadenza, firstNotification,
                                                        convertTimeFormat(scadenza)), 10000,
                                            getResources().getColor(R.color.md_teal_700), getResources().getColor(R.color.white))
                                    .show();

                    }

                    else
                        makeColoredSnackbar(rootView, getResources().getString(R.string.row_dashboard_scaduto_no_chiuso), 10000,
                                getResources().getColor(R.color.md_red_900), getResources().getColor(R.color.white)).show();

                }
            });
            overdueIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Today is formatted in the same pattern as eventDate, so daysBetween can
                    // parse both strings.
                    String firstTime = new SimpleDateFormat(dateFormat).format(new Date());
                    makeColoredSnackbar(rootView, getResources().getString(R.string.row_dashboard_scaduto, daysBetween(firstTime, eventDate))
                            , 10000, getResources().getColor(R.color.md_red_900), getResources().getColor(R.color.white)).show();
                }
            });
            doneIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeColoredSnackbar(rootView, getResources().getString(R.string.row_dashboard_effettuato, eventPlace)
                            , 10000, getResources().getColor(R.color.md_teal_700), getResources().getColor(R.color.white)).show();
                }
            });
            // Shows the date and time the event was postponed to, taken from the last notification
            // record; with no record the timestamp stays 0.
            postponedIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long newTimestamp = 0;
                    for (EventNotification notifica : outerFragment().database.listEventNotifications("index", rowIndex)){
                        newTimestamp = Long.parseLong(notifica.getPostponedTimestamp());
                    }

                    int formatoOrario = 0;
                    for(DisplayPreference pref : database.listGeneralSettings()){
                        formatoOrario = pref.getTimeFormat();
                    }

                    // The combined pattern puts one space between date and time, and a 12-hour
                    // time adds another before the marker. For example, "07-03-Y 09:30 AM" splits
                    // into three parts.
                    String dateTime = formatTimestamp(newTimestamp / 1000, dateFormat + " " + (formatoOrario == 0 ? "HH:mm" : "hh:mm a"));
                    String[] parts = dateTime.split(" ");

                    // A 12-hour time carries an am/pm marker as a third part
                    if (dateTime.contains(getResources().getString(R.string.am)) || dateTime.contains(getResources().
                            getString(R.string.pm)))
                        makeColoredSnackbar(rootView, getResources().getString(R.string.row_dashboard_posposto, parts[0], parts[1] + " " + parts[2]), 5000,
                                getResources().getColor(R.color.md_teal_700), getResources().getColor(R.color.white))
                                .show();

                    else
                        makeColoredSnackbar(rootView, getResources().getString(R.string.row_dashboard_posposto, parts[0], parts[1]), 5000,
                                getResources().getColor(R.color.md_teal_700), getResources().getColor(R.color.white))
                                .show();
                }
            });

            // Toggles the special flag. The new drawable id is stored as the tag and then read
            // back into starState, so the next tap takes the other branch. A starState matching
            // neither id leaves the icon unchanged.
            specialIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Image resources are looked up by name at run time, while the tags and switch
                    // cases use the compiled R.drawable ids for the same names.
                    int tick = getResources().getIdentifier("ic_star_black_36dp",
                            "drawable", AgendaFragment.this.getActivity().getPackageName());
                    int untick = getResources().getIdentifier("ic_star_border_black_36dp",
                            "drawable", AgendaFragment.this.getActivity().getPackageName());
                    switch (starState) {
                        case R.drawable.ic_star_black_36dp: {
                            specialIcon.setImageResource(untick);
                            specialIcon.setTag(R.drawable.ic_star_border_black_36dp);
                            starState = (int) specialIcon.getTag();
                            specialIcon.startAnimation(outerFragment().starAnimation);
                            makeColoredSnackbar(rootView, getResources().
                                    getString(R.string.special_off), 1000,
                                    getResources().getColor(R.color.md_red_900), Color.WHITE)
                                    .show();
                                    specialIcon.setColorFilter(AgendaFragment.ToolbarHolder.this.outerFragment().getResources().getColor(R.color.md_grey_300));

                                    // Turning the star off greys it and stores 0, and turning it
                                    // on below colours it yellow and stores 1.
                                    outerFragment().database.setDeadlineSpecial(rowIndex, 0);
                        }break;
                        case R.drawable.ic_star_border_black_36dp:{

                                    specialIcon.setImageResource(tick);
                                    specialIcon.setTag(R.drawable.ic_star_black_36dp);
                                    starState = (int) specialIcon.getTag();
                                    specialIcon.startAnimation(outerFragment().starAnimation);
                                    makeColoredSnackbar(rootView, getResources().
                                            getString(R.string.special_on), 1000,
                                            getResources().getColor(R.color.md_teal_700), Color.WHITE)
                                            .show();
                                    specialIcon.setColorFilter(AgendaFragment.ToolbarHolder.this.outerFragment().getResources().getColor(R.color.md_yellow_600));

                                    outerFragment().database.setDeadlineSpecial(rowIndex, 1);
                            }break;

                        }
                    }
            });
                }

        /**
         * Parses both dates with the fragment's pattern and divides the absolute millisecond
         * difference by 86,400,000, rounding, so a 23- or 25-hour day across a daylight-saving
         * change counts as one. The order of the arguments does not matter. If either string fails
         * to parse, the exception is logged and 0 is returned.
         */
        public long daysBetween(String firstDate, String secondDate){

            long daysBetween = 0, differenceInMillis = 0;
            Date firstDate2 = new Date();
            Date secondDate2 = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat(AgendaFragment.this.dateFormat);
            try {
                firstDate2 = dateFormat.parse(firstDate);
                secondDate2 = dateFormat.parse(secondDate);
                differenceInMillis = Math.abs(firstDate2.getTime() - secondDate2.getTime());
                daysBetween = Math.round(differenceInMillis / (double) (1000 * 60 * 60 * 24));


            } catch (Exception ex) {
                Log.d("exception:", "Errore durante la formattazione della data" + ex.getStackTrace());
            }

            return daysBetween;

        }

        /**
         * Lets listener code reach the enclosing fragment's members from inside this holder.
         */
        final AgendaFragment outerFragment() {
            return AgendaFragment.this;
        }

    }

    /**
     * The resource id 0 passed to super is never used for layout, because getView inflates
     * row_lista itself.
     */
    public class CategoryAdapter extends ArrayAdapter<ColorOption> {

        public CategoryAdapter(Context context, List<ColorOption> categories) {
            super(context, 0, categories);
        }

            //////////////// INIZIO creazione delle righe della lista ///////////////////
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Controllo per verificare se stiamo ricevendo l'oggetto o no

            if (convertView == null) {
                // Inflation happens only without a recycled row; a recycled view keeps its old
                // children, so every field below must be rewritten on each call or values from
                // another category would remain.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_lista, parent, false);
            }
            final ColorOption tint = getItem(position);
            TextView catTitle;
            catTitle = convertView.findViewById(R.id.text_category);

            TextView catCount;
            catCount = convertView.findViewById(R.id.text_category_count);

            ImageView catImage;
            catImage = convertView.findViewById(R.id.ImageFirst);

            ImageView imageviewBack;
            imageviewBack = convertView.findViewById(R.id.imageview_ico_back);

            catImage.setImageResource(categoryIcons[tint.iconIndex]);

            catImage.setColorFilter(tint.tintColor);

            // A fresh circle is built per row; all three gradient stops share tint.color, so the
            // radial gradient renders as one solid disc of that color, 200 by 200 with a 2-pixel
            // transparent stroke.
            GradientDrawable gradientDrawable = new GradientDrawable();

            // setColors needs API 16, so older devices skip it and the disc gets no tint color.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                gradientDrawable.setColors(new int[]{tint.color, tint.color, tint.color});
            }
            gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            gradientDrawable.setGradientRadius(100f);
            gradientDrawable.setShape(GradientDrawable.OVAL);
            gradientDrawable.setStroke(2, Color.TRANSPARENT);
            gradientDrawable.setSize(200, 200);
            // The md_white_1000 color is multiplied into the disc; with a pure white value every
            // channel stays unchanged.
            gradientDrawable.setColorFilter(ContextCompat.getColor(AgendaFragment.this.getActivity(), R.color.md_white_1000), PorterDuff.Mode.MULTIPLY);

            imageviewBack.setImageDrawable(gradientDrawable);

            catTitle.setText(tint.label);
            // Concatenating with an empty string passes text; setText(int) would instead treat the
            // count as a string resource id.
            catCount.setText("" + tint.count);

            return convertView;
        }

            /////////////// FINE delle righe della lista  ///////////////////////////////////
    }

    // Adapter of the event cards shown in the agenda list
    /**
     * Custom adapter for the dashboard card.
     */
    public class EventItemAdapter extends RecyclerView.Adapter<EventItemAdapter.ItemViewHolder> implements DatePickerDialog.OnDateSetListener {

        /**
         * Backing list; positions in getItemCount and onBindViewHolder index into it.
         */
        /** The fragment that owns this adapter; the card-menu listeners reach it here. */
        final AgendaFragment fragment = AgendaFragment.this;
        ArrayList<EventRecord> items;
        /**
         * When true, open cards show the select icon and take cardState 0 instead of 1.
         */
        boolean selectionMode;
        /**
         * filterType holds the event id set by showStateDialog; onDateSet uses it as the database
         * key and as the alarm request code.
         */
        int filterType;
        /**
         * dateFormatPattern holds the picked date string as it is normalized; pendingDate holds
         * the daysBetween string for the event's previous date, parsed back with dateFormat in
         * onDateSet.
         *
         * Only items and selectionMode are read in the methods below; the other fields are not
         * used here.
         *
         * Date text written by the date picker, first padded as dd-MM-yyyy and then rewritten in
         * the layout that dateFormat expects.
         */
        String label, dateFormatPattern, pendingDate;
        /**
         * Selects the branch in onDateSet: 0 schedules a reminder, any other value deactivates the
         * event and moves its date; showStateDialog sets it to 1.
         */
        int mode;

        private int getEventId(int position) {
            return items.get(position).getId();
        }

        public EventItemAdapter(ArrayList<EventRecord> itemsList, boolean isSelectionMode) {

            items = itemsList;
            selectionMode = isSelectionMode;
        }

        /**
         * Removes the row from the backing list and returns its id; change notification to the
         * RecyclerView is left to the caller.
         */
        int removeItem(int position) {
            int temp = items.get(position).getId();
            items.remove(position);

            return temp;

        }

        /**
         * When no widget is placed, no update is sent; otherwise listViewWidget is notified so
         * each widget's collection reloads its data.
         */
        public void refreshWidget() {
            ComponentName comp = new ComponentName(AgendaFragment.this.getActivity(), WidgetProvider.class);
            int[] ids = AppWidgetManager.getInstance(AgendaFragment.this.getActivity()).getAppWidgetIds(comp);
            Log.d("WIDGET_ACTIVE", "Number of widgets: " + ids.length);
            if (ids.length != 0) {
                // Obtenir l'instance de l'AppWidgetManager
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

                if (appWidgetManager != null) {
                    ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
                    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

                    // Notifica il cambiamento dei dati per la ListView del widget
                    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.listViewWidget);
                }
            }
        }
        /**
         * Rebuilds a broadcast PendingIntent with the same target class and request code as the
         * one registered in onDateSet; extras are not part of PendingIntent matching, so leaving
         * out the index extra still matches that alarm.
         */
        public void cancelAlarm(int eventIdx) {
            // Effettuare il recupero della PendingIntent
            PendingIntent pendingIntent;
            Intent customIntent = new Intent(AgendaFragment.this.getActivity(), NotificationBarAlarm.class);
            pendingIntent = PendingIntent.getBroadcast(AgendaFragment.this.getActivity(), eventIdx, customIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            // Recupero dell'AlarmManager
            AlarmManager alarmManager = (AlarmManager) AgendaFragment.this.getActivity().getSystemService(Context.ALARM_SERVICE);
            // Annullare l'allarme
            alarmManager.cancel(pendingIntent);

        }

        /**
         * Splits a time packed as hours*100+minutes: 1430 gives 1430/100 = 14 hours and 1430 -
         * 1400 = 30 minutes, returned as {14, 30}.
         */
        public long[] toHourMinute(int timeDigits) {

            long hours = (long)(timeDigits / 100);
            long minutes = (int)(timeDigits - (hours * 100L));

            return new long[]{hours, minutes};
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

            // Formatta la data selezionata
            int eventYear = year;
            int eventMonth = month;
            int eventDay = dayOfMonth;

            // DatePicker months are zero-based, so month < 9 means displayed months 1 to 9, which
            // need a leading zero; day 5 with month 2 gives 05-03- followed by the year.
            if (eventDay < 10 && eventMonth < 9) {
                dateFormatPattern = "0" + eventDay + "-" + "0" + (eventMonth + 1) + "-" + eventYear;
            } else if (eventDay < 10) {
                dateFormatPattern = "0" + eventDay + "-" + (eventMonth + 1) + "-" + eventYear;
            } else if (eventMonth < 9) {
                dateFormatPattern = "" + eventDay + "-" + "0" + (eventMonth + 1) + "-" + eventYear;
            } else {
                dateFormatPattern = "" + eventDay + "-" + (eventMonth + 1) + "-" + eventYear;
            }

            long indexAdapter = 0;
            long dateIn0 = 0;
            // Round-trips through SimpleDateFormat so the string matches dd-MM-yyyy exactly before
            // parseTimestamp2 reads it; dateIn0 becomes the chosen day in milliseconds, which both
            // branches store.
            if (dateFormat.equals("dd-MM-yyyy")) {
                String inputDatePattern = "dd-MM-yyyy";
                SimpleDateFormat inputDateFormat = new SimpleDateFormat(inputDatePattern);
                Date inputDate;
                try {
                    inputDate = inputDateFormat.parse(dateFormatPattern);
                } catch (ParseException e) {
                    e.printStackTrace();
                    inputDate = null;
                }
                dateFormatPattern = inputDateFormat.format(inputDate);
                Date date0 = parseTimestamp2(dateFormatPattern, dateFormat);
                dateIn0 = date0.getTime();

            } else {
                // For any other configured format, the same dd-MM-yyyy input is rewritten as
                // yyyy-MM-dd, the form handed to parseTimestamp2 and later to refreshForDate.
                String inputDatePattern = "dd-MM-yyyy";
                String outputDatePattern = "yyyy-MM-dd";
                SimpleDateFormat inputDateFormat = new SimpleDateFormat(inputDatePattern);
                SimpleDateFormat outputDateFormat = new SimpleDateFormat(outputDatePattern);
                Date inputDate;
                try {
                    inputDate = inputDateFormat.parse(dateFormatPattern);
                } catch (ParseException e) {
                    e.printStackTrace();
                    inputDate = null;
                }
                dateFormatPattern = outputDateFormat.format(inputDate);
                Date date0 = parseTimestamp2(dateFormatPattern, dateFormat);
                dateIn0 = date0.getTime();

            }

            if(mode==0) {

                int index0 = 0;
                int index;
                // Only the last row of each loop is kept: the last general setting picks the hour
                // format, and the last notification row for this event supplies the reminder
                // index.
                final ArrayList<DisplayPreference> settings = database.listGeneralSettings();
                for (DisplayPreference setting : settings) {
                    index0 = setting.getHourFormat();
                }
                final ArrayList<EventDetail> allEventNotifications = database.listNotificationsByDeadline(filterType);
                for (EventDetail note : allEventNotifications) {
                    index = note.getReminderIndex();
                    indexAdapter = index;
                }
                String strFormat;
                // Hour format 0 means 24-hour HH:mm; any other value uses 12-hour hh:mm a.
                if (index0 == 0)
                    strFormat = "HH:mm";
                else strFormat = "hh:mm a";
                Calendar calendar = Calendar.getInstance();
                // Offsets subtracted from the event timestamp m; indexAdapter selects one, so the
                // stored reminder index must fall within this array.
                int[] daysDiff = getResources().getIntArray(R.array.inizia_notifica_giorni_scadenza_timestamp);

                //Inizio prendo ora selezionata dall'utente ///////
                String ora0 = null;
                final ArrayList<Config> allNotifications = database.listNotificationSettings();
                for (Config note : allNotifications) {
                    ora0 = note.getNotificationTime();
                }

                // Joins the picked date with the configured reminder time and parses both with
                // dateFormat plus the chosen hour pattern, for example a dd-MM-yyyy date followed
                // by 09:00 under dd-MM-yyyy HH:mm.
                long m = parseTimestamp(dateFormatPattern + " " + convertTimeFormat(ora0), dateFormat + " " + strFormat);

                //////////////// fine ora utente scelta  ////////////////
                long notifyAt = m - daysDiff[(int) indexAdapter];

                long oggi = System.currentTimeMillis();
                long differenza = notifyAt - oggi;
                // A reminder moment already in the past is rejected with a toast, and nothing is
                // scheduled or saved.
                if (differenza < 0) { /// se differenza <0 mo puoi scegleri una data precedente
                    Toast.makeText(AgendaFragment.this.getActivity(), getResources().getString(R.string.toast_snack_notifica_non_inviata_dialog), Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(AgendaFragment.this.getActivity(), NotificationBarAlarm.class);
                    int eventIdx = filterType;
                    intent.putExtra("index", eventIdx);
                    // Using the event id as request code keeps one alarm per event;
                    // FLAG_CANCEL_CURRENT drops an earlier PendingIntent for the same id, so a
                    // reschedule carries the new extras.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(AgendaFragment.this.getActivity(), eventIdx, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                    AlarmManager amAlarm = (AlarmManager) AgendaFragment.this.getActivity().getSystemService(Context.ALARM_SERVICE);

                    // RTC_WAKEUP fires at wall-clock time notifyAt even while the device sleeps.
                    amAlarm.setExact(AlarmManager.RTC_WAKEUP, notifyAt, pendingIntent);

                    refreshLists(dateFormatPattern);
                    // Database writes happen only after the alarm is set: the new day dateIn0, the
                    // event time m as a string, the notification time, and the notified flag reset
                    // to 0.
                    database.updateDeadlineStatusWithFrequency(0, filterType, dateIn0, 0L, 0);

                    database.updateEventTimestampAndType(filterType, Long.toString(m), 0, 1);

                    database.setNotificationTime(filterType, convertTimeFormat(ora0));
                    database.setEventNotified(filterType, 0);

                    Toast.makeText(AgendaFragment.this.getActivity(), getResources().getString(R.string.toast_snack_effettuata), Toast.LENGTH_LONG).show();
                    refreshWidget();
                }

            }else {

                // The last notification row for the event decides: type 2 cancels the pending
                // alarm for this id, and repeat flag 1 triggers the duplicate prompt.
                int tipoNotifica=0;
                int repeat=0;
                final ArrayList<EventNotification> allEventNotifications = database.listEventNotifications("index", filterType);
                for (EventNotification note : allEventNotifications) {
                    tipoNotifica = note.getType();
                    repeat=note.getRepeatFlag();

                }

                if(tipoNotifica==2)
                    cancelAlarm(filterType);
                database.setEventActive(filterType, 0);
                // Records the move from the old date (pendingDate parsed with dateFormat) to the
                // new dateIn0.
                database.updateDeadlineStatus(mode, filterType, parseTimestamp2(pendingDate, dateFormat).getTime(), dateIn0);

                if(repeat==1){
                    // The dialog does not block, so onDateSet goes on to refreshForDate before the
                    // user answers, and only Yes starts ServiceDuplicate.
                    AlertDialog.Builder builder = new AlertDialog.Builder(AgendaFragment.this.getActivity());
                    builder.setMessage(getResources().getString(R.string.toast_snack_ripeti));

                    // definisco il pulsante OK
                    builder.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            Intent intentService = new Intent(context, ServiceDuplicate.class);
                            // The service receives the event id under the same index key that the
                            // alarm intent uses.
                            intentService.putExtra("index", filterType);
                            context.startService(intentService);
                            refreshWidget();

                        }
                    });
                    //  definisco il pulsante ANNULLA
                    builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

                    builder.setIcon(android.R.drawable.ic_dialog_alert);//alert icon
                    builder.show();}}

                // Runs after either branch, including the mode 0 path and a rejected reminder.
                refreshLists(pendingDate);

        }

        /**
         * Asks whether to change the event's state; the returned id is computed right away, before
         * the user answers, so it does not reflect the choice.
         */
        private int showStateDialog(final int index,final int mode) {
            String dateRiposa = formatTimestamp(items.get(index).getDueDate(), dateFormat);
            final String dateRiposa1=dateRiposa;
            AlertDialog.Builder builder = new AlertDialog.Builder(AgendaFragment.this.getActivity());
            builder.setMessage(getResources().getString(R.string.toast_snack_modifica_stato_evento, items.get(index).getTitle(), formatTimestamp(items.get(index).getDueDate(), dateFormat)));

            // definisco il pulsante OK
            builder.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // Creare un'istanza del DatePickerFragment
                    DatePickerFragment datePickerFragment = new DatePickerFragment();

                    // Utilizzare la TimeZone di default
                    final Calendar calendarInstance = Calendar.getInstance(TimeZone.getDefault());

                    // The adapter itself is the listener, so the picked date arrives in onDateSet;
                    // the picker starts on today in the default time zone.
                    DatePickerDialog datePickerDialog = new DatePickerDialog(AgendaFragment.this.getContext(), EventItemAdapter.this, calendarInstance.get(Calendar.YEAR), calendarInstance.get(Calendar.MONTH), calendarInstance.get(Calendar.DAY_OF_MONTH));
                    // These fields must be set before show(), since onDateSet reads them; mode 1
                    // sends it down the deactivate-and-move branch.
                    filterType = getEventId(index);
                    pendingDate = dateRiposa1;
                    EventItemAdapter.this.mode=1;
                    datePickerDialog.show();

                }
            });
            //  definisco il pulsante ANNULLA
            builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // Cancelling only shows a red snackbar on rootView; no adapter fields change
                    // and no picker opens.
                    makeColoredSnackbar(rootView, getResources().getString(R.string.toast_snack_operazione_annullata), 0, getResources().getColor(R.color.md_red_900), -1).show();

                }
            });

            builder.setIcon(android.R.drawable.ic_dialog_alert);//alert icon
            builder.show();

            return getEventId(index);

        }

        /**
         * Fills one recycled card. Each database loop keeps the values of the last row it returns
         * and falls back to the defaults set before it when there are no rows. Every branch below
         * that sets nothing for an unexpected value leaves whatever an earlier bind put on the
         * same holder.
         */
        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            String contacts;
            int triggerDate, firstTime, popupMessage;

            // A category id of 0 means no category, so the defaults are kept and the theme's
            // primary color is used further down.
            if (items.get(position).getCategoryId() != 0) {
                contacts = "";
                popupMessage = 0;
                triggerDate = 0;
                firstTime = 0;

                // Despite their names, contacts receives the category title, firstTime a color
                // used for the badge and card background, popupMessage the icon tint, and
                // triggerDate the index into categoryIcons.
                for (ReminderDetail reminderRow : database.listCategories("FOREIGN KEY", null, items.get(position).getCategoryId())) {
                    contacts = reminderRow.getTitle();
                    firstTime = reminderRow.getStartHour();
                    popupMessage = reminderRow.getSnoozeMinutes();
                    triggerDate = reminderRow.getRepeatCount();
                }
            } else {
                contacts = "";
                popupMessage = 0;
                triggerDate = 0;
                firstTime = 0;
            }

            // Priority 0, 1 and 2 map to amber low, teal normal and red high; any other value
            // changes neither the icon nor the text.
            if ((items.get(position).getPriority() == 0)) {
                holder.priorityIcon.setColorFilter(AgendaFragment.this.getResources().getColor(R.color.md_amber_500));
                holder.priorityView.setText(AgendaFragment.this.getResources().getString(R.string.priority_low_text));
                holder.priorityView.setTextColor(AgendaFragment.this.getResources().getColor(R.color.md_amber_500));

            } else if ((items.get(position).getPriority() == 1)) {
                holder.priorityIcon.setColorFilter(AgendaFragment.this.getResources().getColor(R.color.md_teal_400));
                holder.priorityView.setText(AgendaFragment.this.getResources().getString(R.string.priority_normal_text));
                holder.priorityView.setTextColor(AgendaFragment.this.getResources().getColor(R.color.md_teal_400));

            } else if ((items.get(position).getPriority() == 2)) {
                holder.priorityIcon.setColorFilter(AgendaFragment.this.getResources().getColor(R.color.md_red_500));
                holder.priorityView.setText(AgendaFragment.this.getResources().getString(R.string.priority_high_text));
                holder.priorityView.setTextColor(AgendaFragment.this.getResources().getColor(R.color.md_red_500));

            }

            String modality = "";
            String eventTime = "";
            int triggerTime = 0;

            // The last detail row decides the shown time and modality; triggerTime later sets the
            // check state of the notification menu item.
            for (EventDetail detailRow : database.listNotificationsByDeadline(items.get(position).getId())) {
                triggerTime = detailRow.getNotify();
                holder.time = detailRow.getTime();
                eventTime = detailRow.getTime();
                modality = detailRow.getModality();
            }

            // STATO notifica
            int notificationFlag = 0;
            // A non-zero notified flag gives the card a slightly different grey, so cards already
            // notified stand apart from the rest.
            for (EventNotification eventNoteRow : database.listEventNotifications("index", items.get(position).getId())) {
                notificationFlag = eventNoteRow.getNotified();
            }
            int themeNow = 0;
            // Theme mode 0 is treated as light and any other value as dark, both here and for the
            // amount color and toolbar theme.
            for (DisplayPreference settingRow : database.listGeneralSettings()) {
                themeNow = settingRow.getThemeMode();
            }
            if (themeNow == 0) {
                if (notificationFlag == 0) {
                    holder.leftDataLayout.setBackgroundColor(AgendaFragment.this.getResources().getColor(R.color.md_white_1000));
                    holder.rightDataLayout.setBackgroundColor(AgendaFragment.this.getResources().getColor(R.color.md_white_1000));
                } else {
                    holder.leftDataLayout.setBackgroundColor(AgendaFragment.this.getResources().getColor(R.color.md_grey_100));
                    holder.rightDataLayout.setBackgroundColor(AgendaFragment.this.getResources().getColor(R.color.md_grey_100));
                }
            } else {
                if (notificationFlag == 0) {
                    holder.leftDataLayout.setBackgroundColor(AgendaFragment.this.getResources().getColor(R.color.md_grey_900));
                    holder.rightDataLayout.setBackgroundColor(AgendaFragment.this.getResources().getColor(R.color.md_grey_900));
                } else {
                    holder.leftDataLayout.setBackgroundColor(AgendaFragment.this.getResources().getColor(R.color.md_grey_950));
                    holder.rightDataLayout.setBackgroundColor(AgendaFragment.this.getResources().getColor(R.color.md_grey_950));
                }
            }


            // Open events can be edited by tapping the card
            if (items.get(position).getClosed() == 0 ) {


                // Closed cards get no listener in this bind, so only open events lead to the edit
                // screen.
                holder.typeCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle data = new Bundle();

                        Log.d("sharing_card","ok");

                        // Type 2 opens the editor as "IMPEGNO" and every other type as "SCADENZA";
                        // the "EDIT" key carries the event id.
                        if(items.get(position).getType()==2)
                            data.putString("TIPO INSERIMENTO", "IMPEGNO");
                        else
                            data.putString("TIPO INSERIMENTO", "SCADENZA");
                        data.putInt("EDIT",items.get(position).getId());
                        Fragment newFragment = new MemoEditFragment();
                        newFragment.setArguments(data);


                        // The four animations cover entering, exiting, and the pop back in both
                        // directions.
                        FragmentTransaction fragmentManager = AgendaFragment.this.getFragmentManager().beginTransaction();
                        fragmentManager.setCustomAnimations(R.animator.slide_left_in, R.animator.slide_right_out, R.animator.slide_right_in, R.animator.slide_left_out);
                        fragmentManager.replace(R.id.frame_container, newFragment, "fragment");
                        fragmentManager.commit();

                        // After switching screens, every drawer item is unchecked so that no
                        // drawer entry stays highlighted for the edit screen.
                        navigationView=(NavigationView) AgendaFragment.this.getActivity().findViewById(R.id.nav_view);
                        clearNavigationChecks(navigationView);


                    }
                });




            }

            holder.titleView.setText(items.get(position).getTitle());

            // Descrizione
            if (items.get(position).getDescription().trim().length() != 0) {
                // The trim makes a description of only whitespace count as empty, so its row is
                // hidden instead of shown blank.
                holder.notesView.setText(items.get(position).getDescription());
                holder.notesLayout.setVisibility(View.VISIBLE);
            } else
                holder.notesLayout.setVisibility(View.GONE);


            // Place
            if (items.get(position).getPlace().trim().length() != 0) {
                // Same rule as the description: a place of only whitespace hides the place row.
                holder.placeView.setText(items.get(position).getPlace());
                holder.eventLayout.setVisibility(View.VISIBLE);
            } else {
                holder.eventLayout.setVisibility(View.GONE);
            }

            // Contacts
            if (database.listContacts(items.get(position).getId()).size() != 0) {
                Iterator iterator = database.listContacts(items.get(position).getId()).iterator();
                String contactList = "";
                while (iterator.hasNext()) {
                    contactList = contactList + ((Contact) iterator.next()).getName() + ", ";
                }
                // Drops the trailing ", " left by the loop; for names A and B the loop builds "A,
                // B, " and this gives "A, B". The size check above keeps the string at least two
                // characters long.
                String contactText = contactList.substring(0, contactList.length() - 2);
                holder.contactsView.setText(contactText);
                holder.contactsLayout.setVisibility(View.VISIBLE);
            } else
                holder.contactsLayout.setVisibility(View.GONE);


            // MESE DELL'EVENTO
            holder.frequencyView.setText(monthNames[items.get(position).getMonth()]);


            holder.notifyView.setText(modality);

            // Calcolo importo dell'evento
            long sum[] = toHourMinute((int) items.get(position).getAmount());
            long intPart = sum[0];
            long decimalPart = sum[1];
            String currencyUnit = Long.toString(intPart);
            currencyUnit = currencyUnit.replaceAll("[ \\p{Punct}]", "");

            // Groups thousands with the default locale's separator; the comma written before the
            // hundredths is fixed, whatever the locale.
            DecimalFormat formatter = new DecimalFormat("#,###,###");
            currencyUnit = formatter.format(intPart);

            // getDueDate is in seconds, and formatTimestamp multiplies it by 1000; each part of
            // the date is formatted on its own for the separate day, month, year and weekday
            // views.
            String dueDate = formatTimestamp(items.get(position).getDueDate(), dateFormat);
            String day = formatTimestamp(items.get(position).getDueDate(), "dd");
            String months = formatTimestamp(items.get(position).getDueDate(), "MMM");
            String year = formatTimestamp(items.get(position).getDueDate(), "yyyy");
            String dayOfWeek = formatTimestamp(items.get(position).getDueDate(), "EEE");

            // COLORAZIONE EVENTI
            if (items.get(position).getType() == 0) {
                if (themeNow == 0) {
                    holder.timeView.setTextColor(AgendaFragment.this.getResources().getColor(R.color.md_red_900));
                } else {
                    holder.timeView.setTextColor(AgendaFragment.this.getResources().getColor(R.color.md_red_400));
                }

                // Pads the hundredths to two digits: with whole part 12, a fraction of 5 gives
                // "-12,05", 25 gives "-12,25" and 0 gives "-12,00", each followed by the currency
                // symbol.
                if (decimalPart != 0) {
                    if (decimalPart < 10)
                        holder.timeView.setText("-" + currencyUnit + "," + "0" + decimalPart + " " + currencySymbol);
                    else
                        holder.timeView.setText("-" + currencyUnit + "," + decimalPart + " " + currencySymbol);
                } else {
                    holder.timeView.setText("-" + currencyUnit + "," + "00" + " " + currencySymbol);
                }
                holder.dueDayView.setText(day);
                holder.dueMonthView.setText(months.toUpperCase());
                holder.dueYearView.setText(year);
                holder.displayMode = 0;
            }
            else if (items.get(position).getType() == 1) {
                holder.timeView.setTextColor(AgendaFragment.this.getResources().getColor(R.color.md_teal_800));
                // Same padding as for type 0, without the minus sign.
                if (decimalPart != 0) {
                    if (decimalPart < 10)
                        holder.timeView.setText(currencyUnit + "," + "0" + decimalPart + " " + currencySymbol);
                    else
                        holder.timeView.setText(currencyUnit + "," + decimalPart + " " + currencySymbol);
                } else {
                    holder.timeView.setText(currencyUnit + "," + "00" + " " + currencySymbol);
                }
                holder.dueDayView.setText(day);
                holder.dueMonthView.setText(months.toUpperCase());
                holder.dueYearView.setText(year);
                holder.displayMode = 0;
            }
            else {
                holder.dueDayView.setText(day);
                holder.dueMonthView.setText(months.toUpperCase());
                holder.dueYearView.setText(year);
                // eventTime comes from the last detail row, or is empty when the event has no
                // details.
                holder.timeView.setText(AgendaFragment.this.convertTimeFormat(eventTime));
                holder.displayMode = 1;
            }

            holder.dueWeekdayView.setText(dayOfWeek);

            // Status 2 in the last notification row makes the done icon win over the closed and
            // open states below.
            int filterState = 0;
            for (EventNotification eventNoteRow : database.listEventNotifications("index", items.get(position).getId())) {
                filterState = eventNoteRow.getStatus();
            }

            // Stella bookmark rispetto ai preferiti
            if (items.get(position).getFavorite() == 0) {
                // From Lollipop on, the drawable is loaded with a theme; the tag records which
                // star is shown so holder.starState can tell the states apart later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.specialIcon.setTag(R.drawable.ic_star_border_black_36dp);
                    holder.starState = (Integer) holder.specialIcon.getTag();
                    holder.specialIcon.setImageDrawable(AgendaFragment.this.getResources().getDrawable(R.drawable.ic_star_border_black_36dp, AgendaFragment.this.getActivity().getTheme()));
                }
                else {
                    holder.specialIcon.setTag(R.drawable.ic_star_border_black_36dp);
                    holder.starState = (Integer) holder.specialIcon.getTag();
                    holder.specialIcon.setImageDrawable(AgendaFragment.this.getResources().getDrawable(R.drawable.ic_star_border_black_36dp));
                }

                // The empty star is tinted light grey; a favorite of 1 gets the filled star in
                // yellow.
                holder.specialIcon.setColorFilter(AgendaFragment.this.getResources().getColor(R.color.md_grey_300));
            }
            else if (items.get(position).getFavorite() == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.specialIcon.setTag(R.drawable.ic_star_black_36dp);
                    holder.starState = (Integer) holder.specialIcon.getTag();
                    holder.specialIcon.setImageDrawable(AgendaFragment.this.getResources().getDrawable(R.drawable.ic_star_black_36dp, AgendaFragment.this.getActivity().getTheme()));
                }
                else {
                    holder.specialIcon.setTag(R.drawable.ic_star_black_36dp);
                    holder.starState = (Integer) holder.specialIcon.getTag();
                    holder.specialIcon.setImageDrawable(AgendaFragment.this.getResources().getDrawable(R.drawable.ic_star_black_36dp));
                }

                holder.specialIcon.setColorFilter(AgendaFragment.this.getResources().getColor(R.color.md_yellow_600));
            }

            // DISEGNO icona categoria evento
            GradientDrawable shape = new GradientDrawable();
            // A category row with an empty title is treated like no category, though its icon
            // index is still used below.
            if(!contacts.equals(""))
            {
                shape.setColors(new int[]{firstTime, firstTime, firstTime});
                shape.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                shape.setGradientRadius(100);
                shape.setShape(GradientDrawable.OVAL);
                shape.setStroke(2, 0);
                shape.setSize(200, 200);
                shape.setColorFilter(ContextCompat.getColor(AgendaFragment.this.getActivity(), R.color.md_white_1000), PorterDuff.Mode.MULTIPLY);
                holder.typeView.setText(contacts);
                // triggerDate must be a valid index into categoryIcons, or this throws.
                holder.firstImage.setImageResource(AgendaFragment.this.categoryIcons[triggerDate]);
                holder.firstImage.setColorFilter(popupMessage);
                holder.typeCard.setCardBackgroundColor(firstTime);
            }
            else {
                // No category: the theme's primary color is used
                shape.setColors(new int[]{AgendaFragment.getThemeColor(AgendaFragment.this.getActivity(), R.attr.colorPrimary), AgendaFragment.getThemeColor(AgendaFragment.this.getActivity(), R.attr.colorPrimary),
                        AgendaFragment.getThemeColor(AgendaFragment.this.getActivity(), R.attr.colorPrimary)});
                shape.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                shape.setGradientRadius(100);
                shape.setShape(GradientDrawable.OVAL);
                shape.setStroke(2, 0);
                shape.setSize(200, 200);
                shape.setColorFilter(ContextCompat.getColor(AgendaFragment.this.getActivity(), R.color.md_white_1000), PorterDuff.Mode.MULTIPLY);
                // Cards without a category show the setting_15 string as the label and index 0 of
                // categoryIcons.
                holder.typeView.setText(AgendaFragment.this.getString(R.string.setting_15));
                holder.firstImage.setImageResource(AgendaFragment.this.categoryIcons[triggerDate]);
                holder.typeCard.setCardBackgroundColor(AgendaFragment.getThemeColor(AgendaFragment.this.getActivity(), R.attr.colorPrimary));
            }
            // These copies on the holder keep the data of this bind for the menu listener built
            // below.
            holder.eventTitle=items.get(position).getTitle();
            holder.eventNote= items.get(position).getDescription();

            holder.amount= items.get(position).getAmount();
            holder.dueDate= formatTimestamp(items.get(position).getDueDate(), dateFormat);
            holder.rowId= items.get(position).getId();
            holder.completedLabel= formatTimestamp(items.get(position).getStartDate(), dateFormat);
            String dateLabel = holder.dateLabel = dueDate;

            // Exactly one of the four status icons ends up visible; cardState is 0 for selection,
            // 1 for open and 2 for closed.
            if (filterState == 2) {
                holder.neutralIcon.setVisibility(View.INVISIBLE);
                holder.expiredIcon.setVisibility(View.INVISIBLE);
                holder.evadedIcon.setVisibility(View.INVISIBLE);
                holder.postponedIcon.setVisibility(View.VISIBLE);
            } else {
                if (items.get(position).getClosed() == 0) {
                    if (selectionMode) {
                        holder.cardState=0;
                        holder.neutralIcon.setVisibility(View.INVISIBLE);
                        holder.expiredIcon.setVisibility(View.VISIBLE);
                        holder.evadedIcon.setVisibility(View.INVISIBLE);
                        holder.postponedIcon.setVisibility(View.INVISIBLE);
                    } else {
                        holder.cardState=1;
                        holder.neutralIcon.setVisibility(View.VISIBLE);
                        holder.expiredIcon.setVisibility(View.INVISIBLE);
                        holder.evadedIcon.setVisibility(View.INVISIBLE);
                        holder.postponedIcon.setVisibility(View.INVISIBLE);
                    }
                }
                else if (items.get(position).getClosed() == 1)
                {
                    holder.cardState=2;
                    holder.neutralIcon.setVisibility(View.INVISIBLE);
                    holder.expiredIcon.setVisibility(View.INVISIBLE);
                    holder.evadedIcon.setVisibility(View.VISIBLE);
                    holder.postponedIcon.setVisibility(View.INVISIBLE);
                }
            }

            // Inflating the card view's menu
            if(holder.cardToolbar!=null) {

                // The theme is set on the toolbar's context before the menu is inflated below, so
                // the inflated items take the light or dark style.
                if(themeNow==0)
                    holder.cardToolbar.getContext().setTheme(R.style.ThemeOverlay_AppCompat_Light);
                else
                    holder.cardToolbar.getContext().setTheme(R.style.ThemeOverlay_AppCompat_Dark_ActionBar);
                // Clearing first keeps recycled holders from piling up menu items from earlier
                // binds.
                holder.cardToolbar.getMenu().clear();
                if (items.get(position).getClosed() == 1) {
                    holder.cardToolbar.inflateMenu(R.menu.menu_cardview_evento_chiuso);
                }else {
                    holder.cardToolbar.inflateMenu(R.menu.menu_cardview_scadenza);
                    // The notification item is checked only when the notify value is 1; a value of
                    // 0 unchecks it, and it is hidden for high priority events.
                    MenuItem item = holder.cardToolbar.getMenu().findItem(R.id.menu_stato_notifica);
                    item.setCheckable(true);
                    if (triggerTime == 0)
                        item.setChecked(false);
                    else if (triggerTime == 1)
                        item.setChecked(true);
                    if (items.get(position).getPriority() == 2)
                        item.setVisible(false);
                }

                // The listener gets this adapter, the position, the formatted due date and the
                // holder so that menu actions can act on this card.
                holder.cardToolbar.setOnMenuItemClickListener(new EventMenuClickListener(this, position, dateLabel, holder));

            }

        }

        /**
         * Each card is inflated from row_panoramica_new and wrapped in a new ItemViewHolder.
         */
        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_panoramica_new, parent, false);
            return new ItemViewHolder(inflate);
        }

        /**
         * Returns milliseconds since the epoch, not the seconds formatTimestamp expects; text that
         * cannot be parsed is logged and gives 0.
         */
        public long toTimestamp(String dob_var, String datePattern) {
            try {
                Date date = new SimpleDateFormat(datePattern).parse(dob_var);
                Timestamp timeStampDate = new Timestamp(date.getTime());

                return  timeStampDate.getTime();
            } catch (ParseException e) {
                Log.d("Exception :", e.getMessage());
            }
            return 0;
        }

        /**
         * Goes down only one level: items with a submenu are not unchecked themselves, only their
         * children are.
         */
        void clearNavigationChecks(NavigationView navigation){
            Menu menu = navigation.getMenu();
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

        // Formats a timestamp given in seconds
        public String formatTimestamp(long seconds, String pattern) {
            // The 1000L makes the multiplication long, so large second values don't overflow int;
            // for example, 86400 gives one day after the epoch, formatted in the default time
            // zone.
            Date date = new Date(seconds * 1000L);
            return new SimpleDateFormat(pattern).format(date);
        }

        /**
         * The argument is only used in the parse check; the reload always uses the current month
         * and year and the fragment's filter state.
         */
        public void refreshLists(String dateVisiblePattern2) {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            Calendar today = Calendar.getInstance();
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DATE, 1);
            String todayString = sdf.format(today.getTime());
            String tomorrowString = sdf.format(tomorrow.getTime());

            // Only checks that the dates can be parsed
            try
            {
                // A parse failure only shows a toast; the reload below still runs.
                sdf.parse(dateVisiblePattern2);
                sdf.parse(todayString);
                sdf.parse(tomorrowString);
            }
            catch (ParseException e)
            {
                Toast.makeText(AgendaFragment.this.getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }

            Calendar kalendar = Calendar.getInstance();
            // Calendar months are zero-based, so January is passed as 0.
            int currentMonth = kalendar.get(Calendar.MONTH);
            int presentYear = kalendar.get(Calendar.YEAR);
            AgendaFragment.this.fillCalendarEvents(currentMonth, presentYear);

            AgendaFragment fragment = AgendaFragment.this;
            // For a filterMode outside 0 to 4 no list is reloaded, but the widget is still
            // refreshed.
            if (fragment.filterMode == 0)
                fragment.loadDeadlines(fragment.getView(), true);
            else if (fragment.filterMode == 1)
                fragment.loadEvents(fragment.selectedDate, true);
            else if (fragment.filterMode == 2) {
                fragment.loadUpcomingList(fragment.getView(), true);
            } else if (fragment.filterMode == 3) {
                fragment.loadTypedEvents(fragment.getView(), true);
            } else if (fragment.filterMode == 4) {
                fragment.updateFilterDescription(fragment.filterMonth);

            }

            refreshWidget();


        }

        /**
         * Both strings are parsed with dateFormat and the gap is returned in whole days, ignoring
         * order and rounding, so 71 hours across a daylight-saving change gives 3. It returns 0
         * both for equal dates and when parsing fails.
         */
        public long daysBetween(String reminderDate2, String reminderTime) {
            Date currentDate = new Date();

            Date validUptoDate = new Date();

            SimpleDateFormat ft = null;
            ft = new SimpleDateFormat(dateFormat);
            try {
                currentDate = ft.parse(reminderDate2);
                validUptoDate = ft.parse(reminderTime);
                long difference = Math.abs(currentDate.getTime() - validUptoDate.getTime());
                long differenceDates = Math.round(difference / (double) (24 * 60 * 60 * 1000));

                return differenceDates;

            } catch (Exception e) {
                Log.d("exception:", "Errore durante la formattazione della data" + e.getStackTrace());
            }
            return 0;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @SuppressLint("ValidFragment")
        public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
            /**
             * Taken from the dialog arguments in onCreateDialog, so they are only valid once the
             * dialog has been created; onDateSelected relies on them.
             */
            int rowIndex;
            String scadenzaDate;
            /**
             * Zero means reschedule; any other value means close the event, and the value is
             * stored as the closing status.
             */
            int evasioneTipo;

            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {

                // The picker always opens on today's date, not on the deadline being edited.
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                // Reads the row id, the current deadline text and the action type by key; all
                // three must be present in the arguments.
                rowIndex = getArguments().getInt("INDEX_ROW");
                scadenzaDate = getArguments().getString("DATA_SCADENZA");
                evasioneTipo = getArguments().getInt("EVASIONE");

                return new DatePickerDialog(getActivity(), this, year, month, day);
            }

            // Stores the picked date, then either reschedules the notification or closes the event
            public void onDateSelected(int year, int month, int day) {

                // Pads day and month to two digits; month is zero-based, so month < 9 means the
                // shown month (month + 1) is a single digit. Example: day 5, month 2 gives
                // "05-03-" followed by the year, while month 9 gives "10".
                if (day < 10 && month < 9) {
                    label = "0" + day + "-" + "0" + (month + 1) + "-" + "" + year;
                } else if (day < 10) {
                    label = "0" + day + "-" + (month + 1) + "-" + "" + year;
                } else if (month < 9) {
                    label = day + "-" + "0" + (month + 1) + "-" + "" + year;
                } else {
                    label = day + "-" + (month + 1) + "-" + "" + year;
                }

                long milliseconds;

                // Both branches round-trip the label through SimpleDateFormat. The dd-MM-yyyy
                // branch keeps the layout; the other rewrites it as yyyy-MM-dd before parsing with
                // dateFormat. milliseconds is that day at midnight in the default time zone.
                if (dateFormat.equals("dd-MM-yyyy")) {
                    SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");
                    Date date;
                    try {
                        date = inputFormat.parse(label);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        date = null;
                    }
                    label = inputFormat.format(date);
                    milliseconds = parseTimestamp2(label, dateFormat).getTime();
                } else {
                    SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");
                    SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date date;
                    try {
                        date = inputFormat.parse(label);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        date = null;
                    }
                    label = outputFormat.format(date);
                    milliseconds = parseTimestamp2(label, dateFormat).getTime();
                }

                // Reschedule path: recomputes the notification time for the new date and arms a
                // new alarm.
                if (evasioneTipo == 0) {
                    int hour = 0;

                    // A time-format setting of 0 selects 24-hour "HH:mm"; any other value selects
                    // 12-hour "hh:mm a". When several settings rows exist, the last one wins.
                    for (DisplayPreference pref : database.listGeneralSettings()) {
                        hour = pref.getTimeFormat();
                    }
                    int notificaIntervallo = 0;

                    // The stored interval is an index into the offset array below and must lie
                    // within its bounds, or the lookup throws ArrayIndexOutOfBoundsException.
                    for (EventDetail detail : database.listNotificationsByDeadline(rowIndex)) {
                        notificaIntervallo = detail.getNotificationInterval();
                    }
                    String formatoOrario;
                    String orario = null;

                    if (hour == 0) {
                        formatoOrario = "HH:mm";
                    } else {
                        formatoOrario = "hh:mm a";
                    }
                    Calendar.getInstance();

                    int timestamp[] = getResources().getIntArray(R.array.inizia_notifica_giorni_scadenza_timestamp);

                    // The global notification time of day comes from the last
                    // notification-settings row; it stays null when there are none.
                    for (Config config : database.listNotificationSettings()) {
                        orario = config.getNotificationTime();
                    }
                    final String scadenzaTime = orario;
                    // Joins the new date and the time of day, then parses them with the matching
                    // combined pattern, for example "dd-MM-yyyy HH:mm".
                    final String selectedScadenza = label + " " + convertTimeFormat(scadenzaTime);
                    final long tempestampScadenza = parseTimestamp(selectedScadenza, dateFormat + " " + formatoOrario);
                    // The alarm fires before the deadline by the offset entry; if that entry were
                    // 3600000, the alarm would fire one hour early. Entries come from an int
                    // array, so no offset can exceed Integer.MAX_VALUE ms, about 24.8 days.
                    final long tempestampSelected = tempestampScadenza - timestamp[notificaIntervallo];

                    // An alarm time already in the past arms nothing and persists nothing; only
                    // the toast is shown. refreshForDate at the end still runs.
                    if (tempestampSelected < System.currentTimeMillis()) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.toast_snack_notifica_non_inviata_dialog), Toast.LENGTH_LONG).show();
                    } else {
                        Intent notificationIntent = new Intent(getActivity(), NotificationBarAlarm.class);
                        notificationIntent.putExtra("index", rowIndex);
                        // The request code is the row id and the flag is FLAG_CANCEL_CURRENT, so a
                        // pending broadcast with the same request code and intent is replaced
                        // rather than duplicated.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), rowIndex, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                        // RTC_WAKEUP uses wall-clock time and wakes the device, so the value must
                        // be absolute epoch milliseconds.
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, tempestampSelected, pendingIntent);

                        // The database writes follow the alarm: the new deadline day, the full
                        // deadline timestamp as a string, the normalised time of day and a reset
                        // notified flag of 0.
                        refreshLists(label);
                        database.updateDeadlineStatusWithFrequency(0, rowIndex, milliseconds, 0L, 0);
                        database.updateEventTimestampAndType(rowIndex, Long.toString(tempestampScadenza), 0, 1);
                        database.setNotificationTime(rowIndex, convertTimeFormat(scadenzaTime));
                        database.setEventNotified(rowIndex, 0);

                        Toast.makeText(getActivity(), getResources().getString(R.string.toast_snack_effettuata), Toast.LENGTH_LONG).show();
                        refreshWidget();
                    }

                } else {
                    // Close path: marks the event inactive and records the closing date; a
                    // repeating event can then ask for a new copy.
                    int notificationType = 0, repeatType = 0;

                    // Here notificationType comes from getStatus(), and a status of 2 marks an
                    // alarm that must be cancelled. The neutral icon handler reads getType()
                    // instead.
                    for (EventNotification notification : database.listEventNotifications("index", rowIndex)) {
                        notificationType = notification.getStatus();
                        repeatType = notification.getRepeatMode();
                    }

                    if (notificationType == 2) {
                        // cancel the pending appointment alarm
                        cancelAlarm(rowIndex);
                    }

                    database.setEventActive(rowIndex, 0);

                    // The original deadline is parsed from the argument text. Both that deadline
                    // and the picked date are stored together with the closing type.
                    long evasioneDate = parseTimestamp2(scadenzaDate, dateFormat).getTime();
                    database.updateDeadlineStatus(evasioneTipo, rowIndex, evasioneDate, milliseconds);

                    // Repeat mode 1 builds an AlertDialog whose si listener sends the row id to
                    // ServiceDuplicate and then refreshes the widget; the no listener is empty.
                    if (repeatType == 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(getResources().getString(R.string.toast_snack_ripeti));
                        builder.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int i) {
                                // Uses the fragment's context field rather than the host activity,
                                // so the service start depends on that field being set.
                                Intent intent = new Intent(context, ServiceDuplicate.class);
                                intent.putExtra("index", rowIndex);
                                context.startService(intent);
                                refreshWidget();
                            }
                        });

                        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int i) {
                            }
                        });
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.show();
                    }
                }

                // Runs on every path, including the too-early reschedule, and refreshes by the
                // original deadline text rather than the new label.
                refreshLists(scadenzaDate);
            }

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                onDateSelected(year, month, day);
            }
        }

        /**
         * Holds one card's views plus its row state. The click listeners read that state at click
         * time, so it must match the row the holder currently shows.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            int itemPosition;
            String eventTitle;
            String eventType;
            String completedLabel;
            /**
             * Deadline text in the dateFormat layout; the neutral and expired handlers concatenate
             * or compare it directly.
             */
            String dueDate;
            long eventTimestamp;
            /**
             * Database row id that every handler passes to DatabaseHelper.
             */
            public int rowId;
            /**
             * Holds a drawable resource id (the full or the empty star), not a boolean. The
             * special toggle compares it against those two ids.
             */
            int starState;
            String eventNote;
            String eventPlace;
            int eventFrequency;
            public TextView titleView;
            public TextView typeView;
            public TextView dueDayView;
            public TextView dueMonthView;
            public TextView dueWeekdayView;
            public TextView dueYearView;
            LinearLayoutCompat leftDataLayout;
            LinearLayoutCompat rightDataLayout;
            TextView priorityView;
            public TextView timeView;
            public TextView notifyView;
            public TextView contactsView;
            public TextView placeView;
            public TextView notesView;
            public TextView frequencyView;
            ImageView specialIcon;
            Toolbar cardToolbar;
            CardView typeCard;
            ImageView evadedIcon;
            ImageView expiredIcon;
            ImageView neutralIcon;
            ImageView shareIcon;
            ImageView priorityIcon;
            RelativeLayout eventLayout;
            ImageView postponedIcon;
            ImageView firstImage;
            RelativeLayout contactsLayout;
            LinearLayoutCompat notesLayout;
            // Written by the bind for this row; no listener reads them.
            int amount, cardState, displayMode;
            String time, dateLabel;

            /**
             * Every id below must exist in the item layout; a missing view returns null, and the
             * listener setup further down would then throw NullPointerException.
             */
            public ItemViewHolder(View itemView) {
                super(itemView);

                titleView = (TextView) itemView.findViewById(R.id.textview_item_title);
                typeView = (TextView) itemView.findViewById(R.id.textview_tipologia);
                dueDayView = (TextView) itemView.findViewById(R.id.textview_scadenza);
                dueMonthView = (TextView) itemView.findViewById(R.id.textview_scadenza_mese);
                dueWeekdayView = (TextView) itemView.findViewById(R.id.textview_name_day);
                dueYearView = (TextView) itemView.findViewById(R.id.textview_scadenza_anno);
                leftDataLayout = (LinearLayoutCompat) itemView.findViewById(R.id.linear_data_left);
                rightDataLayout = (LinearLayoutCompat) itemView.findViewById(R.id.linear_data_right);
                priorityView = (TextView) itemView.findViewById(R.id.textview_priorita);
                timeView = (TextView) itemView.findViewById(R.id.textview_orario);
                notifyView = (TextView) itemView.findViewById(R.id.textview_notifica);
                contactsView = (TextView) itemView.findViewById(R.id.textview_contatti);
                placeView = (TextView) itemView.findViewById(R.id.textview_luogo);
                notesView = (TextView) itemView.findViewById(R.id.textview_note);
                frequencyView = (TextView) itemView.findViewById(R.id.textview_frequenza);
                specialIcon = (ImageView) itemView.findViewById(R.id.imageSpecial);
                cardToolbar = (Toolbar) itemView.findViewById(R.id.card_toolbar);
                typeCard = (CardView) itemView.findViewById(R.id.card_view_tipologia);
                evadedIcon = (ImageView) itemView.findViewById(R.id.image_notifica_evasa);
                expiredIcon = (ImageView) itemView.findViewById(R.id.image_notifica_scadenza);
                neutralIcon = (ImageView) itemView.findViewById(R.id.image_notifica_neutro);
                shareIcon = (ImageView) itemView.findViewById(R.id.image_share);
                priorityIcon = (ImageView) itemView.findViewById(R.id.image_priority);
                eventLayout = (RelativeLayout) itemView.findViewById(R.id.rl_event);
                postponedIcon = (ImageView) itemView.findViewById(R.id.image_notifica_posposto);
                firstImage = (ImageView) itemView.findViewById(R.id.ImageFirst);
                contactsLayout = (RelativeLayout) itemView.findViewById(R.id.rl_contatti);
                notesLayout = (LinearLayoutCompat) itemView.findViewById(R.id.row_note);

                priorityIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                //CARD SHARE
                shareIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Runtime storage permission applies only from Android M on; older
                        // versions share immediately because the permission was granted at
                        // install.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (hasStoragePermission()) {
                                shareCardImage(typeCard);
                            } else {
                                requestStoragePermission();
                            }
                        } else {
                            shareCardImage(typeCard);
                        }
                    }
                });

                //CARD NOTIZIA (NOTIFICA E APPUNTAMENTO)
                neutralIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Several lookups each scan the full row list and keep the last value.
                        // With no rows, the strings stay null and the ints stay 0.
                        String notificationTimeSelected = null;
                        for (EventDetail detail : database.listNotificationsByDeadline(rowId)) {
                            notificationTimeSelected = detail.getNotificationTime();
                        }

                        int formatTyime = 0;
                        for (DisplayPreference pref : database.listGeneralSettings()) {
                            formatTyime = pref.getTimeFormat();
                        }

                        String timeformatType;
                        if (formatTyime == 0) {
                            timeformatType = "HH:mm";
                        } else {
                            timeformatType = "hh:mm a";
                        }

                        int notificationType = 0;
                        for (EventNotification notification : database.listEventNotifications("index", rowId)) {
                            notificationType = notification.getType();
                        }

                        int notificaIntervallo = 0;
                        for (EventDetail detail : database.listNotificationsByDeadline(rowId)) {
                            notificaIntervallo = detail.getNotificationInterval();
                        }

                        String timeNow2 = null;
                        for (Config config : database.listNotificationSettings()) {
                            timeNow2 = config.getNotificationTime();
                        }

                        String selectedScadenza;
                        long tempestampScadenza;
                        // Type 2 (appointment) uses the event's own notification time; every other
                        // type uses the global time of day from the settings.
                        if (notificationType == 2) {
                            selectedScadenza = dueDate + " " + convertTimeFormat(notificationTimeSelected);
                            tempestampScadenza = parseTimestamp(selectedScadenza, dateFormat + " " + timeformatType);
                        } else {
                            selectedScadenza = dueDate + " " + convertTimeFormat(timeNow2);
                            tempestampScadenza = parseTimestamp(selectedScadenza, dateFormat + " " + timeformatType);
                        }

                        // Appointments and deadline notifications use separate offset arrays, both
                        // indexed by the same stored interval.
                        final int timestampAppuntamento[] = getResources().getIntArray(R.array.timestamp_appuntamento);
                        final int timestampNotifica[] = getResources().getIntArray(R.array.inizia_notifica_giorni_scadenza_timestamp);

                        long tempestampSelected;
                        if (notificationType == 2) {
                            tempestampSelected = tempestampScadenza - timestampAppuntamento[notificaIntervallo];
                        } else {
                            tempestampSelected = tempestampScadenza - timestampNotifica[notificaIntervallo];
                        }

                        // The time of day uses the display time pattern. The date uses
                        // formatTimestamp, which is passed seconds, so the milliseconds are
                        // divided by 1000.
                        String notificaSelez = new SimpleDateFormat(timeformatType).format(new Date(tempestampSelected));
                        String notificaSelezDate = formatTimestamp(tempestampSelected / 1000, dateFormat);

                        // A status of 0 means no notification is pending, so the red overdue
                        // message is shown instead of a time.
                        int notifyOrNot = 0;
                        for (EventNotification notification : database.listEventNotifications("index", rowId)) {
                            notifyOrNot = notification.getStatus();
                        }

                        if (notifyOrNot == 0) {//TIPO 0
                            makeColoredSnackbar(rootView, getResources().getString(R.string.row_dashboard_scaduto_no_chiuso), 10000, getResources().getColor(R.color.md_red_900), getResources().getColor(R.color.white)).show();
                        } else {
                            if (notificationType == 2) {//TIPO NOTIFICA APPUNTAMENTO
                                makeColoredSnackbar(rootView, getResources().getString(R.string.row_dashboard_in_scadenza, dueDate, convertTimeFormat(notificaSelez)), 10000, getResources().getColor(R.color.md_teal_700), getResources().getColor(R.color.white)).show();
                            } else { // TIPO NOTIFICA SCADENZA
                                // For deadline notifications the date shifts back by the offset,
                                // while the time shown remains the configured time of day.
                                makeColoredSnackbar(rootView, getResources().getString(R.string.row_dashboard_in_scadenza, notificaSelezDate, convertTimeFormat(timeNow2)), 10000, getResources().getColor(R.color.md_teal_700), getResources().getColor(R.color.white)).show();
                            }
                        }
                    }
                });
                //CARD NOTIZIA (NOTIFICA SCADENZA)
                expiredIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Today's date is formatted with the same pattern as dueDate, so
                        // daysBetween compares two strings in one layout.
                        String stringDate = new SimpleDateFormat(dateFormat).format(new Date());

                        makeColoredSnackbar(rootView, getResources().getString(R.string.row_dashboard_scaduto, daysBetween(stringDate, dueDate)), 10000, getResources().getColor(R.color.md_red_900), getResources().getColor(R.color.white)).show();
                    }
                });

                //CARD NOTIZIA (NOTIFICA EVASA)
                evadedIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // completedLabel supplies the completion text for this message.
                        makeColoredSnackbar(rootView, getResources().getString(R.string.row_dashboard_effettuato, completedLabel), 10000, getResources().getColor(R.color.md_teal_700), getResources().getColor(R.color.white)).show();
                    }
                });

                //CARD NOTIZIA (NOTIFICA POSPOSTA)
                postponedIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Stays 0 when the row has no event notifications. Long.parseLong throws
                        // NumberFormatException if the stored postponed time is null or not
                        // numeric.
                        long nuovoTimestamp = 0;
                        for (EventNotification not : database.listEventNotifications("index", rowId)) {
                            nuovoTimestamp = Long.parseLong(not.getPostponedTime());
                        }

                        int hour = 0;
                        for (DisplayPreference pref : database.listGeneralSettings()) {
                            hour = pref.getTimeFormat();
                        }

                        String formatoOrario;
                        if (hour == 0) {
                            formatoOrario = "HH:mm";
                        } else {
                            formatoOrario = "hh:mm a";
                        }
                        // Divided by 1000 because formatTimestamp is passed seconds.
                        String notificaTempoSelez = formatTimestamp(nuovoTimestamp / 1000, dateFormat + " " + formatoOrario);
                        // Splitting on spaces gives the date, the time and, in 12-hour format, a
                        // third part with the day-period marker. For example, a date followed by
                        // "09:30 PM" yields three parts.
                        String string[] = notificaTempoSelez.split(" ");

                        // The localized am/pm strings decide whether the third part exists and
                        // must be appended to the time.
                        if (notificaTempoSelez.contains(getResources().getString(R.string.am)) || notificaTempoSelez.contains(getResources().getString(R.string.pm))) {
                            makeColoredSnackbar(rootView, getResources().getString(R.string.row_dashboard_posposto, string[0], string[1] + " " + string[2]), 5000, getResources().getColor(R.color.md_teal_700), getResources().getColor(R.color.white)).show();
                        } else {
                            makeColoredSnackbar(rootView, getResources().getString(R.string.row_dashboard_posposto, string[0], string[1]), 5000, getResources().getColor(R.color.md_teal_700), getResources().getColor(R.color.white)).show();
                        }
                    }
                });

                //MARK SPECIAL
                specialIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // IDs from strings
                        int fullStarId = getResources().getIdentifier("ic_star_black_36dp", "drawable", getActivity().getPackageName());
                        int emptyStarId = getResources().getIdentifier("ic_star_border_black_36dp", "drawable", getActivity().getPackageName());

                        // Flips between full and empty star. The tag records the shown drawable
                        // id, and starState is refreshed from it so the next tap toggles back. If
                        // starState matches neither id, nothing happens.
                        if (starState == R.drawable.ic_star_black_36dp) {
                            specialIcon.setImageResource(emptyStarId);
                            specialIcon.setTag(R.drawable.ic_star_border_black_36dp);
                            starState = (int) specialIcon.getTag();
                            specialIcon.startAnimation(starAnimation);
                            makeColoredSnackbar(rootView, getResources().getString(R.string.special_off), 1000, getResources().getColor(R.color.md_red_900), -1).show();
                            specialIcon.setColorFilter(getResources().getColor(R.color.md_grey_300));
                            // Special flag 0 clears the mark in the database; 1 below sets it.
                            database.setDeadlineSpecial(rowId, 0);

                        } else if (starState == R.drawable.ic_star_border_black_36dp) {
                            specialIcon.setImageResource(fullStarId);
                            specialIcon.setTag(R.drawable.ic_star_black_36dp);
                            starState = (int) specialIcon.getTag();
                            specialIcon.startAnimation(starAnimation);
                            makeColoredSnackbar(rootView, getResources().getString(R.string.special_on), 1000, getResources().getColor(R.color.md_teal_700), -1).show();
                            specialIcon.setColorFilter(getResources().getColor(R.color.md_yellow_600));
                            database.setDeadlineSpecial(rowId, 1);
                        }
                    }
                });
            }
        }
    }
}

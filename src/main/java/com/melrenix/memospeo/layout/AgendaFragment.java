/*
 * Drives an agenda screen with five tab buttons: selected day, overdue, to complete, completed and
 * an advanced filter. onClick stores the chosen tab in filterMode and recolours every tab so only
 * the active one uses selectedTextColor and buttonBackgroundRes. It then calls that tab's loader.
 * The same handler opens year, priority and date-interval filter dialogs, which write filterYear,
 * filterStartDate or filterEndDate before calling updateFilterDescription. onResume picks the
 * background from stored display settings and then loads settings, while onPause and onDestroyView
 * cancel queued handler work, release the chart and drop references.
 */
package com.melrenix.memospeo.layout;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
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

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.core.base.helper.ActionHelper;
import app.storage.DatabaseHelper;
import app.model.reminder.ReminderDetail;
import app.core.base.storage.model.event.EventRecord;
import app.core.base.storage.model.purchase.Purchase;
import app.core.base.storage.model.settings.DisplayPreference;

import com.github.badoualy.datepicker.DatePickerTimeline;
import com.github.clans.fab.FloatingActionMenu;
import com.github.mikephil.charting.charts.LineChart;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melrenix.memospeo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One onClick serves every tab and filter button because the fragment is their
 * View.OnClickListener. Most view fields are only read in this class, so they must be bound before
 * onClick, resetTabs, updateTabVisibility or onResume runs.
 */
public class AgendaFragment extends Fragment implements View.OnClickListener,
        c.b.a.a.h.c_2, c.b.a.a.h.d {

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
    int[] categoryIds;
    int[] categoryTypes;
    int[] categoryTaskCounts;
    EventRowHandler filterAdapter;
    int[] categoryFlags;
    int[] categoryOrders;
    RepeatDateHandler eventAdapter;
    private Toolbar toolbar;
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
    DatabaseHelper database;
    TextView completedTabTitle;
    ActionHelper alarmScheduler;
    RelativeLayout rootLayout;
    TextView endText;
    androidx.recyclerview.widget.f.i itemTouchCallback;
    ArrayList<Integer> eventIds;
    TextView filterProText;
    androidx.recyclerview.widget.f itemTouchHelper;
    ArrayList<Integer> eventIds2;
    TextView dayCountLabel;
    Context context;
    ArrayList<Integer> commitmentIds;
    TextView selectedTabCount;
    String[] monthNames;
    TextView completedTabCount;
    String currencySymbol;
    TextView emptyText;
    int filterCategoryId;
    TextView filterProCountText;
    String dateFormat;
    HorizontalScrollView buttonScrollView;
    AlertDialog dialog;
    HorizontalScrollView scrollView;
    EventItemAdapter mainListAdapter;
    LinearLayoutCompat filterLayout;
    EventItemAdapter adapter;
    /**
     * Background drawn behind the active tab; transparentButtonBackgroundRes is used for all the
     * others.
     */
    int buttonBackgroundRes;
    View rootView;
    int transparentButtonBackgroundRes;
    LinearLayoutCompat filterBar;
    FrameLayout frameContainer;
    LinearLayoutCompat filterBar2;
    LinearLayoutCompat contentBar;
    LinearLayoutCompat filterPanelThree;
    TextView dateLabel;
    LinearLayoutCompat filterPanelFive;
    TextView headerLabel;
    LinearLayoutCompat emptyLayout;
    RecyclerView menuRecyclerView;
    RelativeLayout emptyStateLayout;
    NavigationView navigationView;
    RecyclerView recyclerView;
    AppBarLayout appBar;
    LinearLayoutCompat filterPanel;
    int[] categoryIcons;
    TextView emptyListText;
    int accentColor;
    boolean filterActive;
    private Menu optionsMenu;
    int selectedPosition;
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
     */
    int filterMode;
    Snackbar snackbar;
    LineChart chart;
    String entryType;
    private Paint paint = new Paint();
    Date today = new Date();
    /**
     * monthFormat uses the default locale for month names. yearFormat gives four digits, and
     * monthFormat2 gives a two-digit month such as "03".
     */
    private SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
    private SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
    private SimpleDateFormat monthFormat2 = new SimpleDateFormat("MM");

    /**
     * Day passed to loadEvents when the selected-day tab is clicked; it stays 0 until assigned.
     */
    long selectedDate = 0L;
    private long currentDate = 0L;
    private List<FloatingActionMenu> fabMenus = new ArrayList<>();
    private Handler handler = new Handler();
    private List<EventRecord> events = new ArrayList<>(), events2 = new ArrayList<>();
    /**
     * onDestroyView drops every queued callback and message on these three handlers, so no delayed
     * work runs against views that are being torn down.
     */
    Handler removeHandler = new Handler(), deleteHandler = new Handler(), handler2 = new Handler();
    /**
     * Filled only by the interval dialog's OK button, each value coming from parseTimestamp with
     * the current dateFormat.
     */
    long filterStartDate = 0L, filterEndDate = 0L;
    int filterPriority = 0, filterYear = 0, filterMonth = 0;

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
                Locale.getDefault());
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
                                    t.getFilterType();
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

        new c.b.a.a.c.c_2();
        chart.clearAnimation();
        chart.e();
        chart = null;
        Log.d("chart_release", "Clear Chart");

    }
}

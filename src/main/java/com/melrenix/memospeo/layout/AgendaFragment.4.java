/*
 * Builds a dashboard screen. onCreateView inflates the layout and reads the theme mode and the
 * upcoming-section state from DatabaseHelper to choose toolbar colours and the arrow rotation. It
 * also wires the filter checkboxes and loads the animations and category icon ids. loadDeadlines
 * fills mainListAdapter and commitmentIds from one database query per category filter. Row helpers
 * take an adapterType code from 0 to 5 that picks mainListAdapter, adapter, filterAdapter or
 * eventAdapter, and a deletion or filter change is held behind a ten-second snackbar that either
 * commits it when dismissed or reverts it when undo is pressed.
 */
package com.melrenix.memospeo.layout;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.helper.ActionHelper;
import app.model.contact.Contact;
import app.model.event.EventRecord;
import app.model.filter.Filter2;
import app.model.purchase.Purchase;
import app.model.reminder.ReminderDetail;
import app.model.settings.DashboardSettings;
import app.model.settings.DisplayPreference;
import app.storage.DatabaseHelper;
import com.github.mikephil.charting.charts.LineChart;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.melrenix.memospeo.NotificationManagment.NotificationBarAlarm;
import com.melrenix.memospeo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Clicks on the five filter checkboxes arrive here through View.OnClickListener; the c.b.a.a.h
 * interfaces add callbacks, one of which is the f() method below.
 */
public class AgendaFragment extends Fragment implements View.OnClickListener, c.b.a.a.h.c_2, c.b.a.a.h.d {

    FrameLayout frameContainer;
    AppBarLayout appBar;
    View rootView;
    LinearLayoutCompat actionBar;
    TextView filterMoreButton;
    TextView loadMoreButton;
    NavigationView navigationView;
    RecyclerView recyclerView;
    /**
     * Rows produced by loadDeadlines; addressed as adapterType 0 by the row helpers, with
     * commitmentIds holding the matching event ids in the same order.
     */
    EventItemAdapter mainListAdapter;
    /**
     * Addressed as adapterType 1; removeItem keeps eventIds aligned with its rows.
     */
    EventItemAdapter adapter;
    /**
     * Serves both adapterType 2 and 3; neither case keeps a parallel id list.
     */
    EventRowHandler filterAdapter;
    /**
     * Serves both adapterType 4 and 5.
     */
    RepeatDateHandler eventAdapter;
    LineChart chart;
    DatabaseHelper database;
    CheckBox filterCheckBox1, filterCheckBox2, filterCheckBox3, filterCheckBox4, filterCheckBox5;
    CompactCalendarView calendarView;
    View chartView;
    TextView emptyText;
    LinearLayoutCompat emptyLayout;
    TextView chartLabel;
    ImageView expandArrow;
    String dateFormat;
    Snackbar snackbar;
    Animation fadeInAnimation;
    Animation starAnimation;
    Animation fadeOutAnimation;


    int selectedTextColor;
    /**
     * Category restored by the undo action in showFilterDisabled through setFilterCategory.
     */
    int chartScale;
    /**
     * Drawable ids resolved by resource name; getIdentifier yields 0 for a name that does not
     * exist, so a missing icon gives a 0 entry rather than an exception.
     */
    int[] categoryIcons;
    int[] categoryTypes;
    /**
     * Read by convertTimeFormat: 0 selects 24-hour output, any other value selects 12-hour output.
     */
    int currentFilter;
    /**
     * Event ids indexed like mainListAdapter rows; removing a row without removing the id at the
     * same index would misalign every later position.
     */
    ArrayList<Integer> commitmentIds;
    ArrayList<Integer> eventIds;
    Snackbar filterSnackbar;
    ActionHelper alarmScheduler;
    Context context;
    /**
     * Filled from R.array.cadenza_scadenza each time openFilterPanel runs.
     */
    String[] monthNames;
    private Toolbar toolbar;
    private Menu optionsMenu;

    /**
     * Bare holder that only wraps a view; it binds no data.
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
        chartView = rootView;


        database = new DatabaseHelper(h());
        // The loop keeps the theme mode of the last preference row; with no rows it stays 0, which
        // the checks below treat as the grey-text theme.
        int dateTimeDisplay = 0;
        for (DisplayPreference displayPreference : database.getDisplayPreferences()) {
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
        loadMoreButton = rootView.findViewById(R.id.button_more_prossimamente);
        loadMoreButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        LinearLayoutCompat filterPanel = rootView.findViewById(R.id.linear_filter);


        chartLabel = rootView.findViewById(R.id.text_filter_applied);


        // These checkboxes are looked up through h() rather than rootView, so they must exist in
        // that hierarchy; a null result would make setOnClickListener throw.
        filterCheckBox1 = h().findViewById(R.id.checkBox_1);
        filterCheckBox1.setOnClickListener(this);
        filterCheckBox2 = h().findViewById(R.id.checkBox_2);
        filterCheckBox2.setOnClickListener(this);
        filterCheckBox3 = h().findViewById(R.id.checkBox_3);
        filterCheckBox3.setOnClickListener(this);
        filterCheckBox4 = h().findViewById(R.id.checkBox_4);
        filterCheckBox4.setOnClickListener(this);
        filterCheckBox5 = h().findViewById(R.id.checkBox_5);
        filterCheckBox5.setOnClickListener(this);

        fadeInAnimation = AnimationUtils.loadAnimation(h(), android.R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(h(), android.R.anim.fade_out);
        AnimationUtils.loadAnimation(h(), R.anim.bounce);
        starAnimation = AnimationUtils.loadAnimation(h(), R.anim.rotate);


        appBar = h().findViewById(R.id.app_bar);
        expandArrow = h().findViewById(R.id.image_expand);
        expandArrow.setVisibility(View.VISIBLE);


        boolean checkDayNightTheme;
        // Theme mode 0 gives md_grey_800 for the toolbar title and arrow tint; any other value
        // gives md_white_1000.
        checkDayNightTheme = dateTimeDisplay == 0;


        toolbar = h().findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(checkDayNightTheme ? getResources().getColor(R.color.md_grey_800)
                : getResources().getColor(R.color.md_white_1000));


        LinearLayoutCompat linearImageExpand = h().findViewById(R.id.linear_image_expand);

        expandArrow.setVisibility(View.VISIBLE);
        expandArrow.setColorFilter(checkDayNightTheme
                ? getResources().getColor(R.color.md_grey_800) : getResources().getColor(R.color.md_white_1000));


        // Defaults to 1, so with no dashboard settings rows the arrow keeps rotation 0; the last
        // row wins when there are several.
        int nearComing = 1;

        for (DashboardSettings item : database.getDashboardSettings()) {
            nearComing = item.getUpcomingState();
        }


        // An upcoming state of 0 turns the arrow 180 degrees; every other value resets it to 0.
        if (nearComing == 0) {
            expandArrow.animate().rotation(180).start();
        } else {
            expandArrow.animate().rotation(0).start();
        }

        calendarView = rootView.findViewById(R.id.compactcalendar_view);

        navigationView = h().findViewById(R.id.nav_view);




        // Entries are positional: an index into this array picks the icon, so inserting or
        // reordering names shifts every later category.
        categoryIcons = new int[]{
                getResources().getIdentifier("ic_list_black_48dp", "drawable", h().getPackageName()),
                getResources().getIdentifier("ic_account_balance_black_48dp", "drawable", h().getPackageName()),
                getResources().getIdentifier("ic_cake_black_48dp", "drawable", h().getPackageName()),
                getResources().getIdentifier("ic_school_black_48dp", "drawable", h().getPackageName()),
                getResources().getIdentifier("ic_location_city_black_48dp", "drawable", h().getPackageName()),
                getResources().getIdentifier("ic_beach_access_black_48dp", "drawable", h().getPackageName()),
                getResources().getIdentifier("ic_fitness_center_black_48dp", "drawable", h().getPackageName()),
                getResources().getIdentifier("ic_free_breakfast_black_48dp", "drawable", h().getPackageName()),
                getResources().getIdentifier("ic_business_center_black_48dp", "drawable", h().getPackageName()),
                getResources().getIdentifier("ic_kitchen_black_48dp", "drawable", h().getPackageName()),
                getResources().getIdentifier("ic_casino_black_48dp", "drawable", h().getPackageName()),
                getResources().getIdentifier("ic_build_black_48dp", "drawable", h().getPackageName()),
                getResources().getIdentifier("ic_motorcycle_black_48dp", "drawable", h().getPackageName()),
                getResources().getIdentifier("ic_directions_car_black_48dp", "drawable", h().getPackageName()),
                getResources().getIdentifier("ic_restaurant_black_48dp", "drawable", h().getPackageName()),
                getResources().getIdentifier("ic_hotel_black_48dp", "drawable", h().getPackageName()),
                getResources().getIdentifier("ic_local_pharmacy_black_48dp", "drawable", h().getPackageName()),
                getResources().getIdentifier("ic_spa_black_48dp", "drawable", h().getPackageName()),
                getResources().getIdentifier("ic_child_friendly_black_48dp", "drawable", h().getPackageName()),
                getResources().getIdentifier("ic_favorite_black_48dp", "drawable", h().getPackageName()),
                getResources().getIdentifier("ic_sentiment_very_satisfied_black_48dp", "drawable", h().getPackageName()),
                getResources().getIdentifier("ic_event_seat_black_48dp", "drawable", h().getPackageName()),
                getResources().getIdentifier("ic_shopping_cart_black_48dp", "drawable", h().getPackageName()),
                getResources().getIdentifier("ic_radio_black_48dp", "drawable", h().getPackageName()),
                getResources().getIdentifier("ic_local_florist_black_48dp", "drawable", h().getPackageName()),
                getResources().getIdentifier("baseline_fastfood_black_48dp", "drawable", h().getPackageName()),
                getResources().getIdentifier("baseline_pets_black_48dp", "drawable", h().getPackageName()),
                getResources().getIdentifier("baseline_event_black_48dp", "drawable", h().getPackageName()),
                getResources().getIdentifier("baseline_assignment_black_48dp", "drawable", h().getPackageName()),
                getResources().getIdentifier("baseline_call_black_48dp", "drawable", h().getPackageName()),
                getResources().getIdentifier("baseline_email_black_48dp", "drawable", h().getPackageName()),
                getResources().getIdentifier("baseline_alternate_email_black_48dp", "drawable", h().getPackageName())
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


        filterSnackbar = Snackbar.make(H(), getResources().getString(R.string.filtro_disattivato, filterName), 10000);

        filterSnackbar.f().setBackgroundColor(getResources().getColor(R.color.md_grey_900));

        TextView snackTextView = filterSnackbar.f().findViewById(R.id.snackbar_text);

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
        filterSnackbar.f().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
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
                            500, getResources().getColor(R.color.md_teal_700), Color.WHITE).l();
                    applyFilters();
                    updateFilterIcon(true);
                    filterSnackbar = null;
                }
            }
        });

        filterSnackbar.l();
        filterSnackbar.e(getResources().getColor(R.color.md_red_600));
    }


    /**
     * Takes the state of the last purchase row; any value other than 1, including the 0 left when
     * there are no rows, runs a new ActionHelper.
     */
    public void updateAlarmState(View view) {
        int preference_alarm_state = 0;
        for (Purchase item : database.getPurchases()) {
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

        for (Filter2 item : database.getCategoryFilters()) {
            if (item.getId() != -1) {
                String reminderTitle = "";
                for (ReminderDetail reminder : database.getReminders("FOREIGN KEY",
                        "NULL", item.getId())) {
                    reminderTitle = reminder.getTitle();
                }
                for (EventRecord event : database.getFilteredEvents(
                        "fragment_scaduti", reminderTitle, todayStamp, item.getId())) {
                    commitmentIds.add(event.getId());
                    // Each record is rebuilt through the constructor with all seventeen fields, so
                    // eventList holds new objects copied field by field from the query results.
                    eventList.add(new EventRecord(
                            event.getCategory(), event.getIcon(), event.getColor(),
                            event.getName(), event.getDescription(), event.getDate(),
                            event.getTime(), event.getRepeat(), event.getNotice(),
                            event.getNote(), event.getStatus(), event.getCreated(),
                            event.getEndDate(), event.getId(), event.getPriority(),
                            event.getPlace(), event.getAmount()));
                }
                // Runs the same query a second time only to count it; eventCount is reassigned for
                // each filter row, so updateView receives the count from the last row processed.
                eventCount = database.getFilteredEvents("fragment_scaduti",
                        reminderTitle, todayStamp, item.getId()).size();
            } else {
                for (EventRecord event : database.getEvents(
                        "fragment_scaduti", todayStamp, 0)) {
                    commitmentIds.add(event.getId());
                    eventList.add(new EventRecord(
                            event.getCategory(), event.getIcon(), event.getColor(),
                            event.getName(), event.getDescription(), event.getDate(),
                            event.getTime(), event.getRepeat(), event.getNotice(),
                            event.getNote(), event.getStatus(), event.getCreated(),
                            event.getEndDate(), event.getId(), event.getPriority(),
                            event.getPlace(), event.getAmount()));
                }
                eventCount = database.getEvents("fragment_scaduti", todayStamp, 0).size();
            }

        }
        mainListAdapter = new EventItemAdapter(eventList, true);

        // With updateAdapter false the new adapter is built and stored in mainListAdapter, but the
        // RecyclerView keeps showing its current adapter.
        if (updateAdapter) {
            recyclerView.setAdapter(mainListAdapter);
        }

        setupCalendar(0, recyclerView);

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
     * Makes the right-hand panel visible only if it is hidden, then loads the string array,
     * refreshes the toolbar and marks the filter panel open.
     */
    public void openFilterPanel(View view) {
        LinearLayoutCompat mPanelRight = (LinearLayoutCompat) h().findViewById(R.id.linear_panel_right);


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
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));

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


            case 2:
                queryIndex = filterAdapter.getEventId(viewPosition);
                break;
            case 3:
                queryIndex = filterAdapter.getEventId(viewPosition);
                break;
            case 4:
            case 5:

                queryIndex = eventAdapter.getEventId(viewPosition);

                break;
        }


        // A zeroed one-element array; the lookup here goes by queryIndex.
        long[] queryDeactivate = new long[1];

        if (database.getEvents(
                "with index", queryDeactivate, queryIndex).size() > 0) {
            int isActive = 0;

            for (EventRecord event : database.getEvents(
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
     * Callback from one of the implemented c.b.a.a.h interfaces; it only writes a log line.
     */
    @Override
    public void f() {
        Log.i("Nothing selected", "Nothing selected.");
    }

    /**
     * Reads a value from the row at rowPosition in the adapter chosen by adapterType, passing
     * adapterType through to getItemValue. An unknown type returns 0.
     */
    private int queryAdapterValue(int rowPosition, int adapterType) {
        int queryIndex = 0;

        switch (adapterType) {
            case 0:
                queryIndex = mainListAdapter.getItemValue(rowPosition, adapterType);
                break;

            case 1:
                queryIndex = adapter.getItemValue(rowPosition, adapterType);
                break;


            case 2:
                queryIndex = filterAdapter.getItemValue(rowPosition, adapterType);
                break;
            case 3:
                queryIndex = filterAdapter.getItemValue(rowPosition, adapterType);
                break;
            case 4:
            case 5:
                queryIndex = eventAdapter.getItemValue(rowPosition, adapterType);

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


            case 2:
                eventIndexId = filterAdapter.removeItem(rowPosition);
                filterAdapter.notifyDataSetChanged();
                break;

            case 3:
                eventIndexId = filterAdapter.removeItem(rowPosition);
                filterAdapter.notifyDataSetChanged();
                break;
            case 5:
                eventIndexId = eventAdapter.removeItem(rowPosition);
                eventAdapter.notifyDataSetChanged();
                break;
            case 4:
                eventIndexId = eventAdapter.removeItem(rowPosition);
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
        for (EventRecord eventName : database.getEvents("with index", queryId, eventIndex)) {
            deletedEvent = eventName.getName();
        }
        if (deletedEvent != null) {

            snackbar = Snackbar.make(rootView, getResources().getString(R.string.evento_eliminato,
                    deletedEvent), 10000);

            snackbar.f().setBackgroundColor(getResources().getColor(R.color.md_indigo_900));

            TextView snackTextView = snackbar.f().findViewById(R.id.snackbar_text);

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
            snackbar.f().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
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
                                    getResources().getColor(R.color.md_red_900), Color.WHITE).l();
                        }
                    } else {
                        // Removes the deadline, both notification records and each linked contact,
                        // then cancels the alarm whose request code is the event id and refreshes
                        // counts for the list type.
                        database.deleteDeadline(eventIndex);
                        database.deleteNotification(eventIndex);
                        database.deleteEventNotification(eventIndex);

                        for (Contact item : database.getContacts(eventIndex)) {
                            database.deleteContact(eventIndex, item.getId());
                        }
                        cancelAlarm(eventIndex);
                        refreshCounts(adapterType);

                    }
                }
            });
            snackbar.l();
            snackbar.e(getResources().getColor(R.color.md_indigo_100));
        } else {
            makeColoredSnackbar(rootView, getResources().getString(R.string.toast_snack_operazione_gia_eliminato),
                    4000, getResources().getColor(R.color.md_indigo_400), Color.WHITE).l();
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
        for (DisplayPreference displayItem : database.getDisplayPreferences()) {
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


}

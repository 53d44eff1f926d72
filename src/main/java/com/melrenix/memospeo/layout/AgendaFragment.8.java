/*
 * Drives an agenda screen: swipes on event lists, a toolbar whose search counts matching
 * deadlines, and date picks that set or move deadline alarms. attachSwipeActions builds one
 * ItemTouchHelper per list. A right swipe either passes the row through queryAdapterValue or shows
 * a warning, then refreshTabs redraws the adapter for that tab. A left swipe calls removeItem.
 * onCreateOptionsMenu wires the app bar, the search expand/collapse and the query listener, using
 * menu item indices 0 to 4. RepeatDateHandler turns a picked date into a formatted due date, then
 * either registers an exact alarm (mode 0) or reschedules the deadline and may offer to repeat it.
 * database, context, dateFormat and the views must be set before these callbacks run.
 */
package com.melrenix.memospeo.layout;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.callback.Callback;
import app.storage.DatabaseHelper;
import app.storage.model.event.EventDetail;
import app.storage.model.event.EventRecord;
import app.storage.model.notification.EventNotification;
import app.storage.model.settings.Config;
import app.storage.model.settings.DisplayPreference;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.melrenix.memospeo.NotificationManagment.NotificationBarAlarm;
import com.melrenix.memospeo.NotificationManagment.ServiceDuplicate;
import com.melrenix.memospeo.R;
import com.melrenix.memospeo.UtilityClass.AppBarStateChangeListener;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The a(...) overrides further down receive chart gestures and selections and only log them. The
 * selection override also reads chart's visible and axis ranges.
 */
public class AgendaFragment extends Fragment implements View.OnClickListener, c.b.a.a.h.c_2, c.b.a.a.h.d {

    /**
     * Source of every settings row, search result and deadline update here. It must be set before
     * the menu is built or a date is picked.
     */
    DatabaseHelper database;

    /**
     * Both adapter and mainListAdapter are refreshed for tab 0, and only adapter for tab 1.
     */
    EventItemAdapter adapter;
    EventItemAdapter mainListAdapter;


    Context context;

    private Menu optionsMenu;

    ItemTouchHelper itemTouchHelper;
    ItemTouchHelper.SimpleCallback itemTouchCallback;
    /**
     * One Paint shared by both swipe directions, so its color is set again before every draw.
     */
    private Paint paint = new Paint();

    /**
     * Backing list for RepeatDateHandler's position-based lookups. Positions passed to
     * removeEventAt and getEventIdAt index into it directly.
     */
    private List<EventRecord> events2 = new ArrayList<>();
    /**
     * Holds delayed work tied to searching. All of it is dropped on every query change and when
     * the search collapses.
     */
    Handler handler2 = new Handler();

    FrameLayout frameContainer;
    TextView filterMoreButton;

    AppBarLayout appBar;

    /**
     * Redrawn by refreshTabs for tabs 2 and 3.
     */
    RepeatDateHandler eventAdapter;

    private Toolbar toolbar;
    LineChart chart;

    LinearLayoutCompat filterBar;

    SearchView searchView;
    /**
     * Day passed to loadEvents when the search view collapses. It stays 0 until assigned.
     */
    long selectedDate = 0;

    LinearLayoutCompat filterLayout;
    LinearLayoutCompat secondaryBar;
    /**
     * Redrawn by refreshTabs for tabs 4 and 5.
     */
    EventRowHandler filterAdapter;
    TextView filterProText;
    TextView filterProCountText;

    TextView completedTabCount;
    TextView statusText;

    LinearLayoutCompat actionBar;

    /**
     * refreshTabs does nothing unless this view is currently shown.
     */
    View chartView;
    String entryType;
    /**
     * onDateSet compares this against "dd-MM-yyyy". Any other value takes the branch that formats
     * the due date as yyyy-MM-dd before parsing it with this pattern.
     */
    String dateFormat;

    int[] valueArray;
    String[] labels;
    int selectedIndex;

    /**
     * Holder that keeps no state beyond the row view passed to the superclass.
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View rowView) {
            super(rowView);
        }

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
            public void a(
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
                super.a(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public boolean b(
                    RecyclerView recyclerView,
                    RecyclerView.ViewHolder viewHolder,
                    RecyclerView.ViewHolder target
            ) {
                return false;
            }

            @Override
            public void b(RecyclerView.ViewHolder target, int direction) {
                target.f();

                if(direction == ItemTouchHelper.LEFT) {
                    removeItem(target.f(), tab); // delete swiped entry
                }

                if (direction == ItemTouchHelper.RIGHT) {
                    if(hasActiveEntry(target.f(), tab)) {
                        queryAdapterValue(target.f(), tab);
                        refreshTabs(target.f(), tab, false);
                    } else {
                        refreshTabs(target.f(), tab, true);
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
     * Maps a tab index to the adapter that owns its rows and calls c(position) on it. For example,
     * tab 3 with position 7 calls eventAdapter.c(7). Indices outside 0 to 5 redraw nothing.
     * Nothing happens at all, including the warning toast, while chartView is hidden.
     */
    public void refreshTabs(int position, int selectedTabPosition, boolean addWarning) {
        if(chartView.isShown())
        {
            switch (selectedTabPosition) {
                case 0:
                    mainListAdapter.c(position);
                    adapter.c(position);
                    break;
                case 1:
                    adapter.c(position);
                    break;
                case 2:
                    eventAdapter.c(position);
                    break;
                case 3:
                    eventAdapter.c(position);
                    break;
                case 4:
                    filterAdapter.c(position);
                    break;
                case 5:
                    filterAdapter.c(position);
                    break;
            }

            if(addWarning) {
                Toast.makeText(context, getString(R.string.impegni_gia_chiusi),Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds a snackbar, paints the View from snackbar.f() with backColor and colors its
     * snackbar_text label with textColor. The snackbar is returned without being shown, so the
     * caller must show it.
     */
    public static Snackbar makeColoredSnackbar(View v, CharSequence text, int duration, int backColor, int textColor) {
        Snackbar snackbar = Snackbar.make(v, text, duration);
        View snackbarView = snackbar.f();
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

        final TextView Txt_mostra_risultati = (TextView) h().findViewById(R.id.Txt_mostra_risultati);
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

        final FrameLayout frame_visual = (FrameLayout) h().findViewById(R.id.frame_visual);
        // Any app bar state change shows item 0 and hides the result-count text, whichever state
        // is reported.
        appBar.a(new AppBarStateChangeListener() {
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
                loadDeadlines(H(), false);
                loadTypedEvents(H(), false);
                loadUpcomingList(H(), false);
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
        final SearchManager searchManager = (SearchManager) h().getSystemService(Context.SEARCH_SERVICE);

        searchView = null;
        if (searchMenuItem != null) {
            searchView = (SearchView) searchMenuItem.getActionView();
        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(h().getComponentName()));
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
                                hideKeyboard(h());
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
            DrawableCompat.b(menu.findItem(R.id.toolbar_notifiche).getIcon(), ContextCompat.getColor(h(), R.color.md_orange_900));
        } else {
            menu.getItem(4).setVisible(false);
            menu.getItem(4).setIcon(getResources().getDrawable(R.drawable.ic_notifications_white_24dp));
            DrawableCompat.b(menu.findItem(R.id.toolbar_notifiche).getIcon(), ContextCompat.getColor(h(), R.color.white));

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
                    hideKeyboard(h());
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
        setHostContext(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setHostContext(context);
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
    public void a(MotionEvent me, c.b.a.a.h.b_2.a_2 lastPerformedGesture) {

        Log.i("Gesture", "START, x: " + me.getX() + ", y: " + me.getY());
    }

    @Override
    public void a(MotionEvent me) {
        Log.i("DoubleTap", "Chart double-tapped.");
    }

    @Override
    public void a(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        Log.i("Fling", "Chart flinged. VeloX: " + velocityX + ", VeloY: " + velocityY);
    }

    @Override
    public void a(MotionEvent me, float scaleX, float scaleY) {
        Log.i("Scale / Zoom", "ScaleX: " + scaleX + ", ScaleY: " + scaleY);
    }

    /**
     * Logs the selected entry together with the chart's visible x range and axis limits. chart
     * must already be set when a selection arrives.
     */
    @Override
    public void a(c.b.a.a.d.g e, c.b.a.a.f.c_2 highlight) {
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

    /**
     * Adapter that also receives date picks. mode, eventIndex and pendingDate must be set before
     * the picker fires. mode 0 schedules a notification for eventIndex on the new date. Any other
     * mode moves the deadline away from pendingDate.
     */
    class RepeatDateHandler extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DatePickerDialog.OnDateSetListener {
        int mode;
        int eventType;
        String eventTitle;
        String pendingDate;
        int eventIndex;

        /**
         * Rebuilt on every pick as dd-MM-yyyy, then possibly reformatted to yyyy-MM-dd depending
         * on dateFormat.
         */
        String dueDate;

        // Scroll listener
        private boolean loading;
        private int visibleThreshold = 5;
        private int firstVisible;
        private int firstVisibleItem;

        private Callback callback;

        /**
         * The list must use a LinearLayoutManager, because the cast throws otherwise. The scroll
         * listener handed to list.a compares two values read from that manager.
         */
        public RepeatDateHandler(RecyclerView list, int type) {

            final LinearLayoutManager layoutManager = (LinearLayoutManager) list.getLayoutManager();
            this.eventType = type;

            list.a(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    firstVisible = layoutManager.j();
                    firstVisibleItem = layoutManager.H();

                    // With j() at 12 and H() at 10, the test 12 <= 10 + 5 holds, so callback fires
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
                        noteExpired= notificationPreference.getExpiryOption();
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
                        Toast.makeText(AgendaFragment.this.h(), getResources().getString(R.string.toast_snack_notifica_non_inviata_dialog), Toast.LENGTH_LONG).show();

                    } else {

                        // Register notification with alarm manager
                        Intent Setter = new Intent(AgendaFragment.this.h(), NotificationBarAlarm.class);
                        Setter.putExtra("index", eventIndex);
                        // eventIndex serves as the request code and FLAG_CANCEL_CURRENT replaces
                        // any earlier pending intent for the same event. setExact with RTC_WAKEUP
                        // fires at wall-clock time and wakes the device.
                        PendingIntent pendingCancel = PendingIntent.getBroadcast(AgendaFragment.this.h(), eventIndex, Setter, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager alarm = (AlarmManager) AgendaFragment.this.h().getSystemService(Context.ALARM_SERVICE);
                        alarm.setExact(AlarmManager.RTC_WAKEUP, notificationTime, pendingCancel);

                        refreshData(dueDate);

                        // Only after the alarm is set does the deadline get its new date, with the
                        // alarm time and notification time written and the direct value cleared,
                        // followed by a toast and a widget refresh.
                        database.updateDeadline(0, eventIndex, value, 0, 0);

                        database.updateAlarm(eventIndex, Long.toString(eventDate), 0, 1);
                        database.updateAlarmTime(eventIndex, convertTimeFormat(eventNotificationExpiration));

                        database.setDirectValue(eventIndex, 0);

                        Toast.makeText(AgendaFragment.this.h(), getResources().getString(R.string.toast_snack_effettuata), Toast.LENGTH_LONG).show();  // toast message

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
                    database.setPendingValue(eventIndex, 0);

                    database.rescheduleDeadline(mode, eventIndex, parseTimestamp2(pendingDate, dateFormat).getTime(), value);

                    // A repeat flag of 1 opens a dialog. The listener paired with R.string.si
                    // starts ServiceDuplicate for eventIndex and refreshes widgets. The one paired
                    // with R.string.no does nothing.
                    if(repeatValue == 1)
                    {

                        // Create the alert dialog
                        AlertDialog.Builder builder = new AlertDialog.Builder(AgendaFragment.this.h());

                        builder.a(getResources().getString(R.string.toast_snack_ripeti));
                        builder.b(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialoginterface, int i) {

                                Intent serviceIntent = new Intent(context, ServiceDuplicate.class);
                                serviceIntent.putExtra("index", eventIndex);
                                context.startService(serviceIntent);

                                refreshWidgets();

                            }
                        });

                        builder.a(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialoginterface, int i) {


                            }
                        });
                        builder.a(android.R.drawable.ic_dialog_alert);
                        builder.c();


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
                        noteExpired= notificationPreference.getExpiryOption();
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
                        Toast.makeText(AgendaFragment.this.h(), getResources().getString(R.string.toast_snack_notifica_non_inviata_dialog), Toast.LENGTH_LONG).show();

                    } else {

                        // Register notification with alarm manager
                        Intent Setter = new Intent(AgendaFragment.this.h(), NotificationBarAlarm.class);
                        Setter.putExtra("index", eventIndex);
                        PendingIntent pendingCancel = PendingIntent.getBroadcast(AgendaFragment.this.h(), eventIndex, Setter, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager alarm = (AlarmManager) AgendaFragment.this.h().getSystemService(Context.ALARM_SERVICE);
                        alarm.setExact(AlarmManager.RTC_WAKEUP, notificationTime, pendingCancel);

                        refreshData(dueDate);

                        database.updateDeadline(0, eventIndex, value, 0, 0);


                        database.updateAlarm(eventIndex, Long.toString(eventDate), 0, 1);
                        database.updateAlarmTime(eventIndex, convertTimeFormat(eventNotificationExpiration));

                        database.setDirectValue(eventIndex, 0);

                        Toast.makeText(AgendaFragment.this.h(), getResources().getString(R.string.toast_snack_effettuata), Toast.LENGTH_LONG).show();  // toast message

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
                    database.setPendingValue(eventIndex, 0);



                    database.rescheduleDeadline(mode, eventIndex, parseTimestamp2(pendingDate, dateFormat).getTime(), value);

                    if(repeatValue == 1)
                    {

                        // Create the alert dialog
                        AlertDialog.Builder builder = new AlertDialog.Builder(AgendaFragment.this.h());

                        builder.a(getResources().getString(R.string.toast_snack_ripeti));
                        builder.b(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialoginterface, int i) {

                                Intent serviceIntent = new Intent(context, ServiceDuplicate.class);
                                serviceIntent.putExtra("index", eventIndex);
                                context.startService(serviceIntent);

                                refreshWidgets();

                            }
                        });

                        builder.a(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialoginterface, int i) {


                            }
                        });
                        builder.a(android.R.drawable.ic_dialog_alert);
                        builder.c();


                    }


                }


            }


            // Runs after every pick, whatever the mode and even when no alarm was set, so the view
            // for the previous pendingDate is refreshed as well.
            refreshData(pendingDate);
        }


    }



}

/*
 * Drives an agenda screen: it reads display settings and a stored category filter from the
 * database, then reloads the calendar events and the deadline, upcoming, typed and per-day lists
 * to match. applyFilters and clearFilters run the same reload sequence and differ only in
 * filterActive and the chart label. showFilterDialog writes the chosen category to the database
 * and then calls applyFilters, which reads it back, so the database row is the single source of
 * the active filter. setupFabMenu fills the floating menu with buttons that each open an edit
 * screen in frame_container, refresh alarms and hide the menu. The month helpers return
 * millisecond bounds used for calendar queries.
 */
package com.melrenix.memospeo.layout;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import app.memo.common.alarm.ActionHelper;
import app.storage.DatabaseHelper;
import app.model.reminder.ReminderDetail;
import app.memo.common.data.model.filter.ColorOption;
import app.memo.common.data.model.filter.Filter2;
import app.memo.common.data.model.settings.DisplayPreference;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.mikephil.charting.charts.LineChart;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.melrenix.memospeo.R;
import com.melrenix.memospeo.Widget.WidgetProvider;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class AgendaFragment extends Fragment implements View.OnClickListener, c.b.a.a.h.c_2, c.b.a.a.h.d {

    FrameLayout frameContainer;
    NavigationView navigationView;

    /**
     * Refreshed after every floating-menu action, before the menu is hidden.
     */
    ActionHelper alarmScheduler;

    /**
     * Holds the date pattern chosen in loadSettings, either "dd-MM-yyyy" or "yyyy-MM-dd".
     */
    String dateFormat;

    CompactCalendarView calendarView;
    /**
     * Produces a month name, one space and the year; updateToolbar splits this output by fixed
     * offsets.
     */
    private SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
    DatabaseHelper database;

    /**
     * Always 0 or 1 after loadSettings: 0 when the stored display flag is 0, 1 for any other
     * value.
     */
    int currentFilter;
    String currencySymbol;

    View rootView;

    /**
     * categoryIds, categoryFlags, categoryTypes, categoryOrders, categoryNames and
     * categoryTaskCounts are read together by the same index in showFilterDialog, so each must
     * have at least categoryNames.length elements.
     */
    int[] categoryIds;
    int[] categoryFlags;
    int[] categoryTypes;
    int[] categoryOrders;

    String[] categoryNames;

    int[] categoryIcons;
    int[] categoryTaskCounts;

    private Menu optionsMenu;

    TextView chartLabel;
    TextView filterMoreButton;
    TextView loadMoreButton;

    /**
     * Starts at 0 and is passed unchanged to loadEvents on every filter change, so the per-day
     * list follows whatever day was last stored here.
     */
    long selectedDate = 0L;

    int selectedTab;

    Context context;

    int selectedTextColor;
    int secondaryTextColor;
    FloatingActionMenu fabMenu;

    LineChart chart;

    LinearLayoutCompat filterBar2;

    AppBarLayout appBar;

    /**
     * Read through getFilterMode rather than this field; the dialog switch and
     * countFilteredEntries use the value stored in the database.
     */
    int filterMode;
    /**
     * Set to the filtered category's index in applyFilters, or to its categoryFlags value when
     * chosen in the dialog.
     */
    int chartScale;

    boolean filterActive;

    /**
     * Remembers the type of the last floating-menu entry and travels to the edit screen inside its
     * argument Bundle.
     */
    String entryType;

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
                        chartLabel.setText(A().getString(R.string.filtro_attivo,
                                item.getTitle()));
                    }
                    updateFilterIcon(true);

                    // Always loads the current month and year, not the month the calendar is
                    // showing.
                    fillCalendarEvents(Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.YEAR));

                    loadDeadlines(H(), false);
                    loadUpcomingList(H(), false);
                    loadTypedEvents(H(), false);
                    loadEvents(selectedDate, true);

                    resetTabs();

                } else {
                    //empty table, remove filter
                    database.setFilterCategory(-1);
                    // Shown after the database row is reset to -1, so the clearFilters reload that
                    // follows already sees no filter.
                    makeColoredSnackbar(rootView, A().getString(R.string.filtro_vuoto),
                            4000, A().getColor(R.color.md_red_700), A().getColor(R.color.white)).l();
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

        loadDeadlines(H(), false);
        loadUpcomingList(H(), false);
        loadTypedEvents(H(), false);
        loadEvents(selectedDate, true);

        resetTabs();

    }

    /**
     * Recolours the toolbar to match the status bar and shows the visible calendar month as title
     * with the year as subtitle.
     */
    public void updateToolbar() {

        final Toolbar tb = h().findViewById(R.id.toolbar);

        //change colors accordingly
        int color;
        color = h().getWindow().getStatusBarColor();

        // The toolbar is recoloured only when the status bar no longer has the theme's
        // colorPrimaryDark.
        if (color != getThemeColor(h(), R.attr.colorPrimaryDark)) {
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
        fabMenu = h().findViewById(R.id.menu_red);
        fabMenu.c();
        fabMenu.setVisibility(View.VISIBLE);

        fabMenu.setClosedOnTouchOutside(true);
        fabMenu.b(false);

            //add as child to the FAB menu
            final FloatingActionButton getLabel = new FloatingActionButton(h());
            //change color at runtime
            getLabel.setColorNormal(getThemeColor(h(), R.attr.colorPrimary));
            getLabel.setButtonSize(1);

            getLabel.setLabelText(a(R.string.fab_testo_impegno));

            getLabel.setImageResource(R.drawable.baseline_event_white_24dp);

            fabMenu.a(getLabel);

            getLabel.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getLabel.b(ContextCompat.getColor(context, R.color.md_grey_500), ContextCompat.getColor(context, R.color.md_grey_200), ContextCompat.getColor(context, R.color.md_white_1000));
                            getLabel.setLabelTextColor(ContextCompat.getColor(context, R.color.black));

                            // Stored in the field first, then copied into the Bundle under "TIPO
                            // INSERIMENTO", which is how the edit screen is told which entry type
                            // to create.
                            entryType = "IMPEGNO";

                            final Bundle b = new Bundle();
                            b.putString("TIPO INSERIMENTO", entryType);

                            Fragment frag = new MemoEditFragment();
                            frag.n(b);

                            FragmentTransaction ft = h().h().a();

                            ft.setCustomAnimations(R.animator.slide_left_in, R.animator.slide_right_out, R.animator.slide_right_in, R.animator.slide_left_out);
                            ft.a(R.id.frame_container, frag, "fragment");
                            ft.a();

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

            final FloatingActionButton getLabel2 = new FloatingActionButton(h());

            getLabel2.setColorNormal(getThemeColor(h(), R.attr.colorPrimary));
            getLabel2.setButtonSize(1);

            getLabel2.setLabelText(a(R.string.fab_testo_scadenza));

            getLabel2.setImageResource(R.drawable.ic_payment_white_24dp);

            fabMenu.a(getLabel2);

            getLabel2.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getLabel2.b(ContextCompat.getColor(context, R.color.md_grey_500), ContextCompat.getColor(context, R.color.md_grey_200), ContextCompat.getColor(context, R.color.md_white_1000));
                            getLabel2.setLabelTextColor(ContextCompat.getColor(context, R.color.black));

                            // Same flow as the first button, with a different entry type.
                            entryType = "SCADENZA";

                            final Bundle b = new Bundle();
                            b.putString("TIPO INSERIMENTO", entryType);

                            Fragment frag = new MemoEditFragment();
                            frag.n(b);

                            FragmentTransaction ft = t().a();

                            ft.setCustomAnimations(R.animator.slide_left_in, R.animator.slide_right_out, R.animator.slide_right_in, R.animator.slide_left_out);
                            ft.a(R.id.frame_container, frag, "fragment");
                            ft.a();

                            uncheckMenuItems(navigationView);

                            alarmScheduler.refreshAlarms();

                            fabMenu.setVisibility(View.INVISIBLE);

                        }
                    }
            );

            final FloatingActionButton getLabel4 = new FloatingActionButton(h());

            getLabel4.setButtonSize(1);
            getLabel4.setColorNormal(getThemeColor(h(), R.attr.colorPrimary));

            getLabel4.setLabelText(a(R.string.fab_testo_appunto));

            getLabel4.setImageResource(R.drawable.ic_event_note_white_24dp);

            fabMenu.a(getLabel4);

            getLabel4.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getLabel4.b(ContextCompat.getColor(context, R.color.md_grey_500), ContextCompat.getColor(context, R.color.md_grey_200), ContextCompat.getColor(context, R.color.md_white_1000));
                            getLabel4.setLabelTextColor(ContextCompat.getColor(context, R.color.black));

                            // Same flow as the first button, with a different entry type.
                            entryType = "APPUNTO";

                            final Bundle b = new Bundle();
                            b.putString("TIPO INSERIMENTO", entryType);

                            Fragment frag = new MemoEditFragment();
                            frag.n(b);

                            FragmentTransaction ft = t().a();

                            ft.setCustomAnimations(R.animator.slide_left_in, R.animator.slide_right_out, R.animator.slide_right_in, R.animator.slide_left_out);
                            ft.a(R.id.frame_container, frag, "fragment");
                            ft.a();

                            uncheckMenuItems(navigationView);

                            alarmScheduler.refreshAlarms();

                            fabMenu.setVisibility(View.INVISIBLE);
                        }
                    }
            );

            final FloatingActionButton getLabel3 = new FloatingActionButton(h());

            getLabel3.setColorNormal(getThemeColor(h(), R.attr.colorPrimary));
            getLabel3.setButtonSize(1);

            getLabel3.setLabelText(a(R.string.fab_testo_lista));

            getLabel3.setImageResource(R.drawable.ic_list_white_24dp);

            fabMenu.a(getLabel3);

            getLabel3.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getLabel3.b(ContextCompat.getColor(context, R.color.md_grey_500), ContextCompat.getColor(context, R.color.md_grey_200), ContextCompat.getColor(context, R.color.md_white_1000));
                            getLabel3.setLabelTextColor(ContextCompat.getColor(context, R.color.black));

                            // Unlike the other buttons, this one leaves entryType unchanged,
                            // passes "ADD_EDIT" = "NUOVA" and leaves the drawer selection as it
                            // is.
                            Fragment frag = new TypologyAddEditFragment();

                            Bundle b = new Bundle();
                            b.putString("ADD_EDIT", "NUOVA");
                            frag.n(b);

                            t();
                            FragmentTransaction ft = t().a();

                            ft.setCustomAnimations(R.animator.slide_left_in, R.animator.slide_right_out, R.animator.slide_right_in, R.animator.slide_left_out);
                            ft.a(R.id.frame_container, frag, "fragment");
                            ft.a();

                            alarmScheduler.refreshAlarms();

                            fabMenu.setVisibility(View.INVISIBLE);
                        }
                    }
            );

            final FloatingActionButton getLabel5 = new FloatingActionButton(h());

            // Uses a fixed colour instead of the theme's colorPrimary, which sets the two
            // event-date buttons apart from the others.
            getLabel5.setColorNormal(A().getColor(R.color.md_light_green_500));
            getLabel5.setButtonSize(1);

            getLabel5.setLabelText(a(R.string.fab_testo_compleano));

            getLabel5.setImageResource(R.drawable.baseline_cake_white_24dp);

            fabMenu.a(getLabel5);

            getLabel5.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getLabel5.b(ContextCompat.getColor(context, R.color.md_grey_500), ContextCompat.getColor(context, R.color.md_grey_200), ContextCompat.getColor(context, R.color.md_white_1000));
                            getLabel5.setLabelTextColor(ContextCompat.getColor(context, R.color.black));

                            entryType = "COMPLEANNO";

                            final Bundle b = new Bundle();
                            // Birthday and anniversary entries share BirthdayEditFragment and are
                            // told apart by the value under "INSERIMENTO COMPL", not "TIPO
                            // INSERIMENTO".
                            b.putString("INSERIMENTO COMPL", entryType);

                            Fragment frag = new BirthdayEditFragment();
                            frag.n(b);

                            FragmentTransaction ft = h().h().a();

                            // Vertical slide animations, while the other entry types slide
                            // horizontally.
                            ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_out_up);
                            ft.a(R.id.frame_container, frag, "fragment");
                            ft.a();

                            uncheckMenuItems(navigationView);

                            alarmScheduler.refreshAlarms();

                            fabMenu.setVisibility(View.INVISIBLE);

                        }
                    }
            );

            final FloatingActionButton getLabel6 = new FloatingActionButton(h());

            getLabel6.setColorNormal(A().getColor(R.color.md_purple_400));
            getLabel6.setButtonSize(1);

            getLabel6.setLabelText(a(R.string.fab_testo_anniversario));

            getLabel6.setImageResource(R.drawable.baseline_spa_white_24dp);

            fabMenu.a(getLabel6);

            getLabel6.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getLabel6.b(ContextCompat.getColor(context, R.color.md_grey_500), ContextCompat.getColor(context, R.color.md_grey_200), ContextCompat.getColor(context, R.color.md_white_1000));
                            getLabel6.setLabelTextColor(ContextCompat.getColor(context, R.color.black));

                            // Same flow as the birthday button, only with the anniversary value.
                            entryType = "ANNIVERSARIO";

                            final Bundle b = new Bundle();
                            b.putString("INSERIMENTO COMPL", entryType);

                            Fragment frag = new BirthdayEditFragment();
                            frag.n(b);

                            FragmentTransaction ft = h().h().a();

                            ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_out_up);
                            ft.a(R.id.frame_container, frag, "fragment");
                            ft.a();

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
            setting.refresh();

            currency = setting.getCurrency();
            growUp = setting.getDisplayFlag();

            dateFormat = setting.getDateStyle();

            selectedTab = setting.getSelectedTab();
        }

        // A currency code other than 0, 1 or 2 leaves currencySymbol as it was, which may be null
        // on the first call.
        if (currency == 0) { //euro
            currencySymbol = A().getString(R.string.setting_simbolo_euro);
        } else if (currency == 1) { //dollaro
            currencySymbol = A().getString(R.string.setting_simbolo_dollaro);
        } else if (currency == 2) { //sterlina
            currencySymbol = A().getString(R.string.setting_simbolo_sterlina);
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

        final AlertDialog.Builder builder = new AlertDialog.Builder(h());
        final View layout = h().getLayoutInflater().inflate(R.layout.lista_dashboard, null);

        final ListView lv = layout.findViewById(R.id.lv);

        // The last settings row decides the theme; 0 gives a light list background and any other
        // value a dark one.
        int theme = 0;
        for (DisplayPreference setting : database.listGeneralSettings()) {
            theme = setting.getTheme();
        }

        if (theme == 0) {
            lv.setBackgroundColor(A().getColor(R.color.md_grey_200));
        } else {
            lv.setBackgroundColor(A().getColor(R.color.md_grey_950));
        }

        final List<ColorOption> tagsNew = new LinkedList<ColorOption>();

        //change height and width of dialog by changing LayoutParams of the ListView

        final int dialogWidth = (int) (A().getDisplayMetrics().widthPixels * 0.90);
        // The ListView is sized to the screen: on a 1080 × 1920 display, 0.90 and 0.70 give 972 ×
        // 1344 pixels, which in turn sizes the dialog.
        final int dialogHeight = (int) (A().getDisplayMetrics().heightPixels * 0.70);

        final RelativeLayout.LayoutParams lvParams = new RelativeLayout.LayoutParams(dialogWidth, dialogHeight);

        final View header = h().getLayoutInflater().inflate(R.layout.header_filter, null);

        lv.setLayoutParams(lvParams);
        // The header takes list position 0, so every category row sits one position after its
        // index in the arrays.
        lv.addHeaderView(header);

        builder.b(layout);

        // Builds one option per category name from the parallel arrays, in the same order, so list
        // position p maps back to array index p - 1.
        for (int i = 0; i <= categoryNames.length - 1; i++) {
            tagsNew.add(i, new ColorOption(categoryNames[i], categoryTaskCounts[i], categoryIds[i], categoryOrders[i], categoryTypes[i]));
        }

        final CategoryAdapter adapter = new CategoryAdapter(h(), tagsNew);

        // Created before the switch listener so the listener can dismiss this same dialog
        // instance.
        final Dialog dia = builder.a();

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

                        chartLabel.setText(A().getString(R.string.filtro_attivo,
                                categoryNames[position - 1]));

                        filterActive = true;

                        // applyFilters reads the id back from the database and reloads every list
                        // with the filter.
                        applyFilters();

                        dia.dismiss();

                        makeColoredSnackbar(rootView, A().getString(R.string.filtro_attivato,
                                categoryNames[position - 1]), 3000, A().getColor(R.color.md_teal_700),
                                A().getColor(R.color.white)).l();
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

        appWidgetManager = AppWidgetManager.getInstance(h());
        ComponentName me = new ComponentName(h(), WidgetProvider.class);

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
        final int c = A().getColor(R.color.md_blue_200);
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
}

/*
 * Drives an agenda screen that counts and lists reminders by fixed groups (overdue, selected day,
 * upcoming, completed) or by a user filter of year, date range or priority. initCalendarViews and
 * initListViews look up the views, register this fragment as click listener for the header and
 * filter buttons, and choose day or night colors from the stored theme mode, so they must run
 * before any other method touches those fields. refreshCounts recomputes one header counter
 * through db, while applyFilter reloads the matching list; both do nothing unless chartCountMonth
 * is on screen. Filter state lives in shared fields: mounthSelection holds the last filter kind,
 * prioritySelection, yearSelection, fromDate and toDate hold its parameters, and mode_list tells
 * which list is current.
 */
package com.melrenix.memospeo.layout;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.DatabaseHelper;
import com.memo.app.data.model.filter.Filter2;
import com.memo.app.data.model.settings.DisplayPreference;
import app.model.reminder.ReminderDetail;
import com.melrenix.memospeo.R;

/**
 * Acts as its own click listener for every header and filter button wired in initCalendarViews; it
 * also implements c.b.a.a.h.c_2 and c.b.a.a.h.d.
 */
public class AgendaFragment extends Fragment implements
        View.OnClickListener,
        c.b.a.a.h.c_2,
        c.b.a.a.h.d {

    /**
     * Every count and list query below runs on this, and initCalendarViews reads the general
     * settings from it, so it must be assigned before that method is called.
     */
    DatabaseHelper db;

    /**
     * Passed as the view argument to loadDeadlines and loadUpcomingList by applyFilter.
     */
    View rootView;
    /**
     * Gate for refreshCounts and applyFilter: while this view is not shown, both methods return
     * without touching counts, lists or visibility.
     */
    View chartCountMonth;
    /**
     * Played on the two empty views in updateFilterCount when they swap visibility.
     */
    Animation fadeInAnimation,
            fadeOutAnimation;

    // calendar mode
    int mode_list;

    // selection time
    long fromDate = 0L,
            toDate = 0L,
            selectedDate = 0L;

    // select time
    int mounthSelection = 0,
            prioritySelection = 0,
            yearSelection = 0;

    // select format date
    String dateStringFormat;

    // date filter Description
    TextView textFilter;
    // calendar header
    TextView
            scaduti,
            symbol,
            completati,
            not_completati,
            da_completare,
            counter_scaduti,
            counter_symbol,
            counter_completati,
            counter_not_completati,
            counter_da_completare;

    HorizontalScrollView scrollView, HorScrollViewButton;
    /**
     * Header buttons; calendar_not_completati is bound to the btn_calendar_filter_pro id and
     * calendar_da_completare to btn_calendar_da_completare, so match fields to ids through
     * initCalendarViews rather than by name.
     */
    LinearLayoutCompat filterLayout,
            calendar_scaduti,
            calendar_symbol,
            calendar_completati,
            calendar_not_completati,
            calendar_da_completare;

    /**
     * recyclerViewLista gets a LinearLayoutManager in initListViews, while eventCalendarList is
     * only looked up there.
     */
    RecyclerView recyclerViewLista, eventCalendarList;
    /**
     * empty_view and empty_view1 are swapped by updateFilterCount: empty_view is shown and
     * empty_view1 hidden when nothing matches.
     */
    LinearLayoutCompat empty_view;
    RelativeLayout empty_view1;

    /**
     * updateFilterCount calls getItemCount on this, so it must be assigned before that method
     * runs.
     */
    RepeatDateHandler eventAdapter;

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

    // theme colors and button drawables
    int other_color,
            detailed_color,
            button_drawable,
            transparent_button_drawable;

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
     * mounthSelection, which always equals whatIs for 0 to 4 and is what applyFilter later
     * replays. Cases 2, 3 and 4 first set prioritySelection to 0, 1 and 2, so a call with 3 counts
     * priority 1 under the normal-priority label. Any other whatIs leaves the text and all state
     * unchanged.
     */
    public void updateFilterDescription(int whatIs) {

        switch (whatIs) {
            case 0:
                // Year filter: yearSelection fills the first placeholder and the count from
                // countYearEvents for that year fills the second.
                textFilter.setText(getResources().getString(R.string.filter_date_year, "" + yearSelection, "" + countYearEvents(true, yearSelection)));
                mounthSelection = 0;
                break;

            case 1:
                // The stored bounds are divided by 1000 before formatting and counting; integer
                // division drops the remainder, so 1999 becomes 1.
                textFilter.setText(getResources().getString(R.string.filter_date_pro_interval_description,
                        formatTimestamp(fromDate / 1000, dateStringFormat),
                        formatTimestamp(toDate / 1000, dateStringFormat),
                        "" + loadItemsInRange(true, fromDate / 1000, toDate / 1000)));
                mounthSelection = 1;
                break;

            case 2:
                // prioritySelection has to be assigned before countPriorityEvents receives it on
                // the next line, so this order must stay.
                prioritySelection = 0;
                textFilter.setText(getResources().getString(R.string.filter_date_pro_interval_priority,
                        "" + getResources().getString(R.string.filter_date_pro_priorita_bassa),
                        "" + countPriorityEvents(true, prioritySelection)));
                mounthSelection = 2;
                break;

            case 3:
                prioritySelection = 1;
                textFilter.setText(getResources().getString(R.string.filter_date_pro_interval_priority,
                        "" + getResources().getString(R.string.filter_date_pro_priorita_normale),
                        "" + countPriorityEvents(true, prioritySelection)));
                mounthSelection = 3;
                break;

            case 4:
                prioritySelection = 2;
                textFilter.setText(getResources().getString(R.string.filter_date_pro_interval_priority,
                        "" + getResources().getString(R.string.filter_date_pro_priorita_alta),
                        "" + countPriorityEvents(true, prioritySelection)));
                mounthSelection = 4;
                break;
        }
    }

    /**
     * Recounts the same filter kinds as updateFilterDescription but queries db directly, once per
     * filter from listFilters; each loop pass replaces event_count, so the text shows the size for
     * the last filter returned, or 0 when listFilters is empty. Unlike updateFilterDescription, it
     * leaves mounthSelection untouched.
     */
    public void updateFilterCount(int whatIs) {
        int event_count = 0;

        switch (whatIs) {
            case 0:
                for (Filter2 selectedFilter : db.listFilters()){
                    event_count = db.listYearDeadlines(yearSelection, selectedFilter.getId()).size();
                }
                textFilter.setText(getResources().getString(R.string.filter_date_year, "" + yearSelection, "" + event_count));
                break;

            case 1:
                for (Filter2 selectedFilter : db.listFilters()){
                    event_count = db.listDeadlinesBetween(fromDate / 1000, toDate / 1000, selectedFilter.getId()).size();
                }

                textFilter.setText(getResources().getString(R.string.filter_date_pro_interval_description,
                        formatTimestamp(fromDate / 1000, dateStringFormat),
                        formatTimestamp(toDate / 1000, dateStringFormat),
                        event_count + ""));
                break;

            case 2:
                // Priority codes passed to db are 0 low, 1 normal and 2 high, paired with the
                // bassa, normale and alta labels.
                prioritySelection = 0;

                for (Filter2 selectedFilter : db.listFilters()){
                    event_count = db.listDeadlinesByPriority(prioritySelection, selectedFilter.getId()).size();
                }
                textFilter.setText(getResources().getString(R.string.filter_date_pro_interval_priority,
                        "" + getResources().getString(R.string.filter_date_pro_priorita_bassa),
                        event_count + ""));
                break;

            case 3:
                prioritySelection = 1;
                for (Filter2 selectedFilter : db.listFilters()){
                    event_count = db.listDeadlinesByPriority(prioritySelection, selectedFilter.getId()).size();
                }
                textFilter.setText(getResources().getString(R.string.filter_date_pro_interval_priority,
                        "" + getResources().getString(R.string.filter_date_pro_priorita_normale),
                        event_count + ""));
                break;

            case 4:
                prioritySelection = 2;
                for (Filter2 selectedFilter : db.listFilters()){
                    event_count = db.listDeadlinesByPriority(prioritySelection, selectedFilter.getId()).size();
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
            if (empty_view.getVisibility() == View.GONE) {
                empty_view.startAnimation(fadeInAnimation);
                empty_view.setVisibility(View.VISIBLE);
            }
            if (empty_view1.getVisibility() == View.VISIBLE) {
                empty_view1.startAnimation(fadeOutAnimation);
                empty_view1.setVisibility(View.GONE);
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
        if (chartCountMonth.isShown()) {
            switch (mode) {
                case 0:
                    int scadutiCount = 0;
                    // A one-element array holding the daysFromNowTimestamp value for offset 0,
                    // passed as the date argument of the overdue queries.
                    long[] start_today = {daysFromNowTimestamp(0, dateStringFormat)};
                    for (Filter2 selectedFilter : db.listFilters()){

                        // A filter id of -1 takes the query over all deadlines; any other id
                        // narrows to a category named by the title of the last entry
                        // listCategories returns for that filter, or the empty string when it
                        // returns none.
                        if (selectedFilter.getId() != -1) {
                            String categoryName = "";
                            for (ReminderDetail categoryFilter : db.listCategories("FOREIGN KEY", "NULL", selectedFilter.getId()))
                                categoryName = categoryFilter.getTitle();

                            scadutiCount = db.listCategoryDeadlines("fragment_scaduti", categoryName, start_today, selectedFilter.getId()).size();
                        } else {
                            scadutiCount = db.listDeadlinesByMode("fragment_scaduti", start_today, 0).size();
                        }

                    }
                    updateView(0, scadutiCount, false);
                    break;

                case 1:
                    int allGoodCount = 0;
                    long[] dateTimestamp = {daysFromNowTimestamp(0, dateStringFormat)};

                    for (Filter2 selectedFilter : db.listFilters()){

                        if (selectedFilter.getId() != -1) {
                            String categoryName = "";
                            for (ReminderDetail categoryFilter : db.listCategories("FOREIGN KEY", "NULL", selectedFilter.getId()))
                                categoryName = categoryFilter.getTitle();

                            // Counts deadlines on selectedDate for the filter; a filter with id -1
                            // has no branch here, so allGoodCount stays 0 when that is the only or
                            // last filter.
                            allGoodCount = db.listDeadlinesOnDay(selectedDate, selectedFilter.getId()).size();
                        }

                    }
                    updateView(1, allGoodCount, false);
                    break;

                case 2:
                    updateFilterCount(mounthSelection);
                    break;

                case 3:
                    int symbolCount = 0;
                    // The range from getDateRange with 0 and 50000 feeds both upcoming queries
                    // below, in place of the single-value array of the overdue case.
                    long[] start_mese_avanti = getDateRange(0, 50000, dateStringFormat);

                    for (Filter2 selectedFilter : db.listFilters()){

                        if (selectedFilter.getId() != -1) {
                            String categoryName = "";
                            for (ReminderDetail categoryFilter : db.listCategories("FOREIGN KEY", "NULL", selectedFilter.getId()))
                                categoryName = categoryFilter.getTitle();

                            symbolCount = db.listCategoryDeadlines("prossimamente", categoryName, start_mese_avanti, selectedFilter.getId()).size();
                        } else {
                            symbolCount = db.listDeadlinesByMode("prossimamente", start_mese_avanti, 0).size();
                        }

                    }
                    updateView(2, symbolCount, false);
                    break;

                case 4:
                    int addAll = 0;

                    for (Filter2 selectedFilter : db.listFilters()){

                        if (selectedFilter.getId() != -1) {
                            for (ReminderDetail categoryFilter : db.listCategories("FOREIGN KEY", "NULL", selectedFilter.getId()))
                                categoryFilter.getTitle();

                            // Non-default filters count completed deadlines with the tipologia
                            // mode, while id -1 uses all.
                            addAll = db.listCompletedDeadlines("tipologia", selectedFilter.getId()).size();
                        } else {
                            addAll = db.listCompletedDeadlines("all", selectedFilter.getId()).size();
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
     * Reloads the list for one filter kind, passing true to the loader only when mode_list equals
     * the paired mode: kind 0 pairs with mode 0, 1 with 1, 3 with 2 and 4 with 3. Kind 2 pairs
     * with mode 4 and only re-runs updateFilterDescription with the stored mounthSelection, doing
     * nothing in other modes. The whole method is skipped while chartCountMonth is hidden.
     */
    public void applyFilter(int whatIs) {
        if (chartCountMonth.isShown()) {
            switch (whatIs) {
                case 0:
                    if (mode_list == 0) {
                        loadDeadlines(rootView, true);
                    } else {
                        loadDeadlines(rootView, false);
                    }
                    break;

                case 1:
                    if (mode_list == 1) {
                        // Uses the stored selectedDate, which stays 0 until something assigns it.
                        loadEvents(selectedDate, true);
                    } else {
                        loadEvents(selectedDate, false);
                    }
                    break;

                case 2:
                    if (mode_list == 4) {
                        updateFilterDescription(mounthSelection);
                    }
                    break;

                case 3:
                    if (mode_list == 2) {
                        loadUpcomingList(rootView, true);
                    } else {
                        loadUpcomingList(rootView, false);
                    }
                    break;

                case 4:
                    if (mode_list == 3) {
                        loadTypedEvents(getTypedEventsView(), true);
                    } else {
                        loadTypedEvents(getTypedEventsView(), false);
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
        scaduti = (TextView) view.findViewById(R.id.text_calendar_scaduti);
        symbol = (TextView) view.findViewById(R.id.text_calendar_selected);
        completati = (TextView) view.findViewById(R.id.text_calendar_completi);
        not_completati = (TextView) view.findViewById(R.id.text_calendar_da_completare);
        da_completare = (TextView) view.findViewById(R.id.text_calendar_filter_pro);

        // count elements
        counter_scaduti = (TextView) view.findViewById(R.id.text_calendar_scaduti_count);
        counter_symbol = (TextView) view.findViewById(R.id.text_calendar_selected_count);
        counter_completati = (TextView) view.findViewById(R.id.text_calendar_completi_count);
        counter_not_completati = (TextView) view.findViewById(R.id.text_calendar_da_completare_count);
        counter_da_completare = (TextView) view.findViewById(R.id.text_calendar_filter_pro_count);

        HorScrollViewButton = (HorizontalScrollView) view.findViewById(R.id.HorScrollViewButton);
        scrollView = (HorizontalScrollView) view.findViewById(R.id.HorScrollViewButtonFilter);

        // Button to filter
        calendar_scaduti = (LinearLayoutCompat) view.findViewById(R.id.btn_calendar_scaduti);
        calendar_scaduti.setOnClickListener(this);

        // filter card
        filterLayout = (LinearLayoutCompat) view.findViewById(R.id.card_filter_pro);

        // symbol and counter_symbol were found above, so they can be tinted here; the selected-day
        // header is the one highlighted at start, matching mode_list 1.
        calendar_symbol = (LinearLayoutCompat) view.findViewById(R.id.btn_calendar_selected);
        calendar_symbol.setOnClickListener(this);
        symbol.setTextColor(other_color);
        counter_symbol.setTextColor(other_color);

        // Select mode
        mode_list = 1;

        calendar_completati = (LinearLayoutCompat) view.findViewById(R.id.btn_calendar_completi);
        calendar_completati.setOnClickListener(this);

        calendar_da_completare = (LinearLayoutCompat) view.findViewById(R.id.btn_calendar_da_completare);
        calendar_da_completare.setOnClickListener(this);

        calendar_not_completati = (LinearLayoutCompat) view.findViewById(R.id.btn_calendar_filter_pro);
        calendar_not_completati.setOnClickListener(this);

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
        for (DisplayPreference request_theme : db.listGeneralSettings()) {
            themeMode = request_theme.getThemeMode();
        }

        // set Drawabl button
        if (themeMode == 0) {
            // Theme 0 takes its accent from colorPrimary, grey 800 details and the day button
            // backgrounds; any other value selects white, grey 500 and the night backgrounds.
            other_color = getThemeColor(getActivity(), R.attr.colorPrimary);
            getResources().getColor(R.color.md_grey_800);
            detailed_color = getResources().getColor(R.color.md_grey_800);
            // These fields hold drawable resource ids, not loaded drawables.
            button_drawable = R.drawable.button_calendar_day;
            transparent_button_drawable = R.drawable.button_calendar_transparent_day;

        } else {
            other_color = getResources().getColor(R.color.md_white_1000);
            getResources().getColor(R.color.md_white_1000);
            detailed_color = getResources().getColor(R.color.md_grey_500);

            button_drawable = R.drawable.button_calendar_night;
            transparent_button_drawable = R.drawable.button_calendar_transparent_night;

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
        recyclerViewLista = (RecyclerView) view.findViewById(R.id.recyclerView_prossimamente);
        // Tells RecyclerView that adapter content changes will not alter its own size, so it can
        // skip a full relayout on each change.
        recyclerViewLista.setHasFixedSize(true);
        // A RecyclerView lays out nothing until it has a layout manager; this one stacks items
        // vertically using the activity as context.
        recyclerViewLista.setLayoutManager(new LinearLayoutManager(getActivity()));

        // empty view
        empty_view1 = (RelativeLayout) view.findViewById(R.id.relative_tutto);

        // filter descryption
        textFilter = (TextView) view.findViewById(R.id.text_filter_description);

        eventCalendarList = (RecyclerView) view.findViewById(R.id.recyclerView_calendar_selected);

        empty_view = (LinearLayoutCompat) view.findViewById(R.id.empty_view);
    }
}

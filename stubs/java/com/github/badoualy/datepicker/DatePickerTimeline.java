/* Stand-in for DatePickerTimeline (com.github.badoualy.datepicker, not served by the registries):
 * a plain vertical LinearLayout holding a MonthView (id mti_month_view) over a horizontal
 * TimelineView (id mti_timeline). It keeps the first and last visible dates and the selected
 * date; setting the selected date only moves the timeline, while tapping a day in it picks that
 * date and calls the OnDateSelectedListener. Months are zero-based, as in Calendar. */
package com.github.badoualy.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class DatePickerTimeline extends LinearLayout {

    /** Called when a date is picked; {@code index} counts days from the first visible date. */
    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int day, int index);
    }

    private final MonthView monthView;
    private final TimelineView timelineView;
    private Calendar firstVisible;
    private Calendar lastVisible;
    private Calendar selected = day(Calendar.getInstance());
    private MonthView.DateLabelAdapter dateLabelAdapter;
    private OnDateSelectedListener onDateSelectedListener;
    private boolean followScroll = true;

    public DatePickerTimeline(Context context) {
        this(context, null);
    }

    public DatePickerTimeline(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        monthView = new MonthView(context);
        monthView.setId(idNamed(context, "mti_month_view"));
        timelineView = new TimelineView(context, this);
        timelineView.setId(idNamed(context, "mti_timeline"));
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(timelineView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refresh();
    }

    public void setFirstVisibleDate(int year, int month, int day) {
        firstVisible = day(year, month, day);
        refresh();
    }

    public void setLastVisibleDate(int year, int month, int day) {
        lastVisible = day(year, month, day);
        refresh();
    }

    public void setSelectedDate(int year, int month, int day) {
        selected = day(year, month, day);
        refresh();
    }

    public void setDateLabelAdapter(MonthView.DateLabelAdapter dateLabelAdapter) {
        this.dateLabelAdapter = dateLabelAdapter;
        refresh();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {
        this.onDateSelectedListener = onDateSelectedListener;
    }

    /** Whether the month strip follows the timeline; the stand-in has no scrolling to follow. */
    public void setFollowScroll(boolean followScroll) {
        this.followScroll = followScroll;
    }

    /** A tap on a day of the timeline: selects it and tells the listener. */
    void pick(int year, int month, int day) {
        setSelectedDate(year, month, day);
        if (onDateSelectedListener != null) {
            int index = firstVisible == null ? 0
                    : (int) TimeUnit.MILLISECONDS.toDays(
                            selected.getTimeInMillis() - firstVisible.getTimeInMillis() + TimeUnit.HOURS.toMillis(12));
            onDateSelectedListener.onDateSelected(year, month, day, index);
        }
    }

    private void refresh() {
        int monthIndex = firstVisible == null ? 0
                : (selected.get(Calendar.YEAR) - firstVisible.get(Calendar.YEAR)) * 12
                        + selected.get(Calendar.MONTH) - firstVisible.get(Calendar.MONTH);
        monthView.show(selected, monthIndex, dateLabelAdapter);
        timelineView.show(selected, firstVisible, lastVisible);
    }

    private static Calendar day(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }

    private static Calendar day(Calendar calendar) {
        return day(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /** The app's id resource of that name (the library's own ids), or NO_ID if it has none. */
    private static int idNamed(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        return id != 0 ? id : NO_ID;
    }
}

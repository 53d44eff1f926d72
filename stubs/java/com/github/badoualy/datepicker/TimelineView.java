/* Stand-in for DatePickerTimeline's TimelineView (not served by the registries): a horizontal row
 * of day cells around the selected date, within the visible range; tapping a cell picks that
 * date. DatePickerTimeline creates it with the id mti_timeline. */
package com.github.badoualy.datepicker;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimelineView extends LinearLayout {

    /** Days shown on each side of the selected date. */
    private static final int DAYS_AROUND = 3;

    private final DatePickerTimeline owner;

    TimelineView(Context context, DatePickerTimeline owner) {
        super(context);
        this.owner = owner;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    void show(Calendar selected, Calendar first, Calendar last) {
        removeAllViews();
        SimpleDateFormat dayName = new SimpleDateFormat("EEE", Locale.getDefault());
        for (int offset = -DAYS_AROUND; offset <= DAYS_AROUND; offset++) {
            final Calendar day = (Calendar) selected.clone();
            day.add(Calendar.DAY_OF_MONTH, offset);
            if ((first != null && day.before(first)) || (last != null && day.after(last))) {
                continue;
            }
            TextView cell = new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(12, 8, 12, 8);
            cell.setText(dayName.format(day.getTime()) + "\n" + day.get(Calendar.DAY_OF_MONTH));
            cell.setTypeface(null, offset == 0 ? Typeface.BOLD : Typeface.NORMAL);
            cell.setSelected(offset == 0);
            cell.setOnClickListener(v -> owner.pick(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                    day.get(Calendar.DAY_OF_MONTH)));
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }
}

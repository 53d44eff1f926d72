/* Stand-in for DatePickerTimeline's MonthView (not served by the registries): the strip above the
 * timeline, here one label naming the selected date's month, written by a DateLabelAdapter when
 * one is set. DatePickerTimeline creates it with the id mti_month_view. */
package com.github.badoualy.datepicker;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MonthView extends LinearLayout {

    /** Writes the label of a month; {@code index} counts months from the first visible one. */
    public interface DateLabelAdapter {
        CharSequence getLabel(Calendar calendar, int index);
    }

    private final TextView label;

    MonthView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        label = new TextView(context);
        label.setPadding(8, 8, 8, 8);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void show(Calendar month, int index, DateLabelAdapter adapter) {
        CharSequence text = adapter != null
                ? adapter.getLabel((Calendar) month.clone(), index)
                : new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime());
        label.setText(text);
    }
}

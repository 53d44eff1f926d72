/* Stand-in for MPAndroidChart's OnChartValueSelectedListener (not served by the registries): the
 * selection callbacks AgendaFragment implements, with the library's method signatures. */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}

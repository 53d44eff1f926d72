/* Stand-in for MPAndroidChart's Highlight (not served by the registries): a highlighted point of
 * a chart, as LineChart.highlightValues and OnChartValueSelectedListener take it. */
package com.github.mikephil.charting.highlight;

public class Highlight {

    private final float x;
    private final float y;

    public Highlight(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}

/* Stand-in for MPAndroidChart's LineChart (not served by the registries): a plain View that holds
 * its points and highlights and draws them in onDraw as one line, scaled to fill the view, with a
 * dot on each highlighted point. It has only what the app calls: the highlight, clear and range
 * getters; there is no zoom or scroll, so the visible x range is the whole x range. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LineChart extends View {

    private final List<Entry> entries = new ArrayList<>();
    private final List<Highlight> highlights = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3f);
        linePaint.setColor(Color.rgb(0, 150, 136));
        highlightPaint.setColor(Color.rgb(255, 187, 115));
    }

    /** Highlights the given points; null or an empty array removes every highlight. */
    public void highlightValues(Highlight[] highs) {
        highlights.clear();
        if (highs != null) {
            highlights.addAll(Arrays.asList(highs));
        }
        invalidate();
    }

    /** Drops the chart's points and highlights. */
    public void clear() {
        entries.clear();
        highlights.clear();
        invalidate();
    }

    public float getLowestVisibleX() {
        return getXChartMin();
    }

    public float getHighestVisibleX() {
        return getXChartMax();
    }

    public float getXChartMin() {
        float min = Float.MAX_VALUE;
        for (Entry e : entries) {
            min = Math.min(min, e.getX());
        }
        return entries.isEmpty() ? 0f : min;
    }

    public float getXChartMax() {
        float max = -Float.MAX_VALUE;
        for (Entry e : entries) {
            max = Math.max(max, e.getX());
        }
        return entries.isEmpty() ? 0f : max;
    }

    public float getYChartMin() {
        float min = Float.MAX_VALUE;
        for (Entry e : entries) {
            min = Math.min(min, e.getY());
        }
        return entries.isEmpty() ? 0f : min;
    }

    public float getYChartMax() {
        float max = -Float.MAX_VALUE;
        for (Entry e : entries) {
            max = Math.max(max, e.getY());
        }
        return entries.isEmpty() ? 0f : max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (entries.isEmpty()) {
            return;
        }
        Path path = new Path();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float px = toPixelX(e.getX());
            float py = toPixelY(e.getY());
            if (i == 0) {
                path.moveTo(px, py);
            } else {
                path.lineTo(px, py);
            }
        }
        canvas.drawPath(path, linePaint);
        for (Highlight h : highlights) {
            canvas.drawCircle(toPixelX(h.getX()), toPixelY(h.getY()), 8f, highlightPaint);
        }
    }

    private float toPixelX(float x) {
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float range = getXChartMax() - getXChartMin();
        return range == 0f ? left + width / 2f : left + (x - getXChartMin()) / range * width;
    }

    private float toPixelY(float y) {
        float top = getPaddingTop();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float range = getYChartMax() - getYChartMin();
        return range == 0f ? top + height / 2f : top + height - (y - getYChartMin()) / range * height;
    }
}

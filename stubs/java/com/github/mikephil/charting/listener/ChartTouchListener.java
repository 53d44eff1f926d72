/* Stand-in for MPAndroidChart's ChartTouchListener (not served by the registries): the app uses
 * only its ChartGesture enum, the kind of gesture OnChartGestureListener reports. */
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {

    public enum ChartGesture {
        NONE, DRAG, X_ZOOM, Y_ZOOM, PINCH_ZOOM, ROTATE, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
    }

    private ChartTouchListener() {
    }
}

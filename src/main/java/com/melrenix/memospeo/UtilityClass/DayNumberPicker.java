/*
 * A NumberPicker whose range can be set in layout XML through plain, unprefixed "min" and "max"
 * attributes, each defaulting to 0.
 */
package com.melrenix.memospeo.UtilityClass;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.NumberPicker;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DayNumberPicker extends NumberPicker {

    /**
     * Built from code without attributes, so the picker keeps NumberPicker's own default range.
     */
    public DayNumberPicker(Context context) {
        super(context);
    }

    /**
     * The null namespace matches attributes written with no prefix. The minimum is set before the
     * maximum, so for min="1" max="31" the range becomes 1 to 31.
     */
    private void applyAttributes(AttributeSet attrs) {
        setMinValue(attrs.getAttributeIntValue(null, "min", 0));
        setMaxValue(attrs.getAttributeIntValue(null, "max", 0));
    }

    public DayNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public DayNumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
    }

}

/*
 * Builds a picker dialog whose content is a FlowLayout of round swatch views, one for each colour
 * in an array that holds the initial colour followed by the resolved palette. Each swatch's click
 * handler captures its own colour, passes it to the supplied listener and then dismisses the
 * dialog. All views are created once, in the constructor, and setView installs them before the
 * dialog is shown.
 */
package app.core.base.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.melrenix.memospeo.R;
import com.melrenix.memospeo.UtilityClass.FlowLayout;

/**
 * A dialog of colour swatches: the initial colour first, then the palette. Tapping a swatch hands
 * its colour to the listener and closes the dialog.
 */
public class ColorPickerDialog extends AlertDialog {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    /**
     * Entries are colour resource ids, not colour values. The constructor resolves each one
     * through getColor before any swatch is drawn.
     */
    private static final int[] PALETTE = {
            R.color.md_red_500, R.color.md_orange_400, R.color.md_amber_500, R.color.md_yellow_600,
            R.color.md_light_green_500, R.color.md_green_500, R.color.md_teal_500, R.color.md_blue_800,
            R.color.md_indigo_400, R.color.md_purple_400, R.color.md_grey_500, R.color.md_black_1000,
            R.color.md_white_1000
    };

    public ColorPickerDialog(Context context, int initialColor, final OnColorSelectedListener listener) {
        super(context);
        // Converts 48 dp to pixels. On a screen with density 2.0, size is 96, so each swatch is
        // 96×96 px and the padding is 24 px (size / 4). The int cast drops any fraction.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        FlowLayout swatches = new FlowLayout(context);
        swatches.setPadding(size / 4, size / 4, size / 4, size / 4);
        // There is one more slot than the palette, so index 0 can hold initialColor. With 13
        // palette entries the dialog shows 14 swatches, and the initial colour appears even when
        // it equals a palette entry.
        int[] colors = new int[PALETTE.length + 1];
        colors[0] = initialColor;
        for (int i = 0; i < PALETTE.length; i++) {
            colors[i + 1] = context.getResources().getColor(PALETTE[i]);
        }
        for (final int color : colors) {
            GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(GradientDrawable.OVAL);
            swatch.setColor(color);
            // Every swatch gets the same 2 px grey outline, whatever its fill colour.
            swatch.setStroke(2, context.getResources().getColor(R.color.md_grey_800));
            View view = new View(context);
            view.setBackground(swatch);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismiss and receives the colour captured for this
                    // swatch. A null listener is not noticed at construction and only throws when
                    // a swatch is tapped.
                    listener.onColorSelected(color);
                    dismiss();
                }
            });
            swatches.addView(view, new FlowLayout.FlowLayoutParams(size, size));
        }
        setView(swatches);
    }
}

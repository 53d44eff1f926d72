package com.melrenix.memospeo.UtilityClass;

import android.content.Context;

/**
 * Rows of an icon picker: each row shows the icon of the same position before its label, as the
 * choice dialogs' StartIconAdapter does.
 */
public class TopIconAdapter extends StartIconAdapter {

    public TopIconAdapter(Context context, String[] labels, Integer[] icons) {
        super(context, labels, icons);
    }
}

package com.melrenix.memospeo.UtilityClass;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Rows of a choice dialog: each row shows the icon of the same position (0 = none) at its start.
 */
public class StartIconAdapter extends ArrayAdapter<String> {

    private final Integer[] icons;

    public StartIconAdapter(Context context, String[] items, Integer[] icons) {
        super(context, android.R.layout.select_dialog_item, android.R.id.text1, items);
        this.icons = icons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView = view.findViewById(android.R.id.text1);
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(icons[position], 0, 0, 0);
        return view;
    }
}

/*
 * Opens a date picker seeded with today when marking an event done is confirmed. The adapter is
 * the picker's date listener. The pending index, due date and typology are stored on it before
 * show, so its callback knows which event the chosen date applies to. Typology is 1 here and 0 in
 * the reopen path.
 */
package com.melrenix.memospeo.layout;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import java.util.Calendar;
import java.util.TimeZone;

class ConfirmMarkDoneListener implements DialogInterface.OnClickListener {

    final EventMenuListener menuListener;

    ConfirmMarkDoneListener(EventMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int who) {
        menuListener.adapter.new DatePickerFragment();
        // Calendar months are zero-based, as DatePickerDialog expects, so the month is passed
        // unchanged.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(menuListener.adapter.outerFragment().getContext(), menuListener.adapter, year, month, day);
        menuListener.adapter.pending_index = menuListener.adapter.items.get(menuListener.position).getId();
        menuListener.adapter.pending_date = menuListener.date;
        menuListener.adapter.pending_typology = 1;
        datePickerDialog.show();
    }
}

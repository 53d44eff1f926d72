/*
 * Positive-button listener for the mark-done dialog. It opens a date picker seeded with today's
 * date in the default time zone, with the repeat date handler as its callback.
 */
package com.melrenix.memospeo.layout;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import java.util.Calendar;
import java.util.TimeZone;

class RepeatStatusConfirmListener implements DialogInterface.OnClickListener {
    final RepeatEventMenuItemClickListener menuListener;

    RepeatStatusConfirmListener(RepeatEventMenuItemClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        menuListener.dateHandler.new DatePickerFragment();
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        DatePickerDialog datePickerDialog = new DatePickerDialog(menuListener.dateHandler.agenda.getContext(), menuListener.dateHandler, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        // These three fields are set before show so the handler's callback sees them. This path
        // sets mode 1, where the reopen path sets 0, and RepeatDeleteConfirmListener reads the
        // same field.
        menuListener.dateHandler.eventIndex = menuListener.record.getId();
        menuListener.dateHandler.pendingDate = menuListener.dueDate;
        menuListener.dateHandler.mode = 1;
        datePickerDialog.show();
    }

}

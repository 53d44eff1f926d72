/*
 * Opens a date picker for the record captured by an EventMenuItemClickListener, passing along the
 * record id, the due date and the value 1. On API 26 and above it uses a DatePickerDialog whose
 * callback is rowHandler, with the values stored on rowHandler fields. Below that level it passes
 * them as Bundle arguments to a PostponeDatePickerFragment.
 */
package com.melrenix.memospeo.layout;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import java.util.Calendar;
import java.util.TimeZone;

class PostponeDateListener implements DialogInterface.OnClickListener {
    final EventMenuItemClickListener listener;
    PostponeDateListener(EventMenuItemClickListener listener) { this.listener = listener; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        androidx.fragment.app.DialogFragment datePicker = listener.rowHandler.new PostponeDatePickerFragment();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Calendar newCalendar = Calendar.getInstance(TimeZone.getDefault());
            DatePickerDialog datePickerDialog = new DatePickerDialog(listener.rowHandler.fragment.requireContext(), listener.rowHandler,
                    newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
            // The three fields are written before the dialog is shown, the same order the
            // mark-done path uses for the adapter's fields.
            listener.rowHandler.pageSize = listener.record.getId();
            listener.rowHandler.dueDate = listener.dueDate;
            listener.rowHandler.evasione = 1;
            datePickerDialog.show();
        }
        else {
            Bundle args = new Bundle();
            args.putInt("INDEX_ROW", listener.record.getId());
            args.putString("DATA_SCADENZA", listener.dueDate);
            args.putInt("EVASIONE", 1);
            datePicker.setArguments(args);
            datePicker.show(listener.rowHandler.fragment.getParentFragmentManager(), "DatePicker");
            // Below API 26 the activity's showDialog(0) is called in addition to showing the
            // fragment.
            listener.rowHandler.fragment.getActivity().showDialog(0);
        }
    }
}

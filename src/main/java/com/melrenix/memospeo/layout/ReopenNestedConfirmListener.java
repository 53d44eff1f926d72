/*
 * Handles "yes" on the dialog from PostponeReopenRunnable, working from the captured record rather
 * than a list position. Kind 2 records open a DateTimeDialogFragment with the record's id and
 * frequency. Other kinds open a date picker whose result goes to rowHandler: a DatePickerDialog on
 * API 26 and above, or a PostponeDatePickerFragment below that level.
 */
package com.melrenix.memospeo.layout;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import app.ui.datetime.DateTimeDialogFragment;

import java.util.Calendar;
import java.util.TimeZone;

class ReopenNestedConfirmListener implements DialogInterface.OnClickListener {
    final PostponeReopenRunnable runnable;
    ReopenNestedConfirmListener(PostponeReopenRunnable runnable) { this.runnable = runnable; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EventMenuItemClickListener outer = runnable.listener;
        Bundle args = new Bundle();
        if(outer.record.getKind() == 2) {
            DateTimeDialogFragment timePicker = new DateTimeDialogFragment();
            args.putInt("INDEX_ROW", outer.record.getId());
            args.putInt("FREQUENZA", outer.record.getFrequency());
            timePicker.setArguments(args);
            timePicker.show(outer.rowHandler.fragment.getParentFragmentManager(), "timePicker");
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Calendar newCalendar = Calendar.getInstance(TimeZone.getDefault());
                DatePickerDialog datePickerDialog = new DatePickerDialog(outer.rowHandler.fragment.requireContext(), outer.rowHandler,
                        newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                // The id, due date and evasione 0 are stored on rowHandler before show.
                // PostponeDateListener sets the same three fields with evasione 1, so in this
                // branch the two paths differ only in that value.
                outer.rowHandler.pageSize = outer.record.getId();
                outer.rowHandler.dueDate = outer.dueDate;
                outer.rowHandler.evasione = 0;
                datePickerDialog.show();
            } else {
                androidx.fragment.app.DialogFragment dialogFragment = outer.rowHandler.new PostponeDatePickerFragment();
                args.putInt("INDEX_ROW", outer.record.getId());
                args.putString("DATA_SCADENZA", outer.dueDate);
                // EVASIONE 0 matches the evasione field set in the API 26+ branch, passed as an
                // argument to the fragment.
                args.putInt("EVASIONE", 0);
                dialogFragment.setArguments(args);
                dialogFragment.show(outer.rowHandler.fragment.getParentFragmentManager(), "DatePicker");
                // As in the other fragment-based picker branches, the activity's showDialog(0) is
                // called after the fragment is shown.
                outer.rowHandler.fragment.getActivity().showDialog(0);
            }
        }
    }
}

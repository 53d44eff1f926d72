/*
 * Runs when the user confirms reopening an event from the card menu. Kind 2 events get a
 * DateTimeDialogFragment carrying the event id and frequency. Other kinds get a date picker whose
 * result goes to the adapter: a DatePickerDialog on API 26 and above, or a DatePickerFragment
 * below that level.
 */
package com.melrenix.memospeo.layout;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import com.melrenix.memospeo.layout.AgendaFragment.EventItemAdapter;

import app.ui.datetime.DateTimeDialogFragment;

import java.util.Calendar;
import java.util.TimeZone;

class ReopenConfirmListener implements DialogInterface.OnClickListener {
    final ReopenDialogRunnable runnable;
    ReopenConfirmListener(ReopenDialogRunnable runnable) { this.runnable = runnable; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EventMenuClickListener outer = runnable.listener;
        EventItemAdapter adp = outer.adapter;
        Bundle args = new Bundle();
        // The event is read through the position captured by the menu listener, so the row must
        // still be at that index when the dialog is answered.
        if(adp.items.get(outer.position).getKind() == 2) {
            DateTimeDialogFragment timePicker = new DateTimeDialogFragment();
            args.putInt("INDEX_ROW", adp.items.get(outer.position).getId());
            args.putInt("FREQUENZA", adp.items.get(outer.position).getFrequency());
            timePicker.setArguments(args);
            timePicker.show(adp.fragment.getParentFragmentManager(), "timePicker");
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Calendar newCalendar = Calendar.getInstance(TimeZone.getDefault());
                DatePickerDialog datePickerDialog = new DatePickerDialog(adp.fragment.requireContext(), adp,
                        newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                adp.filterType = adp.items.get(outer.position).getId();
                adp.pendingDate = outer.dueDate;
                // Mode 0 here contrasts with the mode 1 set by the mark-done path. The three
                // adapter fields are written before show, as the mark-done path requires for the
                // adapter's date callback.
                adp.mode = 0;
                datePickerDialog.show();
            } else {
                androidx.fragment.app.DialogFragment dialogFragment = adp.new DatePickerFragment();
                args.putInt("INDEX_ROW", adp.items.get(outer.position).getId());
                args.putString("DATA_SCADENZA", outer.dueDate);
                // EVASIONE 0 mirrors the mode 0 set in the API 26+ branch, handed over as an
                // argument instead of an adapter field.
                args.putInt("EVASIONE", 0);
                dialogFragment.setArguments(args);
                dialogFragment.show(adp.fragment.getParentFragmentManager(), "DatePicker");
                adp.fragment.getActivity().showDialog(0);
            }
        }
    }
}

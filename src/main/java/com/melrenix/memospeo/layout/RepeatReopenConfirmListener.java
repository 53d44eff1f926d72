/*
 * Positive-button listener for the reopen dialog, which asks the user for a new date or time for
 * the record. Type 2 records get a DateTimeDialogFragment. Other records get a date picker whose
 * result goes to the repeat date handler, shown in a way that depends on the platform version.
 */
package com.melrenix.memospeo.layout;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import java.util.Calendar;
import java.util.TimeZone;

import app.ui.datetime.DateTimeDialogFragment;

class RepeatReopenConfirmListener implements DialogInterface.OnClickListener {
    final RepeatReopenRunnable reopenRunnable;

    RepeatReopenConfirmListener(RepeatReopenRunnable reopenRunnable) {
        this.reopenRunnable = reopenRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Bundle bundle = new Bundle();
        // Type 2 opens a combined date and time dialog carrying the row id and frequency; this
        // branch leaves the date handler's fields untouched.
        if (reopenRunnable.menuListener.record.getType() == 2) {
            DateTimeDialogFragment newFragment = new DateTimeDialogFragment();
            bundle.putInt("INDEX_ROW", reopenRunnable.menuListener.record.getId());
            bundle.putInt("FREQUENZA", reopenRunnable.menuListener.record.getFrequency());
            newFragment.setArguments(bundle);
            newFragment.show(reopenRunnable.menuListener.dateHandler.agenda.getFragmentManager(), "timePicker");
        } else {
            // On API 26 and later, the handler's fields are set before show so its date-set
            // callback knows the row, the due date and mode 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Today's date in the default time zone seeds the picker; Calendar.MONTH is
                // zero-based, which matches what DatePickerDialog expects.
                Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
                DatePickerDialog datePickerDialog = new DatePickerDialog(reopenRunnable.menuListener.dateHandler.agenda.getContext(), reopenRunnable.menuListener.dateHandler, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                reopenRunnable.menuListener.dateHandler.eventIndex = reopenRunnable.menuListener.record.getId();
                reopenRunnable.menuListener.dateHandler.pendingDate = reopenRunnable.menuListener.dueDate;
                reopenRunnable.menuListener.dateHandler.mode = 0;
                datePickerDialog.show();
            } else {
                // On older versions, the row id, the due date and EVASIONE 0 reach an inner
                // DatePickerFragment through its arguments rather than through the handler's
                // fields.
                AgendaFragment.RepeatDateHandler.DatePickerFragment newFragment = reopenRunnable.menuListener.dateHandler.new DatePickerFragment();
                bundle.putInt("INDEX_ROW", reopenRunnable.menuListener.record.getId());
                bundle.putString("DATA_SCADENZA", reopenRunnable.menuListener.dueDate);
                bundle.putInt("EVASIONE", 0);
                newFragment.setArguments(bundle);
                newFragment.show(reopenRunnable.menuListener.dateHandler.agenda.getFragmentManager(), "DatePicker");
                reopenRunnable.menuListener.dateHandler.agenda.getActivity().showDialog(0);
            }
        }
    }

}

/*
 * Reopens an event after confirmation, choosing the picker by event type and platform level. Type
 * 2 gets a DateTimeDialogFragment with the row id and frequency. Other types get a
 * DatePickerDialog on API 26 or later, with the adapter as listener and typology 0. On older
 * platforms they get the adapter's DatePickerFragment, with its arguments in a Bundle.
 */
package com.melrenix.memospeo.layout;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import app.ui.datetime.DateTimeDialogFragment;

import com.melrenix.memospeo.layout.SpecialiFragment.CardAdapter;

import java.util.Calendar;
import java.util.TimeZone;

class ConfirmReopenListener implements DialogInterface.OnClickListener {

    final SpecialiReopenDialogRunnable runnable;

    ConfirmReopenListener(SpecialiReopenDialogRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // One Bundle serves both branches that pass arguments; the API 26 branch leaves it empty
        // and unused.
        Bundle bundle = new Bundle();
        // recupero lo stato dell'evento: 2=impegno, qualsiasi altro=scadenza
        if (runnable.menuListener.adapter.items.get(runnable.menuListener.position).getType() == 2) {
            DateTimeDialogFragment newFragment = new DateTimeDialogFragment();
            bundle.putInt("INDEX_ROW", runnable.menuListener.adapter.items.get(runnable.menuListener.position).getId());
            bundle.putInt("FREQUENZA", runnable.menuListener.adapter.items.get(runnable.menuListener.position).getFrequency());
            newFragment.setArguments(bundle);
            newFragment.show(runnable.menuListener.adapter.outerFragment().getFragmentManager(), "timePicker");
        } else {
            if (Build.VERSION.SDK_INT >= 26) {
                Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(runnable.menuListener.adapter.outerFragment().getContext(), runnable.menuListener.adapter, year, month, day);
                // The pending fields are set before show, so the adapter's date callback, which
                // fires only after the user picks, sees this event's id and due date.
                runnable.menuListener.adapter.pending_index = runnable.menuListener.adapter.items.get(runnable.menuListener.position).getId();
                runnable.menuListener.adapter.pending_date = runnable.menuListener.date;
                runnable.menuListener.adapter.pending_typology = 0;
                datePickerDialog.show();
            } else {
                // recupero l'indice del record corrente e specifico se la scadenza corrente è da valutare oppure no
                bundle.putInt("INDEX_ROW", runnable.menuListener.adapter.items.get(runnable.menuListener.position).getId());
                // The due date comes from the menu listener's date string, the same value the API
                // 26 path stores in pending_date.
                bundle.putString("DATA_SCADENZA", runnable.menuListener.date);
                bundle.putInt("EVASIONE", 0);
                CardAdapter.DatePickerFragment newFragment = runnable.menuListener.adapter.new DatePickerFragment();
                newFragment.setArguments(bundle);
                newFragment.show(runnable.menuListener.adapter.outerFragment().getFragmentManager(), "DatePicker");
                // In this branch the fragment and the activity dialog with id 0 are both
                // requested, one right after the other.
                runnable.menuListener.adapter.outerFragment().getActivity().showDialog(0);
            }
        }
    }
}

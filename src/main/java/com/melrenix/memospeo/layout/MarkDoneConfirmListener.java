package com.melrenix.memospeo.layout;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import java.util.Calendar;
import java.util.TimeZone;

class MarkDoneConfirmListener implements DialogInterface.OnClickListener {
    final EventMenuClickListener listener;
    MarkDoneConfirmListener(EventMenuClickListener listener) { this.listener = listener; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The picker result is delivered to the adapter. filterType, pendingDate and mode = 1 must
        // be set before the dialog shows, because the adapter's date callback reads them.
        listener.adapter.new DatePickerFragment();
        Calendar newCalendar = Calendar.getInstance(TimeZone.getDefault());
        DatePickerDialog datePickerDialog = new DatePickerDialog(listener.adapter.fragment.context, listener.adapter,
                newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        listener.adapter.filterType = listener.adapter.items.get(listener.position).getId();
        listener.adapter.pendingDate = listener.dueDate;
        listener.adapter.mode = 1;
        datePickerDialog.show();
    }
}

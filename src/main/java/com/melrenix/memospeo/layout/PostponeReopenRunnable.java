/*
 * Builds and shows the yes/no dialog for reopening the record held by an
 * EventMenuItemClickListener. The message carries the record's title and its start and end times,
 * formatted with the fragment's dateFormat. Yes goes to ReopenNestedConfirmListener and no goes to
 * ReopenNestedCancelListener.
 */
package com.melrenix.memospeo.layout;

import androidx.appcompat.app.AlertDialog;

import com.melrenix.memospeo.R;

class PostponeReopenRunnable implements Runnable {
    final EventMenuItemClickListener listener;
    PostponeReopenRunnable(EventMenuItemClickListener listener) { this.listener = listener; }

    @Override
    public void run() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(listener.rowHandler.fragment.getActivity());
        // The values come from the captured record rather than a list position, so a change in the
        // list does not alter which event the dialog names.
        alertDialogBuilder.setMessage(listener.rowHandler.fragment.getResources().getString(R.string.toast_snack_riapri_stato_evento,
                listener.record.getTitle(),
                listener.rowHandler.fragment.formatTimestamp(listener.record.getStartTime(), listener.rowHandler.fragment.dateFormat),
                listener.rowHandler.fragment.formatTimestamp(listener.record.getEndTime(), listener.rowHandler.fragment.dateFormat)));
        alertDialogBuilder.setPositiveButton(listener.rowHandler.fragment.getResources().getString(R.string.si), new ReopenNestedConfirmListener(this));
        alertDialogBuilder.setNegativeButton(listener.rowHandler.fragment.getResources().getString(R.string.no), new ReopenNestedCancelListener(this));
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialogBuilder.show();
    }
}

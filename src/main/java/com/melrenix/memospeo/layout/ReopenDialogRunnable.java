package com.melrenix.memospeo.layout;

import androidx.appcompat.app.AlertDialog;

import com.melrenix.memospeo.R;

/**
 * Builds the reopen confirmation dialog. It is posted through a Handler, so it can run after a
 * warning snackbar.
 */
class ReopenDialogRunnable implements Runnable {
    final EventMenuClickListener listener;
    ReopenDialogRunnable(EventMenuClickListener listener) { this.listener = listener; }

    @Override
    public void run() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(listener.adapter.fragment.getActivity());
        // The message is filled with the event title and its formatted start and end times, in
        // that argument order.
        alertDialogBuilder.setMessage(listener.adapter.fragment.getResources().getString(R.string.toast_snack_riapri_stato_evento,
                listener.adapter.items.get(listener.position).getTitle(),
                listener.adapter.formatTimestamp(listener.adapter.items.get(listener.position).getStartTime(), listener.adapter.fragment.timeFormat),
                listener.adapter.formatTimestamp(listener.adapter.items.get(listener.position).getEndTime(), listener.adapter.fragment.timeFormat)));
        alertDialogBuilder.setPositiveButton(listener.adapter.fragment.getResources().getString(R.string.si), new ReopenConfirmListener(this));
        alertDialogBuilder.setNegativeButton(listener.adapter.fragment.getResources().getString(R.string.no), new ReopenCancelListener(this));
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialogBuilder.show();
    }
}

/*
 * Runs after the delay chosen by RepeatEventMenuItemClickListener and shows the reopen
 * confirmation dialog for that listener's record. Both button listeners receive this runnable and
 * reach the record and date handler through its menuListener field.
 */
package com.melrenix.memospeo.layout;

import androidx.appcompat.app.AlertDialog;

import com.melrenix.memospeo.R;

class RepeatReopenRunnable implements Runnable {

    final RepeatEventMenuItemClickListener menuListener;

    RepeatReopenRunnable(RepeatEventMenuItemClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(menuListener.dateHandler.agenda.getActivity());
        // The message includes the title and both the start and due times, each formatted with the
        // agenda's dateFormat.
        builder.setMessage(menuListener.dateHandler.agenda.getResources().getString(R.string.toast_snack_riapri_stato_evento, menuListener.record.getTitle(),
                menuListener.dateHandler.agenda.formatTimestamp(menuListener.record.getStartTime(), menuListener.dateHandler.agenda.dateFormat), menuListener.dateHandler.agenda.formatTimestamp(menuListener.record.getDueTime(), menuListener.dateHandler.agenda.dateFormat)));
        // Only the positive button leads on to picking a new date; the dialog itself changes
        // nothing.
        builder.setPositiveButton(menuListener.dateHandler.agenda.getResources().getString(R.string.si), new RepeatReopenConfirmListener(this));
        builder.setNegativeButton(menuListener.dateHandler.agenda.getResources().getString(R.string.no), new RepeatReopenCancelListener(this));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }

}

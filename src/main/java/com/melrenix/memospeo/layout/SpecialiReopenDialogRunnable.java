/*
 * Builds and shows a yes/no alert that asks whether the item at the listener's position should be
 * reopened, with the fragment's activity as its context. The menu listener is the only shared
 * state: it supplies the adapter, that adapter's fragment and the position, and both button
 * handlers get this runnable.
 */
package com.melrenix.memospeo.layout;

import androidx.appcompat.app.AlertDialog.Builder;

import com.melrenix.memospeo.R;

class SpecialiReopenDialogRunnable implements Runnable {

    /**
     * Nothing is copied when this runnable is built, so menuListener.position must still be a
     * valid index into adapter.items when run executes.
     */
    final EventMenuListener menuListener;

    SpecialiReopenDialogRunnable(EventMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void run() {
        // modifica dell'impegno/scadenza con dialog per selezione data
        Builder builder = new Builder(menuListener.adapter.outerFragment().getActivity());
        // The message shows the name, completion date and due date, all read at run time from the item
        // at the stored position.
        builder.setMessage(menuListener.adapter.outerFragment().getResources().getString(R.string.toast_snack_riapri_stato_evento,
                menuListener.adapter.items.get(menuListener.position).getName(),
                menuListener.adapter.formatDate(menuListener.adapter.items.get(menuListener.position).getDoneDate(), menuListener.adapter.outerFragment().dateFormat),
                menuListener.adapter.formatDate(menuListener.adapter.items.get(menuListener.position).getDueDate(), menuListener.adapter.outerFragment().dateFormat)
        ));
        // Both button handlers receive this runnable, so they reach the same listener and position
        // through menuListener.
        builder.setPositiveButton(menuListener.adapter.outerFragment().getResources().getString(R.string.si), new ConfirmReopenListener(this));
        builder.setNegativeButton(menuListener.adapter.outerFragment().getResources().getString(R.string.no), new CancelReopenListener(this));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }
}

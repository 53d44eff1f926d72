/*
 * Negative-button handler for the delete confirmation built in EventMenuClickListener. It only
 * shows a notice; the event, its alarm and its database records are left as they were.
 */
package com.melrenix.memospeo.layout;

import android.content.DialogInterface;
import android.graphics.Color;

import com.google.android.material.snackbar.Snackbar;
import com.melrenix.memospeo.R;

class DeleteCancelListener implements DialogInterface.OnClickListener {
    final EventMenuClickListener listener;
    DeleteCancelListener(EventMenuClickListener listener) { this.listener = listener; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AgendaFragment fragmentRef = listener.adapter.fragment;
        // The snackbar uses the long duration, a dark red background and white text, the same
        // styling the other cancel handlers use.
        AgendaFragment.makeColoredSnackbar(fragmentRef.rootView, fragmentRef.getResources().getString(R.string.toast_snack_operazione_annullata),
                Snackbar.LENGTH_LONG, fragmentRef.getResources().getColor(R.color.md_red_900), Color.WHITE).show();
    }
}

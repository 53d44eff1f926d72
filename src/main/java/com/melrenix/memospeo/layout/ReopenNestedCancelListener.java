/*
 * Negative-button handler for the dialog built by PostponeReopenRunnable. It reaches the fragment
 * through the runnable's listener and rowHandler, and only shows the long, dark red cancel
 * snackbar.
 */
package com.melrenix.memospeo.layout;

import android.content.DialogInterface;
import android.graphics.Color;

import com.google.android.material.snackbar.Snackbar;
import com.melrenix.memospeo.R;

class ReopenNestedCancelListener implements DialogInterface.OnClickListener {
    final PostponeReopenRunnable runnable;
    ReopenNestedCancelListener(PostponeReopenRunnable runnable) { this.runnable = runnable; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AgendaFragment fragmentRef = runnable.listener.rowHandler.fragment;
        AgendaFragment.makeColoredSnackbar(fragmentRef.rootView, fragmentRef.getResources().getString(R.string.toast_snack_operazione_annullata),
                Snackbar.LENGTH_LONG, fragmentRef.getResources().getColor(R.color.md_red_900), Color.WHITE).show();
    }
}

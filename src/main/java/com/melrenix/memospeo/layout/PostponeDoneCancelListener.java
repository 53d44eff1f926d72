/*
 * Negative-button handler reached through an EventMenuItemClickListener. It shows the long, dark
 * red cancel snackbar on the fragment's root view and leaves the record and the database
 * untouched.
 */
package com.melrenix.memospeo.layout;

import android.content.DialogInterface;
import android.graphics.Color;

import com.google.android.material.snackbar.Snackbar;
import com.melrenix.memospeo.R;

class PostponeDoneCancelListener implements DialogInterface.OnClickListener {
    final EventMenuItemClickListener listener;
    PostponeDoneCancelListener(EventMenuItemClickListener listener) { this.listener = listener; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AgendaFragment fragmentRef = listener.rowHandler.fragment;
        AgendaFragment.makeColoredSnackbar(fragmentRef.rootView, fragmentRef.getResources().getString(R.string.toast_snack_operazione_annullata),
                Snackbar.LENGTH_LONG, fragmentRef.getResources().getColor(R.color.md_red_900), Color.WHITE).show();
    }
}

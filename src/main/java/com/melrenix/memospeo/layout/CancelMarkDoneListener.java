/*
 * Shows a red snackbar with white text over the list fragment's view when the user answers no to
 * the mark-as-done question built in EventMenuListener. Nothing is written, and the adapter's
 * pending date fields are left untouched.
 */
package com.melrenix.memospeo.layout;

import android.content.DialogInterface;
import android.graphics.Color;

import com.melrenix.memospeo.R;

class CancelMarkDoneListener implements DialogInterface.OnClickListener {

    /**
     * Read only to reach the adapter's outer fragment, which supplies the view, string and colour.
     */
    final EventMenuListener menuListener;

    CancelMarkDoneListener(EventMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Mostro un toast che avvisa dell'operazione annullata
        SpecialiFragment.makeColoredSnackbar(menuListener.adapter.outerFragment().getView(),
                menuListener.adapter.outerFragment().getResources().getString(R.string.toast_snack_operazione_annullata),
                0,
                menuListener.adapter.outerFragment().getResources().getColor(R.color.md_red_900),
                Color.WHITE).show();
    }
}

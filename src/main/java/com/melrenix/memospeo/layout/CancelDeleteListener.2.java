package com.melrenix.memospeo.layout;

import android.content.DialogInterface;
import android.graphics.Color;

import com.melrenix.memospeo.R;

/**
 * Negative button of the delete confirmation dialog: it deletes nothing and only shows a red
 * snackbar saying the operation was cancelled.
 */
class CancelDeleteListener implements DialogInterface.OnClickListener {

    final EventMenuListener menuListener;

    CancelDeleteListener(EventMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Mostro un toast che avvisa dell'operazione annullata
        SpecialiFragment.makeColoredSnackbar(
                menuListener.adapter.fragment.H(),
                menuListener.adapter.fragment.A().getString(R.string.toast_snack_operazione_annullata),
                0,
                menuListener.adapter.fragment.A().getColor(R.color.md_red_900),
                Color.WHITE).l();
    }
}

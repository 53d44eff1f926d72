package com.melrenix.memospeo.layout;

import android.content.DialogInterface;
import android.graphics.Color;

import com.melrenix.memospeo.R;

/**
 * Negative button of the reopen dialog: nothing is reopened and only the red cancelled snackbar is
 * shown.
 */
class CancelReopenListener implements DialogInterface.OnClickListener {

    final ReopenDialogRunnable runnable;

    CancelReopenListener(ReopenDialogRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SpecialiFragment.makeColoredSnackbar(
                runnable.menuListener.adapter.fragment.H(),
                runnable.menuListener.adapter.fragment.A().getString(R.string.toast_snack_operazione_annullata),
                0,
                runnable.menuListener.adapter.fragment.A().getColor(R.color.md_red_900),
                Color.WHITE).l();
    }
}

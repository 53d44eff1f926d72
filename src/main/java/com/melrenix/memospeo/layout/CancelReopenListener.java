/*
 * Shows the same red snackbar as the other cancel listeners when the reopen question is declined,
 * reaching the fragment through the runnable's menu listener; nothing is written to the database.
 */
package com.melrenix.memospeo.layout;

import android.content.DialogInterface;
import android.graphics.Color;

import com.melrenix.memospeo.R;

class CancelReopenListener implements DialogInterface.OnClickListener {

    /**
     * Only its menuListener is read, to reach the adapter and its outer fragment.
     */
    final SpecialiReopenDialogRunnable runnable;

    CancelReopenListener(SpecialiReopenDialogRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SpecialiFragment.makeColoredSnackbar(
                runnable.menuListener.adapter.outerFragment().getView(),
                runnable.menuListener.adapter.outerFragment().getResources().getString(R.string.toast_snack_operazione_annullata),
                0,
                runnable.menuListener.adapter.outerFragment().getResources().getColor(R.color.md_red_900),
                Color.WHITE).show();
    }
}

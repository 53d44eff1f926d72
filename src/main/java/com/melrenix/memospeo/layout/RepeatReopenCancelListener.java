/*
 * Handles the negative button of the reopen dialog that RepeatReopenRunnable builds. It changes no
 * record and only shows a cancellation snackbar, reaching the agenda fragment through the
 * runnable's menu listener and its date handler.
 */
package com.melrenix.memospeo.layout;

import android.content.DialogInterface;
import android.graphics.Color;

import com.melrenix.memospeo.R;

/**
 * This is the negative answer of the reopen dialog. It only shows a cancellation snackbar.
 */
class RepeatReopenCancelListener implements DialogInterface.OnClickListener {
    /**
     * Kept only to reach the agenda fragment, which supplies the root view, string and colour.
     */
    final RepeatReopenRunnable reopenRunnable;

    RepeatReopenCancelListener(RepeatReopenRunnable reopenRunnable) {
        this.reopenRunnable = reopenRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AgendaFragment.makeColoredSnackbar(reopenRunnable.menuListener.dateHandler.agenda.rootView, reopenRunnable.menuListener.dateHandler.agenda.getResources().getString(R.string.toast_snack_operazione_annullata),
                0, reopenRunnable.menuListener.dateHandler.agenda.getResources().getColor(R.color.md_red_900), Color.WHITE).show();
    }

}

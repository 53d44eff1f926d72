/*
 * Negative-button listener for the delete dialog in RepeatEventMenuItemClickListener. It changes
 * no data and only shows a red cancel notice on the agenda's root view, whichever button value it
 * receives.
 */
package com.melrenix.memospeo.layout;

import android.content.DialogInterface;
import android.graphics.Color;

import com.melrenix.memospeo.R;

class RepeatDeleteCancelListener implements DialogInterface.OnClickListener {
    final RepeatEventMenuItemClickListener menuListener;

    RepeatDeleteCancelListener(RepeatEventMenuItemClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AgendaFragment.makeColoredSnackbar(menuListener.dateHandler.agenda.rootView, menuListener.dateHandler.agenda.getResources().getString(R.string.toast_snack_operazione_annullata),
                0, menuListener.dateHandler.agenda.getResources().getColor(R.color.md_red_900), Color.WHITE).show();
    }

}

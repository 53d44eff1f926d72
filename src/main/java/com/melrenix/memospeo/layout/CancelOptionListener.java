/*
 * Negative-button handler for the delete confirmation that NoteOptionsListener builds. It leaves
 * the note alone and shows a long red snackbar with white text, made from
 * toast_snack_operazione_annullata, anchored on the fragment's view.
 */
package com.melrenix.memospeo.layout;

import android.content.DialogInterface;
import android.graphics.Color;

import com.google.android.material.snackbar.Snackbar;
import com.melrenix.memospeo.R;

class CancelOptionListener implements DialogInterface.OnClickListener {
    /**
     * Used only to reach the fragment for its view, string and colour resources.
     */
    final NoteOptionsListener listener;

    CancelOptionListener(NoteOptionsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        Snackbar snackbar;
        snackbar = NotesFragment.createColoredSnackbar(listener.fragment.fragmentView, listener.fragment.getResources().getString(R.string.toast_snack_operazione_annullata), Snackbar.LENGTH_LONG, listener.fragment.getResources().getColor(R.color.md_red_900), Color.WHITE);

        snackbar.show();
    }
}

/*
 * Click handler for the edit icon in the note preview dialog: it opens the editor for the note at
 * the listener's position, then closes the dialog.
 */
package com.melrenix.memospeo.layout;

import android.app.Dialog;
import android.view.View;

class EditClickListener implements View.OnClickListener {
    final NoteDialogListener listener;
    final Dialog dialog;


    EditClickListener(NoteDialogListener listener, Dialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        listener.fragment.openNoteEditor(listener.position);

        // Closes the preview so it does not stay on screen above the editor fragment that replaces
        // the list.
        dialog.dismiss();
    }
}

/*
 * Positive-button handler for the delete confirmation opened from NoteOptionsListener. It deletes
 * the note, its editor settings and its reminders by id, cancels its alarm, shows a two-second
 * snackbar, rebuilds the list and clears the stored clipboard text.
 */
package com.melrenix.memospeo.layout;

import android.content.DialogInterface;

import com.google.android.material.snackbar.Snackbar;
import com.melrenix.memospeo.R;

class NoteDeleteConfirmListener implements DialogInterface.OnClickListener {

    final NoteOptionsListener listener;

    NoteDeleteConfirmListener(NoteOptionsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        // Works from the stored note id rather than a list position, so a change to fragment.notes
        // after the options dialog opened does not change which note is deleted.
        listener.fragment.database.deleteNote(listener.noteId);
        listener.fragment.database.deleteEditorSettings(listener.noteId);
        listener.fragment.database.deleteAppuntoNotifications(listener.noteId);

        listener.fragment.cancelNotification(listener.noteId);

        Snackbar snackbar;
        snackbar = NotesFragment.createColoredSnackbar(listener.fragment.fragmentView, listener.fragment.getResources().getString(R.string.delete_appunto), 2000, listener.fragment.getResources().getColor(R.color.md_teal_700), listener.fragment.getResources().getColor(R.color.white));

        snackbar.show();
        listener.fragment.setupNoteList(listener.fragment.getView());

        // Stores an empty string so checkClipboard no longer finds a match and may offer the same
        // clipboard text again now that the note holding it can be gone.
        NotesFragment.savePreference(NotesFragment.SNACKBAR_PREFERENCE, "", listener.fragment.getActivity());

    }
}

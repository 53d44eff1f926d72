/*
 * Positive-button handler for the delete confirmation opened from NoteDialogListener. It removes
 * the note, its editor settings and its reminder rows from the database, cancels its pending
 * alarm, reports the deletion in a snackbar and rebuilds the list from the database.
 */
package com.melrenix.memospeo.layout;

import android.content.DialogInterface;

import com.google.android.material.snackbar.Snackbar;
import com.melrenix.memospeo.R;

class DeleteClickListener implements DialogInterface.OnClickListener {
    final NoteDialogListener listener;

    DeleteClickListener(NoteDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {

        // Each of these four calls looks up the note by listener.position in fragment.notes, so
        // the list must still match the row picked when the dialog opened, and all four must run
        // before setupNoteList replaces notes.
        listener.fragment.database.deleteNote(listener.fragment.notes.get(listener.position).getId());
        listener.fragment.database.deleteEditorSettings(listener.fragment.notes.get(listener.position).getId());
        listener.fragment.database.deleteAppuntoNotifications(listener.fragment.notes.get(listener.position).getId());
        listener.fragment.cancelNotification(listener.fragment.notes.get(listener.position).getId());

        Snackbar snackbar;
        // A duration that is not one of the LENGTH constants is taken as milliseconds, so this
        // snackbar stays for ten seconds.
        snackbar = NotesFragment.createColoredSnackbar(listener.fragment.fragmentView, listener.fragment.getResources().getString(R.string.delete_appunto), 10000, listener.fragment.getResources().getColor(R.color.md_teal_700), listener.fragment.getResources().getColor(R.color.white));

        snackbar.show();
        // Rebuilding reloads notes from the database, so the deleted row disappears and the page
        // starts again at the first ten notes.
        listener.fragment.setupNoteList(listener.fragment.getView());


    }
}

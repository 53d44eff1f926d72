/*
 * Click handler for the copy icon in the note preview dialog: it puts the shown note text on the
 * clipboard through the fragment, then confirms with a long toast.
 */
package com.melrenix.memospeo.layout;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melrenix.memospeo.R;

class CopyClickListener implements View.OnClickListener {
    final NoteDialogListener listener;
    final TextView textView;


    CopyClickListener(NoteDialogListener listener, TextView textView) {
        this.listener = listener;
        this.textView = textView;
    }

    @Override
    public void onClick(View v) {
        // Reads the text when the click happens, so it copies whatever the view shows at that
        // moment, not the text at construction time.
        listener.fragment.copyToClipboard(textView.getText().toString());
        Toast.makeText(listener.fragment.getActivity(), listener.fragment.getResources().getString(R.string.clipboard), Toast.LENGTH_LONG).show();
    }
}

/*
 * Click handler for the share icon in the note preview dialog: it shares the styled note text view
 * as a JPEG through the fragment, asking for storage permission first on Android 6.0 (API 23) and
 * later.
 */
package com.melrenix.memospeo.layout;

import android.os.Build;
import android.view.View;
import android.widget.TextView;

class ShareClickListener implements View.OnClickListener {
    final NoteDialogListener listener;
    final TextView textView;


    ShareClickListener(NoteDialogListener listener, TextView textView) {
        this.listener = listener;
        this.textView = textView;
    }

    @Override
    public void onClick(View v) {

        // From API 23 on, the image is shared only when storage permission is already granted;
        // otherwise a permission request is made and the user has to tap again after granting.
        // Earlier versions share straight away.
        if (Build.VERSION.SDK_INT >= 23) {
            if (listener.fragment.hasStoragePermission()) {

                listener.fragment.shareImage(textView);
            } else {
                listener.fragment.requestStoragePermission();
            }

        } else {
            listener.fragment.shareImage(textView);
        }

    }
}

/*
 * Handles the action list that NotesFragment opens after a locked note's password has been
 * entered. Choice 0 builds a preview dialog that shows the note text with its saved style and its
 * reminder, with icons for share, copy, edit and close; choice 1 opens the editor; choice 2 asks
 * for confirmation before deleting. Every branch finds the note through fragment.notes at the
 * stored position, and this object is handed to the icon and button listeners, which read fragment
 * and position from it.
 */
package com.melrenix.memospeo.layout;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.melrenix.memospeo.R;

import app.model.note.AppuntoReminder;
import app.model.note.NoteStyle;

/**
 * Receives the index of the tapped item from an items dialog; the indices follow the order of the
 * choices array built by the fragment's lock dialog.
 */
class NoteDialogListener implements DialogInterface.OnClickListener {
    final NotesFragment fragment;
    /**
     * Index into fragment.notes, not a database id; it is turned into an id through
     * notes.get(position) each time it is needed.
     */
    final int position;


    NoteDialogListener(NotesFragment fragment, int pos) {
        position = pos;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {


        // 0 shows the preview, 1 opens the editor, 2 asks to delete; any other index does nothing.
        switch (which) {
            case 0:

                // Truncated to whole pixels; on a 1080 x 1920 px screen this gives 972 px wide and
                // 1152 px high for the text area.
                int width = (int) (fragment.getResources().getDisplayMetrics().widthPixels * 0.90); // 90% of device width
                int height = (int) (fragment.getResources().getDisplayMetrics().heightPixels * 0.60); // 60% of device height

                final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(fragment.context);
                // Applied to the note text view below, not to the dialog, so the text area gets
                // this fixed size and scrolls inside it.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
                final View dialogLayout = inflater.inflate(R.layout.dialog_lock_note_show, null);
                LinearLayoutCompat layoutReminder = (LinearLayoutCompat) dialogLayout.findViewById(R.id.linear_secret_alarm);
                TextView reminderText = (TextView) dialogLayout.findViewById(R.id.item_title_lock);


                // With several reminder rows the last one processed decides the visibility, text
                // and colours, because each pass overwrites the same views.
                for (AppuntoReminder appuntoReminder : fragment.database.listAppuntoNotifications(fragment.notes.get(position).getId(), "index")) {
                    // An empty time means no reminder is set, so the whole reminder strip is
                    // hidden.
                    if (appuntoReminder.getTime().equals("")) {
                        layoutReminder.setVisibility(View.GONE);
                    } else {
                        // The stored time is a millisecond count as text; dividing by 1000 gives
                        // the seconds that formatDate expects, so "1500000000123" becomes
                        // 1500000000 and the milliseconds are dropped. Date and time use the same
                        // instant with the date pattern and the clock pattern.
                        String desc = fragment.getString(R.string.promemoria_note4, fragment.formatDate(Long.parseLong(appuntoReminder.getTime()) / 1000, fragment.datePattern), fragment.formatDate(Long.parseLong(appuntoReminder.getTime()) / 1000, fragment.getTimeFormat()));
                        layoutReminder.setVisibility(View.VISIBLE);
                        reminderText.setText(desc);

                        // State 0 gets teal colours, any other state red, matching the green and
                        // red badges in the list rows.
                        if (appuntoReminder.getState() == 0) {
                            layoutReminder.setBackgroundColor(fragment.getResources().getColor(R.color.md_teal_50));
                            reminderText.setTextColor(fragment.getResources().getColor(R.color.md_teal_800));
                        } else {
                            layoutReminder.setBackgroundColor(fragment.getResources().getColor(R.color.md_red_50));
                            reminderText.setTextColor(fragment.getResources().getColor(R.color.md_red_800));
                        }

                    }


                }

                final ImageView imageShare = (ImageView) dialogLayout.findViewById(R.id.image_share);
                final ImageView imageCopy = (ImageView) dialogLayout.findViewById(R.id.image_copy);
                final ImageView imageEdit = (ImageView) dialogLayout.findViewById(R.id.image_edit);
                final ImageView imageOk = (ImageView) dialogLayout.findViewById(R.id.image_done);


                final TextView nameNote = (TextView) dialogLayout.findViewById(R.id.text_lock);
                // Together with the fixed size set next, this lets long notes scroll inside the
                // text view instead of growing the dialog.
                nameNote.setMovementMethod(new ScrollingMovementMethod());
                nameNote.setLayoutParams(layoutParams);

                // A zero background or text colour leaves the view's current colour; when several
                // style rows exist, the later ones override the earlier ones.
                for (NoteStyle noteStyle : fragment.database.listEditorSettings(fragment.notes.get(position).getId())) {
                    int backColor = noteStyle.getBackgroundColor();
                    if (backColor != 0) {
                        nameNote.setBackgroundColor(backColor);
                    }

                    int textColor = noteStyle.getTextColor();
                    if (textColor != 0) {
                        nameNote.setTextColor(textColor);
                    }

                    int boldStyle = noteStyle.getBold();
                    int italicStyle = noteStyle.getItalic();

                    // Bold and italic flags equal to 1 choose one of four Typeface styles; for
                    // example bold 1 and italic 0 gives BOLD, and both at 0 give NORMAL.
                    if (boldStyle == 1) {
                        if (italicStyle == 1) {
                            nameNote.setTypeface(null, Typeface.BOLD_ITALIC);
                        } else {
                            nameNote.setTypeface(null, Typeface.BOLD);
                        }
                    } else {
                        if (italicStyle == 1) {
                            nameNote.setTypeface(null, Typeface.ITALIC);
                        } else {
                            nameNote.setTypeface(null, Typeface.NORMAL);
                        }
                    }

                    if (italicStyle == 1) {
                        if (boldStyle == 1) {
                            nameNote.setTypeface(null, Typeface.BOLD_ITALIC);
                        } else {
                            nameNote.setTypeface(null, Typeface.ITALIC);
                        }
                    } else {
                        if (boldStyle == 1) {
                            nameNote.setTypeface(null, Typeface.BOLD);
                        } else {
                            nameNote.setTypeface(null, Typeface.NORMAL);
                        }
                    }

                    int underlineStyle = noteStyle.getUnderline();
                    if (underlineStyle == 1) {
                        nameNote.setPaintFlags(nameNote.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);// set underline text
                    } else {
                        // Clears only the underline flag.
                        nameNote.setPaintFlags(nameNote.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                    }

                    int textSize = noteStyle.getTextSize();
                    // The stored size is applied in sp, so 16 is shown as 16 sp scaled by the
                    // user's font setting.
                    nameNote.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                }

                // The text is set after the styling loop, so it is drawn with whatever typeface,
                // colours and size the last style row left.
                nameNote.setText(fragment.notes.get(position).getText());


                builder.setView(dialogLayout);
                // The dialog is created from the builder that holds the inflated layout, so the
                // icon views found above belong to the dialog that is shown.
                final Dialog dialog2 = builder.create();
                dialog2.show();

                // Share and copy both act on the styled text view; share renders it to an image,
                // copy uses its plain text.
                imageShare.setOnClickListener(new ShareClickListener(this, nameNote));
                imageCopy.setOnClickListener(new CopyClickListener(this, nameNote));

                // The edit listener gets this dialog so it can dismiss it after starting the
                // editor.
                imageEdit.setOnClickListener(new EditClickListener(this, dialog2));

                imageOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog2.dismiss();


                    }
                });


                break;

            case 1:

                // The note is opened in the editor straight away, with no preview.
                fragment.openNoteEditor(position);

                break;

            case 2:

                // The delete confirmation gets this listener so both buttons can reach the
                // fragment and the position of the note to delete.
                androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(fragment.context);
                alert.setMessage(fragment.getResources().getString(R.string.ask_appunto));

                alert.setPositiveButton(fragment.getResources().getString(R.string.si), new DeleteClickListener(this));
                alert.setNegativeButton(fragment.getResources().getString(R.string.no), new CancelDeleteListener(this));

                alert.setIcon(android.R.drawable.ic_dialog_alert);
                alert.show();

                break;


        }
    }

}

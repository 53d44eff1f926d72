/*
 * Handles the long-press menu of an unlocked note card. The fragment builds the choices with four
 * entries, or five when the note has a photo, and the indices here follow that order: 0 confirms
 * and deletes, 1 shares the card as an image, 2 shares the text, 3 copies it and 4 previews the
 * photo. The note is carried by its database id together with the card view, text and photo bytes
 * taken when the menu opened, so nothing here depends on list positions.
 */
package com.melrenix.memospeo.layout;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.google.android.material.snackbar.Snackbar;
import com.melrenix.memospeo.R;

import java.io.ByteArrayInputStream;

class NoteOptionsListener implements DialogInterface.OnClickListener {
    final NotesFragment fragment;
    /**
     * Database id of the note, used by the delete confirmation that receives this listener.
     */
    final int noteId;
    /**
     * The card view as bound in the list; sharing renders this view into a JPEG.
     */
    final CardView cardView;
    /**
     * The note text as shown in the row when the long press happened.
     */
    final String text;
    /**
     * Raw encoded image bytes of the note photo; null when the note has no photo, in which case
     * the menu has no fifth choice and case 4 is not reached from the list.
     */
    final byte[] photo;


    NoteOptionsListener(NotesFragment fragment, int id, CardView v, String s, byte[] b) {
        this.fragment = fragment;
        noteId = id;
        cardView = v;
        text = s;
        photo = b;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {


        switch (which) {
            case 0:

                // The confirmation's buttons get this listener so they can reach noteId and the
                // fragment.
                androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(fragment.context);
                alert.setMessage(fragment.getResources().getString(R.string.ask_appunto));

                alert.setPositiveButton(fragment.getResources().getString(R.string.si), new NoteDeleteConfirmListener(this));
                alert.setNegativeButton(fragment.getResources().getString(R.string.no), new CancelOptionListener(this));

                alert.setIcon(android.R.drawable.ic_dialog_alert);
                alert.show();

                break;

            case 1:


                // Storage permission is checked at run time only on API 23 and later. Sharing goes
                // ahead only if the permission is already granted; otherwise
                // requestStoragePermission asks for it.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (fragment.hasStoragePermission()) {

                        fragment.shareImage(cardView);
                    } else {
                        fragment.requestStoragePermission();
                    }

                } else {
                    fragment.shareImage(cardView);
                }


                break;

            case 2:

                fragment.shareText(text);

                break;
            case 3:
                // The clipboard keeps the plain note text; the snackbar only confirms and stays
                // for 5000 ms.
                fragment.copyToClipboard(text);

                Snackbar snackbar;
                snackbar = NotesFragment.createColoredSnackbar(fragment.fragmentView, fragment.getResources().getString(R.string.clipboard), 5000, fragment.getResources().getColor(R.color.md_teal_700), fragment.getResources().getColor(R.color.white));

                snackbar.show();

                break;

            case 4:


                // A preview dialog that shows the photo decoded at full size from the stored
                // bytes.
                final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(fragment.getActivity());

                final View dialogView = fragment.getActivity().getLayoutInflater().inflate(R.layout.photo_preview, null);

                final ImageView preview = (ImageView) dialogView.findViewById(R.id.preview_image);
                // Decoded without sampling, so the bitmap has the photo's full pixel size and
                // memory cost.
                final Bitmap bmp = BitmapFactory.decodeStream(new ByteArrayInputStream(photo));
                preview.setImageBitmap(bmp);

                builder.setView(dialogView);
                final Dialog dialog2 = builder.create();

                // Tapping the image closes the preview; the bitmap is taken out of the view before
                // it is recycled so the view never draws a recycled bitmap.
                preview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        preview.setImageBitmap(null);
                        bmp.recycle();
                        dialog2.dismiss();
                    }
                });
                dialog2.show();


                break;

        }
    }


}

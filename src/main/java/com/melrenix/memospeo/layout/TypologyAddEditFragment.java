/*
 * Runs a form screen that creates a new typology, or edits a saved one, with a name, an icon, an
 * icon background color, a tint and a list of sub-typology names. onCreateView binds the views and
 * reads the "ADD_EDIT" and "ROW" arguments. It then calls populateForm, which creates the
 * DatabaseHelper that every later database call uses and, in "MODIFICA" mode, loads the saved row
 * and its sub-typologies. Dialogs, color pickers and voice input change the form state held in
 * fields. The toolbar save item then calls updateTypology or insertTypology, each of which writes
 * to the database and replaces this fragment with the typology list.
 */
package com.melrenix.memospeo.layout;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.storage.DatabaseHelper;
import app.model.purchase.Purchase;
import app.model.settings.DisplayPreference;
import app.model.reminder.Reminder;
import app.model.reminder.ReminderDetail;
import app.core.base.helper.ActionHelper;
import app.core.base.ui.ColorPickerDialog;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melrenix.memospeo.R;
import com.melrenix.memospeo.UtilityClass.FlowLayout;
import com.melrenix.memospeo.UtilityClass.TopIconAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles its own clicks for the name field, the icon, the sub-typology microphone, the
 * add-sub-typology link and the delete-all button, all dispatched by view ID in onClick.
 */
public class TypologyAddEditFragment extends Fragment implements View.OnClickListener{

    // onActivityResult code for voice input requests
    private static final int SPEECH_REQUEST_CODE_11 = 100;
    private static final int SPEECH_REQUEST_CODE_12 = 200;
    private static final int SPEECH_REQUEST_CODE_13 = 300;

    // Current toast instance, shown repeatedly by the countdown
    private Toast toast;

    // Root layout whose background follows the theme
    RelativeLayout backgroundLayout;
    // Current toolbar color
    int toolbarColor;
    /**
     * Background color last shown behind the icon; insertTypology receives this value as the saved
     * background color.
     */
    int previewColor = 0;
    /**
     * Tint last applied to the icon; insertTypology receives this value as the saved tint.
     */
    int iconTint = 0;

    // TextViews
    TextView subTypologyCountView, emptyView, cancelButton;

    /**
     * Holds the typology name; only the name dialog's positive button writes to it, and only with
     * non-blank text.
     */
    TextView nameView;
    /**
     * The usage views sit inside usageLayout, which populateForm shows only in "MODIFICA" mode.
     */
    TextView usageTextView, usageCountView, addSuggestionView;

    // ImageViews
    ImageView iconView, iconPreviewView;

    // LinearLayout
    LinearLayoutCompat usageLayout;
    /**
     * Shows one badge view per pending sub-typology; its child count is what
     * updateSubTypologyCount displays.
     */
    private FlowLayout subTypologyContainer;

    // Floating action menu of the activity, hidden here
    FloatingActionMenu floatingMenu;

    /**
     * Created in populateForm, so any method that reads it (onResume, configureToolbar, showAd,
     * the save paths) must run after onCreateView has called populateForm.
     */
    DatabaseHelper database;

    // Text field of the input dialog
    EditText inputEditText;

    // Operation (ADD/EDIT) and typology row ID
    String mode;
    /**
     * iconBackgroundColor and iconTintColor are what updateTypology saves and what the pickers
     * start from in edit mode. savedIconColor is the background read from the database, and
     * iconIndex is the position in the 32-icon list. rowId comes from the arguments, and
     * insertTypology overwrites it with the new row's ID.
     */
    int rowId, savedIconColor, iconIndex, iconBackgroundColor, iconTintColor;

    // Subtypology lists
    public ArrayList<String> pendingSubTypologies;
    /**
     * IDs of the sub-typology rows saved before editing, filled only by populateForm in "MODIFICA"
     * mode; updateTypology deletes each of them before reinserting the pending list.
     */
    public ArrayList<Integer> subTypologyIds;
    /**
     * Names parallel to subTypologyIds, index for index; updateTypology uses this list's size to
     * bound the delete loop, so both lists must grow together.
     */
    public ArrayList<String> subTypologyNames;

    /**
     * Drawable IDs in grid order; the icon picker shows them and setIconIndex maps the chosen
     * position to the same icon by resource name.
     */
    Integer[] iconResIds;

    /**
     * Starts the system speech recognizer with a free-form model in the device language; the
     * result arrives in onActivityResult under the given request code. With no recognizer
     * installed, it shows a two-second toast instead.
     */
    private void startVoiceInput(int requestCode) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(R.string.speech_supported));
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            showTimedToast(2000, getResources().getString(R.string.speech_not_supported));
        }
    }

    /**
     * Formats the current moment as year-month-day and 24-hour hour:minute:second in the default
     * locale; it is stored as the timestamp of every typology and sub-typology row written here.
     */
    private String currentTimestamp() {
        String datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        return datetime;
    }

    public static void hideKeyboard(@NonNull Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        // If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // Flag 0 asks for the keyboard to be hidden with no extra conditions.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Opens the color picker for the circle behind the icon. A pick stores the color in
     * iconBackgroundColor and redraws the preview, which also animates the status bar toward that
     * color.
     */
    private void pickIconColor() {

        // Start from the saved background color when editing
        int colorIcon = 0xffff0000;
        // New typologies start the picker at opaque red; edits start at the saved background
        // color.
        if ("MODIFICA".equals(mode)) {
            colorIcon = iconBackgroundColor;
        }

        ColorPickerDialog dialog = new ColorPickerDialog(getActivity(), colorIcon, new ColorPickerDialog.OnColorSelectedListener() {

            @Override
            public void onColorSelected(int color) {
                iconBackgroundColor = color;
                setIconPreview(color);
            }
        });

        dialog.show();
    }

    /**
     * Opens the color picker for the icon tint and stores a pick in iconTintColor while applying
     * it to the icon at once.
     */
    private void pickTintColor() {

        // Start from the saved tint color when editing
        int colorTint = 0xffffffff;
        // New typologies start the picker at opaque white; edits start at the saved tint.
        if ("MODIFICA".equals(mode)) {
            colorTint = iconTintColor;
        }

        ColorPickerDialog dialog = new ColorPickerDialog(getActivity(), colorTint, new ColorPickerDialog.OnColorSelectedListener() {

            @Override
            public void onColorSelected(int color) {
                iconTintColor = color;
                setIconTint(color);
            }
        });

        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports this screen to Firebase Analytics only while the fragment is attached;
        // getActivity() is null otherwise.
        final Activity activity = getActivity();
        if (activity != null) {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
            analytics.setCurrentScreen(getActivity(), getResources().getString(R.string.screen_analytics_tipologie_nuova),
                    TypologyAddEditFragment.class.getSimpleName());
        }

        // Initial RelativeLayout background color
        backgroundLayout = getActivity().findViewById(R.id.relative_first);

        // Each settings row overwrites theme, so the last row returned decides. With no rows the
        // value stays 0, which is treated as the light theme.
        int theme = 0;
        for (DisplayPreference setting : database.listGeneralSettings()) {
            theme = setting.getTheme();
        }

        if (theme == 0) {
            // light
            backgroundLayout.setBackgroundColor(getResources().getColor(R.color.md_white_1000));
        } else {
            // dark
            backgroundLayout.setBackgroundColor(getResources().getColor(R.color.md_black_1000));
        }

    }

    /**
     * Animates from the last color passed in to the new one over the duration in
     * valore_fade_toolbar. It then records the new color as the start of the next call, so
     * successive picks fade from one to the next.
     */
    public void animateToolbarColor(int iconColor) {

        int colorFrom = toolbarColor;
        int colorTo = iconColor;

        // Two animators run over the same range; only the second one's listener changes anything
        // on screen.
        ValueAnimator colorAnimation1 = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);

        ValueAnimator colorAnimation2 = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);

        colorAnimation1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
            }
        });

        // Sets the window's status bar color on each frame. Any exception, for example when the
        // fragment is detached mid-animation and getActivity() is null, is logged and that frame
        // is skipped.
        colorAnimation2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                try {
                    getActivity().getWindow().setStatusBarColor((int) animator.getAnimatedValue());
                }
                catch (Exception e) {
                    Log.d("OK", "error ChangeColorToolbar");
                }
            }
        });

        colorAnimation1.setDuration(getResources().getInteger(R.integer.valore_fade_toolbar));
        colorAnimation1.setStartDelay(0);
        colorAnimation1.start();

        colorAnimation2.setDuration(getResources().getInteger(R.integer.valore_fade_toolbar));
        colorAnimation2.setStartDelay(0);
        colorAnimation2.start();

        // Stored before the animation ends, so a second call during the fade starts from the
        // target color rather than from the color currently on screen.
        toolbarColor = iconColor;
    }

    /**
     * Resolves the 32 icons by resource name in the same order as iconResIds and the picker grid,
     * so grid position 3 gives the school icon in both. Positions outside 0 to 31 throw
     * ArrayIndexOutOfBoundsException.
     */
    public void setIconIndex(int position_one) {
        // Typology icons, in the same order as the picker grid
        Integer[] mThumbIds = new Integer[]{
                getResources().getIdentifier("ic_list_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_account_balance_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_cake_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_school_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_location_city_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_beach_access_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_fitness_center_black_48dp", "drawable", getActivity().getPackageName()
                ),
                getResources().getIdentifier("ic_free_breakfast_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_business_center_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_kitchen_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_casino_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_build_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_motorcycle_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_directions_car_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_restaurant_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_hotel_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_local_pharmacy_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_spa_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_child_friendly_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_favorite_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_sentiment_very_satisfied_black_48dp", "drawable", getActivity().getPackageName()
                ),
                getResources().getIdentifier("ic_event_seat_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_shopping_cart_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_radio_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_local_florist_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("baseline_fastfood_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("baseline_pets_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("baseline_event_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("baseline_assignment_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("baseline_call_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("baseline_email_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("baseline_alternate_email_black_48dp", "drawable", getActivity().getPackageName()),
        };

        iconView.setImageResource(mThumbIds[position_one]);
        // Stored so that updateTypology and insertTypology save the position of the icon now
        // shown.
        iconIndex = position_one;
    }

    /**
     * Draws a 200 by 200 oval filled with the given color and puts it behind the icon. It then
     * records the color in previewColor and animates the status bar to it.
     */
    public void setIconPreview(int scriptureColor) {
        GradientDrawable gd = new GradientDrawable();
        // setColors needs API 16, so on older devices the gradient has no colors set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Three identical stops make the radial gradient a flat, solid fill.
            gd.setColors(new int[]{scriptureColor, scriptureColor, scriptureColor});
        }
        gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        gd.setGradientRadius(100);
        gd.setShape(GradientDrawable.OVAL);
        gd.setStroke(2, 0x00000000);
        // The 2-pixel stroke is fully transparent, so the circle shows no visible border.
        gd.setSize(200, 200);

        // Multiply the fill with white
        gd.setColorFilter(ContextCompat.getColor(getActivity(), R.color.md_white_1000),
                PorterDuff.Mode.MULTIPLY);

        // Show the circle behind the icon
        iconPreviewView.setImageDrawable(gd);
        // Kept apart from iconBackgroundColor because onCreateView also calls this with the
        // default red before any pick; insertTypology saves this value.
        previewColor = scriptureColor;
        animateToolbarColor(previewColor);
    }

    /**
     * Tints the icon with the given color using the default color filter mode and records it in
     * iconTint for insertTypology.
     */
    public void setIconTint(int scripturSakldTint) {
        iconTint = scripturSakldTint;
        iconView.setColorFilter(scripturSakldTint);
    }

    /**
     * Called with the container's child count after every add or remove. For example, 0 hides the
     * delete-all button and shows the empty view, while 3 shows the button, hides the empty view
     * and displays "3".
     */
    public void updateSubTypologyCount(int listCategoryCount) {
        if (listCategoryCount == 0) {
            // Hide the delete-all button
            cancelButton.setVisibility(View.INVISIBLE);
            // Set the empty view
            emptyView.setVisibility(View.VISIBLE);
            // Set textview with subtypologies count
            subTypologyCountView.setText("" + listCategoryCount);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            subTypologyCountView.setText("" + listCategoryCount);
        }
    }

    @Override
    public void onClick(View view) {
        // Instantiate a LayoutInflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Each click inflates a fresh dialog layout, even for cases that never show it; the name
        // and sub-typology cases each get their own EditText.
        View theView1 = inflater.inflate(R.layout.dialog_edit_list, null);
        final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity()).create();
        final TextView titleView = theView1.findViewById(R.id.title_add);
        final TextView microphone = theView1.findViewById(R.id.mic_tipologia);

        switch (view.getId()) {

            // Edits the typology name through a non-cancelable dialog, which the positive or
            // negative button closes.
            case R.id.textview_nome_tipologia:

                dialog.setCancelable(false);

                inputEditText = theView1.findViewById(R.id.etComments);
                titleView.setText(getResources().getString(R.string.comando_rapido_3));
                microphone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startVoiceInput(SPEECH_REQUEST_CODE_11);
                    }
                });

                // Add action buttons
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                    // Whitespace-only input is rejected with a five-second toast. Other text is
                    // stored as typed, without trimming.
                    public void onClick(final DialogInterface dialog, int id) {
                        if (inputEditText.getText().toString().trim().length() != 0) {
                            nameView.setText(inputEditText.getText().toString());
                        } else {
                            showTimedToast(5000, getResources().getString(R.string.toast_snack_campi_vuoti));
                        }
                    }

                });

                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.dismiss();
                        showTimedToast(2000, getResources().getString(R.string.toast_snack_operazione_annullata));
                    }
                });

                dialog.setView(theView1);
                dialog.show();
                break;

            // Opens the three-option menu: icon grid, tint picker, background picker.
            case R.id.imageview_ico:
                showIconPicker(new String[]{getActivity().getResources().getString(R.string.lock_note_17), getActivity().getResources().getString(R.string.lock_note_19), getActivity().getResources().getString(R.string.lock_note_18)}, "", getActivity());
                break;

            // Starts recognition with no dialog open; onActivityResult opens the sub-typology
            // dialog when text comes back.
            case R.id.mic_sotto_tipo:
                startVoiceInput(SPEECH_REQUEST_CODE_12);
                break;

            // Adds a sub-typology through a dialog; the name must be new and must contain at least
            // one letter.
            case R.id.text_nuovo_suggerimento:

                dialog.setCancelable(false);
                inputEditText = theView1.findViewById(R.id.etComments);
                titleView.setText(getResources().getString(R.string.comando_rapido_4));
                microphone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startVoiceInput(SPEECH_REQUEST_CODE_13);
                    }
                });

                // Add action buttons
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        // Rejects input that trims to nothing, so a name of spaces shows the
                        // empty-fields toast.
                        if (inputEditText.getText().toString().trim().length() != 0) {

                            // The comparison ignores case, so "casa" is refused when "Casa" is
                            // already pending.
                            boolean shouldSaveNote = false;

                            // Only new names (ignoring case) may be added
                            if (containsIgnoreCase(inputEditText.getText().toString(), pendingSubTypologies)) {
                                shouldSaveNote = false;
                            } else {
                                shouldSaveNote = true;
                            }

                            // Only ASCII letters count. "Casa 2" passes, while "123" or "è" alone
                            // fails and shows the invalid-keyword toast.
                            Pattern pattern = Pattern.compile("[a-zA-Z]");
                            Matcher m = pattern.matcher(inputEditText.getText().toString());

                            if (!shouldSaveNote) {
                                showTimedToast(3000, getResources().getString(R.string.toast_snack_parola_chiave_esistente, inputEditText.getText().toString()));
                            } else {
                                // The name must contain at least one letter
                                if (m.find()) {

                                    // Builds a badge for the new name from the sub-typology row
                                    // layout.
                                    final View bdgCanc = getActivity().getLayoutInflater().inflate(R.layout.row_sotto_tipologia, null);
                                    final TextView tx = bdgCanc.findViewById(R.id.item_title);
                                    final ImageButton btnErase = bdgCanc.findViewById(R.id.buttonCanc);

                                    tx.setText(inputEditText.getText().toString());

                                    // The badge's own delete button removes just that badge,
                                    // refreshes the count from the container and drops its text
                                    // from the pending list.
                                    btnErase.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ((FlowLayout) bdgCanc.getParent()).removeView(bdgCanc);
                                            updateSubTypologyCount(subTypologyContainer.getChildCount());
                                            pendingSubTypologies.remove(tx.getText());
                                        }
                                    });

                                    // The view is added before the count update because
                                    // updateSubTypologyCount reads the container's child count.
                                    subTypologyContainer.addView(bdgCanc);
                                    // The name is stored as typed (untrimmed) and is inserted from
                                    // this list when saving.
                                    pendingSubTypologies.add(inputEditText.getText().toString());
                                    updateSubTypologyCount(subTypologyContainer.getChildCount());
                                    hideKeyboard(getActivity());
                                    showTimedToast(3000, getResources().getString(R.string.toast_snack_parola_suggerimento_aggiunto));
                                } else {
                                    showTimedToast(3000, getResources().getString(R.string.toast_snack_parola_chiave_non_valida));
                                }
                            }
                        } else {
                            showTimedToast(5000, getResources().getString(R.string.toast_snack_campi_vuoti));
                        }
                    }

                });

                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.dismiss();
                        showTimedToast(2000, getResources().getString(R.string.toast_snack_operazione_annullata));
                    }
                });

                dialog.setView(theView1);
                dialog.show();
                break;

            // Clears every sub-typology on screen after confirmation. subTypologyIds and
            // subTypologyNames are left untouched, so saving afterwards still deletes the saved
            // rows and inserts none.
            case R.id.buttonCanc:
                final androidx.appcompat.app.AlertDialog.Builder builderCanc = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                builderCanc.setMessage(getResources().getString(R.string.toast_snack_elimina_tutte_sotto_tipologie));

                builderCanc.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // A fresh empty list replaces the pending names, then the badges are
                        // removed and the count drops to 0.
                        pendingSubTypologies = new ArrayList<>();
                        subTypologyContainer.removeAllViews();
                        updateSubTypologyCount(subTypologyContainer.getChildCount());
                        // Confirmation snackbar
                        makeColoredSnackbar(getView(), getResources().getString(R.string.toast_snack_operazione_completata), 5000, getResources().getColor(R.color.md_teal_700), Color.WHITE).show();
                    }
                });
                builderCanc.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancellation snackbar
                        makeColoredSnackbar(getView(), getResources().getString(R.string.toast_snack_operazione_annullata), 0, getResources().getColor(R.color.material_red_700), Color.WHITE).show();
                    }
                });
                builderCanc.setIcon(android.R.drawable.ic_dialog_alert);
                builderCanc.show();
                break;
        }
    }

    /**
     * Replaces this fragment in frame_container with the typology list and a slide animation. No
     * back stack entry is added, so Back does not return to this form.
     */
    public void openListFragment() {
        // Back to the typology list fragment
        Fragment categoryFrag = new TipologiaManagerFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
        transaction.replace(R.id.frame_container, categoryFrag, "fragment");
        transaction.commit();
    }

    /**
     * Hides the activity's right-hand panel if visible, turns on this fragment's options menu and
     * puts the sub-typology area into its empty state. Edit mode later overwrites that state with
     * the loaded count.
     */
    public void hideRightPanel() {
        // Hide the color panel
        LinearLayoutCompat linear_panel = getActivity().findViewById(R.id.linear_panel_right);
        if (linear_panel.isShown()) {
            linear_panel.setVisibility(View.INVISIBLE);
        }
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true);
        updateSubTypologyCount(0);
    }

    // Run the helper unless the purchase record says otherwise
    public void showAd(View view) {
        // Check purchases
        int adFreeVersion = 0;
        // The last purchase row decides. A state of 1 skips the helper, while any other state, or
        // no rows at all, calls activate().
        for (Purchase purchase : database.listPurchases()) {
            adFreeVersion = purchase.getState();
        }

        ActionHelper helper = new ActionHelper();
        if (adFreeVersion != 1) {
            helper.activate();
        }
    }

    /**
     * Saves the edited typology over row rowId and returns false only for an empty name. For
     * example, with saved A (ID 5) and B (ID 6), removing B and adding C leaves pending [A, C].
     * IDs 5 and 6 are deleted, then A and C are inserted as new rows, so A gets a new ID.
     */
    public boolean updateTypology(String cat) {

        switch (cat) {
            // Only the exact empty string is rejected here; the name dialog never stores a blank
            // name.
            case "":
                // Show empty fields toast
                showTimedToast(5000, getResources().getString(R.string.toast_snack_campi_vuoti));
                return false;
            default:
                // UPDATE tipologia
                database.updateCategory(new ReminderDetail(cat, iconBackgroundColor, 0, currentTimestamp(), iconIndex, iconTintColor), rowId);

                // Delete each existing subtypology by its ID
                for (int i = 0; i <= subTypologyNames.size() - 1; i++) {
                    // The saved sub-typologies are deleted here; the pending list, which holds the
                    // loaded names still on screen plus the new ones, is inserted again below. It
                    // relies on subTypologyIds and subTypologyNames growing in step when the form
                    // is filled.
                    database.deleteSubcategory(subTypologyIds.get(i), "SINGLE_ROW");
                }

                // Add the pending subtypologies
                for (int i = 0; i <= pendingSubTypologies.size() - 1; i++) {
                    data_insert:
                    database.insertSubcategory(new Reminder(pendingSubTypologies.get(i), rowId, 0, currentTimestamp()));
                }

                // SHOW put info toast
                showTimedToast(1500, getResources().getString(R.string.toast_snack_aggiornamento_ok));
                // Close keyboard
                hideKeyboard(getActivity());
                TipologiaManagerFragment listFragment = new TipologiaManagerFragment();
                // Back to List
                openListFragment();
                break;
        }
        // Returned for every non-empty name; a failing database call is not reflected in this
        // value.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View theView = inflater.inflate(R.layout.fragment_tipologia_add_edit, container, false);

        // The activity's floating menu is emptied and hidden while this form is shown.
        floatingMenu = getActivity().findViewById(R.id.menu_red);
        floatingMenu.removeAllMenuButtons();
        floatingMenu.setVisibility(View.INVISIBLE);

        // Defining an appbar layout object
        AppBarLayout elevationAppBarLayout = getActivity().findViewById(R.id.app_bar);

        nameView = theView.findViewById(R.id.textview_nome_tipologia);
        nameView.setOnClickListener(this);
        iconView = theView.findViewById(R.id.imageview_ico);
        iconPreviewView = theView.findViewById(R.id.imageview_ico_back);
        // Default red circle and near-white tint for a new typology; edit mode replaces both with
        // the saved colors in populateForm.
        setIconPreview(0xFFFF0600);
        setIconTint(0xFFFBFFFD);
        emptyView = theView.findViewById(R.id.empty_view);
        usageTextView = theView.findViewById(R.id.textUsageText);
        usageCountView = theView.findViewById(R.id.textUsageCount);
        addSuggestionView = theView.findViewById(R.id.text_nuovo_suggerimento);
        addSuggestionView.setOnClickListener(this);
        theView.findViewById(R.id.mic_sotto_tipo).setOnClickListener(this);
        usageLayout = theView.findViewById(R.id.linear_usage);

        // Created before populateForm runs, which adds the saved sub-typologies to these three
        // lists in edit mode.
        pendingSubTypologies = new ArrayList<>();
        subTypologyIds = new ArrayList<>();
        subTypologyNames = new ArrayList<>();

        // This button is the delete-all control, dispatched to onClick under the buttonCanc ID.
        cancelButton = theView.findViewById(R.id.buttonCanc);
        subTypologyCountView = theView.findViewById(R.id.textSottoTipologie);
        subTypologyContainer = theView.findViewById(R.id.container);

        // Must keep the same order and length (32) as the list in setIconIndex, since a grid
        // position indexes both.
        iconResIds = new Integer[]{
                R.drawable.ic_list_black_48dp,
                R.drawable.ic_account_balance_black_48dp,
                R.drawable.ic_cake_black_48dp,
                R.drawable.ic_school_black_48dp,
                R.drawable.ic_location_city_black_48dp,
                R.drawable.ic_beach_access_black_48dp,
                R.drawable.ic_fitness_center_black_48dp,
                R.drawable.ic_free_breakfast_black_48dp,
                R.drawable.ic_business_center_black_48dp,
                R.drawable.ic_kitchen_black_48dp,
                R.drawable.ic_casino_black_48dp,
                R.drawable.ic_build_black_48dp,
                R.drawable.ic_motorcycle_black_48dp,
                R.drawable.ic_directions_car_black_48dp,
                R.drawable.ic_restaurant_black_48dp,
                R.drawable.ic_hotel_black_48dp,
                R.drawable.ic_local_pharmacy_black_48dp,
                R.drawable.ic_spa_black_48dp,
                R.drawable.ic_child_friendly_black_48dp,
                R.drawable.ic_favorite_black_48dp,
                R.drawable.ic_sentiment_very_satisfied_black_48dp,
                R.drawable.ic_event_seat_black_48dp,
                R.drawable.ic_shopping_cart_black_48dp,
                R.drawable.ic_radio_black_48dp,
                R.drawable.ic_local_florist_black_48dp,
                R.drawable.baseline_fastfood_black_48dp,
                R.drawable.baseline_pets_black_48dp,
                R.drawable.baseline_event_black_48dp,
                R.drawable.baseline_assignment_black_48dp,
                R.drawable.baseline_call_black_48dp,
                R.drawable.baseline_email_black_48dp,
                R.drawable.baseline_alternate_email_black_48dp,

        };

        cancelButton.setOnClickListener(this);
        iconView.setOnClickListener(this);

        // Hide right panel
        hideRightPanel();
        // Get this fragment arguments to derive ADD/EDIT operation
        mode = getArguments().getString("ADD_EDIT");
        // The arguments must carry a non-null "ADD_EDIT" string, because populateForm switches on
        // it and a null string in a switch throws NullPointerException.
        rowId = getArguments().getInt("ROW");
        // Edit textview button text based on operation and format list items
        populateForm(theView, mode, rowId);

        ActionHelper helper = new ActionHelper();
        getResources().getIdentifier("save", "drawable", getActivity().getPackageName());

        // Paid/free app section
        showAd(theView);

        // The view returned is also what getView() gives the snackbars and the refresh action
        // later.
        return theView;
    }

    // Configure the toolbar
    public void configureToolbar(String categoryId) {
        // Get Toolbar
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);

        // Check the theme and apply the opposite color
        int theme = 0;
        // The last settings row decides the theme; with none it stays 0 (light).
        for (DisplayPreference setting : database.listGeneralSettings()) {
            theme = setting.getTheme();
        }

        // True selects dark grey title text for the light theme; false selects white for the dark
        // theme.
        boolean swt;

        // Set dark toolbar title color
        if (theme == 0) {
            swt = true;
        } else {
            swt = false;
        }

        toolbar.setTitleTextColor(getResources().getColor(
                swt ? R.color.md_grey_800 : R.color.md_white_1000
        ));

        // Set toolbar title
        if ("NUOVA".equals(categoryId)) {
            // Only "NUOVA" gets the new-typology title; any other mode, including one that
            // populateForm would treat as add, gets the update title.
            toolbar.setTitle(getResources().getString(R.string.nuova_tipologia));
        } else {
            // populateForm calls this before it reads the saved row. On first load savedIconColor
            // still holds its initial 0, and on a refresh it holds the color read by the previous
            // load.
            toolbar.setTitle(getResources().getString(R.string.aggiorna_tipologia));
            // The saved typology color (read from DB when editing an existing item)
            animateToolbarColor(savedIconColor);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Saves according to mode. "MODIFICA" updates the row rowId from the color fields; any
            // other mode inserts using the colors last shown in the preview. The boolean each
            // returns is not used here.
            case R.id.toolbar_save:
                if ("MODIFICA".equals(mode)) {
                    updateTypology(nameView.getText().toString());
                } else {
                    insertTypology(nameView.getText().toString(), previewColor, iconTint);
                }
                return true;

            // The refresh work is done by the action view's click listener in onCreateOptionsMenu;
            // this case only consumes the event.
            case R.id.toolbar_refresh:
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        int theme = 0;

        // Check the theme and apply the opposite color
        for (DisplayPreference setting : database.listGeneralSettings()) {
            theme = setting.getTheme();
        }

        boolean swt;

        // Set dark icon color
        if (theme == 0) {
            swt = true;
        } else {
            swt = false;
        }

        // Recolors each menu icon with SRC_IN, which keeps the icon's shape and alpha but replaces
        // its color: dark grey on the light theme, white on the dark one.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable drawable = item.getIcon();
            if (drawable != null) {
                drawable.setColorFilter(getResources().getColor(swt ? R.color.md_grey_800 : R.color.md_white_1000
                ), PorterDuff.Mode.SRC_IN);
                item.setIcon(drawable);
            }
        }
    }

    /**
     * Creates the DatabaseHelper, sets the toolbar and fills the form for the mode. "MODIFICA"
     * loads row rowId with its usage count, colors, icon and sub-typologies; any other value shows
     * an empty form and starts toolbar fades from the theme's primary color. The refresh action
     * calls this again with freshly emptied lists.
     */
    public void populateForm(View theView, String categoryId, int rowId) {

        // Get the database ready
        database = new DatabaseHelper(getActivity());
        // Configure the toolbar
        configureToolbar(categoryId);

        switch (categoryId) {
            case "MODIFICA":

                int usageCount;

                // Show the used list textView
                usageLayout.setVisibility(View.VISIBLE);

                // QUERY list usage
                usageCount = database.listDeadlinesByCategory(rowId).size();
                for (Reminder sub : database.listSubcategories(rowId, "FOREIGN_KEY", "")) {
                }

                int theme = 0;

                // Check the theme and apply the matching color
                for (DisplayPreference setting : database.listGeneralSettings()) {
                    theme = setting.getTheme();
                }

                // The usage text covers three cases. With 0 uses it shows the not-used text in red
                // (darker on the light theme). With 1 or more it shows the same used text in black
                // on light or white on dark.
                if (usageCount == 0) {
                    usageTextView.setText(getResources().getString(R.string.lista_non_utilizzata));
                    usageCountView.setText("" + usageCount);
                    if (theme == 0) {
                        // light
                        // red
                        usageCountView.setTextColor(getResources().getColor(R.color.md_red_800));
                    } else {
                        // red
                        usageCountView.setTextColor(getResources().getColor(R.color.md_red_400));
                    }
                } else if (usageCount == 1) {
                    usageTextView.setText(getResources().getString(R.string.lista_utilizzata3));
                    usageCountView.setText("" + usageCount);
                    if (theme == 0) {
                        // light
                        usageCountView.setTextColor(getResources().getColor(R.color.md_black_1000));
                    } else {
                        // dark
                        usageCountView.setTextColor(getResources().getColor(R.color.md_white_1000));
                    }
                } else {
                    usageTextView.setText(getResources().getString(R.string.lista_utilizzata3));
                    usageCountView.setText("" + usageCount);
                    if (theme == 0) {
                        // light
                        usageCountView.setTextColor(getResources().getColor(R.color.md_black_1000));
                    } else {
                        // dark
                        usageCountView.setTextColor(getResources().getColor(R.color.md_white_1000));
                    }
                }

                // Load the typology details
                for (ReminderDetail detail : database.listCategories("FOREIGN KEY", "", rowId)) {
                    // Each matching row overwrites the form, so the last row returned decides;
                    // with no rows the initial colors from onCreateView stay on screen.
                    nameView.setText(detail.getName());
                    setIconPreview(detail.getBackgroundColor());
                    setIconTint(detail.getTintColor());
                    iconBackgroundColor = detail.getBackgroundColor();
                    iconTintColor = detail.getTintColor();
                    // The saved background color (ARGB)
                    savedIconColor = detail.getBackgroundColor();
                    iconIndex = detail.getIconIndex();
                }

                // Get subtypology details for the lists (save its ID for future match)
                for (Reminder sub : database.listSubcategories(rowId, "FOREIGN_KEY", "")) {
                    // Saved names go into the pending list too, so saving without changes deletes
                    // them and inserts the same names again.
                    pendingSubTypologies.add(sub.getName());
                    LayoutInflater ly11 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View bdgCanc = ly11.inflate(R.layout.row_sotto_tipologia, null);
                    final TextView tx = bdgCanc.findViewById(R.id.item_title);
                    final ImageButton btnErase = bdgCanc.findViewById(R.id.buttonCanc);
                    // The ID and the name are added in the same step, which keeps the two lists
                    // the same length for updateTypology.
                    subTypologyIds.add(sub.getId());

                    // Save subtypology name for match
                    subTypologyNames.add(sub.getName());

                    // Removing a loaded badge drops its name from the pending list only; the saved
                    // row is deleted at save time through subTypologyIds.
                    btnErase.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            ((FlowLayout) bdgCanc.getParent()).removeView(bdgCanc);
                            updateSubTypologyCount(subTypologyContainer.getChildCount());
                            pendingSubTypologies.remove(tx.getText().toString());


                        }
                    });

                    tx.setText(sub.getName());
                    subTypologyContainer.addView(bdgCanc);
                }

                // Shows the saved icon once the loop has set iconIndex; without a saved row this
                // uses the current index.
                setIconIndex(iconIndex);
                // Overrides the empty state that hideRightPanel set in onCreateView.
                updateSubTypologyCount(subTypologyContainer.getChildCount());
                break;

            // Add mode and any other mode value: no usage info, and toolbar fades start from the
            // theme's primary color.
            default:
                // Hide the used list linearLayout
                usageLayout.setVisibility(View.GONE);
                // Start the toolbar animation from the theme's primary color
                toolbarColor = resolveThemeColor(getActivity(), R.attr.colorPrimary);
        }
    }

    /**
     * Returns true on the first list entry equal to str ignoring case; an empty list gives false.
     */
    public boolean containsIgnoreCase(String str, ArrayList<String> searchList) {
        for (String l : searchList) {
            if (l.equalsIgnoreCase(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads one color attribute from the context's theme and returns 0 when the theme does not
     * define it.
     */
    private static int resolveThemeColor(Context context, int attributeId) {
        TypedArray arr = context.getTheme().obtainStyledAttributes(new int[]{attributeId});
        int themeColor = arr.getColor(0, 0);
        // The TypedArray is recycled only after the color has been read from it.
        arr.recycle();
        return themeColor;
    }

    /**
     * Inserts a new typology with its pending sub-typologies and returns false for an empty or
     * duplicate name. The two color parameters are what get saved, not the fields of the same
     * name.
     */
    public boolean insertTypology(String listName, int iconBackgroundColor, int iconTintColor) {
        switch (listName) {
            case "":
                // Show empty fields toast
                showTimedToast(5000, getResources().getString(R.string.toast_snack_campi_vuoti));
                return false;
            default:
                // Existing typology names, lowercase and without spaces
                ArrayList<String> listNames = new ArrayList<>();
                // Names are compared after lowercasing and removing spaces, so "Casa Mare" and
                // "casamare" count as the same typology.
                for (ReminderDetail v : database.listCategories("GET_COUNT", "NULL", 0)){
                    String temp = v.getName();
                    listNames.add(temp.toLowerCase().replace(" ",""));
                }

                boolean exists = false;

                String currentText = listName;
                // Test the name for duplicates before insert
                int index = 0;

                // Stops at the first collision; the name typed is normalized the same way on every
                // pass.
                while (index <= listNames.size() - 1) {
                    String repeatedName = listNames.get(index).toString();
                    if (repeatedName.equals(currentText.toLowerCase().replace(" ",""))) {
                        exists = true;
                        break;
                    }
                    index++;
                }

                if (!exists) {
                    // Insert the typology
                    database.insertCategory(new ReminderDetail(listName, iconBackgroundColor, 0, currentTimestamp(), iconIndex, iconTintColor));
                } else {
                    showTimedToast(5000, getResources().getString(R.string.toast_snack_tipologia_esistente, listName));
                    return false;
                }

                // Take the ID of the last inserted typology
                for (ReminderDetail st : database.listCategories("LAST_ROW", null, 0)) {
                    // The new row's ID comes from a "LAST_ROW" query after the insert; the last
                    // row returned decides, and it becomes the foreign key of every sub-typology
                    // inserted next.
                    rowId = st.getId();
                }

                // Add subtypology list
                for (int i = 0; i <= pendingSubTypologies.size() - 1; i++) {
                    // Every pending name, including those added by voice, becomes one sub-typology
                    // row tied to the new ID.
                    database.insertSubcategory(new Reminder(pendingSubTypologies.get(i), rowId, 0, currentTimestamp()));
                }

                // Open category list
                openListFragment();
                // Show success adding toast
                showTimedToast(5000, getResources().getString(R.string.toast_snack_salvataggio_effettuato));
                hideKeyboard(getActivity());
                break;
        }
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears and inflates the activity's toolbar menu directly, then lets the base class
        // handle the menu passed in.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_tipologia_add_canc);
        final MenuItem refreshItem = toolbar.getMenu().findItem(R.id.toolbar_refresh);
        // The refresh item uses a custom action view, so clicks come to the listener below rather
        // than through the menu.
        refreshItem.setActionView(R.layout.refresh);
        final ImageView refreshIcon = refreshItem.getActionView().findViewById(R.id.refreshButton);
        refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(refreshItem);
                Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation); // Rotation Animation
                refreshIcon.startAnimation(rotation); // Set animation to your ImageView
                // The three lists and the container are emptied before populateForm runs again, or
                // the reload would duplicate every badge and saved ID.
                pendingSubTypologies = new ArrayList<>();
                subTypologyIds = new ArrayList<>();
                subTypologyNames = new ArrayList<>();
                subTypologyContainer.removeAllViews();
                populateForm(getView(), mode, rowId);
                // Refresh snackbar
                makeColoredSnackbar(getView(), getResources().getString(R.string.toast_snack_refresh), 2000, getResources().getColor(R.color.md_orange_900), Color.WHITE).show();
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    // Display timed toast messages
    public void showTimedToast(int waitingTime, String inputText) {
        // LENGTH_LONG alone cannot reach the longer waits used here. For a 5000 ms wait, the timer
        // shows the toast again about every second and cancels it when 5000 ms have passed. The
        // timer reads the field, so it acts on whichever toast the latest call stored.
        toast = Toast.makeText(getActivity(), inputText, Toast.LENGTH_LONG);
        CountDownTimer toastCountDown = new CountDownTimer(waitingTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Display the toast.
                toast.show();
            }

            @Override
            public void onFinish() {
                toast.cancel();
            }

        };
        // Display the toast.
        toast.show();
        toastCountDown.start();
    }

    // Make coloredsnackbar
    public static Snackbar makeColoredSnackbar(View container, CharSequence text, int duration, int backgroundColor, int textColor) {
        // Snackbar treats 0 as LENGTH_LONG and positive values as milliseconds, so callers pass
        // 5000, 2000 or 0.
        final Snackbar newSB = Snackbar.make(container, text, duration);
        newSB.getView().setBackgroundColor(backgroundColor);
        ((TextView) newSB.getView().findViewById(R.id.snackbar_text)).setTextColor(textColor);
        return newSB;
    }

    /**
     * Lists the three given labels and acts on the chosen position: 0 opens the icon grid, 1 the
     * tint picker and 2 the background picker. The onClick caller passes lock_note_17,
     * lock_note_19 and lock_note_18 in that order.
     */
    public void showIconPicker(String[] strings, String text_dialog, Activity act) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(text_dialog);
        builder.setItems(strings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // The grid dialog takes half the screen width and 90 percent of its
                        // height; for example, 1080 by 2340 pixels gives 540 by 2106.
                        final int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.50);
                        final int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.90);

                        // Create an array for custom icon names
                        String[] gridViewString = new String[]{
                                "", "", "",
                                "", "", "",
                                "", "", "",
                                "", "", "",
                                "", "", "",
                                "", "", "",
                                "", "", "",
                                "", "", "",
                                "", "", "",
                                "", "", "",
                                "", ""
                        };

                        // The 32 empty captions pair one to one with the 32 entries in iconResIds.
                        TopIconAdapter adapter = new TopIconAdapter(getActivity(), gridViewString, iconResIds);

                        AlertDialog alertDialog =
                                new AlertDialog.Builder(getActivity()).
                                        setTitle("").
                                        setAdapter(adapter, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The grid position indexes the same icon list in
                                                // setIconIndex, so it becomes iconIndex directly.
                                                setIconIndex(which);
                                            }
                                        }).
                                        show();
                        // The size is applied to the dialog's window after show().
                        alertDialog.getWindow().setLayout(width, height);
                        break;

                    case 1:
                        pickTintColor();
                        break;

                    case 2:
                        pickIconColor();
                        break;
                }
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // All three cases uppercase only the first character of the first result, so "casa al
        // mare" becomes "Casa al mare". That result must be non-empty, or substring(0, 1) throws.
        switch (requestCode) {
            // Comes from the microphone inside the sub-typology dialog; the text fills that
            // dialog's field for the user to confirm.
            case SPEECH_REQUEST_CODE_13:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Capitalize only first letter (not each word)
                    String capitalizedSpeechResult = result.get(0).substring(0, 1).toUpperCase() + result.get(0).substring(1);
                    // Show the speech to text result
                    inputEditText.setText(capitalizedSpeechResult);
                }
                break;

            // The sub-typology microphone button starts recognition without opening a dialog. The
            // result opens the new sub-typology dialog with the spoken name in its field, to be
            // added as a typed one is.
            case SPEECH_REQUEST_CODE_12:

                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Capitalize only first letter (not each word)
                    String capitalizedSpeechResult = result.get(0).substring(0, 1).toUpperCase() + result.get(0).substring(1);
                    // onClick opens the dialog and points inputEditText at its new field, so it
                    // must run before setText.
                    onClick(addSuggestionView);
                    // Show the speech to text result
                    inputEditText.setText(capitalizedSpeechResult);
                }
                break;

            // Comes from the microphone inside the name dialog; inputEditText still refers to that
            // dialog's field.
            case SPEECH_REQUEST_CODE_11:

                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Capitalize only first letter (not each word)
                    String capitalizedSpeechResult = result.get(0).substring(0, 1).toUpperCase() + result.get(0).substring(1);
                    // Show the speech to text result
                    inputEditText.setText(capitalizedSpeechResult);
                }
                break;
        }
    }

}

/*
 * Shows the saved notes as a list of cards read from DatabaseHelper, ten per page, and adds
 * floating-menu actions to write a note or dictate one. setupNoteList and filterNotes each rebuild
 * the shared notes list, the thumbnails array and a new NotesAdapter, and their "more" buttons
 * append further pages of ten; the adapter, the dialog listeners and openNoteEditor read notes by
 * position, so thumbnails has to be reallocated whenever notes changes. Theme, clock, date and
 * purchase settings come from the last row of each settings list. On resume it restyles the
 * activity chrome and offers clipboard text as a new note through a snackbar, and speech results
 * come back through onActivityResult either as a search query or as a new note.
 */
package com.melrenix.memospeo.layout;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melrenix.memospeo.NotificationManagment.NotificationNoteBroadcastReceiver;
import com.melrenix.memospeo.R;
import com.melrenix.memospeo.UtilityClass.AppBarStateChangeListener;
import com.melrenix.memospeo.UtilityClass.MemoryUtils;

import app.callback.Callback;
import app.core.base.helper.ActionHelper;
import app.storage.DatabaseHelper;
import app.model.note.AppuntoLock;
import app.model.note.AppuntoReminder;
import app.model.note.Note;
import app.model.note.NoteStyle;
import app.model.purchase.Purchase;
import app.model.settings.DisplayPreference;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fragment that lists saved notes ten at a time, offers to save clipboard text and speech as
 * notes, and opens the note editor.
 */
public class NotesFragment extends Fragment implements View.OnClickListener {

    /**
     * Request code for dictation started from the floating menu; its result is saved as a new
     * note.
     */
    private static final int SPEECH_REQ_CODE2 = 200;
    /**
     * Request code for dictation started from the toolbar microphone; its result becomes the
     * search query.
     */
    private static final int SPEECH_REQ_CODE = 100;
    /**
     * Private preferences file that holds the counter nextPhotoId increments.
     */
    private static final String FILE_INT_NAME = "card_activity";
    private static final String KEY_FOTO = "indice_foto";
    /**
     * Passed with the storage permission request and matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_CALLBACK_CONSTANT = 112;
    /**
     * Twelve-hour pattern with an AM/PM marker, used when the clock setting is not 0.
     */
    private static final String timeFormatPattern = "hh:mm a";
    /**
     * Twenty-four-hour pattern, used when the clock setting is 0.
     */
    private static final String timeFormatPattern24h = "HH:mm";
    /**
     * Key in the default shared preferences that holds the last clipboard text offered as a note;
     * set to "" after a note is saved from it or deleted from the options menu.
     */
    static final String SNACKBAR_PREFERENCE = "note_clipboard";
    /**
     * Date part of every displayed timestamp; set by loadDisplaySettings to "dd-MM-yyyy" or
     * "yyyy-MM-dd".
     */
    String datePattern;
    /**
     * Root of this fragment's layout; the snackbars in this file and in the listener classes are
     * anchored on it.
     */
    View fragmentView;
    String inputType;
    FloatingActionMenu fabMenu;
    NavigationView navigationView;
    TextView moreButton;
    TextView moreFilterButton;
    TextView emptyView;
    SearchView searchView;
    AppBarLayout appBar;
    private AppBarStateChangeListener appBarStateListener;
    private AppBarStateChangeListener menuAppBarListener;


    /**
     * Rows currently in the list; setupNoteList and filterNotes assign a new list instead of
     * clearing it, so code that reads by position must go through this field to see the current
     * rows.
     */
    List<Note> notes = new ArrayList<>();
    /**
     * Floating menus to reveal one after another in onActivityCreated.
     */
    private List<FloatingActionMenu> menus = new ArrayList<>();
    /**
     * Created with the thread that constructs the fragment, and used to post the delayed showing
     * of the floating menu.
     */
    private Handler handler = new Handler();

    /**
     * Last bitmap decoded by decodeScaledBitmap; onDestroy recycles it.
     */
    Bitmap decodedBitmap;
    /**
     * 0 selects the 24-hour pattern in formatTimestamp, 1 the 12-hour one.
     */
    int timeStyle;
    /**
     * One slot per row in notes; onBindViewHolder fills slot position with the bound holder's photo
     * view, so the array must be resized whenever notes changes.
     */
    public ImageView[] thumbnails;
    /**
     * Counts bindings since the last reset; a non-zero value makes the next rebuild clear the
     * images from the old thumbnails first.
     */
    public int imageIndex;

    /**
     * Adapter of whichever list was built last; the "more" handlers reattach it after appending
     * rows.
     */
    NotesAdapter noteAdapter;

    /**
     * Created in onCreateView, so methods that use it must not run before the view has been
     * created.
     */
    DatabaseHelper database;
    /**
     * Set from onAttach, used by the listener classes to build their dialogs.
     */
    Context context;
    RelativeLayout firstLayout;

    LinearLayoutCompat notesLayout;
    FrameLayout filterFrame;
    /**
     * The clipboard-offer snackbar, kept so onPause and onDestroy can dismiss it if it is still
     * shown.
     */
    Snackbar snackbar;

    /**
     * Resolves a theme colour attribute such as colorPrimary to a colour int, giving 0 when the
     * theme does not define it; the TypedArray is recycled because it comes from a shared pool.
     */
    private static int getThemeColor(Context context, int id) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{id});
        int result = a.getColor(0, 0);
        a.recycle();
        return result;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * Both overloads store the context, so it is set whichever one the platform calls.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setContext(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setContext(context);
    }

    /**
     * Each call advances a counter kept in preferences and returns it as text: the first call
     * stores and returns "1", and a stored 4 becomes "5". apply updates the in-memory values at
     * once, so the read at the end already sees the new value.
     */
    @SuppressLint("NewApi")
    public String nextPhotoId() {
        SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences(FILE_INT_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        if (!settings.contains(KEY_FOTO)) {
            editor.putInt(KEY_FOTO, 1); // indice preferenze salvate
            editor.apply();
        } else {
            editor.putInt(KEY_FOTO, settings.getInt(KEY_FOTO, 0) + 1);
            editor.apply();
        }

        return Integer.toString(settings.getInt(KEY_FOTO, 0));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated without attaching it to the container; the fragment manager
        // attaches the returned view.
        final View root = inflater.inflate(R.layout.fragment_dashboard_appunti, container, false);

        fragmentView = root;

        database = new DatabaseHelper(getActivity());


        // The floating menu belongs to the activity and outlives this view, so its buttons are
        // removed first; otherwise each recreation of the view would add two more buttons.
        fabMenu = getActivity().findViewById(R.id.menu_red);
        fabMenu.removeAllMenuButtons();


        fabMenu.setVisibility(View.VISIBLE);
        fabMenu.setClosedOnTouchOutside(true);
        // Hidden without animation here; onActivityCreated shows it again with animation after a
        // delay.
        fabMenu.hideMenuButton(false);



        // This button opens the editor with only TIPO INSERIMENTO set, unlike openNoteEditor,
        // which also passes an EDIT_APPUNTO id.
        final com.github.clans.fab.FloatingActionButton fab6 = new com.github.clans.fab.FloatingActionButton(getActivity());
        fab6.setButtonSize(1);
        fab6.setColorNormal(getThemeColor(getActivity(), R.attr.colorPrimary));
        fab6.setLabelText(getString(R.string.fab_testo_appunto));
        fab6.setImageResource(R.drawable.ic_event_note_white_24dp);
        fabMenu.addMenuButton(fab6);
        fab6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is restyled on the first tap and keeps these colours afterwards.
                fab6.setLabelColors(ContextCompat.getColor(getActivity(), R.color.md_grey_500),
                        ContextCompat.getColor(getActivity(), R.color.md_grey_200),
                        ContextCompat.getColor(getActivity(), R.color.md_white_1000));
                fab6.setLabelTextColor(ContextCompat.getColor(getActivity(), R.color.black));

                inputType = "APPUNTO";

                Bundle arguments = new Bundle();
                arguments.putString("TIPO INSERIMENTO", inputType);

                Fragment inputFragment = new MemoEditFragment();
                inputFragment.setArguments(arguments);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);

                // Replaces whatever is in frame_container, this list included, with the editor
                // under the tag "fragment".
                ft.replace(R.id.frame_container, inputFragment, "fragment");

                ft.commit();

                // The editor is not a navigation-drawer entry, so every drawer item is unchecked.
                clearNavigationChecks(navigationView);

                // The shared menu is hidden while the editor occupies the container.
                fabMenu.setVisibility(View.INVISIBLE);

            }
        });

        // Dictation button; its result arrives in onActivityResult under SPEECH_REQ_CODE2 and is
        // saved as a note.
        final com.github.clans.fab.FloatingActionButton fab7 = new com.github.clans.fab.FloatingActionButton(getActivity());
        fab7.setColorNormal(getThemeColor(getActivity(), R.attr.colorPrimary));
        fab7.setButtonSize(1);
        fab7.setLabelText(getString(R.string.speak_appunto));
        fab7.setImageResource(R.drawable.ic_mic_white_24dp);
        fabMenu.addMenuButton(fab7);
        fab7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fab7.setLabelColors(ContextCompat.getColor(getActivity(), R.color.md_grey_500),
                        ContextCompat.getColor(getActivity(), R.color.md_grey_200),
                        ContextCompat.getColor(getActivity(), R.color.md_white_1000));
                fab7.setLabelTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                startSpeechRecognition(SPEECH_REQ_CODE2);
                // Closes the menu while the speech activity runs; the result arrives in
                // onActivityResult with code 200.
                fabMenu.close(true);

            }
        });

        moreButton = root.findViewById(R.id.button_more);
        // setPaintFlags replaces all flags, so the button keeps only underlining here and no other
        // paint flag.
        moreButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG); // set underline text

        moreFilterButton = root.findViewById(R.id.button_more_filter);
        moreFilterButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        emptyView = root.findViewById(R.id.empty_view);

        navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);

        TextView notesCounter = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.nav_notes));


        notesLayout = root.findViewById(R.id.linear_appunti);
        filterFrame = root.findViewById(R.id.frame_filter);

        Animation fade_in = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        Animation fade_out = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);

        int drawCameraId = getResources().getIdentifier("ic_add_white_24dp", "drawable", getActivity().getPackageName());
        int drawAppuntoId = getResources().getIdentifier("ic_note_add_white_24dp", "drawable", getActivity().getPackageName());
        int drawMicId = getResources().getIdentifier("ic_mic_white_24dp", "drawable", getActivity().getPackageName());

        appBar = (AppBarLayout) getActivity().findViewById(R.id.app_bar);
        // The listener is kept in a field so onDestroyView can remove it from the app bar, which
        // belongs to the activity and outlives this view.
        appBar.addOnOffsetChangedListener(appBarStateListener = new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                state.name().equals("EXPANDED");
            }
        });

        ActionHelper helper = new ActionHelper();

        // Must run before the list is built, because each row's time text is formatted with
        // datePattern and timeStyle set here.
        loadDisplaySettings();

        final RecyclerView recyclerView = root.findViewById(R.id.recyclerView_appunti);
        // Clearing the adapter first makes setupNoteList build a new one for this view.
        recyclerView.setAdapter(null);
        // Costruisce vista a partire da database
        setupNoteList(root);

        // The root view is not used; only the purchase state decides what the helper does.
        refreshHelper(root);

        // Without settings rows themeId stays 0; with several rows the last one wins.
        int themeId = 0;
        for (DisplayPreference displayPreference : database.listGeneralSettings()) {
            themeId = displayPreference.getTheme();
        }


        // Theme 1 gets a lighter link colour for the "more" button; every other value keeps the
        // layout's colour.
        if (themeId == 1)
            setMoreButtonColor();

        return root;
    }

    /**
     * Takes bitmaps out of the thumbnail views, closes a snackbar still shown, recycles the last
     * decoded bitmap and drops the adapter and rows.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseThumbnails();
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        if (decodedBitmap != null) {
            decodedBitmap.recycle();
            decodedBitmap = null;
        }
        noteAdapter = null;
        notes = new ArrayList<>();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both listeners are removed from the activity's app bar so they stop running after this
        // view is gone.
        appBar.removeOnOffsetChangedListener(appBarStateListener);
        appBar.removeOnOffsetChangedListener(menuAppBarListener);
    }

    /**
     * Dismisses the clipboard offer so it does not remain when the user leaves the screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

    /**
     * Runs on each return to this screen: reports the screen name to analytics when the fragment
     * is attached, paints the activity's first layout by theme, hides the right panel, updates the
     * toolbar and checks the clipboard again.
     */
    @Override
    public void onResume() {
        super.onResume();
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity != null) {
            FirebaseAnalytics.getInstance(activity)
                    .setCurrentScreen(activity, getResources().getString(R.string.screen_analytics_appunti),
                            NotesFragment.class.getSimpleName());
        }
        firstLayout = (RelativeLayout) getActivity().findViewById(R.id.relative_first);
        int themeId = 0;
        for (DisplayPreference displayPreference : database.listGeneralSettings()) {
            themeId = displayPreference.getTheme();
        }
        // Theme 0 uses a white background, any other value black.
        if (themeId == 0) {
            firstLayout.setBackgroundColor(getResources().getColor(R.color.md_white_1000));
        } else {
            firstLayout.setBackgroundColor(getResources().getColor(R.color.md_black_1000));
        }
        setupRightPanel();
        // Runs every time the fragment resumes, so text copied elsewhere is offered once the user
        // comes back.
        checkClipboard();
    }


    /**
     * Uses commit, which writes to disk before returning, so the value is already stored when the
     * next line of the caller runs.
     */
    public static void savePreference(String id, String value, Context c) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(id, value);
        editor.commit();
    }

    /**
     * Returns "" when the key has never been written.
     */
    public static String getPreference(String key, Context c) {
        SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(c);
        String s1 = sh.getString(key, "");
        return s1;
    }

    /**
     * Returns the snackbar without showing it, so the caller can add an action or show it later;
     * bg colours the snackbar view and c colours its message text.
     */
    public static Snackbar createColoredSnackbar(View view,
                                                 CharSequence text, int duration, int bg, int c) {
        Snackbar snackbar = Snackbar.make(view, text, duration);
        snackbar.getView().setBackgroundColor(bg); // change Snackbar's background color;
        TextView mTextView = snackbar.getView().findViewById(R.id.snackbar_text);
        mTextView.setTextColor(c);
        // change snackbar text color
        return snackbar;
    }

    /**
     * Offers to save s as a new note with a "Save" action; after the snackbar leaves the screen a
     * short confirmation follows, but only if the action was used and the list is still shown.
     */
    public void showSnackbar(int timeDuration, final String s) {

        final View snackLayout = getActivity().findViewById(R.id.coordlay);
        snackbar = Snackbar.make(snackLayout, s, timeDuration);
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.md_grey_900));

        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE); // change text color

        // saved[0] starts true and the action sets it to false; the detach listener shows the
        // confirmation only when it is false. A one-element array lets the anonymous listeners
        // change a value declared in this method.
        final boolean saved[] = {true};
        snackbar.setAction(getResources().getString(R.string.salva), new View.OnClickListener() {
            public void onClick(View v) {
                saved[0] = false;
                // The timestamp is stored as a millisecond count in text form, the form
                // formatTimestamp parses.
                Note note = new Note(0, "", s, Long.toString(System.currentTimeMillis()), null);
                database.insertNote(note);
                int id = 0;

                // The id of the last row this query returns is taken as the new note's id, so the
                // style row below attaches to the new note only if that query lists it last.
                List<Note> notesList = database.listNotes(0, "ultimo_id");
                for (Note n : notesList) {
                    id = n.getId();
                }
                // Stores a style row for the new note, with its size from testo_appunti_2, so the
                // list and the preview dialog have style values to apply.
                NoteStyle noteStyle = new NoteStyle(id, -16777216, -65794, getResources().getDimensionPixelSize(R.dimen.testo_appunti_2), 0, 0, 0);
                database.insertNoteStyle(noteStyle);
                setupNoteList(getView());

                // Clears the stored text, which lets the same clipboard text be checked afresh
                // next time instead of being matched against this offer.
                savePreference(SNACKBAR_PREFERENCE, "", getActivity());
            }
        });

        // Detachment happens on timeout, swipe, dismiss or after the action, so this is where the
        // outcome of the offer is known.
        snackbar.getView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (saved[0] == false) {
                    // Shows the confirmation only while the list view is on screen, as the
                    // snackbar would otherwise appear over another screen.
                    if (fragmentView.isShown()) {
                        Snackbar snackbar2 = createColoredSnackbar(snackLayout, getResources().getString(R.string.new_appunto), 1000, getResources().getColor(R.color.md_teal_700), Color.WHITE);
                        snackbar2.show();
                        snackbar = null;
                    }

                }
            }
        });

        snackbar.show();

        int color = getResources().getColor(R.color.md_blue_300);
        snackbar.setActionTextColor(color);
    }


    /**
     * Reads the clock and date format from the last settings row, or 0 and 0 when there are none.
     * A clock of 0 gives timeStyle 0 (24-hour), any other value 1; a date of 0 gives "dd-MM-yyyy",
     * any other value "yyyy-MM-dd".
     */
    public void loadDisplaySettings() {
        int clock = 0;
        int date = 0;

        for (DisplayPreference preference : database.listGeneralSettings()) {
            clock = preference.getClockFormat();
            date = preference.getDateFormat();
        }

        if (clock == 0) {
            timeStyle = 0;
        } else {
            timeStyle = 1;
        }

        if (date == 0) {
            datePattern = "dd-MM-yyyy";
        } else {
            datePattern = "yyyy-MM-dd";
        }

    }


    /**
     * Reads the database again instead of timeStyle, so it reflects the stored setting even if
     * loadDisplaySettings has not run since it changed. Example: a clock value of 0 returns
     * "HH:mm", any other value "hh:mm a".
     */
    public String getTimeFormat() {
        String timeFormat = null;
        int clock = 0;
        for (DisplayPreference preference : database.listGeneralSettings()) {
            clock = preference.getClockFormat();
        }

        if (clock == 0) {
            timeFormat = timeFormatPattern24h;
        } else {
            timeFormat = timeFormatPattern;
        }
        return timeFormat;
    }

    public void setMoreButtonColor() {

        moreButton.setTextColor(getResources().getColor(R.color.md_blue_200));

    }


    /**
     * Takes the status of the last purchase row (0 when there is none) and starts the helper
     * unless that status is 1.
     */
    public void refreshHelper(View root) {

        int paidUnlocked = 0;
        for (Purchase purchase : database.listPurchases()) {
            paidUnlocked = purchase.getStatus();
        }

        ActionHelper helper = new ActionHelper();
        if (paidUnlocked != 1) {
            helper.start();
        }

    }


    /**
     * Theme 0 gives a dark grey toolbar title, any other value white. The status bar is animated
     * only when its colour differs from the theme's colorPrimaryDark, and the title is reset to
     * the notes string.
     */
    public void updateToolbarColors() {
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

        int visual = 0;
        boolean isToolbarDark = false;
        for (DisplayPreference displayPreferences : database.listGeneralSettings()) {
            visual = displayPreferences.getTheme();
        }
        if (visual == 0) {
            isToolbarDark = true;
        } else {
            isToolbarDark = false;
        }

        toolbar.setTitleTextColor(isToolbarDark ?
                getResources().getColor(R.color.md_grey_800) : getResources().getColor(R.color.md_white_1000));


        int color = getActivity().getWindow().getStatusBarColor();
        int statusBarColor = getThemeColor(getActivity(), R.attr.colorPrimaryDark);
        if (color != statusBarColor) {
            animateStatusBarColor(color);
        }

        toolbar.setTitle(getResources().getString(R.string.appunti));
    }

    /**
     * Hides the activity's right-hand panel if it is visible, then restyles the toolbar and asks
     * for an options menu, which makes the platform call onCreateOptionsMenu and
     * onPrepareOptionsMenu for this fragment.
     */
    public void setupRightPanel() {

        LinearLayoutCompat linearLayoutCompat = (LinearLayoutCompat) getActivity().findViewById(R.id.linear_panel_right);
        if (linearLayoutCompat.isShown()) {
            linearLayoutCompat.setVisibility(View.INVISIBLE);
        }

        updateToolbarColors();
        setHasOptionsMenu(true);
    }

    /**
     * Offers the first clipboard item as a new note when it is not blank, no saved note already
     * has that text, and it differs from the text stored under SNACKBAR_PREFERENCE. Example: with
     * "shopping" on the clipboard and stored, nothing is shown; a new copy "call back" is offered
     * and then stored, so it is offered only once.
     */
    public void checkClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            try {
                ClipData primaryClip = clipboard.getPrimaryClip();
                if (primaryClip != null && primaryClip.getItemCount() > 0) {
                    ClipData.Item item = primaryClip.getItemAt(0);
                    String clipText;
                    if (item != null) {
                        clipText = item.coerceToText(getActivity()).toString();
                    } else {
                        clipText = null;
                    }
                    // offer to save copied text once, and only if no note holds it yet
                    if (clipText.trim().length() != 0 && database.listNotesByText(clipText).size() == 0
                            && !(PreferenceManager.getDefaultSharedPreferences(getActivity()).contains(SNACKBAR_PREFERENCE)
                            ? getPreference(SNACKBAR_PREFERENCE, getActivity()) : "").equals(clipText)) {
                        // The offer stays for 60000 ms, one minute, unless dismissed or used.
                        showSnackbar(60000, clipText);
                        // Storing the text right after showing the offer keeps later resumes from
                        // offering the same text again.
                        savePreference(SNACKBAR_PREFERENCE, clipText, getActivity());
                    }
                }
            } catch (SecurityException e) {
                Toast.makeText(getActivity(), getResources().getString(R.string.exception_security_exception), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds two fades from oldColor, one towards colorPrimary and one towards colorPrimaryDark,
     * each lasting valore_fade_toolbar milliseconds; only the second one writes its value to the
     * status bar.
     */
    public void animateStatusBarColor(int oldColor) {

        ValueAnimator color1Fade = ValueAnimator.ofObject(new ArgbEvaluator(), oldColor, getThemeColor(getActivity(), R.attr.colorPrimary));
        ValueAnimator color2Fade = ValueAnimator.ofObject(new ArgbEvaluator(), oldColor, getThemeColor(getActivity(), R.attr.colorPrimaryDark));

        color1Fade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
            }

        });

        color2Fade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {

                // The catch covers any failure while setting the colour, for example the fragment
                // no longer having an activity while the animation is still running.
                try {
                    int color = (int) animator.getAnimatedValue();
                    getActivity().getWindow().setStatusBarColor(color);
                } catch (Exception e) {
                    Log.d("OK", "error ChangeColorToolbar");
                }

            }

        });

        color1Fade.setDuration(getResources().getInteger(R.integer.valore_fade_toolbar));
        color1Fade.setStartDelay(0);
        color1Fade.start();

        color2Fade.setDuration(getResources().getInteger(R.integer.valore_fade_toolbar));
        color2Fade.setStartDelay(0);
        color2Fade.start();

    }

    /**
     * Starts the system speech recognizer with the free-form model and the device's default
     * locale; code_id decides in onActivityResult whether the text becomes a search query or a
     * note. Without a recognizer the launch throws ActivityNotFoundException, which is shown as a
     * toast.
     */
    private void startSpeechRecognition(int code_id) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        // Display an hint to the user about what he should say.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(R.string.speech_supported));


        try {
            startActivityForResult(intent, code_id);

        } catch (ActivityNotFoundException a) {

            Toast.makeText(getActivity(), getResources().getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show();

        }


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // fabMenu was found in onCreateView, which runs before this callback.
        menus.add(fabMenu);


        fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {

            }
        });

        // Each menu is shown 150 ms after the previous one, starting at 400 ms: the first after
        // 400 ms, a second one after 550 ms.
        int delay = 400;
        for (final FloatingActionMenu menu : menus) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    menu.showMenuButton(true);
                }
            }, delay);

            delay += 150;
        }


        fabMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.isOpened();
                // Opens the menu if it is closed and closes it if it is open, with animation.
                fabMenu.toggle(true);


            }
        });
    }

    /**
     * Tints each toolbar icon to match the theme: dark grey for theme 0, white for any other
     * value. SRC_IN keeps the icon's shape and replaces only its colour.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        int themeId = 0;
        boolean isLightTheme = false;
        for (DisplayPreference displayPreference : database.listGeneralSettings()) {
            themeId = displayPreference.getTheme();
        }
        if (themeId == 0) {
            isLightTheme = true;
        }

        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable drawable = item.getIcon();
            if (drawable != null) {
                drawable.setColorFilter(getResources().getColor(isLightTheme ? R.color.md_grey_800 : R.color.md_white_1000), PorterDuff.Mode.SRC_IN);
                item.setIcon(drawable);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        switch (id) {
            // Toolbar dictation; the recognized text becomes the search query in onActivityResult.
            case R.id.toolbar_mic:
                startSpeechRecognition(SPEECH_REQ_CODE);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates menu_appunti and wires the search item. The code relies on that menu's order: item
     * 0 is shown when the search is closed and item 1 while it is open.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        final FrameLayout visualFrame = (FrameLayout) getActivity().findViewById(R.id.frame_visual);

        MenuInflater inflater2 = getActivity().getMenuInflater();
        inflater2.inflate(R.menu.menu_appunti, menu);

        final TextView filterText = (TextView) getActivity().findViewById(R.id.textfilter);
        filterText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        int themeId = 0;
        for (DisplayPreference displayPreference : database.listGeneralSettings()) {
            themeId = displayPreference.getTheme();
        }


        // Theme 0 gets a dark blue filter link, any other value a light blue one.
        if (themeId == 0) {
            filterText.setTextColor(getResources().getColor(R.color.md_blue_900));
        } else {
            filterText.setTextColor(getResources().getColor(R.color.md_blue_200));
        }

        // The previous menu listener is removed before adding a new one, so rebuilding the menu
        // does not pile up listeners on the activity's app bar.
        if (menuAppBarListener != null) {
            appBar.removeOnOffsetChangedListener(menuAppBarListener);
        }
        appBar.addOnOffsetChangedListener(menuAppBarListener = new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {

                // On any change of the app bar state, item 0 is shown again and the result-count
                // text is hidden.
                menu.getItem(0).setVisible(true);
                filterText.setVisibility(View.GONE);


            }
        });


        MenuItem searchItem = menu.findItem(R.id.toolbar_filter);

        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {

                // Closing the search rebuilds the full list, because filterNotes replaced notes
                // with search results.
                setupNoteList(getView());
                notesLayout.setVisibility(View.VISIBLE);
                filterFrame.setVisibility(View.GONE);
                filterText.setVisibility(View.GONE);


                menu.getItem(0).setVisible(true);
                menu.getItem(1).setVisible(false);


                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {

                // The count text starts at "0" until a query is typed.
                filterText.setText(getResources().getString(R.string.filtro, "0"));

                // While the search is open the list is hidden and the filter area shown in its
                // place.
                notesLayout.setVisibility(View.GONE);
                filterFrame.setVisibility(View.VISIBLE);


                menu.getItem(0).setVisible(false);
                menu.getItem(1).setVisible(true);


                return true;
            }


        });
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        searchView = null;
        if (searchItem != null) {
            // The action view is the support SearchView that menu_appunti declares for this item.
            searchView = (SearchView) searchItem.getActionView();
        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets the SearchView apply its default handling of the submitted
                // query.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String query) {

                // A blank query, spaces included, hides the results frame, the "more" link and the
                // count.
                if (query.trim().length() == 0) {
                    visualFrame.setVisibility(View.GONE);
                    moreFilterButton.setVisibility(View.GONE);
                    filterText.setVisibility(View.GONE);
                } else {
                    filterText.setVisibility(View.VISIBLE);
                    visualFrame.setVisibility(View.GONE);
                    moreFilterButton.setVisibility(View.GONE);
                    // With matches, the count text becomes a link: tapping it closes the keyboard
                    // and fills the filter list with filterNotes.
                    if (database.searchNotes(query).size() == 0) {
                        filterText.setText(getResources().getString(R.string.filtro, "0"));
                        filterText.setOnClickListener(null);

                        moreFilterButton.setVisibility(View.GONE);
                    } else {
                        filterText.setText(getResources().getString(R.string.filtro, "" + database.searchNotes(query).size()));
                        filterText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                filterText.setVisibility(View.GONE);
                                visualFrame.setVisibility(View.VISIBLE);
                                moreFilterButton.setVisibility(View.VISIBLE);

                                hideKeyboard(getActivity());
                                filterNotes(query);
                            }
                        });
                    }
                }


                return false;
            }
        });


    }

    /**
     * Rebuilds the main list from the database: the first ten notes become the rows and all of
     * them are counted for the drawer badge and the "more" button. Example: with 23 notes, notes
     * holds 10 rows, the badge shows 23 and "more" is visible; with 0 notes the empty view is
     * shown.
     */
    public void setupNoteList(View root) {
        final RecyclerView recyclerView = root.findViewById(R.id.recyclerView_appunti);
        // Clearing the adapter first also makes the getAdapter() check below find no adapter, so a
        // new adapter is built on every call.
        recyclerView.setAdapter(null);
        notes = new ArrayList<>();
        int count = 0;
        int appuntiNumber = 0;

        for (Note note : database.listNotes(0, "all")) {
            if (count < 10) {
                // Copies each note into a new Note object, so the rows do not share objects with
                // the list the database returned.
                notes.add(new Note(note.getId(), note.getLabel(), note.getTitle(), note.getText(), note.getTimestamp(), note.getPhoto()));
                count++;
            }
            appuntiNumber++;
        }

        // Images from the previous binding are taken out of their views before the array holding
        // them is replaced.
        if (imageIndex != 0) {
            imageIndex = 0;
            releaseThumbnails();
        }
        // One slot per row, since onBindViewHolder writes to thumbnails[position].
        thumbnails = new ImageView[notes.size()];
        ((TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.nav_notes))).setText(String.valueOf(appuntiNumber));
        if (count == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        final int valueAppunti = appuntiNumber;

        try {
            if (recyclerView.getAdapter() == null) {

                // The "more" button appears only when the database holds more than the ten rows
                // loaded.
                if (appuntiNumber <= 10) {
                    moreButton.setVisibility(View.GONE);
                } else {
                    moreButton.setVisibility(View.VISIBLE);
                }


                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));


                noteAdapter = new NotesAdapter(recyclerView);


                recyclerView.setAdapter(noteAdapter);
                // Each tap removes the last row, then reloads from that index, so the removed note
                // comes back as the first of up to ten more. Example with 23 notes: 10 rows become
                // 9, notes 9 to 18 are added for 19 rows; the next tap goes to 18 and adds 18 to
                // 22, giving 23, which hides the button and shows the all-loaded toast.
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (notes.size() < valueAppunti) {

                            if (notes.size() != 0) {

                                notes.remove(notes.size() - 1);
                                noteAdapter.notifyItemRemoved(notes.size());
                            }

                            int countList = notes.size();
                            int elementToLoadRemained = countList + 10;
                            int count = 0;
                            for (Note note : database.listNotes(0, "all")) {

                                if (count >= countList) {
                                    if (count < elementToLoadRemained) {
                                        notes.add(new Note(note.getId(), note.getLabel(), note.getTitle(), note.getText(), note.getTimestamp(), note.getPhoto()));
                                    } else {
                                        break;
                                    }
                                }

                                count++;

                            }
                            // The array grows with the list, and reattaching the adapter makes
                            // every visible row bind again into the new array.
                            imageIndex = 0;
                            releaseThumbnails();
                            thumbnails = new ImageView[notes.size()];
                            recyclerView.setAdapter(noteAdapter);


                            if (notes.size() >= valueAppunti) {

                                moreButton.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), getResources().getString(R.string.elementi_caricati), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }


        } catch (IllegalStateException e) {
            // The IllegalStateException is logged and the rest of the setup is skipped.
            Log.d("exceptions:", (String) (e.getMessage() + " " + e.getStackTrace() + " " + e.getLocalizedMessage()));
        }


    }

    /**
     * Both speech request codes take the first recognition result and upper-case its first
     * character, so "buy bread" becomes "Buy bread". Results that are not RESULT_OK, or arrive
     * without data, are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case SPEECH_REQ_CODE: {

                if (resultCode == Activity.RESULT_OK && data != null) {

                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String resultFinal = result.get(0).substring(0, 1).toUpperCase() + result.get(0).substring(1);

                    // The query is placed in the search field without submitting it, which still
                    // fires onQueryTextChange and so updates the match count.
                    searchView.setQuery(resultFinal, false);
                    searchView.clearFocus();
                    hideKeyboard(getActivity());

                }
                break;
            }

            case SPEECH_REQ_CODE2: {

                if (resultCode == Activity.RESULT_OK && data != null) {

                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String resultFinal = result.get(0).substring(0, 1).toUpperCase() + result.get(0).substring(1);

                    TypedValue typedValue = new TypedValue();
                    Resources.Theme theme = getActivity().getTheme();
                    theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
                    TypedArray arr = getActivity().obtainStyledAttributes(typedValue.data, new int[]{android.R.attr.textColorTertiary});
                    int defaultTextColor = arr.getColor(0, -1);
                    arr.recycle();

                    // A blank result is not saved and gives a failure toast instead.
                    if (resultFinal.trim().length() != 0) {

                        // Saved the same way as from the clipboard offer: the note row, then a
                        // style row for the id the "ultimo_id" query lists last, then a rebuild of
                        // the list.
                        Note note = new Note(0, "", resultFinal, Long.toString(System.currentTimeMillis()), null);
                        database.insertNote(note);
                        int id = 0;

                        List<Note> notesList = database.listNotes(0, "ultimo_id");
                        for (Note n : notesList) {
                            id = n.getId();
                        }
                        NoteStyle noteStyle = new NoteStyle(id, Color.BLACK, -65794, getResources().getDimensionPixelSize(R.dimen.testo_appunti_2), 0, 0, 0);
                        database.insertNoteStyle(noteStyle);
                        setupNoteList(getView());
                        Toast.makeText(getActivity(), getResources().getString(R.string.new_appunto), Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.fail_appunto), Toast.LENGTH_SHORT).show();
                    }

                }
            }

        }

    }

    /**
     * Takes the bitmap out of every slot that holds a view with an image; the views stay in the
     * array. Expects thumbnails to have been allocated by setupNoteList or filterNotes.
     */
    public void releaseThumbnails() {

        for (int i = 0; i <= thumbnails.length - 1; i++) {
            if (thumbnails[i] != null) {
                if (thumbnails[i].getDrawable() != null) {
                    thumbnails[i].setImageBitmap(null);
                    Log.d("release_memory", "id " + i);
                }
            }
        }
    }

    /**
     * Fills the filter list with the unlocked notes among the first ten search results, while
     * appuntiNumber counts every result, locked ones included. Example: 12 results with 2 locked
     * among the first ten give 8 rows, a count of 12 and a visible "more" link.
     */
    public void filterNotes(final String sequence) {

        notes = new ArrayList<>();
        int count = 0;
        int appuntiNumber = 0;
        for (Note note : database.searchNotes(sequence)) {
            if (appuntiNumber < 10) {
                int locked = 0;
                // A note counts as locked when the last lock row for it has locked equal to 1;
                // notes without lock rows are shown.
                for (AppuntoLock appuntoLock : database.listLockSettings(note.getId())) {
                    locked = appuntoLock.getLocked();
                }

                if (locked != 1) {
                    notes.add(new Note(note.getId(), note.getLabel(), note.getTitle(), note.getText(), note.getTimestamp(), note.getPhoto()));
                    count++;
                }
            }

            appuntiNumber++;
        }

        if (imageIndex != 0) {
            imageIndex = 0;
            releaseThumbnails();
        }
        // Sized by the total number of results, which is at least notes.size(), so every position
        // bound from notes has a slot.
        thumbnails = new ImageView[appuntiNumber];
        if (count == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        final int valueAppunti = appuntiNumber;

        // The filter list lives in the activity's layout and is filled only when it is on screen,
        // which the search expand handler arranges by showing the filter frame.
        final RecyclerView recyclerView = getActivity().findViewById(R.id.recyclerView_filter);


        try {
            if (recyclerView.isShown()) {

                if (appuntiNumber <= 10) {
                    moreFilterButton.setVisibility(View.GONE);
                } else {
                    moreFilterButton.setVisibility(View.VISIBLE);
                }

                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

                noteAdapter = new NotesAdapter(recyclerView);


                recyclerView.setAdapter(noteAdapter);
                moreFilterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String filter = sequence;
                        // Same paging as setupNoteList, except that locked notes are skipped and
                        // not counted, so offsets refer to shown rows only.
                        if (notes.size() < valueAppunti) {

                            if (notes.size() != 0) {

                                notes.remove(notes.size() - 1);
                                noteAdapter.notifyItemRemoved(notes.size());
                            }


                            // Example: with 8 rows, 7 remain after the removal and the unlocked
                            // results numbered 7 to 16 are added; if there are only 12 unlocked
                            // results the loop ends with 12 rows and hasMore false, so the link is
                            // hidden.
                            int countList = notes.size();
                            int elementToLoadRemained = countList + 10;
                            int count = 0;
                            boolean hasMore = false;
                            for (Note note : database.searchNotes(filter)) {

                                int locked = 0;
                                for (AppuntoLock appuntoLock : database.listLockSettings(note.getId())) {
                                    locked = appuntoLock.getLocked();
                                }
                                if (locked == 1) {
                                    continue;
                                }
                                if (count >= countList) {
                                    if (count < elementToLoadRemained) {
                                        notes.add(new Note(note.getId(), note.getLabel(), note.getTitle(), note.getText(), note.getTimestamp(), note.getPhoto()));
                                    } else {
                                        // hasMore is set only when an unlocked result beyond this
                                        // page exists, so the link stays only while there is more
                                        // to load.
                                        hasMore = true;
                                        break;
                                    }
                                }

                                count++;

                            }
                            imageIndex = 0;
                            releaseThumbnails();
                            thumbnails = new ImageView[notes.size()];
                            recyclerView.setAdapter(noteAdapter);

                            if (!hasMore) {

                                moreFilterButton.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), getResources().getString(R.string.elementi_caricati), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }

        } catch (IllegalStateException e) {
            String exception = e.getMessage() + " " + e.getStackTrace() + " " + e.getLocalizedMessage();
            Log.d("exception:", "" + exception);

        }


    }

    @Override
    public void onClick(View v) {

        v.getId();

    }

    /**
     * Hides the keyboard for the window of the focused view; any failure, such as having no
     * focused view, is logged instead of thrown.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            Log.e("KeyBoardUtil", e.toString(), e);
        }
    }

    /**
     * Uses the given view's window token, so it works even when no view has focus, as with the
     * password dialog.
     */
    public void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Replaces the primary clip with a plain-text clip holding s.
     */
    public void copyToClipboard(String s) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("By Memospeo", s);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Unchecks every drawer item, going one level down into submenus; a parent item that has a
     * submenu keeps its own checked state.
     */
    private void clearNavigationChecks(NavigationView navigationView) {
        Menu menu = navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.hasSubMenu()) {
                // Un-check sub menu items
                SubMenu subMenu = item.getSubMenu();
                for (int j = 0; j < subMenu.size(); j++) {
                    subMenu.getItem(j).setChecked(false);
                }
            } else {
                // un-check menu item
                item.setChecked(false);
            }
        }
    }


    /**
     * Adapter for both the main list and the filter list. It reads rows from the fragment's notes
     * field, so after notes is reassigned it shows the new list on the next bind.
     */
    class NotesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * How close to the end of the list, in rows, scrolling has to get before loadMoreListener
         * is called.
         */
        private final int loadThreshold = 5;
        // The minimum number of items remaining below the last visible item to be loaded
        private int lastVisibleItem, firstVisibleItem;
        /**
         * Once set to true it keeps further scroll events from calling loadMoreListener again.
         */
        private boolean loading;
        private Callback loadMoreListener;


        public NotesAdapter(RecyclerView recyclerView) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Earlier listeners are cleared so a RecyclerView that receives a new adapter does not
            // keep the old adapter's scroll callback.
            recyclerView.clearOnScrollListeners();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // firstVisibleItem holds the total item count here. With 10 items and the last
                    // visible position 5, 10 <= 5 + 5 holds and the listener is called once.
                    firstVisibleItem = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    if (!loading && firstVisibleItem <= lastVisibleItem + loadThreshold) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onSelected();
                        }
                        loading = true;
                    }
                }
            });
        }


        @Override
        public int getItemViewType(int position) {

            // A null entry in notes is drawn as a loading row, any other entry as a note card.
            return (notes.get(position) == null) ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            return (notes == null) ? 0 : notes.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == 0) {
                View view = LayoutInflater.from(NotesFragment.this.getActivity()).inflate(R.layout.row_appunto, parent, false);
                NoteViewHolder viewHolder = new NoteViewHolder(view);
                return viewHolder;
            } else if (viewType == 1) {
                View view = LayoutInflater.from(NotesFragment.this.getActivity()).inflate(R.layout.layout_loading_item, parent, false);
                LoadingViewHolder loadingViewHolder = new LoadingViewHolder(view);
                return loadingViewHolder;
            }
            // Only types 0 and 1 come from getItemViewType, so this return is not reached for rows
            // from notes.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof NoteViewHolder) {
                final Note note = notes.get(position);
                final NoteViewHolder noteViewHolder = (NoteViewHolder) holder;
                // Stores this holder's photo view at the row's position so releaseThumbnails can
                // later take the image out of it.
                thumbnails[position] = noteViewHolder.photoView;

                imageIndex++;
                int locked = 0;
                String pass = "";
                // With several lock rows the last one decides both the locked flag and the
                // password.
                for (AppuntoLock appuntoLock : database.listLockSettings(note.getId())) {
                    locked = appuntoLock.getLocked();
                    pass = appuntoLock.getPassword();
                }

                for (AppuntoReminder appuntoReminder : database.listAppuntoNotifications(note.getId(), "index")) {
                    // An empty time hides the badge with INVISIBLE, which keeps its space in the
                    // row; state 0 gets the green badge, any other state the red one.
                    if (appuntoReminder.getTime().equals("")) {
                        noteViewHolder.reminderTitle.setText("");
                        noteViewHolder.reminderLayout.setVisibility(View.INVISIBLE);
                    } else {
                        if (appuntoReminder.getState() == 0) {
                            noteViewHolder.reminderTitle.setText(NotesFragment.this.getResources().getString(R.string.reminder_note2));
                            noteViewHolder.reminderLayout.setBackgroundResource(R.drawable.rounded_corner_green);
                        } else {
                            noteViewHolder.reminderTitle.setText(NotesFragment.this.getResources().getString(R.string.reminder_note3));
                            noteViewHolder.reminderLayout.setBackgroundResource(R.drawable.rounded_corner_red);
                        }
                        noteViewHolder.reminderLayout.setVisibility(View.VISIBLE);

                    }

                }


                if (locked == 0) {
                    noteViewHolder.textView.setVisibility(View.VISIBLE);
                    noteViewHolder.lockIcon.setVisibility(View.GONE);


                    // Zero colours keep the defaults; a non-zero text colour is applied to the
                    // title and time as well as the text.
                    for (NoteStyle noteStyle : database.listEditorSettings(note.getId())) {
                        int backColor = noteStyle.getBackgroundColor();
                        if (backColor != 0) {
                            noteViewHolder.cardView.setCardBackgroundColor(backColor);
                        }

                        int textColor = noteStyle.getTextColor();
                        if (textColor != 0) {
                            noteViewHolder.textView.setTextColor(textColor);
                            noteViewHolder.titleView.setTextColor(textColor);
                            noteViewHolder.timeView.setTextColor(textColor);
                        }

                        int boldStyle = noteStyle.getBold();
                        int italicStyle = noteStyle.getItalic();

                        if (boldStyle == 1) {
                            if (italicStyle == 1) {
                                noteViewHolder.textView.setTypeface(null, Typeface.BOLD_ITALIC);
                            } else {
                                noteViewHolder.textView.setTypeface(null, Typeface.BOLD);
                            }
                        } else {
                            if (italicStyle == 1) {
                                noteViewHolder.textView.setTypeface(null, Typeface.ITALIC);
                            } else {
                                noteViewHolder.textView.setTypeface(null, Typeface.NORMAL);
                            }
                        }

                        if (italicStyle == 1) {
                            if (boldStyle == 1) {
                                noteViewHolder.textView.setTypeface(null, Typeface.BOLD_ITALIC);
                            } else {
                                noteViewHolder.textView.setTypeface(null, Typeface.ITALIC);
                            }
                        } else {
                            if (boldStyle == 1) {
                                noteViewHolder.textView.setTypeface(null, Typeface.BOLD);
                            } else {
                                noteViewHolder.textView.setTypeface(null, Typeface.NORMAL);
                            }
                        }

                        int underlineStyle = noteStyle.getUnderline();
                        if (underlineStyle == 1) {
                            noteViewHolder.textView.setPaintFlags(noteViewHolder.textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        } else {
                            // Clears all paint flags on the text view, the underline among them.
                            noteViewHolder.textView.setPaintFlags(0);
                        }

                        int textSize = noteStyle.getTextSize();
                        // The stored size is applied in sp.
                        noteViewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                    }

                    noteViewHolder.textView.setText(note.getText());


                    try {
                        if (note.getPhoto() != null) {

                            thumbnails[position].setVisibility(View.VISIBLE);

                            // The estimate assumes full size at 4 bytes per pixel: a 4000 x 3000
                            // photo gives 12,000,000 x 4 / 1024 / 1024, about 45.8 MB. If that
                            // exceeds the available memory the photo is decoded at a quarter of
                            // each side (1000 x 750) with a warning toast, otherwise at half (2000
                            // x 1500).
                            float bitmapMemory = estimateBitmapMemory(note.getPhoto());
                            if (bitmapMemory > MemoryUtils.getAvailableMemoryMb()) {
                                thumbnails[position].setImageBitmap(decodeScaledBitmap(4, note.getPhoto()));
                                Toast.makeText(NotesFragment.this.getActivity(), NotesFragment.this.getResources().getString(R.string.memory_error), Toast.LENGTH_LONG).show();
                            } else {
                                thumbnails[position].setImageBitmap(decodeScaledBitmap(2, note.getPhoto()));
                            }


                            Log.d("called_ini", "Position " + position);
                        } else {
                            // Rows without a photo reset decodedBitmap, so it only refers to the
                            // most recently decoded photo.
                            decodedBitmap = null;
                        }
                    } catch (NullPointerException npe) {
                        Log.d("called_ini_error", "" + position);
                    } catch (java.lang.OutOfMemoryError e) {
                        Toast.makeText(NotesFragment.this.getActivity(), NotesFragment.this.getResources().getString(R.string.caricamento), Toast.LENGTH_LONG).show();
                    }
                    // A tap opens the editor for this note's id 250 ms later and unchecks the
                    // drawer items.
                    noteViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            Handler handlerX = new Handler();

                            Runnable task = new Runnable() {
                                @Override
                                public void run() {
                                    Bundle arguments = new Bundle();
                                    arguments.putString("TIPO INSERIMENTO", "APPUNTO");
                                    arguments.putInt("EDIT_APPUNTO", note.getId());

                                    MemoEditFragment inputFragment = new MemoEditFragment();
                                    inputFragment.setArguments(arguments);
                                    FragmentTransaction ft = NotesFragment.this.getFragmentManager().beginTransaction();
                                    ft.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
                                    ft.replace(R.id.frame_container, inputFragment, "fragment");

                                    ft.commit();

                                    NavigationView navigationView = (NavigationView) NotesFragment.this.getActivity().findViewById(R.id.nav_view);

                                    clearNavigationChecks(navigationView);
                                }
                            };
                            handlerX.postDelayed(task, 250);


                        }
                    });

                    noteViewHolder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {

                            // The fifth choice, the photo preview, is added only for notes with a
                            // photo; the order of the choices has to match the cases in
                            // NoteOptionsListener.
                            if (note.getPhoto() != null) {
                                String[] choices2 = new String[5];
                                choices2[0] = NotesFragment.this.getActivity().getResources().getString(R.string.lock_note_10);
                                choices2[1] = NotesFragment.this.getActivity().getResources().getString(R.string.lock_note_13);
                                choices2[2] = NotesFragment.this.getActivity().getResources().getString(R.string.lock_note_15);
                                choices2[3] = NotesFragment.this.getActivity().getResources().getString(R.string.lock_note_14);
                                choices2[4] = NotesFragment.this.getResources().getString(R.string.lock_note_photo);


                                showNoteOptionsDialog(choices2, noteViewHolder.textView.getText().toString(), NotesFragment.this.getActivity(), position, noteViewHolder.cardView, note.getId(), note.getPhoto());
                            } else {
                                String[] choices2 = new String[4];
                                choices2[0] = NotesFragment.this.getActivity().getResources().getString(R.string.lock_note_10);
                                choices2[1] = NotesFragment.this.getActivity().getResources().getString(R.string.lock_note_13);
                                choices2[2] = NotesFragment.this.getActivity().getResources().getString(R.string.lock_note_15);
                                choices2[3] = NotesFragment.this.getActivity().getResources().getString(R.string.lock_note_14);

                                showNoteOptionsDialog(choices2, noteViewHolder.textView.getText().toString(), NotesFragment.this.getActivity(), position, noteViewHolder.cardView, note.getId(), note.getPhoto());
                            }


                            // Returning true keeps the tap from also firing after the long press.
                            return true;

                        }
                    });
                } else {
                    noteViewHolder.textView.setVisibility(View.GONE);
                    noteViewHolder.lockIcon.setVisibility(View.VISIBLE);
                    // Holders are reused across rows, so the listeners from an earlier unlocked
                    // binding are removed here to keep the locked card from opening the editor or
                    // the options menu.
                    noteViewHolder.cardView.setOnClickListener(null);
                    noteViewHolder.cardView.setOnLongClickListener(null);

                    // A locked card gets a white background, since no stored style is applied to
                    // it.
                    noteViewHolder.cardView.setBackgroundColor(NotesFragment.this.getResources().getColor(R.color.md_white_1000));
                    final String intPass = pass;
                    noteViewHolder.lockIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            LayoutInflater inflater = NotesFragment.this.getActivity().getLayoutInflater();
                            final View dialogLayout = inflater.inflate(R.layout.dialog_lock_note_auth, null);

                            AlertDialog dialog = new AlertDialog.Builder(NotesFragment.this.getActivity()).create();


                            // Not cancelable, so the dialog closes only through its buttons and
                            // not by back or an outside tap.
                            dialog.setCancelable(false);

                            TextView textLock = (TextView) dialogLayout.findViewById(R.id.text_lock);
                            CheckBox checkLock = (CheckBox) dialogLayout.findViewById(R.id.check_lock);
                            textLock.setText(NotesFragment.this.getResources().getString(R.string.lock_note_1));

                            final EditText passEdit = (EditText) dialogLayout.findViewById(R.id.edit_Pass);
                            // When checked the password field shows its characters; when unchecked
                            // it hides them.
                            checkLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) {
                                        passEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                                    } else {
                                        passEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                    }
                                }
                            });


                            final String intPassword = intPass;
                            dialog.setButton(AlertDialog.BUTTON_POSITIVE, NotesFragment.this.getResources().getString(R.string.si),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // A blank entry gives the empty-fields toast.
                                            // Otherwise the text is compared untrimmed and exactly
                                            // with the stored password, and only a match opens the
                                            // three actions handled by NoteDialogListener for this
                                            // position.
                                            if (passEdit.getText().toString().trim().length() != 0) {
                                                if (passEdit.getText().toString().equals(intPassword)) {
                                                    String[] choices = new String[3];
                                                    choices[0] = NotesFragment.this.getActivity().getResources().getString(R.string.lock_note_8);
                                                    choices[1] = NotesFragment.this.getActivity().getResources().getString(R.string.lock_note_9);
                                                    choices[2] = NotesFragment.this.getResources().getString(R.string.lock_note_10);
                                                    showNoteActionDialog(choices, "", NotesFragment.this.getActivity(), position);
                                                    hideKeyboardFrom(NotesFragment.this.getActivity(), dialogLayout);
                                                } else {
                                                    Toast.makeText(NotesFragment.this.getActivity(), NotesFragment.this.getResources().getString(R.string.lock_note_12), Toast.LENGTH_LONG).show();

                                                }

                                            } else {
                                                Toast.makeText(NotesFragment.this.getActivity(), NotesFragment.this.getResources().getString(R.string.toast_snack_campi_vuoti), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, NotesFragment.this.getResources().getString(R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Toast.makeText(NotesFragment.this.getActivity(), NotesFragment.this.getResources().getString(R.string.toast_snack_operazione_annullata), Toast.LENGTH_LONG).show();
                                        }
                                    });
                            dialog.setView(dialogLayout);
                            dialog.show();


                        }
                    });
                }


                // Every row, locked or not, shows when it was saved, formatted with the current
                // date and clock settings.
                noteViewHolder.timeView.setText(NotesFragment.this.getResources().getString(R.string.appunto_time_saved, formatTimestamp(note.getTimestamp())));

                // The title row is shown only when the title is not blank; holders are reused, so
                // it is hidden explicitly otherwise.
                if (note.getTitle().trim().length() != 0) {
                    noteViewHolder.titleView.setVisibility(View.VISIBLE);
                    noteViewHolder.titleView.setText(note.getTitle());
                } else {
                    noteViewHolder.titleView.setVisibility(View.GONE);
                }

                // Stored 1-based, so the first row gets 1.
                noteViewHolder.position = position + 1;
            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            }
        }

        /**
         * Decodes only the image bounds, without allocating pixels, and returns width x height x 4
         * bytes in megabytes; 4 bytes per pixel is the size of an ARGB_8888 bitmap.
         */
        private float estimateBitmapMemory(byte[] byteArray) {
            InputStream inputStream = null;
            inputStream = new ByteArrayInputStream(byteArray);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            float height = options.outHeight;
            float width = options.outWidth;
            String type = options.outMimeType;
            float bytesPerPixel = 4;
            Log.d("ScaleBeforeLoad", "w, h, type: " + width + ", " + height + ", " + type);

            float memory = (((width * height) * bytesPerPixel) / 1024) / 1024;
            Log.d("ScaleBeforeLoad", "estimated memory required in MB: " + memory);
            return memory;
        }

        /**
         * Decodes the bytes with inSampleSize equal to scale, which divides each side by that
         * factor: 2 turns 4000 x 3000 into 2000 x 1500. Scales below 1 or above 32 are refused
         * with null. The result is also kept in decodedBitmap so onDestroy can recycle it.
         */
        private Bitmap decodeScaledBitmap(int scale, byte[] byteArray) {

            if (scale < 1 || scale > 32) {
                Log.e("ScaleBeforeLoad", "trying to appply upscale or excessive downscale: " + scale);
                return null;
            }
            InputStream inputStream = null;

            inputStream = new ByteArrayInputStream(byteArray);
            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = false;

            options.inSampleSize = scale;
            decodedBitmap = BitmapFactory.decodeStream(inputStream, null, options);
            Log.e("ScaleBeforeLoad", "ok");
            return decodedBitmap;
        }
    }

    /**
     * Holder for the loading row that a null entry in notes produces; it needs no binding.
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for a note card. Its photo view is stored in thumbnails[position] each time the holder
     * is bound.
     */
    class NoteViewHolder extends RecyclerView.ViewHolder {
        /**
         * The views are looked up once, when the holder is created, and reused on every bind.
         */
        TextView titleView;
        TextView timeView;
        TextView textView;
        CardView cardView;
        ImageView lockIcon;
        TextView reminderTitle;
        LinearLayout reminderLayout;
        /**
         * The 1-based row number stored by onBindViewHolder.
         */
        int position;
        ImageView photoView;

        public NoteViewHolder(View parent) {
            super(parent);
            titleView = parent.findViewById(R.id.textview_titolo);
            textView = parent.findViewById(R.id.textview_testo);
            timeView = parent.findViewById(R.id.textview_time);
            cardView = parent.findViewById(R.id.card_view_appunto);
            lockIcon = parent.findViewById(R.id.image_lock);
            reminderTitle = parent.findViewById(R.id.notification_item_title);
            reminderLayout = parent.findViewById(R.id.linear_notification);

            photoView = parent.findViewById(R.id.imageview_photo);
            // Reads thumbnails.length, so holders must be created only after setupNoteList or
            // filterNotes has allocated the array.
            Log.d("called_ini", "initialized " + imageIndex + " total " + thumbnails.length);

        }

    }


    /**
     * Shows the unlocked note's long-press menu with the given choices; the selection goes to a
     * NoteOptionsListener carrying the note id, card view, text and photo bytes.
     */
    public void showNoteOptionsDialog(final String[] choice, final String s, Activity a, final int position, final CardView v, final int id, final byte[] photo) {
        AlertDialog.Builder builderSingle3 = new AlertDialog.Builder(a);
        builderSingle3.setTitle("");


        builderSingle3.setItems(choice, new NoteOptionsListener(this, id, v, s, photo)).show();// show dialog

    }

    /**
     * Shows the locked note's action list after a correct password; the selection goes to a
     * NoteDialogListener that finds the note by position in notes.
     */
    public void showNoteActionDialog(final String[] choice, final String s, Activity a, final int position) {
        AlertDialog.Builder builderSingle3 = new AlertDialog.Builder(a);
        builderSingle3.setTitle(s);


        builderSingle3.setItems(choice, new NoteDialogListener(this, position)).show();// show dialog

    }

    /**
     * Takes seconds and multiplies them by 1000 for Date, so callers holding milliseconds divide
     * by 1000 first and lose the sub-second part. The pattern uses the default locale and time
     * zone.
     */
    public String formatDate(long sec, String pattern) {
        java.util.Date date = new java.util.Date(sec * 1000);
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(date);

    }

    /**
     * Parses the text as a millisecond count and formats it as datePattern followed by the clock
     * pattern, for example "dd-MM-yyyy HH:mm" when timeStyle is 0. The text must hold a plain
     * decimal number, otherwise Long.parseLong throws NumberFormatException.
     */
    public String formatTimestamp(String timestamp) {

        Long time = Long.parseLong(timestamp);

        String format = null;
        if (timeStyle == 0) {
            format = datePattern + " " + timeFormatPattern24h;
        } else {
            format = datePattern + " " + timeFormatPattern;
        }

        java.util.Date date = new java.util.Date();
        date.setTime(time);
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(date);
    }


    public void cancelNotification(int id) {
        // The request code for a note's alarm is the negative of id plus 10: note 5 uses -15.
        int iden = -(id + 10);
        Context mContext = getActivity();
        Intent intent = new Intent(mContext, NotificationNoteBroadcastReceiver.class);

        // AlarmManager.cancel removes alarms whose PendingIntent has an equal intent, so this
        // cancels the note's alarm only if it was scheduled with the same request code and
        // receiver.
        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(mContext, iden, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager1 = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        alarmManager1.cancel(pendingIntent1);
    }

    /**
     * Sends the text as plain text through a chooser titled with lock_note_16.
     */
    public void shareText(String s) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, s);
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.lock_note_16)));
    }

    /**
     * Saves the view's drawing cache as a JPEG in DCIM/Camera with a new counter suffix, then
     * shares it through the FileProvider that the manifest declares. Failures are only logged.
     */
    public void shareImage(View view) {
        // Each share gets a new number, so earlier card images in the folder are not overwritten.
        String photoPostfix = nextPhotoId();

        View v = view;
        // The drawing cache gives a bitmap of the view as it is currently drawn, the same one
        // JPEG-encoded below.
        v.setDrawingCacheEnabled(true);
        Bitmap bmap = v.getDrawingCache();

        File directory = Environment.getExternalStorageDirectory();
        File file = new File(directory.getAbsolutePath() + "/DCIM/Camera/"
                + "Memospeo_card_" + photoPostfix + ".jpg");

        try {
            // createNewFile returns false when the file already exists, and the stream opened next
            // writes over it in that case as well.
            file.createNewFile();
            // The stream is closed before the share intent is built, so the file is fully written
            // when another app opens it.
            try (FileOutputStream fOut = new FileOutputStream(file)) {
                bmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            // The file is offered through a content URI from the provider whose authority is the
            // package name plus ".provider", and the read-grant flag lets the receiving app open
            // it.
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(shareIntent, "Condividi via"));


        } catch (Exception e) {
            String ex = e.getMessage();
            Log.d("exception_share", "" + ex);
        }

    }

    /**
     * Checks write access to external storage, the access shareImage needs for DCIM.
     */
    final boolean hasStoragePermission() {
        int hasStoragePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasStoragePermission == PackageManager.PERMISSION_GRANTED)
            return true;
        return false;
    }

    /**
     * When the platform says a rationale should be shown, only the explanation toast appears and
     * no request is made; otherwise the permission is requested with PERMISSION_CALLBACK_CONSTANT.
     */
    final void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String message = getResources().getString(R.string.permission_external_storage);
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_CALLBACK_CONSTANT);
        }
    }

    /**
     * Only logs the outcome; sharing is not retried after a grant, so the user has to choose share
     * again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_CALLBACK_CONSTANT: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.e("value", "Permission Granted, Now you can use local drive .");

                } else {

                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                return;
            }
        }
    }

    /**
     * Opens the editor for the note at the given row, passing its database id as EDIT_APPUNTO;
     * position has to be valid for the current notes list.
     */
    public void openNoteEditor(int position) {
        Bundle arguments = new Bundle();
        arguments.putString("TIPO INSERIMENTO", "APPUNTO");
        arguments.putInt("EDIT_APPUNTO", notes.get(position).getId());

        Fragment inputFragment = new MemoEditFragment();
        inputFragment.setArguments(arguments);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
        ft.replace(R.id.frame_container, inputFragment, "fragment");

        ft.commit();

        clearNavigationChecks((NavigationView) getActivity().findViewById(R.id.nav_view));
    }

}

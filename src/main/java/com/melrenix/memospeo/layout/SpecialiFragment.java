/*
 * Shows the events flagged as special as a list of cards. The list can be filtered through the
 * toolbar search or by voice, and a card can be swiped to delete it or to close its event.
 * Settings come from DatabaseHelper rows, and the last row returned wins. loadPreferences must run
 * before loadList, because the cards format dates, times and amounts with dateFormat, hourFormat
 * and currencySymbol. The inner CardAdapter binds each EventRecord to a card. Its date-set path
 * reschedules or closes an event: it writes the database, sets or cancels NotificationBarAlarm
 * broadcasts and refreshes the home-screen widgets.
 */
package com.melrenix.memospeo.layout;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.speech.RecognizerIntent;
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
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melrenix.memospeo.R;
import com.melrenix.memospeo.NotificationManagment.NotificationBarAlarm;
import com.melrenix.memospeo.NotificationManagment.ServiceDuplicate;
import com.melrenix.memospeo.UtilityClass.AppBarStateChangeListener;
import com.melrenix.memospeo.Widget.WidgetProvider;

import app.core.base.helper.ActionHelper;
import app.storage.DatabaseHelper;
import app.model.reminder.ReminderDetail;
import app.model.contact.Contact;
import app.model.deadline.EventDetail;
import app.model.deadline.EventRecord;
import app.model.notification.EventNotification;
import app.model.settings.Config;
import app.model.settings.DisplayPreference;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SpecialiFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds the search results. onQueryTextChange builds a new one on every text change, and swipe
     * typology 1 routes to it.
     */
    CardAdapter filterAdapter;
    /**
     * Holds the full special list. Every loadList call rebuilds it, and swipe typology 0 routes to
     * it.
     */
    CardAdapter specialiAdapter;
    /**
     * Shared by the swipe drawing code. Its color is set again before each rectangle, so the
     * previous swipe's color never carries over.
     */
    private Paint p = new Paint();
    Snackbar snackbar;
    DatabaseHelper db;
    /**
     * 0 means 24-hour "HH:mm". loadPreferences turns any other stored value into 1, meaning
     * 12-hour "hh:mm a", and formatTime reads it.
     */
    int hourFormat;
    private Toolbar toolbar;
    private Menu optionsMenu;
    private AppBarStateChangeListener menuBarListener;
    private AppBarStateChangeListener viewBarListener;
    private SearchView searchView;
    NavigationView navView;
    /**
     * Holds either "dd-MM-yyyy" or "yyyy-MM-dd". It stays null until loadPreferences runs, so
     * every date formatting or parsing path depends on that call having happened first.
     */
    String dateFormat;
    /**
     * Set by loadPreferences only for currency codes 0, 1 and 2. Any other code leaves the earlier
     * value, which is null before the first call.
     */
    String currencySymbol;
    View rootView;
    TextView emptyView;
    /**
     * Indexed by each event's frequency in onBindViewHolder and filled by refreshScreen from the
     * cadenza_scadenza array. Every stored frequency value therefore needs a matching entry.
     */
    String[] frequencyLabels;
    AppBarLayout appBar;
    RelativeLayout relative;
    /**
     * Drawable ids in the order that category icon indexes refer to. It is built once in
     * onCreateView.
     */
    int[] iconIds;
    FrameLayout filterFrame;
    LinearLayoutCompat specialiLayout;
    FloatingActionMenu fabMenu;
    /**
     * Set in onAttach. cancelAlarm, refreshWidgets, the toasts and the ServiceDuplicate start all
     * use it.
     */
    Context context;
    /**
     * Shared by showCountdownToast. Each call replaces the reference that the timer callbacks
     * read.
     */
    private Toast toast;

    /**
     * Launches the platform speech recognizer in free-form mode for the default locale, with the
     * speech_supported prompt. The recognized text comes back through onActivityResult under
     * request_code; the microphone menu item passes 100, the code that onActivityResult checks.
     */
    private void startSpeech(int request_code) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(R.string.speech_supported));
        try {
            startActivityForResult(intent, request_code);
        } catch (ActivityNotFoundException e) {
            showCountdownToast(2000,getResources().getString(R.string.speech_not_supported));
        }
    }

    private boolean hasStoragePermission(){
        int write=ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE);
        return write == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * If the platform says a rationale should be shown, only a seven-second toast appears and no
     * request is made. Otherwise the permission is requested with code 112, which
     * onRequestPermissionsResult handles.
     */
    private void requestStoragePermission(){
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), WRITE_EXTERNAL_STORAGE)) {
            showCountdownToast(7000,getResources().getString(R.string.permission_external_storage));
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{WRITE_EXTERNAL_STORAGE}, 112);
        }
    }


    /**
     * Reports this screen's name to Firebase Analytics when an activity is present. It then paints
     * relative_first white for theme mode 0 and black for any other mode, and finally calls
     * refreshScreen to update the toolbar and the frequency labels.
     */
    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (activity != null) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            firebaseAnalytics.setCurrentScreen(
                    activity,
                    getResources().getString(R.string.screen_analytics_speciali),
                    SpecialiFragment.class.getSimpleName());
        }
        relative = (RelativeLayout) getActivity().findViewById(R.id.relative_first);
        // Every settings lookup in this class keeps the value of the last row returned. With no
        // rows the mode stays 0, the light theme.
        int themeConfig = 0;
        for (DisplayPreference pref : db.listGeneralSettings()) {
            themeConfig = pref.getThemeMode();
        }
        if (themeConfig == 0) {
            relative.setBackgroundColor(getResources().getColor(R.color.md_white_1000));
        } else {
            relative.setBackgroundColor(getResources().getColor(R.color.md_black_1000));
        }

        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
        TypedArray arr1 = getActivity().
                obtainStyledAttributes(typedValue.data, new int[]{
                        android.R.attr.textColorSecondary});
        TypedArray arr2 = getActivity().
                obtainStyledAttributes(typedValue.data, new int[]{
                        android.R.attr.textColorTertiary});
        int primaryColor = arr1.getColor(0, -1);
        int secondaryColor = getResources().getColor(R.color.md_grey_200);

        refreshScreen();
    }

    /**
     * Fades the status bar from color_from to the theme's colorPrimaryDark over the
     * valore_fade_toolbar duration. ArgbEvaluator interpolates each channel separately. Of the two
     * animators, only the second one's listener writes a color.
     */
    public void animateStatusBarColor(int color_from) {
        ValueAnimator colorAnimation1 = ValueAnimator.ofObject(
                new ArgbEvaluator(), color_from,
                getThemeColor(getActivity(), R.attr.colorPrimary))
                ;
        ValueAnimator colorAnimation2 = ValueAnimator.ofObject(
                new ArgbEvaluator(), color_from,
                getThemeColor(getActivity(), R.attr.colorPrimaryDark));
        colorAnimation1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
            }
        });
        colorAnimation2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Any exception while applying a frame's color is logged and swallowed, so the
                // animation callback cannot throw.
                try {
                    getActivity().getWindow().setStatusBarColor((Integer) animator.getAnimatedValue());
                } catch (Exception ex) {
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
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }


    /**
     * Colors the toolbar title from the theme mode: dark grey for mode 0, white otherwise. It then
     * sets the title to the speciali string.
     */
    public void updateToolbar() {
        Toolbar mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        int themeConfig = 0;
        for (DisplayPreference pref : db.listGeneralSettings()) {
            themeConfig = pref.getThemeMode();
        }
        boolean flagTheme = false;
        flagTheme = (themeConfig == 0);
        mToolbar.setTitleTextColor(flagTheme ? getResources().getColor(R.color.md_grey_800) : getResources().getColor(R.color.md_white_1000));
        int color_f = getActivity().getWindow().getStatusBarColor();
        // The fade starts only when the status bar differs from colorPrimaryDark, so repeated
        // calls on an already colored bar do not restart the animation.
        if (color_f != getThemeColor(getActivity(), R.attr.colorPrimaryDark)) {
            animateStatusBarColor(color_f);
        }
        mToolbar.setTitle(getResources().getString(R.string.speciali));
    }

    /**
     * Reads the hour format, date format and currency from the settings rows, and the last row
     * wins. With no rows all three stay 0, which gives the euro symbol, 24-hour time and
     * "dd-MM-yyyy".
     */
    public void loadPreferences() {
        int priorityConfig = 0;
        int formatConfig = 0;
        int currencyConfig = 0;
        for (DisplayPreference pref : db.listGeneralSettings()) {
            priorityConfig = pref.getHourFormat();
            formatConfig = pref.getDateFormat();
            currencyConfig = pref.getCurrency();
        }

        // Currency codes map 0 to euro, 1 to dollar and 2 to pound strings.
        if (currencyConfig == 0) {
            currencySymbol = getResources().getString(R.string.setting_simbolo_euro);
        } else if (currencyConfig == 1) {
            currencySymbol = getResources().getString(R.string.setting_simbolo_dollaro);
        } else if (currencyConfig == 2) {
            currencySymbol = getResources().getString(R.string.setting_simbolo_sterlina);
        }

        if (priorityConfig == 0) {
            hourFormat = 0;
        } else {
            hourFormat = 1;
        }
        // Only these two patterns are ever produced. The date-set handlers compare dateFormat with
        // "dd-MM-yyyy" exactly to decide how to rewrite a picked date.
        if (formatConfig == 0) {
            dateFormat = "dd-MM-yyyy";
        } else {
            dateFormat = "yyyy-MM-dd";
        }
    }

    /**
     * Asks the widget manager to reload the listViewWidget data of every WidgetProvider instance.
     * It does nothing when no widget of that provider is placed.
     */
    public void refreshWidgets() {
        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(getActivity());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getActivity(), WidgetProvider.class));
        Log.d("WIDGET_ACTIVE", "Number of widgets: " + appWidgetIds.length);
        if (appWidgetIds.length != 0) {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            if (widgetManager != null) {
                widgetManager.notifyAppWidgetViewDataChanged(widgetManager.getAppWidgetIds(new ComponentName(context,
                        WidgetProvider.class)), R.id.listViewWidget);
            }
        }
    }

    /**
     * Hides linear_panel_right if it is on screen, then updates the toolbar and reloads the
     * frequency labels used when cards are bound.
     */
    public void refreshScreen() {
        LinearLayoutCompat linear_change = (LinearLayoutCompat) getActivity().findViewById(R.id.linear_panel_right);
        if (linear_change.isShown()) {
            linear_change.setVisibility(View.INVISIBLE);
        }
        this.updateToolbar();
        frequencyLabels = getResources().getStringArray(R.array.cadenza_scadenza);
        setHasOptionsMenu(true);

    }

    /**
     * Returns a counter kept in the card_activity preferences under indice_foto, increased on
     * every call. shareCard uses it to give every saved card image a new file name. The first call
     * stores 1 and returns "1", the next returns "2", and so on. apply() updates the in-memory
     * preferences at once, so the read right after it already sees the new value.
     */
    @SuppressLint("NewApi")
    public String nextPhotoIndex() {
        SharedPreferences preferences = getActivity().getApplicationContext().getSharedPreferences("card_activity", 0);
        SharedPreferences.Editor editor = preferences.edit();
        if (!preferences.contains("indice_foto")) {
            editor.putInt("indice_foto", 1);
            editor.apply();
            return Integer.toString(preferences.getInt("indice_foto", 0));
        }
        int index = preferences.getInt("indice_foto", 0) + 1;
        editor.putInt("indice_foto", index);
        editor.apply();
        return Integer.toString(index);
    }

    /**
     * Routes to the adapter of the swiped list, 0 for the special list and 1 for the search
     * results. That adapter shows the close-event dialog and returns the event id. Any other
     * typology returns 0 and shows nothing.
     */
    private int resolveEventId(int position, int typologia) {
        switch (typologia) {
            case 0:
                return specialiAdapter.showStatusDialog(position, typologia);
            case 1:
                return filterAdapter.showStatusDialog(position, typologia);
        }
        return 0;
    }

    /**
     * Rebuilds the broadcast that scheduling used: same receiver class and the event id as request
     * code. The PendingIntent therefore matches, and the pending alarm for that event is
     * cancelled. Extras such as index are not part of PendingIntent matching, so leaving them out
     * does not matter.
     */
    public void cancelAlarm(int id) {
        Intent intent = new Intent(context, NotificationBarAlarm.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Converts a stored time to the user's hour format. A string containing the localized am or pm
     * marker is parsed as 12-hour, anything else as 24-hour. With hourFormat 0, "02:30 PM" becomes
     * "14:30"; with hourFormat 1, "14:30" becomes "02:30 PM", with the marker text of the locale.
     * Input already in the wanted form comes back as it was. Null or unparseable input is caught
     * and gives null.
     */
    public String formatTime(String time) {
        SimpleDateFormat format24 = new SimpleDateFormat("HH:mm");
        SimpleDateFormat format12 = new SimpleDateFormat("hh:mm a");

        try {
            if (time.contains(getResources().getString(R.string.am)) || time.contains(getResources().getString(R.string.pm))) {
                Date date = format12.parse(time);
                return (hourFormat == 0) ? format24.format(date) : time;
            } else {
                Date date = format24.parse(time);
                return (hourFormat == 0) ? time : format12.format(date);
            }

        } catch (final Exception e) {
            Log.d("exception:", "eccezione conversione ora format" + e.getStackTrace());
            return null;
        }
    }

    /**
     * Looks up the deadline rows of the event at this position in the chosen list. It returns true
     * when the last row's status is not 1, that is when the event is still open. No rows, or a
     * last status of 1, give false. The right-swipe handler uses the result to choose between the
     * close dialog and the "already closed" message.
     */
    private boolean hasPendingEvents(int position, int typologia) {
        int rowIndex = 0;
        switch (typologia) {
            case 0:
                rowIndex = specialiAdapter.getEventId(position);
                break;
            case 1:
                rowIndex = filterAdapter.getEventId(position);
                break;
        }
        long[] positions = new long[1];
        int states = 0;
        // The same query runs twice: once to test for rows and once to read the status.
        if (db.listDeadlinesByMode("with index", positions, rowIndex).size() > 0) {
            for (EventRecord event : db.listDeadlinesByMode("with index", positions, rowIndex)) {
                states = event.getStatus();
            }
            if (states != 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tints every menu icon with SRC_IN, so each icon keeps its shape and alpha but takes dark
     * grey in the light theme or white otherwise. Items without an icon are skipped.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu){
        super.onPrepareOptionsMenu(menu);
        int themeConfig = 0;
        for (DisplayPreference pref : db.listGeneralSettings()) {
            themeConfig = pref.getThemeMode();
        }
        final boolean flagTheme = themeConfig == 0;
        for (int item = 0; item < menu.size(); item++) {
            final MenuItem menuItem = menu.getItem(item);
            final Drawable itemIcon = menuItem.getIcon();
            if (itemIcon != null) {
                itemIcon.setColorFilter(getResources().getColor(flagTheme ? R.color.md_grey_800 : R.color.md_white_1000), PorterDuff.Mode.SRC_IN);
                menuItem.setIcon(itemIcon);
            }

        }
    }


    /**
     * The microphone item starts voice input with request code 100. Every other item falls through
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.toolbar_mic:
                startSpeech(100);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the soft keyboard for the view that has focus in the given activity. When nothing has
     * focus, the token lookup throws, and the exception is logged instead of propagated.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            Log.e("KeyBoardUtil", e.toString(), e);
        }
    }

    /**
     * Resolves a color attribute from the context's theme and returns 0, a transparent color, when
     * the attribute holds no color. The TypedArray is recycled so it goes back to the shared pool.
     */
    private static int getThemeColor(Context context, int i) {
        final TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(new int[]{i});
        final int color = obtainStyledAttributes.getColor(0, 0);
        obtainStyledAttributes.recycle();
        return color;
    }

    public void shareCard(View v){
        String indice_share = nextPhotoIndex();
        View view = v;
        view.setDrawingCacheEnabled(true);
        Bitmap b_map = view.getDrawingCache();
        File dir = Environment.getExternalStorageDirectory();
        File file = new File(dir.getAbsolutePath() + "/DCIM/Camera/Memospeo_card_" + indice_share +".jpg");
        try {
            file.createNewFile();
            try (FileOutputStream ostream = new FileOutputStream(file)) {
                b_map.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file));
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share,getResources().getString(R.string.share)));

    }

    /**
     * Installs an ItemTouchHelper with no drag directions. Swiping is allowed left only for
     * typology 4 and in both directions otherwise; the callers here pass 0 or 1, so both
     * directions are enabled. The callback captures typologia to pick the adapter it acts on.
     */
    private void attachSwipe(int typologia, RecyclerView recyclerView) {
        boolean swipeToTop = (typologia == 4) ? true : false;
        int swipeFlags = swipeToTop ? ItemTouchHelper.LEFT : ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback(0, swipeFlags) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                viewHolder.getAdapterPosition();
                if (swipeDir == 4) {
                    removeItem(viewHolder.getAdapterPosition(), typologia);
                }
                if (swipeDir == 8) {
                    if (hasPendingEvents(viewHolder.getAdapterPosition(), typologia)) {
                        resolveEventId(viewHolder.getAdapterPosition(), typologia);
                        removeEntry(viewHolder.getAdapterPosition(), typologia, false);
                    } else {
                        removeEntry(viewHolder.getAdapterPosition(), typologia, true);
                    }
                }
            }
            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                Bitmap icon;
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    float width = height / 3;
                    if (dX > 0) {
                        p.setColor(getResources().getColor(R.color.md_green_500));
                        RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
                        c.drawRect(background, p);
                        icon = BitmapFactory.decodeResource(getResources(), R.drawable.baseline_done_white_24dp);
                        RectF icon_dest = new RectF((float) itemView.getLeft() + width, (float) itemView.getTop() + width, (float) itemView.getLeft() + 2 * width, (float) itemView.getBottom() - width);
                        c.drawBitmap(icon, null, icon_dest, p);
                    } else {
                        p.setColor(getResources().getColor(R.color.md_red_700));
                        RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                        c.drawRect(background, p);
                        icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_white_24dp);
                        RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                        c.drawBitmap(icon, null, icon_dest, p);
                    }
                }
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Removes the card from the adapter's in-memory list, leaving the database untouched. It then
     * passes the event id to showDeletedSnackbar, which deletes the row only if the user does not
     * undo, and refreshes the widgets. A typology other than 0 or 1 passes id 0.
     */
    private void removeItem(int index, int typologia){
        int rowIndex = 0;
        switch (typologia) {
            case 0:
                rowIndex = specialiAdapter.removeAt(index);
                specialiAdapter.notifyDataSetChanged();
                break;
            case 1:
                rowIndex = filterAdapter.removeAt(index);
                filterAdapter.notifyDataSetChanged();
                break;
        }
        showDeletedSnackbar(rowIndex, typologia);
        refreshWidgets();
    }

    /**
     * Calls notifyItemChanged(index) on the adapter of the given typology. When closed is true, the event had no
     * open status, and a long toast says its commitments are already closed.
     */
    public void removeEntry(int index, int typologia, boolean closed){
        switch (typologia) {
            case 0:
                specialiAdapter.notifyItemChanged(index);
                break;
            case 1:
                filterAdapter.notifyItemChanged(index);
                break;
        }
        if (closed) {
            Toast.makeText(context, getString(R.string.impegni_gia_chiusi), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks up the event's title first. If no row is found, which also happens when the same id
     * was already deleted, a short notice is shown instead. Otherwise a five-second notice with an
     * undo action appears. The database delete waits until that notice's view detaches and runs
     * only if undo was not pressed. Undo therefore only has to reload the list from the database,
     * which is still intact.
     */
    public void showDeletedSnackbar(int id, int typologia) {
        long[] positions = new long[1];
        String title = null;

        for (EventRecord timeEvent : db.listDeadlinesByMode("with index", positions, id)) {
            title = timeEvent.getTitle();
        }
        if (title != null) {
            snackbar = Snackbar.make(getView(), getResources().getString(R.string.evento_eliminato, title), 5000);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(getResources().getColor(R.color.md_indigo_900));
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(getResources().getColor(R.color.md_yellow_100));
            // A one-element array lets both anonymous listeners read and change the same flag. It
            // starts at true, meaning the event is deleted on dismissal.
            final boolean[] undo = {true};
            snackbar.setAction(getResources().getString(R.string.filtro_annulla), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    undo[0] = false;
                    // Nothing is reloaded once rootView is no longer shown.
                    if (rootView.isShown()) {
                        switch (typologia) {
                            case 0:
                                loadList(getView());
                                break;
                            case 1:
                                // For the search list, the filter view is reset to empty when its
                                // header is visible: count 0, no adapter, special layout hidden,
                                // filter frame shown, and menu item 1 in place of item 0. When the
                                // header is not visible, the full special list is reloaded
                                // instead.
                                hideKeyboard(getActivity());
                                RecyclerView recyclerView = (RecyclerView) getActivity().findViewById(R.id.recyclerView_filter);
                                recyclerView.setHasFixedSize(true);
                                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                TextView text = (TextView) getActivity().findViewById(R.id.textspeciali);

                                if (text.isShown()) {
                                    text.setText(getResources().getString(R.string.filtro, "0"));
                                    specialiLayout.setVisibility(View.GONE);
                                    filterFrame.setVisibility(View.VISIBLE);
                                    recyclerView.setAdapter(null);
                                    optionsMenu.getItem(0).setVisible(false);
                                    optionsMenu.getItem(1).setVisible(true);
                                } else {
                                    loadList(getView());
                                }
                                break;
                        }
                    }
                }
            });

            snackbar.getView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {

                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // After undo, a red "operation cancelled" notice appears if the view is still
                    // visible. Without undo, the event, its notification rows, its
                    // event-notification rows and every contact link are deleted, and then its
                    // pending alarm is cancelled.
                    if (!undo[0]) {
                        if (rootView.isShown()) {
                            makeColoredSnackbar(rootView, getResources().getString(R.string.toast_snack_operazione_annullata), 0, getResources().getColor(R.color.md_red_900), -1).show();
                        }
                    } else {
                        db.deleteDeadline(id);
                        db.deleteNotification(id);
                        db.deleteEventNotification(id);
                        // Each contact link is removed by the pair of event id and contact id.
                        for (Contact joinContact : db.listContacts(id)) {
                            db.deleteContact(id, joinContact.getContactId());
                        }
                        cancelAlarm(id);

                    }
                }
            });
            snackbar.show();
            snackbar.setActionTextColor(getResources().getColor(R.color.md_indigo_100));
        } else {
            makeColoredSnackbar(rootView, getResources().getString(R.string.toast_snack_operazione_gia_eliminato), 2000, getResources().getColor(R.color.md_indigo_400), -1).show();
        }
    }

    /**
     * Rebuilds the special list from the "speciali" query, copying each record into a new
     * EventRecord. It shows emptyView when there are no records, then installs a new
     * specialiAdapter with swipe typology 0. v must contain recyclerView_speciali; callers pass
     * either the inflated view or the result of getView().
     */
    public void loadList(View v) {
        ArrayList<EventRecord> items = new ArrayList<>();
        int i = 0;
        long[] positions = new long[1];

        for (EventRecord event : db.listDeadlinesByMode("speciali", positions, 0)) {
            EventRecord item = new EventRecord(event.getId(), event.getFilterId(),
                    event.getFrequencyMode(), event.getTitle(), event.getNote(), event.getAmount(), event.getDeadlineAmount(), event.getDeadline(),
                    event.getType(), event.getFrequency(), event.getStatus(), event.getCompletionDate(), event.getPlace(), event.getCategoryId(), event.getSpecial(), event.getPriority(), event.getUpdatedAt());

            items.add(item);
            i = i + 1;
        }

        // i counts the copied rows. Zero shows the empty message, while the list itself stays
        // visible with no items.
        if (i == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        RecyclerView listSpeciali = (RecyclerView) v.findViewById(R.id.recyclerView_speciali);
        listSpeciali.setHasFixedSize(true);

        listSpeciali.setLayoutManager(new LinearLayoutManager(getActivity()));
        specialiAdapter = new CardAdapter(items, false);
        listSpeciali.setVisibility(View.VISIBLE);
        listSpeciali.setAdapter(specialiAdapter);
        if (listSpeciali.getTag(R.id.recyclerView_speciali) == null) {
            listSpeciali.setTag(R.id.recyclerView_speciali, Boolean.TRUE);
            attachSwipe(0, listSpeciali);
        }


    }

    /**
     * Inflates the special layout, opens the DatabaseHelper and hides the activity's floating
     * action menu. It then caches the layout views and builds iconIds, and loads the preferences
     * before the first loadList, so dates, hours and currency are ready when the cards are bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard_speciali, container, false);
        rootView = view;

        db = new DatabaseHelper(getActivity());
        fabMenu = (FloatingActionMenu) getActivity().findViewById(R.id.menu_red);
        fabMenu.removeAllMenuButtons();
        fabMenu.setVisibility(View.INVISIBLE);
        specialiLayout = (LinearLayoutCompat) view.findViewById(R.id.linear_speciali);
        filterFrame = (FrameLayout) view.findViewById(R.id.frame_filter);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        navView = (NavigationView) getActivity().findViewById(R.id.nav_view);
        TextView icona = (TextView) MenuItemCompat.getActionView(navView.getMenu().findItem(R.id.nav_speciali));

        // The position in this array is the icon index stored on each category: onBindViewHolder
        // shows iconIds[icon index], and uses index 0 for events without a category. Reordering or
        // removing entries changes the icon of saved categories. getIdentifier returns 0 for a
        // name it cannot find.
        iconIds = new int[]{
                getResources().getIdentifier("ic_list_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_account_balance_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_cake_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_school_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_location_city_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_beach_access_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_fitness_center_black_48dp", "drawable", getActivity().getPackageName()),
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
                getResources().getIdentifier("ic_sentiment_very_satisfied_black_48dp", "drawable", getActivity().getPackageName()),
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

        Animation inFromLeft = AnimationUtils.loadAnimation(getActivity(),
                android.R.anim.fade_in);

        Animation outFromRight = AnimationUtils.loadAnimation(getActivity(),
                android.R.anim.fade_out);

        appBar = (AppBarLayout) getActivity().findViewById(R.id.app_bar);
        appBar.addOnOffsetChangedListener(viewBarListener = new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, AppBarStateChangeListener.State state) {
                state.name().equals("EXPANDED");
            }
        });
        navView = (NavigationView) getActivity().findViewById(R.id.nav_view);
        ActionHelper activateAction = new ActionHelper();
        // This order matters: the adapter that loadList creates reads dateFormat and
        // currencySymbol as soon as cards are bound.
        loadPreferences();
        loadList(view);
        return view;
    }


    /**
     * Inflates menu_speciali into both the passed menu and the activity toolbar, and colors the
     * filter header blue for the theme. Expanding the filter item swaps the special list for the
     * filter frame and hides item 0 while showing item 1. Collapsing empties the filter list,
     * reloads the special list and swaps both back. The search view takes the searchable info of
     * the host activity, and every text change queries searchSpecialDeadlines.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.menu_speciali, menu);
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_speciali);
        MenuItem mSearchMenuItem = menu.findItem(R.id.toolbar_filter);
        final RecyclerView recyclerView = (RecyclerView) getActivity().findViewById(R.id.recyclerView_filter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        final TextView text_speciali = (TextView) getActivity().findViewById(R.id.textspeciali);
        int themeConfig = 0;

        for (DisplayPreference pref : db.listGeneralSettings()) {
            themeConfig = pref.getThemeMode();
        }

        boolean flagTheme = false;
        flagTheme = (themeConfig == 0);

        text_speciali.setTextColor(flagTheme ? getResources().getColor(R.color.md_blue_900) : getResources().getColor(R.color.md_blue_200));

        // Kept so that the undo handler in showDeletedSnackbar can toggle items 0 and 1 later.
        optionsMenu = menu;

        // Every app bar state change shows item 0 again.
        if (menuBarListener != null) {
            appBar.removeOnOffsetChangedListener(menuBarListener);
        }
        menuBarListener = new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, AppBarStateChangeListener.State state) {
                menu.getItem(0).setVisible(true);
            }
        };
        appBar.addOnOffsetChangedListener(menuBarListener);
        menu.findItem(R.id.toolbar_filter).setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                text_speciali.setText(getResources().getString(R.string.filtro, "0"));
                specialiLayout.setVisibility(View.GONE);

                filterFrame.setVisibility(View.VISIBLE);

                menu.getItem(0).setVisible(false);
                menu.getItem(1).setVisible(true);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                text_speciali.setText(getResources().getString(R.string.filtro, "0"));
                recyclerView.setAdapter(null);
                loadList(getView());
                specialiLayout.setVisibility(View.VISIBLE);
                filterFrame.setVisibility(View.GONE);

                menu.getItem(0).setVisible(true);
                menu.getItem(1).setVisible(false);
                return true;
            }
        });
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = null;
        // The search view is looked up only if the filter item exists, and it is configured only
        // if it was found.
        if (mSearchMenuItem != null) {
            searchView = (SearchView) mSearchMenuItem.getActionView();
        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            // Each change builds a new filterAdapter from the matching records. The adapter is
            // attached only while the filter list is on screen and the text is not empty; an empty
            // query resets the header to 0 and detaches any adapter. The first attach also installs a
            // swipe helper with typology 1. Returning false leaves the default handling to the
            // search view.
            @Override
            public boolean onQueryTextChange(String newText) {
                ArrayList<EventRecord> searchItems = new ArrayList<>();

                for (EventRecord event : db.searchSpecialDeadlines(newText)) {
                    EventRecord item = new EventRecord(event.getId(), event.getFilterId(),
                            event.getFrequencyMode(), event.getTitle(), event.getNote(), event.getAmount(), event.getDeadlineAmount(), event.getDeadline(),
                            event.getType(), event.getFrequency(), event.getStatus(), event.getCompletionDate(), event.getPlace(), event.getCategoryId(), event.getSpecial(),event.getPriority(),event.getUpdatedAt());
                    searchItems.add(item);
                }

                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                filterAdapter = new CardAdapter(searchItems, false);

                if (recyclerView.isShown()) {
                    // The header counts the search results, not the whole starred list.
                    int contaSpeciali = filterAdapter.getItemCount();
                    text_speciali.setText(getResources().getString(R.string.filtro, "" + contaSpeciali));
                    if (newText.equals("")) {
                        text_speciali.setText(getResources().getString(R.string.filtro, "0"));
                        recyclerView.setAdapter(null);
                    } else {
                        recyclerView.setAdapter(filterAdapter);
                        if (recyclerView.getTag(R.id.recyclerView_filter) == null) {
                            recyclerView.setTag(R.id.recyclerView_filter, Boolean.TRUE);
                            attachSwipe(1, recyclerView);
                        }
                    }
                }
                return false;
            }
        });

    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onDestroyView() {
        appBar.removeOnOffsetChangedListener(viewBarListener);
        if (menuBarListener != null) {
            appBar.removeOnOffsetChangedListener(menuBarListener);
            menuBarListener = null;
        }
        super.onDestroyView();
    }

    /**
     * Handles only the speech result: code 100, RESULT_OK and non-null data. The first candidate
     * gets its first letter upper-cased, so "bills" becomes "Bills", and is placed in the search
     * view without submitting. That still fires onQueryTextChange, which filters the list. Focus
     * and keyboard are then cleared.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String title = result.get(0).substring(0, 1).toUpperCase() + result.get(0).substring(1);
            searchView.setQuery(title, false);
            searchView.clearFocus();
            hideKeyboard(getActivity());
        }
    }

    /**
     * Builds a Snackbar with the given background and text colors but does not show it. A
     * deactivationTime of 0 equals Snackbar.LENGTH_LONG, and positive values are milliseconds. A
     * textColor of -1 is opaque white as an ARGB int.
     */
    public static Snackbar makeColoredSnackbar(View view, CharSequence text, int deactivationTime, int backgroundColor, int textColor) {
        Snackbar snack = Snackbar.make(view, text, deactivationTime);
        View sbView = snack.getView();
        sbView.setBackgroundColor(backgroundColor);
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(textColor);

        return snack;
    }

    /**
     * Keeps a long toast visible for about deactivationTime milliseconds by showing it again on
     * every one-second tick and cancelling it when the timer ends. With 7000, the toast is shown
     * again about seven times and then cancelled.
     */
    public void showCountdownToast(int deactivationTime,String message) {
        toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
        final CountDownTimer toastCountDown;
        toastCountDown = new CountDownTimer(deactivationTime, 1000) {
            public void onTick(long millisUntilFinished) {
                toast.show();
            }

            public void onFinish() {
                toast.cancel();
            }
        };
        toast.show();
        toastCountDown.start();
    }

    /**
     * Only code 112, the code both storage requests use, is handled, and only by logging. Sharing
     * happens on the user's next tap of the share icon.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 112:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
        }
    }


    /**
     * Parses dateTime with format and returns a Timestamp that holds epoch seconds, not
     * milliseconds. getTime() on the result gives the seconds value stored for deadlines, and
     * formatDate multiplies by 1000 to turn it back. Returns null when parsing fails.
     */
    public static Timestamp parseTimestamp(String dateTime, String format) {
        String dtStart = dateTime;
        SimpleDateFormat format_sql = new SimpleDateFormat(format);
        try {
            Date date = format_sql.parse(dtStart);
            long timestamp = date.getTime() / 1000;
            return new Timestamp(timestamp);
        } catch (ParseException exception) {
            Log.d("Exception :", exception.getMessage());
            return null;
        }
    }



    /**
     * Binds EventRecord items to cards and also serves as the date-set listener of the close-event
     * flow. showStatusDialog stores pending_index, pending_date and pending_typology, then opens a
     * date picker whose callback, onDateSet, reads them. The adapter owns items: removeAt changes
     * it without touching the database, so the database stays the source for every reload.
     */
    public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardViewHolder> implements DatePickerDialog.OnDateSetListener{
        /**
         * Date built by DatePickerFragment.onDateSelected. onDateSet builds its own in
         * currentDateString.
         */
        String pickerDate;
        String currentDateString;
        ArrayList<EventRecord> items;
        String pending_date;
        /**
         * Set by showStatusDialog just before the picker opens: the event id, the current deadline
         * formatted with dateFormat, and the typology, which that dialog sets to 1.
         */
        int pending_index;
        int pending_typology;
        /**
         * Fixed at construction. When true, open cards show the delete icon instead of the neutral
         * one, and notifyStatus becomes 0.
         */
        private boolean isFilter = false;


        public CardAdapter(ArrayList<EventRecord> items, boolean isFilter) {
            this.items = items;
            this.isFilter = isFilter;
        }


        /**
         * Database id of the item at position. A position outside items throws.
         */
        private int getEventId(int position){
            int rowIndex = items.get(position).getId();
            return rowIndex;
        }


        /**
         * Reads the id before removing the item, so the caller still gets the id of the item that
         * was removed.
         */
        private int removeAt(int position) {
            int rowIndex = items.get(position).getId();
            items.remove(position);
            return rowIndex;
        }

        /**
         * Same widget refresh as the fragment's method. The date-set paths call it once the
         * database holds the new state.
         */
        public void refreshWidgets() {
            AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(getActivity());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getActivity(), WidgetProvider.class));
            Log.d("WIDGET_ACTIVE", "Number of widgets: " + appWidgetIds.length);
            if (appWidgetIds.length != 0) {
                AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
                if (widgetManager != null) {
                    widgetManager.notifyAppWidgetViewDataChanged(widgetManager.getAppWidgetIds(new ComponentName(context,
                            WidgetProvider.class)), R.id.listViewWidget);
                }
            }
        }



        /**
         * Same request-code matching as the fragment's cancelAlarm, built from getActivity() instead of
         * context.
         */
        public void cancelAlarm(int id) {
            Intent intent = new Intent(getActivity(), NotificationBarAlarm.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }

        /**
         * Splits an amount in cents into whole units and cents by integer division: 123456 gives
         * {1234, 56} and 1205 gives {12, 5}. For non-negative input the cents part stays between 0
         * and 99.
         */
        public long[] splitCents(int cents) {
            long euros = cents / 100;
            long cent = cents - 100 * euros;
            return new long[]{euros, cent};
        }


        /**
         * Dialog that opens a date picker set to today. Once a date is set, it either reschedules
         * the event's reminder when EVASIONE is 0 or closes the event with that date.
         * onCreateDialog reads INDEX_ROW, DATA_SCADENZA and EVASIONE from getArguments(), so those values
         * must exist before the dialog is created. It shares pickerDate with the adapter, and db
         * and dateFormat with the fragment.
         */
        @SuppressLint("ValidFragment")
        public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                final Calendar calendar = Calendar.getInstance();

                int yy = calendar.get(Calendar.YEAR);
                int mm = calendar.get(Calendar.MONTH);
                int dd = calendar.get(Calendar.DAY_OF_MONTH);
                rowIndex = getArguments().getInt("INDEX_ROW");
                data_sostituisci = getArguments().getString("DATA_SCADENZA");
                evasionType = getArguments().getInt("EVASIONE");
                return new DatePickerDialog(getActivity(), this, yy, mm, dd);
            }

            int evasionType;
            int rowIndex;
            String data_sostituisci;

            /**
             * Builds a zero-padded "dd-MM-yyyy" string from the picker values; the month arrives
             * zero-based. Day 5 with month 2 gives "05-03-" followed by the year, and day 12 with
             * month 10 gives "12-11-" followed by the year.
             */
            public void onDateSelected(int year, int month, int day) {
                if (day < 10 && month < 9) {
                    pickerDate = "0" + day + "-" + "0" + (month + 1) + "-" + year;
                } else if (day < 10) {
                    pickerDate = "0" + day + "-" + (month + 1) + "-" + year;
                } else if (month < 9) {
                    pickerDate = day + "-" + "0" + (month + 1) + "-" + year;
                } else {
                    pickerDate = day + "-" + (month + 1) + "-" + year;
                }
                long timestamp_date = 0;
                // The string is rewritten in the user's dateFormat, reversed to "yyyy-MM-dd" when
                // that format is chosen. parseTimestamp can then read it with dateFormat into the
                // epoch seconds stored for the deadline.
                boolean europeanFormat = dateFormat.equals("dd-MM-yyyy");
                if (europeanFormat) {
                    DateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy");
                    DateFormat parseFormat = new SimpleDateFormat("dd-MM-yyyy");
                    Date date = null;
                    try {
                        date = parseFormat.parse(pickerDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    pickerDate = displayFormat.format(date);
                    timestamp_date = SpecialiFragment.parseTimestamp(pickerDate, outerFragment().dateFormat).getTime();
                } else {
                    DateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy");
                    DateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = null;
                    try {
                        date = displayFormat.parse(pickerDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    pickerDate = parseFormat.format(date);
                    timestamp_date = SpecialiFragment.parseTimestamp(pickerDate, outerFragment().dateFormat).getTime();

                }

                // EVASIONE 0 reschedules. The reminder moment is the picked date plus the global
                // notification time, minus the advance offset found at the event's advance index
                // in the resource array. If that moment is already past, only a notice appears and
                // nothing is saved.
                if (evasionType == 0) {
                    int fancyTime = 0;
                    for (DisplayPreference pref : db.listGeneralSettings()) {
                        fancyTime = pref.getHourFormat();
                    }
                    int idEvento = 0;
                    // The advance index comes from the last notification row. With no rows it
                    // stays 0, the first offset.
                    for (EventDetail eventNotif : db.listNotificationsByDeadline(rowIndex)) {
                        idEvento = eventNotif.getAdvanceIndex();
                    }
                    String SIMPLE_TIME_FORMAT = "";
                    if (fancyTime == 0) {
                        SIMPLE_TIME_FORMAT = "HH:mm";
                    } else {
                        SIMPLE_TIME_FORMAT = "hh:mm a";
                    }

                    Calendar.getInstance();

                    final int[] triggers = getResources().getIntArray(R.array.inizia_notifica_giorni_scadenza_timestamp);
                    String timeNotific = "";
                    for (Config uiConfig : db.listNotificationSettings()) {
                        timeNotific = uiConfig.getNotificationTime();
                    }
                    // The global time goes through formatTime first, so it uses the same hour
                    // format as SIMPLE_TIME_FORMAT, which comes from the same setting.
                    // parseToMillis returns 0 if they still disagree.
                    String date_time = pickerDate + " " + formatTime(timeNotific);
                    Long timestamp_notify = parseToMillis(date_time, dateFormat + " " + SIMPLE_TIME_FORMAT);
                    long triggerMillisImpegni = timestamp_notify - triggers[idEvento];
                    if (triggerMillisImpegni < System.currentTimeMillis()) {
                        showCountdownToast(4000,getActivity().getResources().getString(R.string.toast_snack_notifica_non_inviata_dialog));
                    } else {
                        // The event id is the request code, the same key cancelAlarm matches on,
                        // and FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this
                        // event. The database then receives the new deadline in seconds, the
                        // reminder timestamp in milliseconds as text, the normalized notification
                        // time and a cleared notified flag.
                        Intent myIntent = new Intent(getActivity(), NotificationBarAlarm.class);
                        myIntent.putExtra("index", rowIndex);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), rowIndex, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerMillisImpegni, pendingIntent);
                        db.updateDeadlineStatusWithFrequency(0, rowIndex, timestamp_date, 0,0);
                        db.updateEventTimestampAndType(rowIndex, Long.toString(timestamp_notify), 0, 1);
                        db.setNotificationTime(rowIndex, formatTime(timeNotific));
                        db.setEventNotified(rowIndex, 0);
                        showCountdownToast(1500,getResources().getString(R.string.toast_snack_effettuata));
                        refreshWidgets();
                        outerFragment().loadList(outerFragment().getView());
                    }
                } else {
                    // Any other EVASIONE closes the event. A notification in state 2 has its alarm
                    // cancelled, and the event is marked inactive. The deadline status is stored
                    // with the old deadline, DATA_SCADENZA parsed with dateFormat, and the picked
                    // date.
                    int toggle = 0;
                    int ripeti = 0;
                    for (EventNotification eventNotification : db.listEventNotifications("index", rowIndex)) {
                        toggle = eventNotification.getState();
                        ripeti = eventNotification.getRepeat();
                    }
                    if (toggle == 2) {
                        cancelAlarm(rowIndex);
                    }
                    db.setEventActive(rowIndex, 0);
                    db.updateDeadlineStatus(evasionType, rowIndex, parseTimestamp(data_sostituisci, outerFragment().dateFormat).getTime(), timestamp_date);
                    // For a repeating event the user is asked whether to create the next
                    // occurrence. "Yes" starts ServiceDuplicate with the event id and refreshes
                    // widgets; "no" does nothing.
                    if (ripeti == 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                        builder.setMessage(getResources().getString(R.string.toast_snack_ripeti));
                        builder.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(context, ServiceDuplicate.class);
                                intent.putExtra("index", rowIndex);
                                context.startService(intent);
                                refreshWidgets();
                            }
                        });
                        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.show();
                    }
                }
            }

            /**
             * Forwards the picker's values unchanged to onDateSelected.
             */
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                onDateSelected(year, month, day);
            }

        }



        /**
         * Same flow as DatePickerFragment.onDateSelected, but its inputs are the pending fields
         * set by showStatusDialog instead of dialog arguments. Because showStatusDialog sets
         * pending_typology to 1, answering its dialog leads to the closing branch, which reloads
         * the special list at the end.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Zero-pads the zero-based picker month and the day into "dd-MM-yyyy": day 9 with
            // month 11 gives "09-12-" followed by the year.
            if (day < 10 && month < 9) {
                currentDateString = "0" + day + "-" + "0" + (month + 1) + "-" + year;
            } else if (day < 10) {
                currentDateString = "0" + day + "-" + (month + 1) + "-" + year;
            } else if (month < 9) {
                currentDateString = day + "-" + "0" + (month + 1) + "-" + year;
            } else {
                currentDateString = day + "-" + (month + 1) + "-" + year;
            }
            long timestamp_date = 0;
            boolean europeanFormat = dateFormat.equals("dd-MM-yyyy");
            if (europeanFormat) {
                DateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy");
                DateFormat parseFormat = new SimpleDateFormat("dd-MM-yyyy");
                Date date = null;
                try {
                    date = parseFormat.parse(currentDateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                currentDateString = displayFormat.format(date);
                timestamp_date = SpecialiFragment.parseTimestamp(currentDateString, dateFormat).getTime();
            } else {
                DateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy");
                DateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;
                try {
                    date = displayFormat.parse(currentDateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                currentDateString = parseFormat.format(date);
                timestamp_date = SpecialiFragment.parseTimestamp(currentDateString, dateFormat).getTime();

            }

            // Typology 0 reschedules the reminder as in DatePickerFragment. If the moment, minus
            // the advance offset, is already past, only a notice appears.
            if (pending_typology == 0) {
                int orario = 0;
                for (DisplayPreference pref : db.listGeneralSettings()) {
                    orario = pref.getHourFormat();
                }
                int idEvento = 0;
                for (EventDetail eventNotif : db.listNotificationsByDeadline(pending_index)) {
                    idEvento = eventNotif.getAdvanceIndex();
                }

                String SIMPLE_TIME_FORMAT = "";
                if (orario == 0) {
                    SIMPLE_TIME_FORMAT = "HH:mm";
                } else {
                    SIMPLE_TIME_FORMAT = "hh:mm a";
                }

                Calendar.getInstance();

                final int[] triggers = getResources().getIntArray(R.array.inizia_notifica_giorni_scadenza_timestamp);
                String timeNotific = "";
                for (Config uiConfig : db.listNotificationSettings()) {
                    timeNotific = uiConfig.getNotificationTime();
                }
                String date_time = currentDateString + " " + formatTime(timeNotific);
                // parseToMillis reads date and time in one pattern: for example "05-03-yyyy 14:30"
                // with "dd-MM-yyyy HH:mm", with a real year, gives milliseconds before the advance
                // offset is subtracted.
                Long timestamp_notify = parseToMillis(date_time, dateFormat + " " + SIMPLE_TIME_FORMAT);
                long triggerMillisImpegni = timestamp_notify - triggers[idEvento];
                if (triggerMillisImpegni < System.currentTimeMillis()) {
                    showCountdownToast(4000,getActivity().getResources().getString(R.string.toast_snack_notifica_non_inviata_dialog));
                } else {
                    Intent myIntent = new Intent(getActivity(), NotificationBarAlarm.class);
                    myIntent.putExtra("index", pending_index);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), pending_index, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerMillisImpegni, pendingIntent);
                    db.updateDeadlineStatusWithFrequency(0, pending_index, timestamp_date,0, 0);
                    db.updateEventTimestampAndType(pending_index, Long.toString(timestamp_notify), 0, 1);
                    db.setNotificationTime(pending_index, formatTime(timeNotific));
                    db.setEventNotified(pending_index, 0);
                    showCountdownToast(1500,getResources().getString(R.string.toast_snack_effettuata));
                    refreshWidgets();
                    loadList(getView());
                }
            } else {
                int toggle = 0;
                int ripeti = 0;
                for (EventNotification eventNotification : db.listEventNotifications("index", pending_index)) {
                    toggle = eventNotification.getState();
                    ripeti = eventNotification.getRepeat();
                }
                // Only a notification in state 2 has a pending alarm cancelled here, keyed by the
                // event id.
                if (toggle == 2) {
                    cancelAlarm(pending_index);
                }
                // The old deadline in pending_date is parsed back to seconds with the same
                // dateFormat that showStatusDialog used to format it, so both ends agree.
                db.setEventActive(pending_index, 0);
                db.updateDeadlineStatus(pending_typology, pending_index, parseTimestamp(pending_date, dateFormat).getTime(), timestamp_date);
                if (ripeti == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


                    builder.setMessage(getResources().getString(R.string.toast_snack_ripeti));
                    builder.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(context, ServiceDuplicate.class);
                            intent.putExtra("index", pending_index);
                            context.startService(intent);
                            refreshWidgets();
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.show();
                }
                // Reloading from the database shows the new status, because the in-memory items
                // still hold the old one.
                loadList(getView());
            }
        }

        /**
         * Clears the check mark of every drawer item, going one level into submenus. A header that
         * owns a submenu is left as it is, while its children are cleared.
         */
        void uncheckMenu(NavigationView navigationView) {
            Menu menu = navigationView.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem mi = menu.getItem(i);
                if (mi.hasSubMenu()) {
                    SubMenu subMenu = mi.getSubMenu();
                    for (int j = 0; j < subMenu.size(); j++) {
                        MenuItem subMenuItem = subMenu.getItem(j);
                        subMenuItem.setChecked(false);
                    }
                } else {
                    mi.setChecked(false);
                }
            }
        }

        /**
         * Asks whether to change the event's state, naming its title and deadline. "Yes" stores
         * the event id, the current deadline and typology 1 in the pending fields, then opens a
         * DatePickerDialog set to today with this adapter as listener. "No" shows a red "operation
         * cancelled" notice. The event id is returned at once, before the user answers.
         */
        private int showStatusDialog(int position, int typologia) {
            String data_sostituisci = formatDate(items.get(position).getDeadline(), dateFormat);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(R.string.toast_snack_modifica_stato_evento, items.get(position).getTitle(), formatDate(items.get(position).getDeadline(), dateFormat)));


            builder.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    DialogFragment newFragment = new DatePickerFragment();
                    Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
                    DatePickerDialog dialog = new DatePickerDialog(getContext(), CardAdapter.this,
                            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    // The pending fields must be written before show(), because onDateSet reads
                    // them when the date is set.
                    pending_index = items.get(position).getId();
                    pending_date = data_sostituisci;
                    pending_typology = 1;
                    dialog.show();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    makeColoredSnackbar(rootView, getResources().getString(R.string.toast_snack_operazione_annullata), 0, getResources().getColor(R.color.md_red_900), -1).show();
                }
            });

            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.show();
            return items.get(position).getId();
        }

        /**
         * Fills a card from its item and several database lookups, and each lookup keeps the last
         * row returned. It sets the category look, priority, notification label, background for
         * the closed flag and theme, amount or time, deadline parts, special star and status icon.
         * Open items open MemoEditFragment on click, and the card toolbar gets an
         * EventMenuListener for this position.
         */
        @Override
        public void onBindViewHolder(CardViewHolder holder, final int position) {
            String category_title = "";
            int category_fg_color = 0;
            int category_bg_color = 0;
            int icon_index = 0;
            // Category id 0 means no category: an empty title, icon index 0 and the theme's
            // colorPrimary are used below.
            if (items.get(position).getCategoryId() != 0) {
                for (ReminderDetail category : db.listCategories("FOREIGN KEY", null, items.get(position).getCategoryId())) {
                    category_title = category.getTitle();
                    category_bg_color = category.getColor();
                    category_fg_color = category.getIconColor();
                    icon_index = category.getIconIndex();
                }
            } else {
                category_title = "";
                category_fg_color = 0;
                icon_index = 0;
            }

            // Priority 0 is low in amber, 1 normal in teal and 2 high in red. Other values leave
            // the priority views as they were.
            if (items.get(position).getPriority() == 0) {
                holder.priorityImage.setColorFilter(getResources().getColor(R.color.md_amber_500));
                holder.priorityText.setText(getResources().getString(R.string.priority_low_text));
                holder.priorityText.setTextColor(getResources().getColor(R.color.md_amber_500));
            } else if (items.get(position).getPriority() == 1) {
                holder.priorityImage.setColorFilter(getResources().getColor(R.color.md_teal_400));
                holder.priorityText.setText(getResources().getString(R.string.priority_normal_text));
                holder.priorityText.setTextColor(getResources().getColor(R.color.md_teal_400));
            } else if (items.get(position).getPriority() == 2) {
                holder.priorityImage.setColorFilter(getResources().getColor(R.color.md_red_500));
                holder.priorityText.setText(getResources().getString(R.string.priority_high_text));
                holder.priorityText.setTextColor(getResources().getColor(R.color.md_red_500));
            }
            String time_notific = "";
            String tipo_nota = "";
            int repeating = 0;
            for (EventDetail eventNotif : db.listNotificationsByDeadline(items.get(position).getId())) {
                repeating = eventNotif.getNotificationState();
                holder.notificationTime = eventNotif.getTime();
                time_notific = eventNotif.getTime();
                tipo_nota = eventNotif.getReminderLabel();
            }

            // A non-zero closed value from the last event-notification row gives the two date
            // panels a slightly darker background in either theme.
            int closed = 0;
            for (EventNotification eventNotification : db.listEventNotifications("index", items.get(position).getId())) {
                closed = eventNotification.getClosed();

            }

            int themeConfig = 0;
            for (DisplayPreference pref : db.listGeneralSettings()) {
                themeConfig = pref.getThemeMode();
            }
            boolean flagTheme = false;
            flagTheme = (themeConfig == 0);

            if (flagTheme) {
                if (closed == 0) {
                    holder.bgImage.setBackgroundColor(getResources().getColor(R.color.md_white_1000));
                    holder.bgImage2.setBackgroundColor(getResources().getColor(R.color.md_white_1000));
                } else {
                    holder.bgImage.setBackgroundColor(getResources().getColor(R.color.md_grey_100));
                    holder.bgImage2.setBackgroundColor(getResources().getColor(R.color.md_grey_100));
                }
            } else {
                if (closed == 0) {
                    holder.bgImage.setBackgroundColor(getResources().getColor(R.color.md_grey_900));
                    holder.bgImage2.setBackgroundColor(getResources().getColor(R.color.md_grey_900));
                } else {
                    holder.bgImage.setBackgroundColor(getResources().getColor(R.color.md_grey_950));
                    holder.bgImage2.setBackgroundColor(getResources().getColor(R.color.md_grey_950));
                }
            }

            // Only open items, status 0, open the editor. It receives EDIT with the event id and
            // TIPO INSERIMENTO set to IMPEGNO for type 2 and SCADENZA for every other type, and
            // the drawer check marks are cleared.
            if (items.get(position).getStatus() == 0) {
                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle args = new Bundle();
                        Log.d("sharing_card","ok");
                        if (items.get(position).getType() == 2) {
                            args.putString("TIPO INSERIMENTO", "IMPEGNO");
                        } else {
                            args.putString("TIPO INSERIMENTO", "SCADENZA");
                        }
                        args.putInt("EDIT", items.get(position).getId());
                        Fragment fr = new MemoEditFragment();
                        fr.setArguments(args);
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.animator.slide_left_in, R.animator.slide_right_out, R.animator.slide_right_in, R.animator.slide_left_out);
                        fragmentTransaction.replace(R.id.frame_container, fr, "fragment");
                        fragmentTransaction.commit();
                        navView = (NavigationView) getActivity().findViewById(R.id.nav_view);
                        uncheckMenu(outerFragment().navView);
                    }
                });

            } else {
                holder.cardView.setOnClickListener(null);
            }
            holder.titleView.setText(items.get(position).getTitle());
            // Note and place rows are hidden when their text is blank after trimming, so a note of
            // only spaces shows nothing.
            if (items.get(position).getNote().trim().length() != 0) {
                holder.noteView.setText(items.get(position).getNote());
                holder.notaLayout.setVisibility(View.VISIBLE);
            } else {
                holder.notaLayout.setVisibility(View.GONE);
            }

            if (items.get(position).getPlace().trim().length() != 0) {
                holder.locationView.setText(items.get(position).getPlace());
                holder.bgLayout.setVisibility(View.VISIBLE);
            } else {
                holder.bgLayout.setVisibility(View.GONE);
            }


            // Names are joined with ", " and the trailing separator is cut: contacts A and B give
            // "A, B, " and then "A, B". The list is read twice, once to test for contacts and once
            // to join them.
            if (db.listContacts(items.get(position).getId()).size() != 0) {
                String contactNames = "";
                for (Contact joinContact : db.listContacts(items.get(position).getId())) {
                    contactNames = contactNames + joinContact.getName() + ", ";
                }
                contactNames = contactNames.substring(0, contactNames.length() - 2);
                holder.contactView.setText(contactNames);
                holder.contattiLayout.setVisibility(View.VISIBLE);
            } else {
                holder.contattiLayout.setVisibility(View.GONE);
            }

            holder.cadenzaView.setText(frequencyLabels[items.get(position).getFrequency()]);
            holder.promemoriaView.setText(tipo_nota);
            // The amount is stored in cents, cast to int and split. The whole part gets the
            // default locale's grouping, and the cents are padded to two digits after a comma:
            // 1205 shows "12,05", 1200 "12,00" and, in an English locale, 123456 "1,234,56", each
            // followed by the currency symbol.
            long[] splitValues = splitCents((int) items.get(position).getAmount());
            Long integralPart = splitValues[0];
            Long decimalPart = splitValues[1];
            Long.toString(integralPart).replaceAll("[ \\p{Punct}]", "");
            String value = new DecimalFormat("#,###,###").format(integralPart);
            String timestamp_date = formatDate(items.get(position).getDeadline(), dateFormat);
            String SCADENZA_GIORNO = formatDate(items.get(position).getDeadline(), "dd");
            String SCADENZA_MESE = formatDate(items.get(position).getDeadline(), "MMM");
            String SCADENZA_ANNO = formatDate(items.get(position).getDeadline(), "yyyy");
            String SCADENZA_NOME = formatDate(items.get(position).getDeadline(), "EEE");
            // Type 0 is an outgoing amount shown red with a minus sign, and type 1 an incoming
            // amount in teal; both set vistaTipo 0. Any other type shows the formatted
            // notification time instead of an amount and sets vistaTipo 1.
            if (items.get(position).getType() == 0) {
                if (flagTheme) {
                    holder.timestampView.setTextColor(getResources().getColor(R.color.md_red_900));
                } else {
                    holder.timestampView.setTextColor(getResources().getColor(R.color.md_red_400));
                }
                if (decimalPart != 0) {
                    if (decimalPart < 10) {
                        holder.timestampView.setText("-" + value + ",0" + decimalPart + " " + currencySymbol);
                    } else {
                        holder.timestampView.setText("-" + value + "," + decimalPart + " " + currencySymbol);
                    }
                } else {
                    holder.timestampView.setText("-" + value + ",00" + " " + currencySymbol);
                }
                holder.giornoTextView.setText(SCADENZA_GIORNO);
                holder.meseTextView.setText(SCADENZA_MESE.toUpperCase());
                holder.annoTextView.setText(SCADENZA_ANNO);
                holder.vistaTipo = 0;
            } else if (items.get(position).getType() == 1) {
                holder.timestampView.setTextColor(getResources().getColor(R.color.md_teal_800));
                if (decimalPart != 0) {
                    if (decimalPart < 10) {
                        holder.timestampView.setText(value + ",0" + decimalPart + " " + currencySymbol);
                    } else {
                        holder.timestampView.setText(value + "," + decimalPart + " " + currencySymbol);
                    }
                } else {
                    holder.timestampView.setText(value + ",00" + " " + currencySymbol);
                }
                holder.giornoTextView.setText(SCADENZA_GIORNO);
                holder.meseTextView.setText(SCADENZA_MESE.toUpperCase());
                holder.annoTextView.setText(SCADENZA_ANNO);
                holder.vistaTipo = 0;
            } else {
                holder.giornoTextView.setText(SCADENZA_GIORNO);
                holder.meseTextView.setText(SCADENZA_MESE.toUpperCase());
                holder.annoTextView.setText(SCADENZA_ANNO);
                holder.timestampView.setText(formatTime(time_notific));
                holder.vistaTipo = 1;
            }
            holder.nomeTextView.setText(SCADENZA_NOME);
            int toggleDate = 0;
            for (EventNotification eventNotification : db.listEventNotifications("index", items.get(position).getId())) {
                toggleDate = eventNotification.getState();
            }
            // The star's tag holds the drawable id being shown and is copied into holder.resId.
            // The star's click handler reads resId to decide whether to set or clear the special
            // flag.
            if (items.get(position).getSpecial() == 0) {
                // From Lollipop on, the drawable is resolved against the activity theme; older
                // versions use the variant without a theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.specialImage.setTag(R.drawable.ic_star_border_black_36dp);
                    holder.resId = (int) holder.specialImage.getTag();
                    holder.specialImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_border_black_36dp, getActivity().getTheme()));
                } else {
                    holder.specialImage.setTag(R.drawable.ic_star_border_black_36dp);
                    holder.resId = (int) holder.specialImage.getTag();
                    holder.specialImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_border_black_36dp));
                }
                holder.specialImage.setColorFilter(getResources().getColor(R.color.md_grey_300));
            } else if (items.get(position).getSpecial() == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.specialImage.setTag(R.drawable.ic_star_black_36dp);
                    holder.resId = (int) holder.specialImage.getTag();
                    holder.specialImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_black_36dp, getActivity().getTheme()));
                } else {
                    holder.specialImage.setTag(R.drawable.ic_star_black_36dp);
                    holder.resId = (int) holder.specialImage.getTag();
                    holder.specialImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_black_36dp));
                }
                holder.specialImage.setColorFilter(getResources().getColor(R.color.md_yellow_600));
            }
            GradientDrawable background = new GradientDrawable();
            // With a category, the card takes the category's background, icon and icon tint.
            // Without one, it takes the theme's colorPrimary, the setting_15 label and the first
            // icon in iconIds.
            if (!category_title.equals("")) {
                background.setColors(new int[]{category_bg_color, category_bg_color, category_bg_color});
                background.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                background.setGradientRadius(100f);
                background.setShape(GradientDrawable.OVAL);
                background.setStroke(2, 0);
                background.setSize(200, 200);
                background.setColorFilter(ContextCompat.getColor(getActivity(), R.color.md_white_1000), PorterDuff.Mode.MULTIPLY);

                holder.tipoView.setText(category_title);
                holder.imageFirst.setImageResource(iconIds[icon_index]);
                holder.imageFirst.setColorFilter(category_fg_color);
                holder.cardView.setCardBackgroundColor(category_bg_color);
            } else {
                background.setColors(new int[]{getThemeColor(getActivity(), R.attr.colorPrimary), getThemeColor(getActivity(), R.attr.colorPrimary), getThemeColor(getActivity(), R.attr.colorPrimary)});
                background.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                background.setGradientRadius(100f);
                background.setShape(GradientDrawable.OVAL);
                background.setStroke(2, 0);
                background.setSize(200, 200);
                background.setColorFilter(ContextCompat.getColor(getActivity(), R.color.md_white_1000), PorterDuff.Mode.MULTIPLY);
                holder.tipoView.setText(getResources().getString(R.string.setting_15));
                holder.imageFirst.setImageResource(iconIds[icon_index]);
                holder.cardView.setCardBackgroundColor(getThemeColor(getActivity(), R.attr.colorPrimary));
            }

            // These copies live on the holder so that its click listeners, set once in the
            // constructor, act on the item bound to it last.
            holder.titleText = items.get(position).getTitle();
            holder.noteText = items.get(position).getNote();
            holder.idEvento = items.get(position).getAmount();
            holder.timestamp_date = formatDate(items.get(position).getDeadline(), dateFormat);
            holder.rowIndex = items.get(position).getId();
            holder.evasionDate = formatDate(items.get(position).getCompletionDate(), dateFormat);
            holder.data_sostituisci = timestamp_date;
            // One of four status icons becomes visible. The postponed icon shows when the
            // notification state is 2, whatever the status. Open items show the delete icon in
            // filter lists and the neutral icon in the main list, and closed items show the done
            // icon. notifyStatus records 0, 1 or 2 for delete, neutral and done.
            if (toggleDate == 2) {
                holder.neutralImage.setVisibility(View.INVISIBLE);
                holder.deleteImage.setVisibility(View.INVISIBLE);
                holder.doneImage.setVisibility(View.INVISIBLE);
                holder.postponeImage.setVisibility(View.VISIBLE);
            } else if (items.get(position).getStatus() == 0) {
                holder.neutralImage.setVisibility(View.INVISIBLE);
                holder.deleteImage.setVisibility(View.VISIBLE);
                holder.doneImage.setVisibility(View.INVISIBLE);
                holder.postponeImage.setVisibility(View.INVISIBLE);
                if (isFilter) {
                    holder.notifyStatus = 0;
                    holder.neutralImage.setVisibility(View.INVISIBLE);
                    holder.deleteImage.setVisibility(View.VISIBLE);
                    holder.doneImage.setVisibility(View.INVISIBLE);
                    holder.postponeImage.setVisibility(View.INVISIBLE);
                } else {
                    holder.notifyStatus = 1;
                    holder.neutralImage.setVisibility(View.VISIBLE);
                    holder.deleteImage.setVisibility(View.INVISIBLE);
                    holder.doneImage.setVisibility(View.INVISIBLE);
                    holder.postponeImage.setVisibility(View.INVISIBLE);
                }
            } else if (items.get(position).getStatus() == 1) {
                holder.notifyStatus = 2;
                holder.neutralImage.setVisibility(View.INVISIBLE);
                holder.deleteImage.setVisibility(View.INVISIBLE);
                holder.doneImage.setVisibility(View.VISIBLE);
                holder.postponeImage.setVisibility(View.INVISIBLE);
            }

            if (holder.toolbar != null) {
                if (flagTheme) {
                    // The theme overlay is set on the toolbar's context before the menu is
                    // inflated, so the new items use the light or dark style.
                    holder.toolbar.getContext().setTheme(R.style.ThemeOverlay_AppCompat_Light);
                } else {
                    holder.toolbar.getContext().setTheme(R.style.ThemeOverlay_AppCompat_Dark_ActionBar);
                }

                holder.toolbar.getMenu().clear();
                // Closed events get the closed-event menu. Open events get the deadline menu,
                // whose notification-state item is checked when the last notification row's state
                // is 1 and hidden for high-priority events.
                if (items.get(position).getStatus() == 1) {
                    holder.toolbar.inflateMenu(R.menu.menu_cardview_evento_chiuso);

                } else {

                    holder.toolbar.inflateMenu(R.menu.menu_cardview_scadenza);
                    final MenuItem menuItem = holder.toolbar.getMenu().findItem(R.id.menu_stato_notifica);
                    menuItem.setCheckable(true);
                    if (repeating == 0) {
                        menuItem.setChecked(false);
                    } else if (repeating == 1) {
                        menuItem.setChecked(true);
                    }

                    if (items.get(position).getPriority() == 2) {
                        menuItem.setVisible(false);
                    }
                }
                holder.toolbar.setOnMenuItemClickListener(new EventMenuListener(this, position, timestamp_date, holder));
            }
        }


        /**
         * The count is the size of items, so removeAt shrinks it at once.
         */
        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Inflated against the list, so a card takes the width that its XML root declares.
         */
        @Override
        public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_panoramica_new, parent, false);
            return new CardViewHolder(v);
        }

        /**
         * Takes epoch seconds, as stored for deadlines and returned by parseTimestamp, and formats
         * them in the default time zone. Callers holding milliseconds divide by 1000 first, as the
         * neutral and postponed handlers do.
         */
        public String formatDate(long timestamp, String format) {
            Date date = new Date(timestamp * 1000L);
            return new SimpleDateFormat(format).format(date);
        }

        /**
         * Whole days between two dates written in dateFormat, independent of order through
         * Math.abs and rounded, so a 23- or 25-hour day across a daylight-saving change still counts
         * as one. Dates three days apart give 259200000 ms / 86400000 = 3. Any parse failure gives 0.
         */
        public long daysBetween(String startDate, String endDate) {
            Date _startDate = new Date();
            Date _endDate = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            try {
                _startDate = sdf.parse(startDate);
                _endDate = sdf.parse(endDate);
                return Math.round(Math.abs(_startDate.getTime() - _endDate.getTime()) / (double) (24 * 60 * 60 * 1000));
            } catch (final Exception e) {
                Log.d("exception:", "Errore durante la formattazione della data" + e.getStackTrace());
                return 0;
            }
        }

        /**
         * Parses date and time with the given pattern into epoch milliseconds; the Timestamp
         * wrapper leaves the value unchanged. Returns 0 when parsing fails.
         */
        public long parseToMillis(String dateTime, String format) {
            String dtStart = dateTime;
            SimpleDateFormat format_sql = new SimpleDateFormat(format);
            try {
                Date date = format_sql.parse(dtStart);
                long timestamp = date.getTime();
                Timestamp timestamp_sql = new Timestamp(timestamp);
                return (timestamp_sql.getTime());
            } catch (ParseException exception) {
                Log.d("Exception :", exception.getMessage());
                return 0;
            }
        }

        /**
         * Holds the views of one card and the values copied from its bound item. The click
         * listeners attached in the constructor read those values, so they follow whatever item
         * was bound last.
         */
        public class CardViewHolder extends RecyclerView.ViewHolder {
            /**
             * 0 when the card shows an amount, 1 when it shows the notification time instead.
             */
            int vistaTipo;
            String titleText;
            String noteText;
            String evasionDate;
            String timestamp_date;
            long idEvento;
            public int rowIndex;
            int resId;
            String data_sostituisci;
            String notificationTime;
            /**
             * 0 for the delete icon, 1 for neutral and 2 for done, as chosen in onBindViewHolder.
             */
            int notifyStatus;
            public TextView titleView;
            public TextView tipoView;
            public TextView giornoTextView;
            public TextView nomeTextView;
            public TextView meseTextView;
            public TextView annoTextView;
            LinearLayoutCompat bgImage;
            LinearLayoutCompat bgImage2;
            TextView priorityText;
            public TextView timestampView;
            public TextView promemoriaView;
            public TextView contactView;
            public TextView locationView;
            public TextView noteView;
            public TextView cadenzaView;
            ImageView specialImage;
            Toolbar toolbar;
            CardView cardView;
            ImageView doneImage;
            ImageView deleteImage;
            ImageView neutralImage;
            ImageView shareImage;
            ImageView priorityImage;
            RelativeLayout bgLayout;
            ImageView postponeImage;
            ImageView imageFirst;
            RelativeLayout contattiLayout;
            LinearLayoutCompat notaLayout;

            public CardViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.textview_item_title);
                tipoView = (TextView) itemView.findViewById(R.id.textview_tipologia);
                giornoTextView = (TextView) itemView.findViewById(R.id.textview_scadenza);
                nomeTextView = (TextView) itemView.findViewById(R.id.textview_name_day);
                meseTextView = (TextView) itemView.findViewById(R.id.textview_scadenza_mese);
                annoTextView = (TextView) itemView.findViewById(R.id.textview_scadenza_anno);
                bgImage = (LinearLayoutCompat) itemView.findViewById(R.id.linear_data_left);
                bgImage2 = (LinearLayoutCompat) itemView.findViewById(R.id.linear_data_right);
                priorityText = (TextView) itemView.findViewById(R.id.textview_priorita);
                timestampView = (TextView) itemView.findViewById(R.id.textview_orario);
                promemoriaView = (TextView) itemView.findViewById(R.id.textview_notifica);
                contactView = (TextView) itemView.findViewById(R.id.textview_contatti);
                locationView = (TextView) itemView.findViewById(R.id.textview_luogo);
                noteView = (TextView) itemView.findViewById(R.id.textview_note);
                cadenzaView = (TextView) itemView.findViewById(R.id.textview_frequenza);
                specialImage = (ImageView) itemView.findViewById(R.id.imageSpecial);
                toolbar = (Toolbar) itemView.findViewById(R.id.card_toolbar);
                cardView = (CardView) itemView.findViewById(R.id.card_view_tipologia);
                doneImage = (ImageView) itemView.findViewById(R.id.image_notifica_evasa);
                deleteImage = (ImageView) itemView.findViewById(R.id.image_notifica_scadenza);
                neutralImage = (ImageView) itemView.findViewById(R.id.image_notifica_neutro);
                shareImage = (ImageView) itemView.findViewById(R.id.image_share);
                priorityImage = (ImageView) itemView.findViewById(R.id.image_priority);
                bgLayout = (RelativeLayout) itemView.findViewById(R.id.rl_event);
                postponeImage = (ImageView) itemView.findViewById(R.id.image_notifica_posposto);
                imageFirst = (ImageView) itemView.findViewById(R.id.ImageFirst);
                contattiLayout = (RelativeLayout) itemView.findViewById(R.id.rl_contatti);
                notaLayout = (LinearLayoutCompat) itemView.findViewById(R.id.row_note);
                priorityImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                // From API 23 on, sharing needs WRITE_EXTERNAL_STORAGE: the permission is
                // requested when missing, and the card is shared only once it is granted,
                // otherwise requestStoragePermission runs. Below 23 the permission comes with
                // installation, so the card is shared directly.
                shareImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            if(hasStoragePermission()){
                                    outerAdapter().outerFragment().shareCard(cardView);
                            }else{
                                requestStoragePermission();
                            }
                        } else {
                                outerAdapter().outerFragment().shareCard(cardView);
                        }
                    }
                });

                // Tells when the reminder will fire. With event mode 2 it uses the event's own
                // notification time and the timestamp_appuntamento offsets. Otherwise it uses the
                // global notification time and the deadline offsets, in both cases at the event's
                // advance index. The moment is the deadline date plus that time minus the offset.
                // A notification state of 0 shows an "expired, not closed" notice instead.
                neutralImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String timeNotific = null;
                        for (EventDetail eventNotif : outerAdapter().outerFragment().db.listNotificationsByDeadline(rowIndex)) {
                            timeNotific = eventNotif.getTime();
                        }
                        int orario = 0;
                        for (DisplayPreference pref : db.listGeneralSettings()) {
                            orario = pref.getHourFormat();
                        }
                        String SIMPLE_TIME_FORMAT = "";
                        if (orario == 0) {
                            SIMPLE_TIME_FORMAT = "HH:mm";
                        } else {
                            SIMPLE_TIME_FORMAT = "hh:mm a";
                        }
                        int toggle = 0;
                        for (EventNotification eventNotification : outerAdapter().outerFragment().db.listEventNotifications("index", rowIndex)) {
                            toggle = eventNotification.getMode();
                        }
                        int idEvento = 0;
                        for (EventDetail eventNotif : outerAdapter().outerFragment().db.listNotificationsByDeadline(rowIndex)) {
                            idEvento = eventNotif.getAdvanceIndex();
                        }
                        String time_short_saved = null;
                        for (Config uiConfig : db.listNotificationSettings()) {
                            time_short_saved = uiConfig.getNotificationTime();
                        }
                        long diff_time = 0;
                        if (toggle == 2) {
                            diff_time = parseToMillis(timestamp_date + " " + formatTime(timeNotific), dateFormat + " " + SIMPLE_TIME_FORMAT);

                        } else {
                            diff_time = parseToMillis(timestamp_date + " " + formatTime(time_short_saved), dateFormat + " " + SIMPLE_TIME_FORMAT);

                        }

                        final int[] triggers_appuntamento = getResources().getIntArray(R.array.timestamp_appuntamento);
                        final int[] triggers = getResources().getIntArray(R.array.inizia_notifica_giorni_scadenza_timestamp);
                        long triggerMillisImpegni = diff_time - (toggle == 2 ? triggers_appuntamento[idEvento] : triggers[idEvento]);
                        SimpleDateFormat sdfDate = new SimpleDateFormat(SIMPLE_TIME_FORMAT);
                        Date f_date = new Date(triggerMillisImpegni);
                        String real_time = sdfDate.format(f_date);
                        // formatDate expects seconds, so the millisecond trigger moment is divided
                        // by 1000.
                        String trigger_date = outerAdapter().formatDate(triggerMillisImpegni / 1000L, dateFormat);
                        int closed = 0;
                        for (EventNotification eventNotification : outerAdapter().outerFragment().db.listEventNotifications("index", rowIndex)) {
                            closed = eventNotification.getState();
                        }
                        if (closed != 0) {
                            if (toggle == 2) {
                                makeColoredSnackbar(getView(), getResources().getString(R.string.row_dashboard_in_scadenza, timestamp_date, outerAdapter().outerFragment().formatTime(real_time)), 10000, getResources().getColor(R.color.md_teal_700), getResources().getColor(R.color.white)).show();
                            } else {
                                makeColoredSnackbar(getView(), getResources().getString(R.string.row_dashboard_in_scadenza, trigger_date, formatTime(time_short_saved)), 10000, getResources().getColor(R.color.md_teal_700), getResources().getColor(R.color.white)).show();
                            }
                        } else {
                            makeColoredSnackbar(getView(), getResources().getString(R.string.row_dashboard_scaduto_no_chiuso), 10000, getResources().getColor(R.color.md_red_900), getResources().getColor(R.color.white)).show();
                        }
                    }
                });
                deleteImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Today's date is formatted with dateFormat so that daysBetween can parse
                        // it with the same pattern as the deadline.
                        String today_date = new SimpleDateFormat(dateFormat).format(new Date());
                        makeColoredSnackbar(getView(), getResources().getString(R.string.row_dashboard_scaduto, outerAdapter().daysBetween(today_date, timestamp_date) + " "), 10000, getResources().getColor(R.color.md_red_900), getResources().getColor(R.color.white)).show();
                    }
                });
                doneImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Shows the completion date that onBindViewHolder formatted with
                        // dateFormat.
                        makeColoredSnackbar(getView(), getResources().getString(R.string.row_dashboard_effettuato, evasionDate), 10000, getResources().getColor(R.color.md_teal_700), getResources().getColor(R.color.white)).show();
                    }
                });
                // Reads the postponed moment, stored as a millisecond string on the last
                // notification row, formats it as date and time, then splits it on spaces. A
                // 24-hour result has two parts, and a 12-hour one has three, with the am/pm marker
                // joined back onto the time.
                postponeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        long notification_long = 0;
                        for (EventNotification eventNotification : outerAdapter().outerFragment().db.listEventNotifications("index", rowIndex)) {
                            notification_long = Long.parseLong(eventNotification.getPostponedTime());
                        }
                        int priorityConfig = 0;
                        for (DisplayPreference pref : db.listGeneralSettings()) {
                            priorityConfig = pref.getHourFormat();
                        }
                        String SIMPLE_TIME_FORMAT = "";
                        if (priorityConfig == 0) {
                            SIMPLE_TIME_FORMAT = "HH:mm";
                        } else {
                            SIMPLE_TIME_FORMAT = "hh:mm a";
                        }

                        String toDisplay = outerAdapter().formatDate(notification_long / 1000L, dateFormat + " " + SIMPLE_TIME_FORMAT);
                        String[] info_posponi = toDisplay.split(" ");
                        if ((toDisplay.contains(getResources().getString(R.string.am)) || toDisplay.contains(getResources().getString(R.string.pm)))) {
                            makeColoredSnackbar(getView(), getResources().getString(R.string.row_dashboard_posposto, info_posponi[0], info_posponi[1] + " " + info_posponi[2]), 5000, getResources().getColor(R.color.md_teal_700), getResources().getColor(R.color.white)).show();
                        } else {
                            makeColoredSnackbar(getView(), getResources().getString(R.string.row_dashboard_posposto, info_posponi[0], info_posponi[1]), 5000, getResources().getColor(R.color.md_teal_700), getResources().getColor(R.color.white)).show();
                        }
                    }
                });
                // Toggles the special flag from resId. A filled star is cleared to database value
                // 0 and an empty star set to 1. The image, tag, resId and tint change to match, a
                // short notice appears, and the special list is reloaded.
                specialImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int starId = getResources().getIdentifier("ic_star_black_36dp", "drawable", getActivity().getPackageName());
                        int starBorderId = getResources().getIdentifier("ic_star_border_black_36dp", "drawable", getActivity().getPackageName());
                        int currentTag = resId;
                        if (currentTag != R.drawable.ic_star_black_36dp) {
                            if (currentTag == R.drawable.ic_star_border_black_36dp) {
                                specialImage.setImageResource(starId);
                                specialImage.setTag(R.drawable.ic_star_black_36dp);
                                resId = (int) specialImage.getTag();
                                makeColoredSnackbar(getView(), getResources().getString(R.string.special_on), 1000, getResources().getColor(R.color.md_teal_700), -1).show();
                                specialImage.setColorFilter(outerAdapter().outerFragment().getResources().getColor(R.color.md_yellow_600));
                                outerAdapter().outerFragment().db.setDeadlineSpecial(rowIndex, 1);
                                loadList(getView());
                            }
                        } else {
                            specialImage.setImageResource(starBorderId);
                            specialImage.setTag(R.drawable.ic_star_border_black_36dp);
                            resId = (int) specialImage.getTag();
                            makeColoredSnackbar(getView(), getResources().getString(R.string.special_off), 1000, getResources().getColor(R.color.md_red_900), -1).show();
                            specialImage.setColorFilter(outerAdapter().outerFragment().getResources().getColor(R.color.md_grey_300));
                            outerAdapter().outerFragment().db.setDeadlineSpecial(rowIndex, 0);
                            loadList(getView());
                        }
                    }
                });
            }


            /**
             * Gives the holder's listeners an explicit reference to the enclosing adapter.
             */
            final CardAdapter outerAdapter() {
                return CardAdapter.this;
            }
        }

        /**
         * Gives nested code an explicit reference to the enclosing fragment, for its dateFormat,
         * db and navView.
         */
        final SpecialiFragment outerFragment() {
            return SpecialiFragment.this;
        }
    }
}

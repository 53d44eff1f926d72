/*
 * Builds the screen for creating or editing a birthday or anniversary, storing it through
 * DatabaseHelper and optionally setting an alarm for its reminder. On view creation the fields are
 * wired, the date formats are read, and configureToolbar reads the "INSERIMENTO COMPL" mode string
 * from getArguments() to either prefill today's date or load the record at "INDEX COMPL". The date picker and
 * setTodayDate keep selectedDate in dd/MM/yyyy, and getReminderTimestamp later combines it with
 * the configured reminder time. Saving from the toolbar validates the name, then inserts or
 * updates the event row and its BirthdayNotification row, schedules or cancels the alarm, and
 * replaces the screen with BirthdayFragment.
 */
package com.melrenix.memospeo.layout;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melrenix.memospeo.NotificationManagment.NotificationCompleannoBroadcastReceiver;
import com.melrenix.memospeo.NotificationManagment.ServiceSendNotificationCompleanno;
import com.melrenix.memospeo.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.storage.DatabaseHelper;
import app.core.base.helper.ActionHelper;
import app.model.birthday.Birthday;
import app.model.birthday.BirthdayNotification;
import app.model.settings.Config;
import app.model.settings.DisplayPreference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Every theme-dependent branch here repeats the same rule: the last DisplayPreference returned by
 * database.listGeneralSettings() decides, and a getTheme() value of 0, or an empty list, means the light palette.
 */
public class BirthdayEditFragment extends Fragment implements View.OnClickListener {
    /**
     * Shows the reminder-time sentence built by setupNotifyText; loadBirthdayForEdit hides or
     * shows it to match the stored notification flag.
     */
    TextView notifyText;
    EditText nameEdit;
    EditText birthDateEdit;
    EditText notesEdit;
    ImageView nameIcon;
    ImageView birthDateIcon;
    ImageView notifyIcon;
    ImageView notesIcon;
    //immagini-dettagli
    Bitmap photo;

    /**
     * Looked up in the activity layout, not in this fragment's view, so it must already exist when
     * onCreateView runs.
     */
    CollapsingToolbarLayout toolbarLayout;

    /**
     * Tapping it only shows a "coming soon" toast; onDestroy() and onActivityResult clear its image.
     */
    ImageView backIcon;
    //Utils
    Context context;
    /**
     * Created in onCreateView and used by nearly every method afterward, so no method that reads
     * preferences may run before the view exists.
     */
    DatabaseHelper database;
    ArrayList<Object> notifications = new ArrayList<>();
    /**
     * Only loadBirthdayForEdit can leave this checked, because the listener set in onCreateView
     * turns the switch back off on any user toggle.
     */
    SwitchCompat reminderSwitch;

    Handler mHandler = new Handler();

    /**
     * 0 means 24-hour output and 1 means 12-hour output; loadDateFormats sets it and formatTime
     * reads it.
     */
    int timeFormat;
    /**
     * Either "dd-MM-yyyy" or "yyyy-MM-dd", set by loadDateFormats.
     */
    String dateFormat;

    /**
     * Tipo di evento: -> 0 compleanno,->1 anniversario
     */
    int eventType = 0;
    /**
     * Data scelta nel formato dd/MM/yyyy
     */
    String selectedDate = "";
    /**
     * cambiata
     */
    boolean photoChanged = false;


    /**
     * The system hides the soft keyboard by window token, so a focused view is needed; a new
     * unattached View serves when nothing has focus.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Quando l'inserimento o modifica viene chiusa bisogna resettare i valori
     */
    @Override
    public void onDestroy() {
        // Clearing both entries means the next time the screen opens, it reads a fresh mode and
        // saves as a new record unless an index is supplied again.
        super.onDestroy();
        applyThemeColors(1);
        getArguments().remove("INSERIMENTO COMPL");
        if (getArguments().containsKey("INDEX COMPL"))
            getArguments().remove("INDEX COMPL");
        if (backIcon.getDrawableState() != null) {
            backIcon.setImageBitmap(null);
        }
        // The bitmap may hold a cropped photo or one decoded from the database; recycling it and
        // dropping the reference frees its pixels once the image view no longer shows it.
        if (photo != null)
            photo.recycle();
        photo = null;
    }

    /**
     * Reports the screen name to Firebase Analytics when getActivity() is non-null, then paints
     * relative_first white for the light theme and black for the dark one before recoloring the
     * fields.
     */
    @Override
    public void onResume() {
        super.onResume();
        Activity context = getActivity();
        if (context != null) {
            // Obtain the FirebaseAnalytics instance.
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.setCurrentScreen(
                    context,
                    getResources().getString(R.string.screen_analytics_inserimento_compleanno),
                    BirthdayEditFragment.class.getSimpleName());
        }
        firstLayout = (RelativeLayout) getActivity().findViewById(R.id.relative_first);
        int tema = 0;
        for (DisplayPreference i : database.listGeneralSettings()) {
            tema = i.getTheme();
        }
        boolean isLightTheme = tema == 0;
        if (isLightTheme) {
            firstLayout.setBackgroundColor(getResources().getColor(R.color.md_white_1000));
        } else {
            firstLayout.setBackgroundColor(getResources().getColor(R.color.md_black_1000));

        }
        applyThemeColors(0);
    }

    RelativeLayout firstLayout;


    /**
     * The order matters here: backIcon and the text fields must be found before configureToolbar
     * runs, because edit mode fills them through loadBirthdayForEdit.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inserimento_compleanno, container, false);
        database = new DatabaseHelper(getActivity());
        Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        //Navigation drawer
        NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
        ActionHelper appBarHelper = new ActionHelper();
        AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.app_bar);
        toolbarLayout = (CollapsingToolbarLayout) getActivity().findViewById(R.id.toolbar_layout);
        notifyText = (TextView) view.findViewById(R.id.txt_memo_notifica_compleanno);
        // Needs database, so the helper is created just above before this call.
        setupNotifyText(notifyText);

        nameEdit = (EditText) view.findViewById(R.id.EditName);
        birthDateEdit = (EditText) view.findViewById(R.id.EditDataBirth);
        birthDateEdit.setOnClickListener(this);
        notesEdit = (EditText) view.findViewById(R.id.EditAnnotazioni);
        //Icone
        nameIcon = (ImageView) view.findViewById(R.id.ImageName);
        birthDateIcon = (ImageView) view.findViewById(R.id.ImageDataBirth);
        notifyIcon = (ImageView) view.findViewById(R.id.ImageNotifyBirth);
        notesIcon = (ImageView) view.findViewById(R.id.ImageAnnotazioni);

        // Setup click events
        backIcon = (ImageView) view.findViewById(R.id.imageview_ico_back);
        backIcon.setOnClickListener(this);

        //preferences
        loadDateFormats();
        reminderSwitch = (SwitchCompat) view.findViewById(R.id.SwitchReminderBirth);


        //Edit configuration:
        configureToolbar();
        // Any toggle shows the pro-version toast and forces the switch off, so users cannot enable
        // reminders for new records.
        reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Toast.makeText(context, getString(R.string.coming_soon_pro), Toast.LENGTH_LONG).show();
                reminderSwitch.setChecked(false);
            }
        });

        setHasOptionsMenu(true);

        return view;
    }


    /**
     * Rebuilds a PendingIntent with the same receiver class and request code (index + 1000000)
     * that scheduleNotification uses, so AlarmManager matches and removes that alarm; for index 7
     * both use 1000007.
     */
    public void cancelNotification(int index) {
        Intent myIntent = new Intent(getActivity(), NotificationCompleannoBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), index + 1000000, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Starts two color animations from oldcolor toward the theme's colorPrimary and
     * colorPrimaryDark over valore_fade_toolbar milliseconds; only the second changes anything,
     * fading the status bar color.
     */
    public void animateToolbarColor(final int oldcolor) {
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ValueAnimator colorAnimation0 = ValueAnimator.ofObject(new ArgbEvaluator(), oldcolor, resolveThemeColor(getActivity(), R.attr.colorPrimary));
        ValueAnimator colorAnimation1 = ValueAnimator.ofObject(new ArgbEvaluator(), oldcolor, resolveThemeColor(getActivity(), R.attr.colorPrimaryDark));
        colorAnimation0.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
            }
        });
        colorAnimation1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Animation frames can arrive after the host window is gone, so any failure here
                // is only logged.
                try {
                    getActivity().getWindow().setStatusBarColor((Integer) animator.getAnimatedValue());
                } catch (Exception e) {
                    Log.d("OK", "error ChangeColorToolbar");
                }

            }

        });
        colorAnimation0.setDuration(getResources().getInteger(R.integer.valore_fade_toolbar)); // milliseconds
        colorAnimation0.setStartDelay(0);
        colorAnimation0.start();
        colorAnimation1.setDuration(getResources().getInteger(R.integer.valore_fade_toolbar)); // milliseconds
        colorAnimation1.setStartDelay(0);
        colorAnimation1.start();

    }

    /**
     * The mode argument does not change the result. Light theme uses a grey_200 toolbar with
     * grey_800 text and icons; dark theme uses grey_950 with white.
     */
    public void applyThemeColors(int mode) {
        int tema = 0;
        for (DisplayPreference i : database.listGeneralSettings()) {
            tema = i.getTheme();
        }
        boolean isLightTheme = tema == 0;
        toolbarLayout.setBackgroundColor(getResources().getColor(isLightTheme ? R.color.md_grey_200 : R.color.md_grey_950));
        nameEdit.setTextColor(isLightTheme ? getResources().getColor(R.color.md_grey_800) : getResources().getColor(R.color.md_white_1000));
        birthDateEdit.setTextColor(isLightTheme ? getResources().getColor(R.color.md_grey_800) : getResources().getColor(R.color.md_white_1000));
        notesEdit.setTextColor(isLightTheme ? getResources().getColor(R.color.md_grey_800) : getResources().getColor(R.color.md_white_1000));
        //Icone:
        nameIcon.setColorFilter(isLightTheme ? getResources().getColor(R.color.md_grey_800) : getResources().getColor(R.color.md_white_1000));
        birthDateIcon.setColorFilter(isLightTheme ? getResources().getColor(R.color.md_grey_800) : getResources().getColor(R.color.md_white_1000));
        notifyIcon.setColorFilter(isLightTheme ? getResources().getColor(R.color.md_grey_800) : getResources().getColor(R.color.md_white_1000));
        notesIcon.setColorFilter(isLightTheme ? getResources().getColor(R.color.md_grey_800) : getResources().getColor(R.color.md_white_1000));
    }


    /**
     * The date field opens the picker instead of taking typed input, and the keyboard is hidden so
     * it does not cover the dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageview_ico_back:
                Toast.makeText(context, getString(R.string.coming_soon), Toast.LENGTH_LONG).show();
                break;
            case R.id.EditDataBirth:
                showDatePicker(birthDateEdit);
                hideKeyboard(getActivity());
                break;
            default:
                break;
        }
    }


    /**
     * A name made only of spaces counts as empty; the error is shown on the field, and saving
     * stops before any database write.
     */
    public boolean validateName() {
        if (nameEdit.getText().toString().trim().length() == 0) {
            nameEdit.setError(getResources().getString(R.string.errore_campi_compleanno));
            return false;
        }
        return true;
    }

    /**
     * metodo per ricevere il timestamp quando configurato dall'utente
     */
    public String getReminderTimestamp() {
        // The reminder time is the last Config's getBirthdayTime(); formatTime converts it to the current 12- or
        // 24-hour style and returns null if it cannot be parsed.
        String ora = null;
        for (Config i : database.listNotificationSettings()) {
            ora = i.getBirthdayTime();
        }
        String orario = formatTime(ora);

        int tema = 0;
        for (DisplayPreference i : database.listGeneralSettings()) {
            tema = i.getTimeFormat();
        }
        // The clock style is read again from DisplayPreference.getTimeFormat() instead of the timeFormat
        // field; 0 selects "HH:mm".
        boolean timeFormat = tema == 0;
        String timeFormatString = timeFormat ? "HH:mm" : "hh:mm a";
        // For selectedDate "05/03/" plus a year and time "09:00", this becomes "05-03-<year>
        // 09:00", which is parsed with "dd-MM-yyyy" plus the time pattern.
        String finalTimestamp = selectedDate.replace("/", "-") + " " + orario;
        String formatString = "dd-MM-yyyy " + timeFormatString;
        // parseDateToMillis returns whole seconds, or 0 on parse failure, so callers multiply by
        // 1000 before scheduling.
        return Long.toString(parseDateToMillis(finalTimestamp, formatString));
    }

    /**
     * Colors the title, starts the status-bar fade only when the bar is not already
     * colorPrimaryDark, and then picks the mode.
     */
    public void configureToolbar() {
        //Setup toolbar
        int tema = 0;
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        for (DisplayPreference i : database.listGeneralSettings()) {
            tema = i.getTheme();
        }
        boolean isLightTheme = tema == 0;
        toolbar.setTitleTextColor(isLightTheme ? getResources().getColor(R.color.md_grey_800) : getResources().getColor(R.color.md_white_1000));
        int oldcolor = getActivity().getWindow().getStatusBarColor();
        if (oldcolor != resolveThemeColor(getActivity(), R.attr.colorPrimaryDark)) {
            animateToolbarColor(oldcolor);
        }
        // The four mode strings set eventType to 0 for birthdays and 1 for anniversaries; new
        // records start on today's date, and edit modes load the stored record. Any other string
        // leaves the fields empty.
        switch (getArguments().getString("INSERIMENTO COMPL")) {
            case "COMPLEANNO":
                toolbar.setTitle(getResources().getString(R.string.nuovo_compleanno));
                eventType = 0;
                setTodayDate(birthDateEdit);
                break;
            case "ANNIVERSARIO":
                toolbar.setTitle(getResources().getString(R.string.nuovo_anniversario));
                eventType = 1;
                setTodayDate(birthDateEdit);
                break;
            case "EDIT_COMPLEANNO":
                toolbar.setTitle(getResources().getString(R.string.modifica_compleanno));
                eventType = 0;
                loadBirthdayForEdit();
                break;
            case "EDIT_ANNIVERSARIO":
                toolbar.setTitle(getResources().getString(R.string.modifica_anniversario));
                eventType = 1;
                loadBirthdayForEdit();
                break;
        }
    }


    /**
     * Reads the date style from DisplayPreference.getDateFormat() and the clock style from getTimeFormat(); with no
     * preference rows, both stay 0, giving "dd-MM-yyyy" and 24-hour time.
     */
    public void loadDateFormats() {
        int tema = 0;
        int timeFormat = 0;
        for (DisplayPreference i : database.listGeneralSettings()) {
            timeFormat = i.getTimeFormat();
            tema = i.getDateFormat();
        }
        boolean dateMode = tema == 0;
        if (dateMode) {
            dateFormat = "dd-MM-yyyy";
        } else {
            dateFormat = "yyyy-MM-dd";
        }
        boolean clockMode = timeFormat == 0;
        if (clockMode) {
            this.timeFormat = 0;
        } else {
            this.timeFormat = 1;
        }
    }

    /**
     * Metodo che si occupa di caricare tutti i dati del compleanno in modalita edit
     **/
    public void loadBirthdayForEdit() {
        // The index is stored as a string, so a missing or non-numeric value throws here.
        int index = Integer.parseInt(getArguments().getString("INDEX COMPL"));
        List<Birthday> birthdayList = database.listBirthdays(1, index);
        for (Birthday i : birthdayList) {
            nameEdit.setText(i.getName());
            Date tmpDate = null;
            try {
                // Stored dates use dd/MM/yyyy; selectedDate is set only after the parse succeeds,
                // so a later save reuses the stored value unchanged.
                tmpDate = new SimpleDateFormat("dd/MM/yyyy").parse(i.getBirthDate());
                selectedDate = i.getBirthDate();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Displays the long form, for example the weekday name, day, month name and year,
            // while selectedDate keeps the compact form.
            String toSetDate = new SimpleDateFormat("EEEE dd MMMM yyyy").format(tmpDate);
            birthDateEdit.setText(toSetDate);
            notesEdit.setText(i.getNotes());
            // A null image means the record has no photo; photo then stays null, and saving writes
            // null back.
            if (i.getAvatar() != null) {
                photo = bytesToBitmap(i.getAvatar());
            }
        }
        //Passo ai dati delle notifiche
        List<BirthdayNotification> notifications = database.listBirthdayNotifications(1, index);
        // A getActive() value of 0 means the reminder was off; if several rows come back, the last one
        // decides the switch and text visibility.
        for (BirthdayNotification ix : notifications) {
            if (ix.getActive() == 0) {
                reminderSwitch.setChecked(false);
                notifyText.setVisibility(View.INVISIBLE);
            } else {
                reminderSwitch.setChecked(true);
                notifyText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Inserts with photo bytes from bitmapToBytes (null when no photo), then takes getId() of the last
     * Birthday from database.listBirthdays(3, 0) as the index for the notification row and the alarm.
     */
    public void saveNewBirthday() {
        Birthday birthday = new Birthday(0, nameEdit.getText().toString(), notesEdit.getText().toString(), selectedDate, "0", bitmapToBytes(photo),
                eventType, 0);
        database.insertBirthday(birthday);
        int brithdayIndex = 0;
        List<Birthday> birthdayList = database.listBirthdays(3, 0);
        for (Birthday i : birthdayList) {
            brithdayIndex = i.getId();
        }
        // The notification row is always written, with flag 1 or 0 from the switch, so edit mode
        // later finds the reminder state.
        BirthdayNotification birthdayNotification = new BirthdayNotification(brithdayIndex, getReminderTimestamp(), reminderSwitch.isChecked() ? 1 : 0, 0);
        database.insertBirthdayNotification(birthdayNotification);
        if (reminderSwitch.isChecked())
            scheduleNotification(brithdayIndex, (Long.parseLong(getReminderTimestamp()) * 1000));
        BirthdayFragment birthdayFragment = new BirthdayFragment();
        // Replacing frame_container with BirthdayFragment returns to the list after the save, with
        // slide animations for entering, exiting and back navigation.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_out_up);
        ft.replace(R.id.frame_container, birthdayFragment, "fragment");
        ft.commit();
    }

    /**
     * Rewrites the record at "INDEX COMPL"; the stored photo bytes i.getAvatar() are kept unless a new
     * crop set photoChanged.
     */
    public void updateBirthday() {
        int index = Integer.parseInt(getArguments().getString("INDEX COMPL"));
        List<Birthday> birthdayList = database.listBirthdays(1, index);
        for (Birthday i : birthdayList) {
            Birthday birthday = new Birthday(0, nameEdit.getText().toString(), notesEdit.getText().toString(), selectedDate, "0", (photoChanged ? bitmapToBytes(photo) : i.getAvatar()),
                    eventType, 0);
            database.updateBirthday(birthday, index);
        }
        // The notification row is updated under the same index, and the alarm is scheduled or
        // cancelled to match the switch.
        BirthdayNotification birthdayNotification = new BirthdayNotification(index, getReminderTimestamp(), reminderSwitch.isChecked() ? 1 : 0, 0);
        database.updateBirthdayNotification(birthdayNotification, index);
        if (reminderSwitch.isChecked())
            scheduleNotification(index, (Long.parseLong(getReminderTimestamp()) * 1000));
        else cancelNotification(index);
        BirthdayFragment birthdayFragment = new BirthdayFragment();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_out_up);
        ft.replace(R.id.frame_container, birthdayFragment, "fragment");
        ft.commit();
    }

    /**
     * Detects 12-hour input by the localized am/pm strings, then converts only when the stored
     * style differs from timeFormat: "08:30 PM" becomes "20:30" when timeFormat is 0. Any
     * exception, including a null input, returns null.
     */
    public String formatTime(String oldTime) {
        SimpleDateFormat parserSDF_24 = new SimpleDateFormat("HH:mm");
        SimpleDateFormat parserSDF_12 = new SimpleDateFormat("hh:mm a");
        try {
            if (oldTime.contains(getResources().getString(R.string.am)) || oldTime.contains(getResources().getString(R.string.pm))) {
                Date tmp = parserSDF_12.parse(oldTime);
                return timeFormat == 0 ? parserSDF_24.format(tmp) : oldTime;
            } else {
                Date tmp = parserSDF_24.parse(oldTime);
                return timeFormat == 0 ? oldTime : parserSDF_12.format(tmp);
            }
        } catch (Exception e) {
            Log.d("exception:", "eccezione conversione ora format" + e.getStackTrace() + " " + e.getMessage());
            return null;
        }
    }

    /**
     * Called from both onAttach overloads, so toasts and the date picker have a context once the
     * fragment is attached.
     */
    private void setContext(Context mContext) {
        this.context = mContext;
    }

    /**
     * Serve a mostrare il datepicker tutto in un unico metodo
     *
     * @param editText campo in cui scrivere la data scelta
     */
    public void showDatePicker(final EditText editText) {
        // The dialog opens on today's date and uses the light or dark Holo dialog style to match
        // the theme.
        final Calendar calendar = Calendar.getInstance();
        int tema = 0;
        for (DisplayPreference i : database.listGeneralSettings()) {
            tema = i.getTheme();
        }
        boolean isLightTheme = tema == 0;
        new DatePickerDialog(context,
                isLightTheme ? android.R.style.Theme_Holo_Light_Dialog_MinWidth : android.R.style.Theme_Holo_Dialog_MinWidth,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        String dataInserimento;
                        // Zero-pads the day and the 1-based month: day 5 with monthOfYear 2 gives
                        // "05/03/" followed by the year, and day 12 with monthOfYear 10 gives
                        // "12/11/" followed by the year.
                        dataInserimento = dayOfMonth < 10 && monthOfYear < 9 ? "0" + dayOfMonth + "/0" + (monthOfYear + 1) + "/" + year : dayOfMonth < 10 ? "0" + dayOfMonth + "/" + (monthOfYear + 1) + "/" + year :
                                monthOfYear < 9 ? dayOfMonth + "/0" + (monthOfYear + 1) + "/" + year : dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                        Date tmpDate = null;
                        try {
                            tmpDate = new SimpleDateFormat("dd/MM/yyyy").parse(dataInserimento);
                            // Updated only when the padded string parses, so selectedDate always
                            // stays in dd/MM/yyyy.
                            selectedDate = dataInserimento;
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        String selDateString = new SimpleDateFormat("EEEE dd MMMM yyyy").format(tmpDate);
                        editText.setText(selDateString);
                    }
                }, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * For the save item, the presence of "INDEX COMPL" chooses an update instead of an insert; a
     * failed name check consumes the click without saving.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.toolbar_salva:
                hideKeyboard(getActivity());
                if (validateName()) {
                    if (getArguments().containsKey("INDEX COMPL"))
                        updateBirthday();
                    else
                        saveNewBirthday();
                }
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Imposta l'alarm manager per la notifica del compleanno
     */
    public void scheduleNotification(int birthdayIndex, long timeMilliSecond) {
        // The index travels as the "index" extra, and the request code 1000000 + index keeps one
        // alarm per record; FLAG_UPDATE_CURRENT replaces the extras of an existing alarm with the
        // same code.
        Intent myIntent = new Intent(getActivity(), NotificationCompleannoBroadcastReceiver.class);
        myIntent.putExtra("index", birthdayIndex);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        //  Add Requestcode as id of alarm which is unique
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 1000000 + birthdayIndex, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        // notifica una settimana prima della prossima ricorrenza della data
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, (ServiceSendNotificationCompleanno.nextAnniversary(timeMilliSecond) - 604800000), pendingIntent);
    }

    /**
     * Setup dei colori dei menu a seconda del tema scelto
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Tints every icon in the menu with SRC_IN, so the icon shape takes grey_800 on the light
        // theme or white on the dark one.
        super.onPrepareOptionsMenu(menu);
        int tema = 0;
        for (DisplayPreference i : database.listGeneralSettings()) {
            tema = i.getTheme();
        }
        boolean isLightTheme = tema == 0;
        // loop through menu items
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            Drawable drawable = menuItem.getIcon();
            if (drawable != null) {
                drawable.setColorFilter(getResources().getColor(isLightTheme ? R.color.md_grey_800 : R.color.md_white_1000), PorterDuff.Mode.SRC_IN);
                menuItem.setIcon(drawable);
            }
        }
    }

    /**
     * The parsed instant is divided by 1000, so the value is in whole seconds, truncated, and
     * wrapping it in a Timestamp does not change it; a parse failure returns 0.
     */
    public static long parseDateToMillis(String date, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Timestamp timestamp = null;
        try {

            Date d = formatter.parse(date);
            timestamp = new java.sql.Timestamp(d.getTime() / 1000);
            return timestamp.getTime();
        } catch (ParseException e) {
            Log.d("Exception :", e.getMessage());
        }
        return 0;
    }

    /**
     * Resolves a theme attribute to a color, with 0 when the attribute is not set, and recycles
     * the TypedArray.
     */
    private static int resolveThemeColor(Context context, int colorAttr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{colorAttr});
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    /**
     * Fills the resource string with the formatted reminder time and makes the text between "["
     * and "]", brackets included, a link.
     */
    public void setupNotifyText(TextView myTextView) {
        int clock24;
        String oldTime = null;
        for (DisplayPreference i : database.listGeneralSettings()) {
            clock24 = i.getTimeFormat();
        }
        for (Config i : database.listNotificationSettings()) {
            oldTime = i.getBirthdayTime();
        }
        //refine time format:
        String timeFormatted = formatTime(oldTime);
        String testo = getResources().getString(R.string.memo_notifica_compleanno_orario, timeFormatted);

        int first = testo.indexOf("[");
        int last = testo.indexOf("]");
        myTextView.setMovementMethod(LinkMovementMethod.getInstance());
        myTextView.setText(testo, TextView.BufferType.SPANNABLE);
        // The span is set on notifyText's own text, which is the view passed in by the only
        // caller.
        Spannable mySpannable = (Spannable) notifyText.getText();
        ClickableSpan myClickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
                Menu m = navigationView.getMenu();
                m.performIdentifierAction(R.id.nav_manage, 2);
                navigationView.setCheckedItem(R.id.nav_manage);
            }
        };
        mySpannable.setSpan(myClickableSpan, first, last + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }


    /**
     * nota due versioni di onAttach per due livelli di compatibilità
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(Activity context) {
        // The Activity overload is still called on older platform levels, so both overloads store
        // the context.
        super.onAttach(context);
        setContext(context);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setContext(context);
    }

    /**
     * Shows today's date in the long display form and stores the dd/MM/yyyy form in selectedDate,
     * the same split that showDatePicker keeps.
     */
    public void setTodayDate(EditText dataNascita) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        System.out.println(c.getTime());
        String formattedDate = df.format(c.getTime());
        System.out.println(formattedDate);
        Date tmpDate2 = null;
        try {
            tmpDate2 = new SimpleDateFormat("dd/MM/yyyy").parse(formattedDate);
            selectedDate = formattedDate;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dataNascita.setText(new SimpleDateFormat("EEEE dd MMMM yyyy").format(tmpDate2));
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only this screen's menu items, even if another fragment added its
        // own.
        menu.clear();
        inflater.inflate(R.menu.menu_inserimento_compleanno, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Gestisce la risposta ricevuta dal crop image
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 203 is handled. On success the cropped image replaces photo and
        // photoChanged is set, so updateBirthday writes the new bytes.
        if (requestCode == 203) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {

                Uri resultUri = result.getUri();
                try {
                    photo = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), resultUri);
                    if (backIcon.getDrawableState() != null) {
                        backIcon.setImageBitmap(null);
                    }
                    photoChanged = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (resultCode == 204) {
                // Result code 204 only calls getError() on the crop result; photo and photoChanged stay
                // unchanged.
                result.getError();
            }

        }

    }

    /**
     * Permessi utilizzo storage utente
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Both request codes only log whether the first permission was granted; nothing else
        // depends on the outcome.
        switch (requestCode) {
            case 112:
            case 113: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
            }
        }
    }

    /*
      metodi gestione  compresisone in byte array blob del bitmap per il database
     */
    public byte[] bitmapToBytes(Bitmap bitmap) {
        // Encodes as JPEG at quality 100 for storage as a blob; a null bitmap returns null, so
        // records without a photo store null.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            return byteArray;
        } else return null;

    }

    /**
     * Decodes stored bytes into a mutable bitmap and shows their length in a toast; null input
     * returns null without a toast.
     */
    public Bitmap bytesToBitmap(byte[] image) {
        BitmapFactory.Options bp = new BitmapFactory.Options();
        bp.inMutable = true;
        if (image != null) {
            Toast.makeText(context, "" + image.length, Toast.LENGTH_SHORT).show();
            return BitmapFactory.decodeByteArray(image, 0, image.length, bp);
        } else {
            return null;
        }
    }
}

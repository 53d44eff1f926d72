/*
 * Runs the app's settings screen. It binds the settings layout and shows display preferences and
 * notification settings read through DatabaseHelper. Each change is written back by saveSetting or
 * saveNotificationSetting, which rewrite the whole settings row (id 1) with one field replaced,
 * chosen by a numeric type code, and then re-run updateSettingsViews, updateNotificationSettings
 * and updateWidgetText so the screen matches the database. onClick opens choice dialogs and time
 * pickers, schedules alarms, copies the database file to or from external storage, uploads it to
 * Google Drive, builds a print preview and refreshes widgets. Fields such as timeFormatIndex,
 * timeFormatMode, dateFormat and ringtoneId are set by one method and read by later ones, so call
 * order matters.
 */
package com.melrenix.memospeo.layout;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.core.base.helper.ActionHelper;
import app.storage.DatabaseHelper;
import app.model.deadline.EventDetail;
import app.model.deadline.EventRecord;
import app.model.purchase.Purchase;
import app.model.settings.Config;
import app.model.settings.DisplayPreference;
import app.model.counter.Counter;

import com.firebase.jobdispatcher.Job;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.OpenFileActivityBuilder;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melrenix.memospeo.R;
import com.melrenix.memospeo.GoogleDriveCloud.SignInActivity;
import com.melrenix.memospeo.NotificationEventTodayAndTomorrow.EventiScaduti;
import com.melrenix.memospeo.NotificationEventTodayAndTomorrow.EventiScadutiOreo;
import com.melrenix.memospeo.NotificationEventTodayAndTomorrow.ReceiverEventDay;
import com.melrenix.memospeo.NotificationEventTodayAndTomorrow.ReceiverEventDayOreo;
import com.melrenix.memospeo.NotificationManagment.JobServiceReScheduleAlarm;
import com.melrenix.memospeo.NotificationManagment.NotificationBuilder;
import com.melrenix.memospeo.NotificationManagment.ServiceCheckAlarm;
import com.melrenix.memospeo.NotificationManagment.ServiceEditOraScadenza;
import com.melrenix.memospeo.UtilityClass.StartIconAdapter;
import com.melrenix.memospeo.Widget.WidgetProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements the GoogleApiClient connection callbacks itself, so the Drive client built in onClick
 * reports its connection, suspension or failure directly to this fragment.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener, com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks,
        com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener {
    /**
     * Section cards whose background onResume switches between white and near-black, depending on
     * the stored dark background setting.
     */
    CardView calendarCard,appCard,notifyCard,settingsCard,backupCard,otherCard, widgetCard;
    /**
     * Theme swatches; onClick maps each one to a colour index from 0 to 12, in the order the cases
     * are written, and passes it to saveSetting type 5.
     */
    ImageButton themeDefaultButton, themePinkButton,themeBlackButton, themeRedButton, themeBlueButton,themeDeepPurpleButton,themeOrangeButton,themeAmberButton,themeLightGreenButton,themeLimeButton,themeLightBlueButton, themeLightCyanButton, themeLightPurpleButton;
    /**
     * timeFormatIndex is set by updateSettingsViews (0 for 24-hour, 1 otherwise) and passed to
     * formatTime. timeFormatMode is set by scheduleEventAlarm and showPrintPreview and read by
     * convertTimeFormat, which otherwise sees the default 0.
     */
    int timeFormatIndex,timeFormatMode;
    LinearLayoutCompat languageLayout, currencyLayout, timeFormatLayout,dateFormatLayout,firstDayLayout,saveSdLayout,saveDriveLayout,restoreWindowsLayout,
            addAccountLayout,printLayout,restoreSdLayout,widgetLayout,soundLayout,mainScreenLayout,todayLayout,tomorrowLayout,deadlineNotifyLayout,birthdayNotifyLayout,notifyBrokenLayout,
            notifyAppointmentsLayout,notifyDeadlinesLayout,notifyGeneralLayout,vibrationLayout, notesNotifyLayout,birthdaysNotifyLayout,birthdayPro1Layout, birthdayPro2Layout;
    FloatingActionMenu floatingMenu;
    TextView languageText, currencyText, timeFormatText, dateFormatText,deadlineNotifyText,birthdayNotifyText,
            firstDayText, mainScreenText, notifyAppointmentsText,notifyDeadlinesText, notifyGeneralText,notifyNotesText, notifyBirthdaysText,reminderText,summaryText,widgetText, soundText;
    RelativeLayout firstLayout,deadlineProgress;
    DatabaseHelper database;
    /**
     * Stays true while the switch is being set from code, so the listener's "on" path saves
     * without showing the "notifications on" snackbar; the listener clears it after that first
     * pass.
     */
    boolean suppressNotifyToast;
    /**
     * Stored first-day code, one of 200 to 800 in steps of 100. Loaded by updateSettingsViews and
     * read by the first-day dialog to preselect the current row.
     */
    int firstDayCode;
    /**
     * Date pattern, either "dd-MM-yyyy" or "yyyy-MM-dd". Overwritten by scheduleEventAlarm,
     * showPrintPreview and updateWidgetText, and read by the widget branch of onClick, which
     * relies on onResume having called updateWidgetText first.
     */
    String dateFormat;
    int colorIndex;
    /**
     * Media id of the chosen notification sound, with 0 meaning the default sound. Loaded by
     * updateNotificationSettings, replaced by the ringtone picker result, and written by every
     * saveNotificationSetting call whatever its type.
     */
    int ringtoneId;
    SwitchCompat darkBackgroundSwitch,notificationsSwitch,vibrationSwitch;
    Spinner snoozeSpinner,birthdaySpinner;
    /**
     * Created only on API 26 and above; the channel-settings branches of onClick call it.
     */
    private NotificationBuilder notificationChannels;
    /**
     * Kept as a field so the CountDownTimer in showCountdownToast can re-show and finally cancel
     * the same toast.
     */
    private Toast toast;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        // Every read and write of settings, purchases, deadlines and widget state in this fragment
        // goes through this helper.
        database = new DatabaseHelper(getActivity());
        AppBarLayout appBar = getActivity().findViewById(R.id.app_bar);
        floatingMenu = getActivity().findViewById(R.id.menu_red);
        // Empties and hides the host activity's floating menu, which has no actions on this
        // screen.
        floatingMenu.removeAllMenuButtons();
        floatingMenu.setVisibility(View.INVISIBLE);
        languageLayout = rootView.findViewById(R.id.linear_lingua);
        currencyLayout = rootView.findViewById(R.id.linear_valuta);
        timeFormatLayout = rootView.findViewById(R.id.linear_formato_orario);
        dateFormatLayout = rootView.findViewById(R.id.linear_formato_data);
        firstDayLayout = rootView.findViewById(R.id.linear_first_day);
        deadlineProgress = rootView.findViewById(R.id.linear_notifica_scadenza_progress);
        saveSdLayout = rootView.findViewById(R.id.linearSalvaSD);
        restoreSdLayout = rootView.findViewById(R.id.linearRestoreSD);
        saveDriveLayout = rootView.findViewById(R.id.linearSalvaDrive);
        addAccountLayout = rootView.findViewById(R.id.linearAddAccount);
        printLayout = rootView.findViewById(R.id.linearStampa);
        LinearLayoutCompat aspectLayout = rootView.findViewById(R.id.linearAspetto);
        widgetLayout = rootView.findViewById(R.id.linearWidget);
        soundLayout = rootView.findViewById(R.id.linear_sound_notification);
        mainScreenLayout = rootView.findViewById(R.id.linear_schermata_principale);
        restoreWindowsLayout = rootView.findViewById(R.id.linearRipristinoFinestre);
        notifyBrokenLayout = rootView.findViewById(R.id.linearNotificheNonFunzionanti);
        // On API 21 exactly the "notifications not working" row is hidden; its click branch only
        // does something from API 23 on anyway.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP){
            notifyBrokenLayout.setVisibility(View.GONE);
        }
        notifyAppointmentsLayout = rootView.findViewById(R.id.linear_notifica_impegni_setting);
        notifyDeadlinesLayout = rootView.findViewById(R.id.linear_notifica_scadenze_setting);
        notifyGeneralLayout = rootView.findViewById(R.id.linear_notifica_generali_setting);
        vibrationLayout = rootView.findViewById(R.id.linear_vibrazione);
        // From Android 8 on, sound and vibration belong to notification channels, so the in-app
        // sound and vibration rows give way to shortcuts that open each channel's system settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifyAppointmentsLayout.setVisibility(View.VISIBLE);
            notifyDeadlinesLayout.setVisibility(View.VISIBLE);
            notifyGeneralLayout.setVisibility(View.VISIBLE);
            vibrationLayout.setVisibility(View.GONE);
            soundLayout.setVisibility(View.GONE);
        }
        deadlineNotifyLayout = rootView.findViewById(R.id.linear_notifica_scadenza);
        birthdayNotifyLayout =  rootView.findViewById(R.id.linear_notifica_compleanno);
        todayLayout = rootView.findViewById(R.id.linear_per_oggi);
        tomorrowLayout = rootView.findViewById(R.id.linear_per_domani);
        vibrationSwitch = rootView.findViewById(R.id.checkBox_Vibrazione);
        // saveNotificationSetting type 9 reads the switch's current checked state itself, so the
        // isChecked argument is not needed here.
        vibrationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                saveNotificationSetting(9, "");
            }
        });

        languageText = rootView.findViewById(R.id.txt_lingua);
        currencyText = rootView.findViewById(R.id.txt_valuta);
        timeFormatText = rootView.findViewById(R.id.txt_formato_ora);
        dateFormatText = rootView.findViewById(R.id.txt_formato_data);
        firstDayText = rootView.findViewById(R.id.txt_day);
        TextView saveSdText = rootView.findViewById(R.id.txtSalvaSD);
        widgetText = rootView.findViewById(R.id.txt_widget);
        soundText = rootView.findViewById(R.id.txt_sound_notification);
        mainScreenText = rootView.findViewById(R.id.txt_schermata_principale);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Needed only for opening channel settings, which exist from API 26 on.
            notificationChannels = new NotificationBuilder(getActivity());
        }

        notifyAppointmentsText = rootView.findViewById(R.id.txt_notifica_impegni_setting);
        notifyAppointmentsText.setOnClickListener(this);
        notifyDeadlinesText = rootView.findViewById(R.id.txt_notifica_scadenze_setting);
        notifyDeadlinesText.setOnClickListener(this);
        notifyGeneralText = rootView.findViewById(R.id.txt_notifica_generali_setting);
        notifyGeneralText.setOnClickListener(this);
        notifyNotesText = rootView.findViewById(R.id.txt_notifica_note_setting);
        notifyNotesText.setOnClickListener(this);

        notesNotifyLayout = rootView.findViewById(R.id.linear_notification_setting_note);
        birthdaysNotifyLayout =  rootView.findViewById(R.id.linear_notification_setting_compleanni);
        birthdayPro1Layout = rootView.findViewById(R.id.linear_compleanno_pro_1);
        birthdayPro2Layout = rootView.findViewById(R.id.linear_compleanno_pro_2);

        notifyBirthdaysText = rootView.findViewById(R.id.txt_notifica_compleanni_setting);
        notifyBirthdaysText.setOnClickListener(this);

        appCard = rootView.findViewById(R.id.card_app);
        settingsCard = rootView.findViewById(R.id.card_setting);
        notifyCard = rootView.findViewById(R.id.card_notifiche);
        backupCard = rootView.findViewById(R.id.card_backup);
        otherCard = rootView.findViewById(R.id.card_altro);
        widgetCard = rootView.findViewById(R.id.card_widget);
        calendarCard = rootView.findViewById(R.id.card_calendar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The loop keeps the state of the last purchase listed, or 0 when there are none; a
            // state of 1 there, or a pro status of 1 from ActionHelper, counts as pro.
            int purchaseState = 0;
            for (Purchase purchase : database.listPurchases()) {
                purchaseState = purchase.getState();
            }
            ActionHelper purchaseHelper = new ActionHelper();
            // Without pro, all four extra notification rows are hidden. With pro, only the notes
            // row is shown; the birthday rows stay hidden either way.
            if (purchaseState != 1 && purchaseHelper.getProStatus() != 1) {
                notesNotifyLayout.setVisibility(View.GONE);
                birthdaysNotifyLayout.setVisibility(View.GONE);
                birthdayPro1Layout.setVisibility(View.GONE);
                birthdayPro2Layout.setVisibility(View.GONE);
            }else{
                notesNotifyLayout.setVisibility(View.VISIBLE);
                birthdaysNotifyLayout.setVisibility(View.GONE);
                birthdayPro1Layout.setVisibility(View.GONE);
                birthdayPro2Layout.setVisibility(View.GONE);
            }

        }

        themeDefaultButton  =  rootView.findViewById(R.id.imageDefault);
        themeDefaultButton.setOnClickListener(this);
        themePinkButton  =  rootView.findViewById(R.id.imagePink);
        themePinkButton.setOnClickListener(this);
        themeBlackButton  =  rootView.findViewById(R.id.imageBlack);
        themeBlackButton.setOnClickListener(this);
        themeRedButton =  rootView.findViewById(R.id.imageRed);
        themeRedButton.setOnClickListener(this);
        themeBlueButton =  rootView.findViewById(R.id.imageBlue);
        themeBlueButton.setOnClickListener(this);
        themeDeepPurpleButton =  rootView.findViewById(R.id.imagedeep_purple);
        themeDeepPurpleButton.setOnClickListener(this);
        themeOrangeButton =  rootView.findViewById(R.id.imageOrange);
        themeOrangeButton.setOnClickListener(this);
        themeAmberButton =  rootView.findViewById(R.id.imageAmber);
        themeAmberButton.setOnClickListener(this);
        themeLimeButton =  rootView.findViewById(R.id.imageLime);
        themeLimeButton.setOnClickListener(this);
        themeLightGreenButton =  rootView.findViewById(R.id.imageLightGreen);
        themeLightGreenButton.setOnClickListener(this);
        themeLightBlueButton =  rootView.findViewById(R.id.imageLightBlue);
        themeLightBlueButton.setOnClickListener(this);
        themeLightCyanButton =  rootView.findViewById(R.id.imageLightCyan);
        themeLightCyanButton.setOnClickListener(this);
        themeLightPurpleButton =  rootView.findViewById(R.id.imageLightPurple);
        themeLightPurpleButton.setOnClickListener(this);

        darkBackgroundSwitch = rootView.findViewById(R.id.checkBox_sfondo_scuro);
        // Set before the listener is attached, so the first programmatic check from
        // updateNotificationSettings saves silently; see the listener below.
        suppressNotifyToast = true;
        notificationsSwitch = rootView.findViewById(R.id.txt_notifiche_attivo);
        // Turning the switch off asks for confirmation first; turning it on saves at once.
        // saveNotificationSetting type 5 reads the switch state rather than the isChecked
        // argument.
        notificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                if(notificationsSwitch.isChecked() == false){

                    final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                    builder.setMessage(getResources().getString(R.string.toast_snack_notifica_off_all_avertenza));
                    builder.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Confirmed: type 5 stores active = 0 because the switch is already
                            // unchecked.
                            saveNotificationSetting(5, "");
                            makeColoredSnackbar(getView(), getResources().getString(R.string.toast_snack_notifica_off_all), 5000, getResources().getColor(R.color.md_red_900), Color.WHITE).show();
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelled: re-checking the switch fires this listener again on the
                            // "on" path. That pass stores active = 1, the flag skips the
                            // "notifications on" snackbar, and the flag is then cleared, so only
                            // the "cancelled" snackbar appears.
                            suppressNotifyToast = true;
                            notificationsSwitch.setChecked(true);
                            // A duration of 0 equals Snackbar.LENGTH_LONG in the Material library;
                            // the positive values used elsewhere are custom durations in
                            // milliseconds.
                            makeColoredSnackbar(getView(), getResources().getString(R.string.toast_snack_operazione_annullata), 0, getResources().getColor(R.color.md_red_900), Color.WHITE).show();
                        }
                    });
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.show();

                }else{
                    saveNotificationSetting(5, "");
                    // Skipped while the switch is being set from code; after this pass the flag is
                    // false, so a later manual switch-on shows the snackbar.
                    if(!suppressNotifyToast){
                        makeColoredSnackbar(getView(), getResources().getString(R.string.toast_snack_notifica_on_all), 5000, getResources().getColor(R.color.md_teal_500),Color.WHITE).show();
                    }
                    suppressNotifyToast = false;
                }
            }
        });

        deadlineNotifyText = rootView.findViewById(R.id.txt_notifica_scadenza);
        birthdayNotifyText =  rootView.findViewById(R.id.txt_notifica_compleanno);
        reminderText = rootView.findViewById(R.id.txt_promemoria);
        summaryText = rootView.findViewById(R.id.txt_riassunto);

        snoozeSpinner = rootView.findViewById(R.id.spinner_posponi);
        // The position chosen in this list is stored as the snooze interval index (type 10), so
        // the order of the posponi_testo array is part of the stored data.
        List<String> snoozeList = Arrays.asList(getResources().getStringArray(R.array.posponi_testo));
        // Initializing an ArrayAdapter
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                getActivity(), R.layout.lista,snoozeList) {
            @Override
            public int getCount() {
                return super.getCount();
            }

           public View getView(int position, View convertView,
                                ViewGroup parent) {

               View view = super.getView(position, convertView, parent);
               return view;
           }
        };
        // Set layout to use when the list of choices appear
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Set Adapter to Spinner
        snoozeSpinner.setAdapter(spinnerArrayAdapter);
        // Spinners also report selections made from code, so this can run after
        // updateNotificationSettings restores the stored index; in that case it writes the same
        // value back.
        snoozeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                saveNotificationSetting(10, "");
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        birthdaySpinner = rootView.findViewById(R.id.spinner_compleanno);
        // The position in compleanni_testo is stored as the birthday snooze index through type 13,
        // so the array order is part of the stored data.
        List<String> birthdayList = Arrays.asList(getResources().getStringArray(R.array.compleanni_testo));
        // Initializing an ArrayAdapter
        ArrayAdapter<String> birthdayArrayAdapter = new ArrayAdapter<String>(
                getActivity(), R.layout.lista,birthdayList) {
            @Override
            public int getCount() {
                return super.getCount();
            }

            public View getView(int position, View convertView,
                                ViewGroup parent) {

                View view = super.getView(position, convertView, parent);
                return view;
            }
        };
        // Set layout to use when the list of choices appear
        birthdayArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Set Adapter to Spinner
        birthdaySpinner.setAdapter(birthdayArrayAdapter);
        birthdaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                saveNotificationSetting(13, "");
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        //Setting on Click Listeners
        languageLayout.setOnClickListener(this);
        // All these rows share this fragment's onClick, which branches on the view id.
        currencyLayout.setOnClickListener(this);
        timeFormatLayout.setOnClickListener(this);
        dateFormatLayout.setOnClickListener(this);
        firstDayLayout.setOnClickListener(this);
        deadlineNotifyLayout.setOnClickListener(this);
        birthdayNotifyLayout.setOnClickListener(this);
        todayLayout.setOnClickListener(this);
        tomorrowLayout.setOnClickListener(this);
        deadlineProgress.setOnClickListener(this);
        notifyBrokenLayout.setOnClickListener(this);
        saveSdLayout.setOnClickListener(this);
        restoreSdLayout.setOnClickListener(this);
        saveDriveLayout.setOnClickListener(this);
        addAccountLayout.setOnClickListener(this);
        printLayout.setOnClickListener(this);
        widgetLayout.setOnClickListener(this);
        soundLayout.setOnClickListener(this);
        mainScreenLayout.setOnClickListener(this);
        restoreWindowsLayout.setOnClickListener(this);

        new ActionHelper();
        getResources().getIdentifier("ic_settings_white_24dp", "drawable", getActivity().getPackageName());

        return rootView;
    }

    /**
     * Cancels the alarm set for the expired-events receiver with the given request code. The
     * receiver class is chosen by API level, as when such alarms are set, because AlarmManager
     * matches the receiver intent and the request code. scheduleEventAlarm calls it with -2.
     */
    public void cancelAlarm(int notificationId) {

        PendingIntent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = PendingIntent.getBroadcast(getActivity(), notificationId,new Intent(getActivity(), EventiScadutiOreo.class), PendingIntent.FLAG_CANCEL_CURRENT);
        }else{
            intent = PendingIntent.getBroadcast(getActivity(), notificationId,new Intent(getActivity(), EventiScaduti.class), PendingIntent.FLAG_CANCEL_CURRENT);
        }

        AlarmManager alarm = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(intent);

    }

    /**
     * Read-modify-write of the notification settings row. The loop keeps the last row's values, or
     * null and 0 when the table is empty, and each case replaces one field and rewrites all fields
     * under id 1. Type codes: 5 active, 6 deadline time, 7 daily reminder time, 8 summary time, 9
     * vibration, 10 snooze index, 11 ringtone only, 12 birthday time, 13 birthday snooze index.
     * For example, picking 9:05 for the "today" row sends type 7 with "09:05", which stores it and
     * reschedules alarm 0.
     */
    public void saveNotificationSetting(int settingType, String time) {

        int active = 0;
        String deadlineTime=null;
        String reminderTime=null;
        String summaryTime=null;
        String birthdayTime=null;
        int vibration=0;
        int snoozeInterval=0;
        int birthSnooze=0;
        for (Config config : database.listNotificationSettings()) {
            active = config.getActive();
            deadlineTime = config.getDeadlineTime();
            reminderTime = config.getReminderTime();
            summaryTime = config.getSummaryTime();
            vibration = config.getVibration();
            snoozeInterval = config.getSnoozeInterval();
            birthdayTime = config.getBirthdayTime();
            birthSnooze=config.getBirthdaySnooze();
        }


        switch (settingType) {
            case 5:
                // The new value comes from the switch, not from the time argument. setChecked
                // below leaves the listener silent when the state does not change.
                active = (notificationsSwitch.isChecked() ? 1 : 0);
                database.updateNotificationSettings(1,active,deadlineTime,reminderTime,summaryTime,vibration,snoozeInterval,ringtoneId,birthdayTime,birthSnooze);
                if(active == 0){
                    notificationsSwitch.setChecked(false);
                }else{
                    notificationsSwitch.setChecked(true);
                }
                break;
            case 6:
                deadlineTime = time;
                database.updateNotificationSettings(1,active,deadlineTime,reminderTime,summaryTime,vibration,snoozeInterval,ringtoneId,birthdayTime,birthSnooze);
                // The label goes through formatTime with timeFormatIndex, so a 12-hour user sees
                // for example "06:30 PM" for a stored "18:30".
                deadlineNotifyText.setText(getResources().getString(R.string.setting_impostazioni_notifiche_promemoria_riassunto,formatTime(timeFormatIndex,deadlineTime)));
                Intent service = new Intent(getActivity(), ServiceEditOraScadenza.class);
                // The service is started only when it is not already running. startProgressPolling
                // then keeps the deadline row disabled and shows its spinner until the service
                // stops.
                if (!isServiceRunning(ServiceEditOraScadenza.class)) {
                    getActivity().startService(service);
                    startProgressPolling();
                }
                // Deadline times affect what the widgets list, so they are told to reload.
                refreshWidgets();
                break;
            case 7:
                reminderTime = time;
                database.updateNotificationSettings(1,active,deadlineTime,reminderTime,summaryTime,vibration,snoozeInterval,ringtoneId,birthdayTime,birthSnooze);
                reminderText.setText(reminderTime);
                // Alarm request code 0 carries event 0, which uses the stored reminder time.
                scheduleEventAlarm(0,0);
                break;
            case 8:
                summaryTime = time;
                database.updateNotificationSettings(1,active,deadlineTime,reminderTime,summaryTime,vibration,snoozeInterval,ringtoneId,birthdayTime,birthSnooze);
                summaryText.setText(summaryTime);
                // Alarm request code 1 carries event 1, which uses the stored summary time.
                scheduleEventAlarm(1,1);
                break;
            case 9:
                vibration = (vibrationSwitch.isChecked() ? 1 : 0);
                database.updateNotificationSettings(1,active,deadlineTime,reminderTime,summaryTime,vibration,snoozeInterval,ringtoneId,birthdayTime,birthSnooze);
                if(vibration == 0){
                    vibrationSwitch.setChecked(false);
                }else{
                    vibrationSwitch.setChecked(true);
                }
                break;
            case 10:
                snoozeInterval = snoozeSpinner.getSelectedItemPosition();
                database.updateNotificationSettings(1,active,deadlineTime,reminderTime,summaryTime,vibration,snoozeInterval,ringtoneId,birthdayTime,birthSnooze);
                break;
            case 11:
                // Nothing is taken from the arguments: the ringtone picker has already put the new
                // id in the ringtoneId field, and this write persists it.
                database.updateNotificationSettings(1,active,deadlineTime,reminderTime,summaryTime,vibration,snoozeInterval,ringtoneId,birthdayTime,birthSnooze);
                break;
            case 12:
                birthdayTime = time;
                database.updateNotificationSettings(1,active,deadlineTime,reminderTime,summaryTime,vibration,snoozeInterval,ringtoneId,birthdayTime,birthSnooze);
                birthdayNotifyText.setText(getResources().getString(R.string.setting_impostazioni_notifiche_promemoria_riassunto,formatTime(timeFormatIndex,birthdayTime)));
                break;
            case 13:
                birthSnooze = birthdaySpinner.getSelectedItemPosition();
                database.updateNotificationSettings(1,active,deadlineTime,reminderTime,summaryTime,vibration,snoozeInterval,ringtoneId,birthdayTime,birthSnooze);
                break;
            default:
                break;
        }
        // Runs for every type, including unknown codes that write nothing, so the views always
        // re-read the database. updateNotificationSettings also reloads ringtoneId from the row
        // just written.
        updateSettingsViews();
        updateNotificationSettings();
        updateWidgetText();
    }

    /**
     * Read-modify-write of the general settings row; the local colorIndex and dateFormat shadow
     * the fields of the same name. Type codes: 0 language, 1 currency, 2 time format, 3 date
     * format, 4 first day code, 5 theme colour, 6 main screen, 7 dark background. Types 0, 5 and 7
     * restart the activity, so theme and locale take effect, and set the "language" flag in the
     * default SharedPreferences.
     */
    public void saveSetting(int settingType, int timeIndex) {
        int language=0;
        int currency=0;
        int timeFormat=0;
        int dateFormat=0;
        int mainScreen=0;
        int firstDay=0;
        int colorIndex=0;
        int darkBackground=0;
        for (DisplayPreference preference : database.listGeneralSettings()) {
            language = preference.getLanguage();
            currency = preference.getCurrency();
            timeFormat = preference.getTimeFormat();
            dateFormat = preference.getDateFormat();
            firstDay = preference.getFirstDay();
            colorIndex = preference.getColor();
            mainScreen = preference.getMainScreen();
            darkBackground = preference.getDarkBackground();
        }

        switch (settingType) {
            case 0:
                language = timeIndex;
                database.updateGeneralSettings(1,language,currency,timeFormat,dateFormat,firstDay,colorIndex,mainScreen,darkBackground);
                // finish followed by startActivity with the same intent rebuilds the activity,
                // which then reads the new language.
                restartActivity();

                setBooleanPref("language",true,getActivity());
                break;
            case 1:
                currency = timeIndex;
                database.updateGeneralSettings(1,language,currency,timeFormat,dateFormat,firstDay,colorIndex,mainScreen,darkBackground);
                break;
            case 2:
                timeFormat = timeIndex;
                database.updateGeneralSettings(1,language,currency,timeFormat,dateFormat,firstDay,colorIndex,mainScreen,darkBackground);
                break;
            case 3:
                dateFormat = timeIndex;
                database.updateGeneralSettings(1,language,currency,timeFormat,dateFormat,firstDay,colorIndex,mainScreen,darkBackground);
                break;
            case 4:
                firstDay = timeIndex;
                database.updateGeneralSettings(1,language,currency,timeFormat,dateFormat,firstDay,colorIndex,mainScreen,darkBackground);
                break;
            case 5:

                int purchaseState = 0;
                for (Purchase purchase : database.listPurchases()) {
                    purchaseState = purchase.getState();
                }

                // Colour indices 0 to 5, the first six swatches in onClick, are free. Higher
                // indices need pro; for example the orange swatch gives 6, so a user without pro
                // is sent to the remove-ads screen and nothing is saved.
                if(timeIndex <= 5){
                    database.updateGeneralSettings(1,language,currency,timeFormat,dateFormat,firstDay,timeIndex,mainScreen,darkBackground);
                    restartActivity();
                    setBooleanPref("language",true,getActivity());
                }else{
                    ActionHelper actionHelper = new ActionHelper();
                    if(purchaseState == 1 || actionHelper.getProStatus() == 1){
                        database.updateGeneralSettings(1,language,currency,timeFormat,dateFormat,firstDay,timeIndex,mainScreen,darkBackground);
                        restartActivity();
                        setBooleanPref("language",true,getActivity());
                    }else{
                        // Opens the remove-ads entry through the navigation drawer's own menu
                        // handling and marks it checked.
                        final NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
                        navigationView.getMenu().performIdentifierAction(R.id.nav_remove_ads, 3);
                        navigationView.setCheckedItem(R.id.nav_remove_ads);
                    }
                }
                break;
            case 6:
                // Index into the four options listed in updateSettingsViews and in the main-screen
                // dialog of onClick; both lists must keep the same order.
                mainScreen = timeIndex;

                database.updateGeneralSettings(1,language,currency,timeFormat,dateFormat,firstDay,colorIndex,mainScreen,darkBackground);
                break;
            case 7:
                // timeIndex is 0 or 1 here; the dark background switch listener calls this type
                // only when the value really changes, which prevents a restart loop.
                darkBackground = timeIndex;
                database.updateGeneralSettings(1,language,currency,timeFormat,dateFormat,firstDay,colorIndex,mainScreen,darkBackground);
                restartActivity();

                setBooleanPref("language",true,getActivity());
                break;
            default:
                break;
        }
        updateSettingsViews();
        updateNotificationSettings();
        updateWidgetText();
    }

    /**
     * Export flow. It first asks for confirmation and skips the copy with a message when
     * listDeadlinesByMode reports no deadlines. It then tries a copy that never overwrites; when a
     * backup file already exists, it asks a second time before calling backupDatabaseToSd with
     * overwrite set.
     */
    public void showExportDialog() {

        File sd = Environment.getExternalStorageDirectory();

        new AlertDialog.Builder(getActivity())
                .setMessage(( getResources().getString(R.string.export_database_sd_2, sd.toString()) ))
                .setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        long[] token = new long[1];
                        ArrayList<EventRecord> eventiScaduti = database.listDeadlinesByMode("max_size",token,0);

                        if(eventiScaduti.size() == 0){
                            makeColoredSnackbar(getView(), getResources().getString(R.string.export_database_sd_5), 5000, getResources().getColor(R.color.md_red_800), Color.WHITE).show();
                        }else{
                            boolean alert = backupDatabaseToSd(false);
                            if(alert){
                                new AlertDialog.Builder(getActivity())
                                        .setMessage(( getResources().getString(R.string.import_database_sd_4)))
                                        .setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                backupDatabaseToSd(true);
                                            }
                                        })
                                        .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                makeColoredSnackbar(getView(), getResources().getString(R.string.toast_snack_operazione_annullata), 2000, getResources().getColor(R.color.md_red_800), Color.WHITE).show();
                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert).show();
                            }else{
                                backupDatabaseToSd(false);
                            }

                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        makeColoredSnackbar(getView(), getResources().getString(R.string.toast_snack_operazione_annullata), 3000, getResources().getColor(R.color.md_red_800), Color.WHITE).show();
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Returns true in one case only: overwrite is false and the backup file already exists, so
     * nothing was copied. Every other path, including a successful copy, unwritable storage and
     * exceptions, returns false after showing a message. The source is the app's DB_MEMOSPEO.db
     * database file, and the target is a file named DB_MEMOSPEO at the root of external storage.
     */
    private boolean backupDatabaseToSd(boolean overwrite) {
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();
            // When external storage is not writable, no copy is tried; the same message is used by
            // the restore path.
            if (sd.canWrite()) {
                String backupDBPath  =  "DB_MEMOSPEO";
                File currentDB = getActivity().getDatabasePath("DB_MEMOSPEO.db");
                File backupDB = new File(sd, backupDBPath);

                if(overwrite){
                    copyFile(currentDB, backupDB);
                    makeColoredSnackbar(getView(), getResources().getString(R.string.export_database_sd_4), 5000, getResources().getColor(R.color.md_teal_800), Color.WHITE).show();
                }else{
                    if(backupDB.exists()){
                        return true;
                    }else {
                        copyFile(currentDB, backupDB);
                        makeColoredSnackbar(getView(), getResources().getString(R.string.export_database_sd_4), 5000, getResources().getColor(R.color.md_teal_800), Color.WHITE).show();
                    }
                }
            }else{
                makeColoredSnackbar(getView(), getResources().getString(R.string.import_database_sd_1), 5000, getResources().getColor(R.color.md_red_800), Color.WHITE).show();
            }
        } catch (Exception e) {
            // Any failure during the copy, such as an IOException, is shown verbatim in a long
            // toast, and false is returned.
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
        }

        return false;
    }

    /** Copies a whole file; both channels are closed even when the copy fails. */
    private static void copyFile(File from, File to) throws IOException {
        FileChannel src = new FileInputStream(from).getChannel();
        try {
            FileChannel dst = new FileOutputStream(to).getChannel();
            try {
                // FileOutputStream truncates an existing target, so an older backup is replaced
                // rather than merged. The whole source length is requested in one transfer
                // starting at offset 0.
                dst.transferFrom(src, 0, src.size());
            } finally {
                dst.close();
            }
        } finally {
            src.close();
        }
    }

    /**
     * Import flow. After confirmation it checks the state of the backup file, restores at once
     * when the current database lists no deadlines, and otherwise asks again, because restoring
     * replaces the existing data.
     */
    public void showImportDialog() {

            File sd = Environment.getExternalStorageDirectory();

            new AlertDialog.Builder(getActivity())
                    .setMessage(( getResources().getString(R.string.import_database_sd_8, sd.toString()) ))
                    .setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // getDatabaseState returns 2 when storage is not writable, 1 when
                            // there is no backup file, and 0 when a backup exists; it is evaluated
                            // again in the else-if below.
                            if(getDatabaseState() == 2){
                                makeColoredSnackbar(getView(), getResources().getString(R.string.import_database_sd_1), 5000, getResources().getColor(R.color.md_red_800), Color.WHITE).show();
                            }else if(getDatabaseState() == 1){
                                makeColoredSnackbar(getView(), getResources().getString(R.string.import_database_sd_3), 5000, getResources().getColor(R.color.md_red_800), Color.WHITE).show();
                            }else{
                                long[] token = new long[1];
                                ArrayList<EventRecord> eventiScaduti = database.listDeadlinesByMode("max_size",token,0);

                                if(eventiScaduti.size() == 0){
                                    restoreDatabaseFromSd();
                                }else{
                                    new AlertDialog.Builder(getActivity())
                                            .setMessage(( getResources().getString(R.string.import_database_sd_4)))
                                            .setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    restoreDatabaseFromSd();
                                                }
                                            })
                                            .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    makeColoredSnackbar(getView(), getResources().getString(R.string.toast_snack_operazione_annullata), 3000, getResources().getColor(R.color.md_red_800), Color.WHITE).show();
                                                }
                                            })
                                            .setIcon(android.R.drawable.ic_dialog_alert).show();
                                }
                            }
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            makeColoredSnackbar(getView(), getResources().getString(R.string.toast_snack_operazione_annullata), 3000, getResources().getColor(R.color.md_red_800), Color.WHITE).show();
                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Reports on the backup file: 0 when it exists, 1 when it does not, 2 when external storage is
     * not writable. An exception is swallowed and the value reached so far is returned, which is 0
     * if nothing was assigned yet.
     */
    public int getDatabaseState() {
        int token = 0;
        File sd, data, currentDB, backupDB;
        String backupDBPath;
        try {
            sd = Environment.getExternalStorageDirectory();
            data = Environment.getDataDirectory();
            if (sd.canWrite()) {
                currentDB = getActivity().getDatabasePath("DB_MEMOSPEO.db");
                backupDBPath = "DB_MEMOSPEO";
                backupDB = new File(sd, backupDBPath);

                if(backupDB.exists()){
                    token = 0;
                }else{
                    token = 1;
                }
            }else{
                token= 2;
            }
        } catch (Exception e) {

        }
        return token;
    }

    /**
     * Copies the external backup over the live database file. After a successful copy it asks for
     * alarms to be rebuilt from the restored data: on API 26 and above through a one-off
     * FirebaseJobDispatcher job, below that by starting ServiceCheckAlarm. When the backup file is
     * missing, nothing happens and no message is shown.
     */
    private void restoreDatabaseFromSd() {

            try {
                File sd = Environment.getExternalStorageDirectory();
                File data = Environment.getDataDirectory();
                if (sd.canWrite()) {
                    String backupDBPath = "DB_MEMOSPEO";
                    File currentDB = getActivity().getDatabasePath("DB_MEMOSPEO.db");
                    File backupDB = new File(sd, backupDBPath);

                    if (backupDB.exists()) {
                        // The copy writes the database file directly; the DatabaseHelper held by
                        // this fragment is not reopened here.
                        copyFile(backupDB, currentDB);

                        makeColoredSnackbar(getView(), getResources().getString(R.string.import_database_sd_5, sd.toString()), 5000, getResources().getColor(R.color.md_teal_800), Color.WHITE).show();

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                            // A non-recurring job with a fixed tag runs JobServiceReScheduleAlarm.
                            // mustSchedule throws if the job cannot be scheduled, and that lands
                            // in the generic catch below.
                            com.firebase.jobdispatcher.FirebaseJobDispatcher dispatcher = new com.firebase.jobdispatcher.FirebaseJobDispatcher(new com.firebase.jobdispatcher.GooglePlayDriver(getActivity()));
                            Job.Builder jobBuilder = dispatcher.newJobBuilder();
                            jobBuilder.setService(JobServiceReScheduleAlarm.class);
                            jobBuilder.setTag("JOB_RE_SCHEDULE_SETTING");
                            jobBuilder.setRecurring(false);
                            dispatcher.mustSchedule(jobBuilder.build());
                        }else{
                            Intent service = new Intent(getActivity(), ServiceCheckAlarm.class);
                            getActivity().startService(service);
                        }

                    }
                } else {
                    makeColoredSnackbar(getView(), getResources().getString(R.string.import_database_sd_1), 5000, getResources().getColor(R.color.md_red_800), Color.WHITE).show();
                }
            } catch (FileNotFoundException e) {
                // Reached when a file cannot be opened for the copy.
                makeColoredSnackbar(getView(), getResources().getString(R.string.export_database_sd_3), 5000, getResources().getColor(R.color.md_red_800), Color.WHITE).show();
            } catch (Exception e) {
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
            }
    }

    /**
     * Sets the toolbar title colour from the dark background setting: dark grey when the stored
     * value is 0, white otherwise. It starts the status bar colour animation only when the colour
     * differs from colorPrimaryDark, closes the left drawer and sets the settings title.
     */
    public void configureToolbar(){
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);

        int mode = 0;
        for (DisplayPreference preference : database.listGeneralSettings()) {
            mode = preference.getDarkBackground();
        }
        boolean isDarkTheme;
        if(mode == 0){
            isDarkTheme = true;
        }else{
            isDarkTheme = false;
        }
        toolbar.setTitleTextColor((isDarkTheme ? getResources().getColor(R.color.md_grey_800) : getResources().getColor(R.color.md_white_1000)));
        int currentColor = getActivity().getWindow().getStatusBarColor();
        if (currentColor != getThemeColorAttr(getActivity(), R.attr.colorPrimaryDark)) {
            animateStatusBarColor(currentColor);
        }

        DrawerLayout drawerLayout = getActivity().findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(Gravity.LEFT);
        toolbar.setTitle(getResources().getString(R.string.impostazioni));

    }

    /**
     * Returns aString ("HH:mm") unchanged when timeFormat is 0 and re-rendered as "hh:mm a"
     * otherwise. An empty aString stands for the current time, zero-padded. If parsing fails, the
     * exception is logged and null is returned. aString must not be null. Example: timeFormat 1
     * and "18:30" give "06:30 PM", with the am/pm marker taken from the default locale.
     */
    public String formatTime(int timeFormat, String aString) {
        //timeFormat 0 24 - 1 ampm
        Calendar c = Calendar.getInstance();
        int hours = c.get(Calendar.HOUR_OF_DAY);
        String minutes = Integer.toString(c.get(Calendar.MINUTE));
        // Both branches pad a single digit to two: "0" becomes "00" and "7" becomes "07"; the same
        // applies to the hour below.
        if(minutes.trim().length() == 1) {
            boolean equals = minutes.equals("0");
            if (equals){
                minutes += minutes;
            }else{
                minutes = "0" + minutes;
            }
        }

        String hourString = Integer.toString(hours);
        if(hourString.trim().length() == 1) {
            boolean equals = hourString.equals("0");
            if (equals){
                hourString += hourString;
            }else{
                hourString = "0" + hourString;
            }
        }

        aString = (aString.equals("") ? hourString + ":" + minutes : aString);

        String dateFormat = "HH:mm";
        String dateFormat2;
        String parsed = null;
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        //ampm
        dateFormat2 = "hh:mm a";
        SimpleDateFormat sdf2 = new SimpleDateFormat(dateFormat2);

        try {
            // Parsing also checks the input in 24-hour mode, where the original string is
            // returned; an unparsable string yields null in both modes.
            Date date = sdf.parse(aString);
            if(timeFormat == 0){
                parsed = aString;
            }else{
                parsed = sdf2.format(date);
            }
        } catch (Exception e) {
           Log.d("exception:", "eccezione conversione ora format"+ e.getStackTrace());
        }
        return parsed;
    }

    /**
     * Converts a time string to the mode held in timeFormatMode (0 for 24-hour, 1 for 12-hour).
     * Input counts as 12-hour when it contains the localized am or pm resource text, and as
     * "HH:mm" otherwise. Example: with mode 0, "06:30" plus the pm text becomes "18:30"; with mode
     * 1, "18:30" becomes "06:30" plus the default locale's marker. It returns null when parsing
     * fails, and it depends on the caller having set timeFormatMode.
     */
    public String convertTimeFormat(String aString) {
        String dateFormat = "HH:mm";
        String dateFormat2;
        String parsed = null;
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        //ampm
        dateFormat2 = "hh:mm a";
        SimpleDateFormat sdf2 = new SimpleDateFormat(dateFormat2);

        try {
            if (aString.contains(getResources().getString(R.string.am)) || aString.contains(getResources().getString(R.string.pm))) {
                Date date = sdf2.parse(aString);
                if(timeFormatMode == 0){
                    parsed = sdf.format(date);
                }else{
                    parsed = aString;
                }
            } else {
                Date date = sdf.parse(aString);
                if(timeFormatMode == 0){
                    parsed = aString;
                }else{
                    parsed = sdf2.format(date);
                }
            }

        } catch (Exception e) {
            Log.d("exception:", "eccezione conversione ora format"+ e.getStackTrace());
        }

        return parsed;
    }

    /**
     * Schedules today's reminder (evento 0, stored reminder time) or summary (evento 1, stored
     * summary time) broadcast at an exact wake-up time. evento must be 0 or 1, or alertTime stays
     * null. idAlarm is the request code; with FLAG_CANCEL_CURRENT, an earlier alarm with the same
     * code and receiver is replaced. The fields dateFormat and timeFormatMode are overwritten on
     * the way.
     */
    public void scheduleEventAlarm(int idAlarm, int evento) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(getActivity(), ReceiverEventDayOreo.class);
        }else{
            intent = new Intent(getActivity(), ReceiverEventDay.class);
        }

        int dateFormatState = 0;
        for (DisplayPreference preference : database.listGeneralSettings()) {
            dateFormatState = preference.getDateFormat();
        }

        if (dateFormatState == 0) {
            dateFormat = "dd-MM-yyyy";
        } else {
            dateFormat = "yyyy-MM-dd";
        }
        // Local midnight of today in seconds; formatTimestamp multiplies by 1000 again when
        // building the date text below.
        long today = getDateMillis(0,dateFormat);
        Long alertTime = null;
        String defaultAppunti = null;
        String defaultRiassunto = null;
        for (Config config : database.listNotificationSettings()) {
            defaultAppunti = config.getReminderTime();
            defaultRiassunto = config.getSummaryTime();
        }
        int timeFormatState = 0;
        for (DisplayPreference preference : database.listGeneralSettings()) {
            timeFormatState = preference.getTimeFormat();
        }

        String dateTimeFormat;
        if(timeFormatState == 0){
            timeFormatMode = 0;
            dateTimeFormat = "HH:mm";
        }else{
            timeFormatMode = 1;
            dateTimeFormat = "hh:mm a";
        }
        if(evento == 0){
            // The combined string and pattern must agree. For example, with date format 0 and mode
            // 0, "<today> 08:00" is parsed with "dd-MM-yyyy HH:mm". Because convertTimeFormat
            // converts the stored time to the current mode, the time part matches that pattern.
            String time = formatTimestamp(today, dateFormat) +" "+convertTimeFormat(defaultAppunti);
            Timestamp timestamp = parseTimestamp(time, dateFormat + " " + dateTimeFormat);
            alertTime = timestamp.getTime();

        }else if(evento == 1){
            String time = formatTimestamp(today, dateFormat) +" "+convertTimeFormat(defaultRiassunto);
            Timestamp timestamp = parseTimestamp(time, dateFormat + " " + dateTimeFormat);
            alertTime = timestamp.getTime();
        }

        intent.putExtra("eventi",evento);

        // The "rimanda" extra tells the receiver whether the time was still ahead when the alarm
        // was set. A past time is still scheduled, and AlarmManager delivers an alarm set in the
        // past at once.
        if(alertTime > System.currentTimeMillis()){
            intent.putExtra("rimanda",true);
        }else{
            intent.putExtra("rimanda",false);
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), idAlarm, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

        // Clears the separate expired-events alarm with request code -2 before the new alarm is
        // set.
        cancelAlarm(-2);

        alarmManager.setExact(AlarmManager.RTC_WAKEUP, alertTime, pendingIntent);

    }

    /**
     * Request codes: 2 marks the Drive folder picker started in onConnected and leads to
     * uploadToDrive, 3 leads to downloadFromDrive, and 1 matches the literal passed to
     * startResolutionForResult. onActivityResult also handles 4 for the ringtone picker.
     */
    private static final int REQUEST_CODE_ADD_CONTENTS = 2,REQUEST_CODE_OPENER = 3,
            REQUEST_CODE_RESOLUTION = 1;

    /**
     * Static, so one client outlives fragment instances. onClick builds it once and registers a
     * new instance's callbacks on it; onDestroy only unregisters them.
     */
    static private com.google.android.gms.common.api.GoogleApiClient googleApiClient;
    /**
     * Cached folder picker, built once per connection in onConnected and cleared when its result
     * arrives, so the next connection builds a fresh one.
     */
    private IntentSender driveIntentSender;

    /**
     * Builds a Drive open-file picker that lists only folders; it needs the static client to be
     * connected, which is why onConnected calls it.
     */
    private IntentSender createFolderPickerIntent() {
        OpenFileActivityBuilder intentBuilder = com.google.android.gms.drive.Drive.DriveApi.newOpenFileActivityBuilder();
        intentBuilder.setMimeType(new String[]{"application/vnd.google-apps.folder"});
        return intentBuilder.build(googleApiClient);
    }

    /**
     * Uploads a copy of the database file into the chosen Drive folder and does nothing for a null
     * id. New Drive contents are requested asynchronously. A worker thread then copies the file in
     * 1 KB chunks into the contents' output stream and creates a file titled "Database" with MIME
     * type text/plain in the folder. Each failure step shows the failure toast; creating the file
     * shows the success toast.
     */
    private void uploadToDrive(DriveId folderId) {

        Log.d("Google Drive Activity","CALLED uploadToDrive");
        if (folderId != null) {
            final com.google.android.gms.drive.DriveFolder folderDriveObj =folderId.asDriveFolder();
            com.google.android.gms.drive.Drive.DriveApi.newDriveContents(googleApiClient).setResultCallback(
                    new ResultCallback<com.google.android.gms.drive.DriveApi.DriveContentsResult>() {
                        @Override
                        public void onResult(com.google.android.gms.drive.DriveApi.DriveContentsResult result) {
                            if (!result.getStatus().isSuccess()) {
                                Log.e("Google Drive Activity",
                                        "Error while trying to create new file contents");
                                showDriveFailedToast();
                                return;
                            }
                            final com.google.android.gms.drive.DriveContents driveContents = result.getDriveContents();
                            // The file copy is done off the calling thread; showDriveFailedToast
                            // posts to the UI thread for that reason.
                            new Thread() {
                                @Override
                                public void run() {
                                    OutputStream outputStream = driveContents.getOutputStream();
                                    FileInputStream fileInputStream = null;
                                    try {
                                        Environment.getExternalStorageDirectory();
                                        File data = Environment.getDataDirectory();
                                        File currentDB = getActivity().getDatabasePath("DB_MEMOSPEO.db");

                                        fileInputStream = new FileInputStream(new File(currentDB.getPath()));
                                    } catch (FileNotFoundException e) {
                                        showDriveFailedToast();
                                        e.printStackTrace();
                                    }
                                    byte[] buffer = new byte[1024];
                                    int bytesRead;
                                    if (fileInputStream != null) {
                                        try {
                                            // read returns -1 at end of stream, so a positive
                                            // count is enough to end the loop after the last
                                            // chunk.
                                            while ((bytesRead = fileInputStream.read(buffer)) > 0) {
                                                outputStream.write(buffer, 0, bytesRead);
                                            }
                                        } catch (IOException e) {
                                            showDriveFailedToast();
                                            e.printStackTrace();
                                        } finally {
                                            try {
                                                fileInputStream.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    com.google.android.gms.drive.MetadataChangeSet.Builder metadataChangeSet = new com.google.android.gms.drive.MetadataChangeSet.Builder();
                                    metadataChangeSet.setTitle("Database");//File name to save
                                    metadataChangeSet.setMimeType("text/plain");//File type .txt
                                    com.google.android.gms.drive.MetadataChangeSet metadataChangeSetObj = metadataChangeSet.build();
                                    // The file is created from whatever the stream received above.
                                    folderDriveObj.createFile(
                                            googleApiClient, metadataChangeSetObj,
                                            driveContents).setResultCallback(
                                            new ResultCallback<com.google.android.gms.drive.DriveFolder.DriveFileResult>() {
                                                @Override
                                                public void onResult(
                                                        com.google.android.gms.drive.DriveFolder.DriveFileResult result) {
                                                    if (!result.getStatus().isSuccess()) {
                                                        Log.d("Google Drive Activity",
                                                                "Error while trying to create the file");
                                                        showDriveFailedToast();
                                                        return;
                                                    }
                                                    showDriveSuccessToast();
                                                }
                                            });


                                }
                            }.start();
                        }
                    });
        }
    }

    /**
     * Replaces the live database with the contents of a Drive file, copied in 4 KB chunks. It then
     * shows a toast, schedules MainActivity to start about 100 ms later and ends the process, so
     * the app comes back up reading the replaced database. Copy errors are only printed, and the
     * restart still happens.
     */
    private void downloadFromDrive(com.google.android.gms.drive.DriveFile file){
        Log.d("Google Drive Activity","CALLED downloadFromDrive");
        file.open(googleApiClient ,
                268435456, null)
                .setResultCallback(new ResultCallback<com.google.android.gms.drive.DriveApi.DriveContentsResult>() {
                    @Override
                    public void onResult(com.google.android.gms.drive.DriveApi.DriveContentsResult result) {
                        if (!result.getStatus().isSuccess()) {
                            showDriveFailedToast();
                            return;
                        }else {

                            com.google.android.gms.drive.DriveContents driveContents = result.getDriveContents();
                            InputStream is = driveContents.getInputStream();

                            OutputStream outputStream = null;
                            try {

                                File sd = Environment.getExternalStorageDirectory();
                                File data = Environment.getDataDirectory();
                                String backupDBPath  =  "DB_MEMOSPEO";
                                File currentDB = getActivity().getDatabasePath("DB_MEMOSPEO.db");
                                File backupDB = new File(sd, backupDBPath);
                                // Writing to the database path replaces the file in place; this
                                // local shadows the method's DriveFile parameter.
                                File file = new File(currentDB.getPath());

                                outputStream = new FileOutputStream(file);
                                byte[] buffer = new byte[4 * 1024];
                                int read;

                                while ((read = is.read(buffer)) != -1) {
                                    outputStream.write(buffer, 0, read);
                                }

                                outputStream.flush();

                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    if(outputStream != null) {
                                        outputStream.close();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }


                            Toast.makeText(getActivity(), "message restart", Toast.LENGTH_LONG).show();

                            // The pending intent is scheduled before System.exit, so the alarm
                            // outlives the process and relaunches the app.
                            Intent mStartActivity = new Intent(getActivity(), MainActivity.class);
                            int mPendingIntentId = 123456;
                            PendingIntent mPendingIntent = PendingIntent.getActivity(getActivity(), mPendingIntentId,    mStartActivity,
                                    PendingIntent.FLAG_CANCEL_CURRENT);
                            AlarmManager mgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                            System.exit(0);
                        }
                    }
                });
    }

    /**
     * Shows a Play Services error dialog when the failure has no resolution. Otherwise it starts
     * the resolution flow with request code 1, for which onActivityResult does nothing, so the
     * user has to tap the account row again afterwards.
     */
    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult result) {
        Log.i("Google Drive Activity", "GoogleApiClient connection failed: "
                + result.toString());
        //Show dialogue errorMessage
        if (!result.hasResolution()) {
            com.google.android.gms.common.GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), result.getErrorCode(), 0).show();
            return;
        }

        try {
            result.startResolutionForResult(getActivity(), 1);
        } catch (IntentSender.SendIntentException e) {
            Log.e("Google Drive Activity",
                    "Exception while starting resolution activity", e);
        }
    }

    /**
     * Connecting the client built in onClick leads here. The folder picker is started through the
     * fragment, so its result (code 2) reaches this fragment's onActivityResult and from there
     * uploadToDrive.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (driveIntentSender == null) {
            driveIntentSender = createFolderPickerIntent();
        }
        try {
            startIntentSenderForResult(driveIntentSender, REQUEST_CODE_ADD_CONTENTS, null, 0, 0, 0, null);
        } catch (IntentSender.SendIntentException e) {
            showDriveFailedToast();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i("Google Drive Activity", "GoogleApiClient connection suspended");
    }

    /**
     * Posts to the UI thread because it is called from the upload worker thread as well as from
     * callbacks; the activity is captured before posting.
     */
    private void showDriveFailedToast(){
        final Activity activity = getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, R.string.activity_backup_drive_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showDriveSuccessToast(){
        Toast.makeText(getActivity(), R.string.activity_backup_drive_success, Toast.LENGTH_SHORT).show();
    }

    /**
     * When Android says a rationale should be shown, a countdown toast explains the storage
     * permission for 7000 ms and no request is made. Otherwise it requests the permission with
     * code 112. The export or import that needed it is not resumed, so the row must be tapped
     * again.
     */
    private void requestStoragePermission() {
        if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showCountdownToast(7000, getResources().getString(R.string.permission_external_storage));
        } else {
            androidx.core.app.ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},112);
        }
    }

    /**
     * Copies the last general settings row into the labels and sets timeFormatIndex, firstDayCode
     * and the dark background switch. Language 0 or 1 also applies the Italian or English locale
     * to the activity's resources. Other language or currency codes leave those labels unchanged.
     * The main screen index must lie between 0 and 3.
     */
    public void updateSettingsViews() {
        //Setting current values to respective Settings Fields

        int lingueseState = 0;
        int valuteState = 0;
        int formatoOraState = 0;
        int formatoDataState = 0;
        firstDayCode = 0;
        int schermataState = 0;
        int colorState = 0;
        int backgroundState = 0;
        for (DisplayPreference preference : database.listGeneralSettings()) {
            lingueseState = preference.getLanguage();
            valuteState = preference.getCurrency();
            formatoOraState = preference.getTimeFormat();
            formatoDataState = preference.getDateFormat();
            firstDayCode = preference.getFirstDay();
            colorState = preference.getColor();
            schermataState = preference.getMainScreen();
            backgroundState = preference.getDarkBackground();
        }


        if (lingueseState == 0) {
            languageText.setText(getResources().getString(R.string.setting_lingua_italiano));
            setLocale(getActivity(),"it");
        }else if (lingueseState == 1) {
            languageText.setText(getResources().getString(R.string.setting_lingua_inglese));
            setLocale(getActivity(),"en");
        }

        if (valuteState == 0) currencyText.setText(getResources().getString(R.string.setting_valuta1));
        else if (valuteState == 1) currencyText.setText(getResources().getString(R.string.setting_valuta2));
        else if (valuteState == 2) currencyText.setText(getResources().getString(R.string.setting_valuta3));

        if (formatoOraState == 0) {
            timeFormatText.setText(getResources().getString(R.string.setting_8));
            timeFormatIndex = 0;
        }
        else {
            timeFormatText.setText(getResources().getString(R.string.setting_7));
            timeFormatIndex = 1;
        }

        if (formatoDataState == 0) dateFormatText.setText(getResources().getString(R.string.setting_10));
        else dateFormatText.setText(getResources().getString(R.string.setting_11));

        String[] firstDayOption = getResources().getStringArray(R.array.setting_calendar_day);
        // Maps stored codes to rows of the setting_calendar_day array: 200 gives row 0, 400 to 800
        // give rows 2 to 6, and 300 and any unknown code give row 1. The first-day dialog in
        // onClick maps the other way.
        switch(firstDayCode){
            case 200: firstDayText.setText(firstDayOption[0]); break;
            case 400: firstDayText.setText(firstDayOption[2]); break;
            case 500: firstDayText.setText(firstDayOption[3]); break;
            case 600: firstDayText.setText(firstDayOption[4]); break;
            case 700: firstDayText.setText(firstDayOption[5]); break;
            case 800: firstDayText.setText(firstDayOption[6]); break;
            default: firstDayText.setText(firstDayOption[1]); break;
        }
        final String[] mainScreenOption =  new String []{
                getActivity().getResources().getString(R.string.panoramica),
                getActivity().getResources().getString(R.string.compleanni),
                getResources().getString(R.string.appunti),
                getActivity().getResources().getString(R.string.tipologie)
        };
        mainScreenText.setText(mainScreenOption[schermataState]);

        // In onResume this runs before the dark background listener is attached. Later calls set
        // the stored value, which leaves the listener silent when nothing changes.
        if(backgroundState == 0){
            darkBackgroundSwitch.setChecked(false);
        }else{
            darkBackgroundSwitch.setChecked(true);
        }

    }

    /**
     * Changes the locale of the activity's Resources. A code with a dash is read as language plus
     * an "r"-prefixed region: "pt-rBR" becomes language "pt" with region "BR". A null or empty
     * code selects the default locale.
     */
    public static void setLocale(Activity activity, String languageCode) {
        Locale locale = null;
        Resources resources = activity.getResources();
        Configuration config = resources.getConfiguration();
        if (languageCode != null && languageCode.length() != 0) {
            if (languageCode.indexOf('-') != -1) {
                String[] arr = languageCode.split("-");
                locale = new Locale(arr[0], arr[1].substring(1));
            }
            else
                locale = new Locale(languageCode);
        }
        else
            locale = Locale.getDefault();
        config.locale = locale;
        resources.updateConfiguration(config, null);
    }

    /**
     * Copies the last notification settings row into the switches, time labels, spinners and sound
     * label, and reloads ringtoneId from the database. Times are formatted with timeFormatIndex,
     * so updateSettingsViews has to run first, as onResume and both save methods do.
     */
    public void updateNotificationSettings() {

        int activeState = 0;
        String deadlineTime=null;
        String reminderTime=null;
        String summaryTime=null;
        String birthdayTime=null;
        ringtoneId = 0;
        int vibrationState=0;
        int snoozeInterval=0;
        int birthSnooze=0;

        for (Config config : database.listNotificationSettings()) {
            activeState = config.getActive();
            deadlineTime = config.getDeadlineTime();
            reminderTime = config.getReminderTime();
            summaryTime = config.getSummaryTime();
            vibrationState = config.getVibration();
            snoozeInterval = config.getSnoozeInterval();
            ringtoneId = config.getRingtoneId();
            birthdayTime = config.getBirthdayTime();
            birthSnooze = config.getBirthdaySnooze();
        }

        int schermataScura = 0;
        for (DisplayPreference preference : database.listGeneralSettings()) {
            schermataScura = preference.getDarkBackground();
        }

        // When notifications are off, the label turns red, a lighter red on a dark background, and
        // the flag is cleared so a manual switch-on shows its snackbar.
        if (activeState == 0) {
            notificationsSwitch.setText(getResources().getString(R.string.setting_impostazioni_notifiche5_off));
            notificationsSwitch.setTextColor(schermataScura == 1 ? getResources().getColor(R.color.md_red_400) : getResources().getColor(R.color.md_red_900));
            notificationsSwitch.setChecked(false);
            suppressNotifyToast = false;
        } else {
            notificationsSwitch.setText(getResources().getString(R.string.setting_impostazioni_notifiche5));
            notificationsSwitch.setTextColor(schermataScura == 1 ? getResources().getColor(R.color.md_white_1000) : getResources().getColor(R.color.black));
            // If the switch was unchecked, this fires its listener's "on" path, which saves type 5
            // with the same value; in the first pass after onCreateView, suppressNotifyToast keeps
            // the snackbar hidden.
            notificationsSwitch.setChecked(true);
        }

        if(vibrationState == 0){
            vibrationSwitch.setChecked(false);
        }else{
            vibrationSwitch.setChecked(true);
        }

        birthdayNotifyText.setText(getResources().getString(R.string.setting_impostazioni_notifiche_promemoria_riassunto,formatTime(timeFormatIndex,birthdayTime)));
        deadlineNotifyText.setText(getResources().getString(R.string.setting_impostazioni_notifiche_promemoria_riassunto,formatTime(timeFormatIndex,deadlineTime)));
        reminderText.setText(getResources().getString(R.string.setting_impostazioni_notifiche_promemoria_riassunto,formatTime(timeFormatIndex,reminderTime)));
        summaryText.setText(getResources().getString(R.string.setting_impostazioni_notifiche_promemoria_riassunto,formatTime(timeFormatIndex,summaryTime)));
        // These selections may trigger the spinners' listeners, which write the same index back.
        snoozeSpinner.setSelection(snoozeInterval);
        birthdaySpinner.setSelection(birthSnooze);

        if(ringtoneId != 0){
            loadRingtoneTitle();
        }else{
            soundText.setText(getResources().getString(R.string.sound_default));
        }

    }

    /**
     * Looks up the title of the stored notification sound by matching the ID column of the
     * system's notification ringtones against ringtoneId. When no row matches, it resets the
     * stored sound to 0 in the database and shows the default label; the ringtoneId field is left
     * as it is.
     */
    public void loadRingtoneTitle() {

        RingtoneManager manager = new RingtoneManager(getActivity());
        manager.setType(RingtoneManager.TYPE_NOTIFICATION);

        Cursor cursor = manager.getCursor();
        ArrayList<String> lstRingtones = new ArrayList<>();
        String title = null;
        int  token = 0;

        while(cursor.moveToNext())
        {
            String notificationTitle = cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
                lstRingtones.add(cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" + notificationTitle);

                // The ID column holds the numeric media id, the same number that onActivityResult
                // parses from the end of the picked content URI.
                int idSuono = Integer.parseInt(notificationTitle);
                if(idSuono == ringtoneId ){
                    title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                    soundText.setText(title);
                    token++;
                }
        }
        // the stored ringtone was not found: fall back to the default sound
        if(token ==0){
            Log.d("RIPRISTINO_SUONO",""+ringtoneId);
            database.setNotificationSound(1,0);
            soundText.setText(getResources().getString(R.string.sound_default));
        }
    }

    /**
     * Shows a list dialog with icons. A tapped row's position is stored directly as the setting
     * value through saveSetting(choice, id), so list order must match the stored codes. For
     * example, choice 1 (currency) with the third row stores currency 2. choice values above 4
     * only close the dialog.
     */
    public void showChoiceDialog(final int choice, final TextView aTextView, final String[] aList, Integer[] iconList, String aTitle) {
        final StartIconAdapter adapter = new StartIconAdapter(getActivity(), aList, iconList);
        AlertDialog.Builder maintenanceAlert = new AlertDialog.Builder(getActivity()).setTitle(aTitle).setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int id) {
                if (choice <= 4) {
                    aTextView.setText(aList[id]);

                    saveSetting(choice, id);
                }
            }
        });
        maintenanceAlert.show();
    }



    /**
     * Takes seconds, not milliseconds, and multiplies by 1000; it is paired with getDateMillis,
     * which returns seconds. The date is formatted in the default time zone and locale.
     */
    public String formatTimestamp(long timestamp, String dateFormat) {
        Date date = new Date((long)timestamp * 1000);
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        return format.format(date);
    }

    /**
     * Returns seconds, not milliseconds: today plus the given number of days is formatted with a
     * date-only pattern and parsed back, which drops the time of day and gives local midnight,
     * then divided by 1000. For example, days = 1 with "dd-MM-yyyy" gives tomorrow 00:00. The
     * Timestamp wrapper returns the same number. On a ParseException the result is 0.
     */
    public long getDateMillis(int days, String dataFormat){
        long pattern = 0;
        try {
            SimpleDateFormat sdfa = new SimpleDateFormat(dataFormat);

            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, days);
            String datePatter = sdfa.format(c.getTime());

            Date d = sdfa.parse(datePatter);
            Timestamp ts = new Timestamp(d.getTime()/1000);
            pattern = ts.getTime();


        } catch (ParseException e) {
            e.printStackTrace();
        }
        return pattern;
    }

    /**
     * Returns null when the string does not match the pattern; scheduleEventAlarm calls getTime on
     * the result, so its combined string must match.
     */
    public static Timestamp parseTimestamp(String timestamp, String dateFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Date parsedDate = null;

        try {
            parsedDate = sdf.parse(timestamp);
            return new Timestamp(parsedDate.getTime());

        } catch (ParseException e) {
            Log.d("Exception :",e.getMessage());
            return null;
        }
    }

    /**
     * commit writes the preference to disk synchronously before returning; its success flag is not
     * checked.
     */
    public static void setBooleanPref(String variableName, boolean nomeSito, Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(variableName, nomeSito);
        editor.commit();
    }

    /**
     * Colours a Snackbar's background and its message text. snackbar_text is the Material
     * library's id for the message view. duration goes straight to Snackbar.make, so 0 means
     * LENGTH_LONG and positive values are milliseconds.
     */
    public static Snackbar makeColoredSnackbar(View view, CharSequence text, int duration, int backgroundColor, int messageColor) {

        Snackbar snackBar = Snackbar.make(view, text, duration);
        View snackBarView = snackBar.getView();
        snackBarView.setBackgroundColor(backgroundColor);
        TextView textView = (TextView)snackBarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(messageColor);
        return snackBar;
    }

    /**
     * A single long toast cannot be shown for an arbitrary time, so a CountDownTimer shows it
     * again about every second and cancels it at the end. For example, value 7000 keeps it up for
     * about seven seconds.
     */
    public void showCountdownToast(int value, String message) {

        toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);

        CountDownTimer durata = new CountDownTimer(value, 1000) {
            public void onTick(long millisUntilFinished) {
                toast.show();
            }

            public void onFinish() {
                toast.cancel();
            }
        };
        toast.show();
        durata.start();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }

    /**
     * Inflates the settings menu into the activity's toolbar after clearing it, rather than into
     * the menu passed in. The call happens because closeRightPanel enables the options menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_setting);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings icon is consumed without any action, since this screen is already the
        // settings screen.
        if (id == R.id.toolbar_setting) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds an HTML-like listing of the deadlines returned for "print" and opens it in
     * PrintListFragment under the "STAMPA" key, replacing frame_container. Before the loop it sets
     * this.dateFormat and timeFormatMode from the stored preferences, since formatTimestamp and
     * convertTimeFormat read them. The currency symbol is chosen by stored code 0, 1 or 2, and any
     * other code gives none.
     */
    public void showPrintPreview() {

        long token[] = new long[1];
        String currency;
        int currencyState = 0, timeFormat = 0, dateFormatState = 0;

        for (DisplayPreference preference : database.listGeneralSettings()) {
            dateFormatState = preference.getDateFormat();
            currencyState = preference.getCurrency();
            timeFormat = preference.getTimeFormat();
        }
        if(currencyState == 0) {
            currency = getResources().getString(R.string.setting_simbolo_euro);
        }else if(currencyState == 1) {
            currency = getResources().getString(R.string.setting_simbolo_dollaro);
        }else if(currencyState == 2) {
            currency = getResources().getString(R.string.setting_simbolo_sterlina);
        }else{
            currency = "";
        }

        if(dateFormatState == 0){
            this.dateFormat = "dd-MM-yyyy";
        }else{
            this.dateFormat = "yyyy-MM-dd";
        }

        if(timeFormat == 0){
            timeFormatMode = 0;
        }else{
            timeFormatMode = 1;
        }

        String[] array = getResources().getStringArray(R.array.didascalia);

            String denaroPrint = " " ,currentEuro = null;
            long cent = 0;
            String viewAnno = "";

            String model = getResources().getString(R.string.lista_stampa_head, "<br /> <br />");

            String x = "";
            for (EventRecord scadenza : database.listDeadlinesByMode("print", token, 0)) {
                x = "";

                String tipoMoneta = "";
                String note = scadenza.getNote();
                String hNote = "";
                // getNote must not return null; an empty note adds no note text.
                if(!note.equals(""))hNote = " ("+getResources().getString(R.string.note, note)+") ";
                String pattern;
                // Types 0 and 1 carry an amount in hundredths, split into whole units and cents.
                // For example, 123405 gives 1234 and 5, printed as 1234 with the default locale's
                // grouping, then "," and "05". Other types leave the previous values in place but
                // print no amount.
                if (scadenza.getType() <= 1) {

                    long[] guadagnoArray = splitHourMinute((int) scadenza.getAmount());
                    long euro = guadagnoArray[0];
                    cent = guadagnoArray[1];

                    DecimalFormat df = new DecimalFormat("#,###,###");
                    currentEuro = df.format(euro);
                }

                // When a deadline has several notifications, the time of the last one listed is
                // used.
                for (EventDetail detail : database.listNotificationsByDeadline(scadenza.getId())) {
                    x = convertTimeFormat(detail.getTime());
                }

                // Type 0 is printed with a leading minus sign, type 1 without, and any other type
                // gets no amount.
                if (scadenza.getType() == 0) {
                    tipoMoneta = getResources().getString(R.string.tipo_scadenza_pagamento);
                    denaroPrint = getResources().getString(R.string.import_database_sd_2,"-" + currentEuro + "," + (cent < 10 ? "0" : "") + cent + " " + currency);
                } else if (scadenza.getType() == 1) {
                    tipoMoneta = getResources().getString(R.string.tipo_scadenza_riscossione);
                    denaroPrint = getResources().getString(R.string.import_database_sd_2,currentEuro + "," + (cent < 10 ? "0" : "") + cent + " " + currency);
                }else{
                    tipoMoneta = getResources().getString(R.string.tipo_scadenza_impegno);
                    denaroPrint = "";
                }

                // Status 0 uses the first legend label from the didascalia array; any other status
                // uses the second and adds the completion date.
                if (scadenza.getStatus() == 0) {
                    String lista = array[0];
                    String nome = scadenza.getName();
                    String info = getResources().getString(R.string.stampa_scadenza, formatTimestamp(scadenza.getDueDate(), this.dateFormat), ("".equals(x) ? "" : convertTimeFormat(x)));
                    String semicolon = " ";
                    pattern = lista + " (" + tipoMoneta+") " + nome + hNote + semicolon + info + "  " + denaroPrint + "<br /><br />";
                    viewAnno = viewAnno  + pattern;
                } else {
                    String lista = array[1];
                    String nome = scadenza.getName();
                    String info = getResources().getString(R.string.stampa_scadenza, (formatTimestamp(scadenza.getDueDate(), this.dateFormat)), ("".equals(x) ? "" : convertTimeFormat(x)));
                    String dataCompletata =getResources().getString(R.string.completato_stampa, formatTimestamp(scadenza.getCompletedDate(), this.dateFormat));
                    String semicolon = " ";

                    pattern =  lista + " (" + tipoMoneta+") " + nome + hNote + semicolon + info + " " + denaroPrint + " " + dataCompletata + " "+ "<br /><br />";
                    viewAnno = viewAnno  + pattern;
                }


            }



        // The footer repeats both legend labels, so the array must have at least two entries.
        String body = getResources().getString(R.string.lista_stampa_foot, "<br /> <br /> <br />", array[0], "<br />",array[1],"<br /> <br />");

        String tail = model + viewAnno + body;

        Bundle args = new Bundle();
        args.putString("STAMPA",tail);
        Fragment printFragment = new PrintListFragment();
        printFragment.setArguments(args);
        androidx.fragment.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.animator.slide_in_left,R.animator.slide_out_right);
        fragmentTransaction.replace(R.id.frame_container,printFragment,"fragment");
        fragmentTransaction.commit();

        NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
        // Nothing in the drawer stays checked while the print preview is shown.
        uncheckMenuItems(navigationView);
    }

    /**
     * Clears the checked state of top-level drawer items and of the items one level inside
     * submenus. An item that has a submenu is not unchecked itself, and deeper levels are not
     * visited.
     */
    private void uncheckMenuItems(NavigationView navigationView) {
        Menu mening = navigationView.getMenu();
        for (int i = 0; i < mening.size(); i++) {
            MenuItem item = mening.getItem(i);

            // set group check (for non-exclusive submenu) does not propagate down
            if (item.hasSubMenu()) {
                SubMenu subMenu = item.getSubMenu();
                for (int j = 0; j < subMenu.size(); j++) subMenu.getItem(j).setChecked(false);
            } else {
                item.setChecked(false);
            }
        }
    }

    /**
     * Sends ACTION_APPWIDGET_UPDATE with every id of this provider so its update handler runs. It
     * then marks the list view data of those widgets as changed so their lists reload, and calls
     * the provider's own list refresh.
     */
    public void refreshWidgets(){
        int appWidgetIds[] = AppWidgetManager.getInstance(getActivity()).getAppWidgetIds(new ComponentName(getActivity(), WidgetProvider.class));
        Intent intent = new Intent(getActivity(), WidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        getActivity().sendBroadcast(intent);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getActivity());
        if (appWidgetManager != null) {
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(new ComponentName(getActivity(), WidgetProvider.class)), R.id.listViewWidget);
            WidgetProvider.refreshWidgetList(getActivity());
        }
    }

    /**
     * Sets the widget row label from the last widget state listed: 0 shows today's date, 1
     * tomorrow's, 2 an "all days" text; any other value leaves the label as it was. It also sets
     * the dateFormat field, which the widget branch of onClick relies on.
     */
    public void updateWidgetText() {

        int dataState = 0;
        for (DisplayPreference preference : database.listGeneralSettings()) {
            dataState = preference.getDateFormat();
        }


        if (dataState == 0) {
            dateFormat = "dd-MM-yyyy";
        } else {
            dateFormat = "yyyy-MM-dd";
        }
        int widgetState = 0;
        for (Counter counter : database.listWidgets()) {
            widgetState = counter.getValue();
        }

        String toolbarTitle = null;
        if(widgetState == 0){
            // getDateMillis gives midnight in seconds, and formatTimestamp renders it as day, full
            // month name and year in the default locale.
            String oggi = formatTimestamp(getDateMillis(0,dateFormat), "dd MMMM yyyy");
            toolbarTitle = getActivity().getResources().getString(R.string.oggi2, oggi);
            widgetText.setText(toolbarTitle);
        }else if(widgetState == 1){
            String domani = formatTimestamp(getDateMillis(1,dateFormat), "dd MMMM yyyy");
            toolbarTitle = getActivity().getResources().getString(R.string.domani2,domani);
            widgetText.setText(toolbarTitle);
        }else if(widgetState == 2){
            widgetText.setText((getResources().getString(R.string.day_infinite2)));
        }

    }

    /**
     * Compares class names with the running services. Since API 26 this call reports only the
     * app's own services, which is enough here because the service checked is started by this app.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Created by startProgressPolling and used to cancel the pending poll in onDestroy.
     */
    Handler handler;
    Runnable refreshRunnable;

    /**
     * Detaches this instance from the static client, which survives the fragment, so it no longer
     * receives Drive callbacks, and stops the polling runnable.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (googleApiClient != null) {
            googleApiClient.unregisterConnectionCallbacks(this);
            googleApiClient.unregisterConnectionFailedListener(this);
        }
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
        }

    }

    /**
     * Runs every time the screen returns. It logs the screen to Analytics, recolours the
     * background and cards for the dark setting, sets up the toolbar, refreshes the views in the
     * order the formatters need and resumes polling of the deadline-time service. The dark
     * background listener is attached last, so the refresh above does not trigger a save and
     * restart.
     */
    @Override
    public void onResume() {
        super.onResume();

        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity != null) {
            FirebaseAnalytics firebaseAnalytics;
            firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            String keyAnalytics = getResources().getString(R.string.screen_analytics_Impostazioni);
            final String simpleFragmentClsName = SettingsFragment.class.getSimpleName();
            firebaseAnalytics.setCurrentScreen(activity,keyAnalytics,simpleFragmentClsName);
        }

        firstLayout = getActivity().findViewById(R.id.relative_first);
        int schermataState = 0;
        for (DisplayPreference preference : database.listGeneralSettings()) {
            schermataState = preference.getDarkBackground();
        }

        if(schermataState == 0){
            firstLayout.setBackgroundColor(getResources().getColor(R.color.md_blue_grey_25));
            appCard.setBackgroundColor(getResources().getColor(R.color.md_white_1000));
            settingsCard.setBackgroundColor(getResources().getColor(R.color.md_white_1000));
            notifyCard.setBackgroundColor(getResources().getColor(R.color.md_white_1000));
            backupCard.setBackgroundColor(getResources().getColor(R.color.md_white_1000));
            otherCard.setBackgroundColor(getResources().getColor(R.color.md_white_1000));
            widgetCard.setBackgroundColor(getResources().getColor(R.color.md_white_1000));
            calendarCard.setBackgroundColor(getResources().getColor(R.color.md_white_1000));
        }else{
            firstLayout.setBackgroundColor(getResources().getColor(R.color.md_black_1000));
            appCard.setBackgroundColor(getResources().getColor(R.color.md_grey_950));
            settingsCard.setBackgroundColor(getResources().getColor(R.color.md_grey_950));
            notifyCard.setBackgroundColor(getResources().getColor(R.color.md_grey_950));
            backupCard.setBackgroundColor(getResources().getColor(R.color.md_grey_950));
            otherCard.setBackgroundColor(getResources().getColor(R.color.md_grey_950));
            widgetCard.setBackgroundColor(getResources().getColor(R.color.md_grey_950));
            calendarCard.setBackgroundColor(getResources().getColor(R.color.md_grey_950));
        }

        closeRightPanel();

        updateSettingsViews();
        updateNotificationSettings();

        startProgressPolling();

        updateWidgetText();

        // A new listener replaces the previous one on each resume.
        darkBackgroundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {

                int purchaseState = 0;
                for (Purchase purchase : database.listPurchases()) {
                    purchaseState = purchase.getState();
                }

                int schermataScura = 0;
                for (DisplayPreference preference : database.listGeneralSettings()) {
                    schermataScura = preference.getDarkBackground();
                }
                ActionHelper actionHelper = new ActionHelper();
                // With pro, a save (and restart) happens only when the switch differs from the
                // stored value. Without pro, the switch is forced back off, which calls this
                // listener again harmlessly, and the remove-ads screen opens.
                if(purchaseState == 1 || actionHelper.getProStatus() == 1){
                    if(darkBackgroundSwitch.isChecked()){
                        if(schermataScura == 0){
                            saveSetting(7,1);
                        }
                    }else{
                        if(schermataScura == 1){
                            saveSetting(7,0);
                        }
                    }
                }else{
                    darkBackgroundSwitch.setChecked(false);

                    final NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
                    navigationView.getMenu().performIdentifierAction(R.id.nav_remove_ads, 3);
                    navigationView.setCheckedItem(R.id.nav_remove_ads);
                }
            }
        });
    }

    /**
     * Restarts with the original intent so theme and locale changes apply when the activity is
     * rebuilt.
     */
    public void restartActivity() {
        Intent intent = getActivity().getIntent();
        getActivity().finish();
        startActivity(intent);
    }

    /**
     * Besides hiding the right panel, it also styles the toolbar and enables this fragment's
     * options menu, which leads to onCreateOptionsMenu.
     */
    public void closeRightPanel() {
        configureToolbar();

        setHasOptionsMenu(true);

        final LinearLayoutCompat linearPanelRight = getActivity().findViewById(R.id.linear_panel_right);
        if (linearPanelRight.isShown()) {
            linearPanelRight.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Resolves a colour attribute from the activity's current theme, with 0 when it is missing.
     * The TypedArray is recycled at once because it is a pooled resource.
     */
    private static int getThemeColorAttr(Context context, int attr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        int ret = a.getColor(0, 0);
        a.recycle();
        return ret;
    }

    /**
     * Polls every second whether ServiceEditOraScadenza is running. While it runs, the deadline
     * row stays disabled with its spinner visible and the check is posted again. Once it has
     * stopped, the row is re-enabled, the spinner hidden and polling ends. Each call creates a new
     * handler and runnable and keeps them in the fields.
     */
    public void startProgressPolling() {
        handler = new Handler();

        final int delay = 1000; // milliseconds
        refreshRunnable = new Runnable() {
            public void run() {
                if(isServiceRunning(ServiceEditOraScadenza.class)) {
                    // The next check is queued before the views are touched, so polling goes on as
                    // long as the service keeps running.
                    handler.postDelayed(this, delay);
                    deadlineNotifyLayout.setEnabled(false);
                    deadlineProgress.setVisibility(View.VISIBLE);
                    Log.d("Runnable",getResources().getString(R.string.si));
                }else{
                    deadlineNotifyLayout.setEnabled(true);
                    deadlineProgress.setVisibility(View.INVISIBLE);
                    Log.d("Runnable","stop");
                    handler.removeCallbacks(this);
                }
            }
        };
        handler.postDelayed(refreshRunnable, delay);
    }

    public void animateStatusBarColor(final int fromColorInicio) {

        ValueAnimator statusBarColorAnimation = null;

        ValueAnimator statusBarColorAnimation1 = ValueAnimator.ofObject(new ArgbEvaluator(), fromColorInicio,
                getThemeColorAttr(getActivity(), R.attr.colorPrimary));

        statusBarColorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), fromColorInicio,
                getThemeColorAttr(getActivity(), R.attr.colorPrimaryDark));

        statusBarColorAnimation1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {


            }
        });

        // Only this animator writes to the window, fading the status bar from its current colour
        // to colorPrimaryDark over the duration set in the valore_fade_toolbar resource. An
        // exception during a frame is logged and that frame skipped.
        statusBarColorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    getActivity().getWindow().setStatusBarColor((int) animation.getAnimatedValue());
                } catch (Exception e) {
                    Log.d ("OK", "error ChangeColorToolbar");
                }
            }
        });

        statusBarColorAnimation1.setDuration(getResources().getInteger(R.integer.valore_fade_toolbar));
        statusBarColorAnimation1.setStartDelay(0);
        statusBarColorAnimation1.start();

        if(statusBarColorAnimation != null){
            statusBarColorAnimation.setDuration(getResources().getInteger(R.integer.valore_fade_toolbar));
            statusBarColorAnimation.setStartDelay(0);
            statusBarColorAnimation.start();
        }
    }

    /**
     * Shows a plain list dialog whose tapped position is stored directly. token 0 stores the
     * widget day mode (0 today, 1 tomorrow, 2 all days), then updates the label, refreshes the
     * widgets and shows a 7000 ms snackbar. token 1 stores the main screen index through
     * saveSetting type 6. Other tokens do nothing.
     */
    public void showSelectionDialog(final String[] arrayOption, String aTitle, Activity a, final int token) {
        AlertDialog.Builder maintenanceAlert = new AlertDialog.Builder(a)
                .setTitle(aTitle);
        final AlertDialog alert;

        maintenanceAlert.setItems(arrayOption, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int id) {
                if(token == 0){
                    database.setWidgetState(id);
                    updateWidgetText();
                    refreshWidgets();
                    makeColoredSnackbar(getView(), getResources().getString(R.string.widget_change), 7000, getResources().getColor(R.color.md_blue_800), Color.WHITE).show();
                }else if (token == 1){
                    saveSetting(6,id);
                    makeColoredSnackbar(getView(), getResources().getString(R.string.screen_change), 2000, getResources().getColor(R.color.md_blue_800), Color.WHITE).show();
                }

            }
        });

        alert = maintenanceAlert.create();
        alert.show();
    }

    @Override
    public void onClick(View v) {

        // Used only by the two email branches; message/rfc822 limits the chooser to apps that
        // handle email.
        final Intent sendToDevelopersIntent = new Intent(Intent.ACTION_SEND);
        switch (v.getId()) {
            case R.id.linearNotificheNonFunzionanti:
                // The battery optimization settings screen exists from API 23; request code 0 has
                // no case in onActivityResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    startActivityForResult(intent, 0);
                }

                break;
            case R.id.linear_lingua:
                // Row order must match the stored language codes: Italian is 0 and English is 1,
                // as updateSettingsViews reads them.
                String[] settingProjectLanguageList = new String[]{getResources().getString(R.string.setting_lingua_italiano), getResources().getString(R.string.setting_lingua_inglese)};
                Integer[] settingProjectLanguageListIcon = new Integer[]{R.drawable.italy, R.drawable.english};
                showChoiceDialog(0, languageText, settingProjectLanguageList, settingProjectLanguageListIcon, getResources().getString(R.string.setting_scegli_lingua));
                break;
            case R.id.linear_valuta:
                // Rows 0 to 2 become currency codes 0 to 2, matching the labels in
                // updateSettingsViews and the symbols in showPrintPreview.
                String[] settingProjectCurrencyList = new String[]{getResources().getString(R.string.setting_valuta1), getResources().getString(R.string.setting_valuta2),getResources().getString(R.string.setting_valuta3)};
                Integer[] settingProjectCurrencyListIcon = new Integer[]{R.drawable.euro, R.drawable.usa,R.drawable.english};
                showChoiceDialog(1, currencyText, settingProjectCurrencyList, settingProjectCurrencyListIcon, getResources().getString(R.string.setting_scegli_valuta));
                break;
            case R.id.linear_formato_orario:
                // The first row (setting_8) is stored as 0, which the rest of the fragment treats
                // as the 24-hour format.
                String[] settingProjectTimeList = new String[]{getResources().getString(R.string.setting_8), getResources().getString(R.string.setting_7)};
                Integer[] settingProjectTimeListIcon = new Integer[]{0, 0};
                showChoiceDialog(2, timeFormatText, settingProjectTimeList, settingProjectTimeListIcon, getResources().getString(R.string.setting_scegli_formato_ora));
                break;
            case R.id.linear_formato_data:
                String[] settingProjectDateformatList = new String[]{getResources().getString(R.string.setting_10), getResources().getString(R.string.setting_11)};
                Integer[] settingProjectDateformatListIcon = new Integer[]{0, 0};
                showChoiceDialog(3, dateFormatText, settingProjectDateformatList, settingProjectDateformatListIcon, getResources().getString(R.string.setting_scegli_formato_data));
                break;
            case R.id.linear_first_day:

                String [] nameFirsDay = getResources().getStringArray(R.array.setting_calendar_day);
                AlertDialog.Builder alertDialog;

                int currentTheme=0;
                for (DisplayPreference preference : database.listGeneralSettings()) {
                    currentTheme = preference.getDarkBackground();
                }

                // Uses the dark Holo dialog theme when the stored dark background is 1.
                if(currentTheme == 1){
                    alertDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
                }else{
                    alertDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                }
                alertDialog.setTitle(getResources().getString(R.string.setting_calendar2));
                int currentValue=1;
                // Maps the stored code to the row to preselect: 200 becomes 0 and 800 becomes 6.
                // An unknown code preselects row 1 (300).
                switch (firstDayCode){
                    case 200:
                        currentValue = 0;
                        break;
                    case 300:
                        currentValue = 1;
                        break;
                    case 400:
                        currentValue = 2;
                        break;
                    case 500:
                        currentValue = 3;
                        break;
                    case 600:
                        currentValue = 4;
                        break;
                    case 700:
                        currentValue = 5;
                        break;
                    case 800:
                        currentValue = 6;
                        break;
                }
                alertDialog.setSingleChoiceItems(nameFirsDay, currentValue, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The reverse mapping stores 200 + 100 × row. For example, row 3 is stored
                        // as 500. The dialog is dismissed as soon as a row is chosen.
                        int returned=300;
                        switch(which){
                            case 0:
                                returned = 200;
                                break;
                            case 1:
                                returned = 300;
                                break;
                            case 2:
                                returned = 400;
                                break;
                            case 3:
                                returned = 500;
                                break;
                            case 4:
                                returned = 600;
                                break;
                            case 5:
                                returned = 700;
                                break;
                            case 6:
                                returned = 800;
                                break;
                        }
                        // change value
                        firstDayText.setText(nameFirsDay[which]);
                        saveSetting(4,returned);
                        dialog.dismiss();
                    }

                });

                alertDialog.setPositiveButton(getResources().getString(R.string.ok2), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                final AlertDialog alert = alertDialog.create();
                alert.show();

                break;
            case R.id.linear_per_oggi:
                // "Today" sets the daily reminder time (type 7) and "tomorrow" the summary time
                // (type 8); each reschedules its own alarm.
                showTimePicker(7);
                break;
            case R.id.linear_per_domani:
                showTimePicker(8);
                break;
            case R.id.linear_notifica_scadenza:
                showTimePicker(6);
                break;
            case R.id.linear_notifica_compleanno:
                showTimePicker(12);
                break;
            case R.id.linearSalvaSD:
                    // From API 23, WRITE_EXTERNAL_STORAGE is a runtime permission, so the export
                    // runs only once it has been granted.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (hasStoragePermission()) {
                        showExportDialog();
                    } else {
                        requestStoragePermission();
                    }
                }else{
                    showExportDialog();
                }
                break;
            case R.id.linearRestoreSD:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (hasStoragePermission()) {
                        showImportDialog();
                    } else {
                        requestStoragePermission();
                    }
                }else{
                    showImportDialog();
                }
                break;
            case R.id.linearSalvaDrive:
                startActivity(new Intent(getActivity(),SignInActivity.class));
                break;
            case R.id.linearAddAccount:
                // the Drive client this fragment listens to: onConnected starts the folder picker
                if (googleApiClient == null) {
                    // Built once with Google Sign-In and the Drive file scope, with this fragment
                    // as listener. A later fragment instance reuses the static client and
                    // registers itself when it is not yet registered. connect then leads to
                    // onConnected, which starts the folder picker.
                    googleApiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(getActivity())
                            .addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, new com.google.android.gms.auth.api.signin.GoogleSignInOptions.Builder(
                                    com.google.android.gms.auth.api.signin.GoogleSignInOptions.DEFAULT_SIGN_IN).requestScopes(com.google.android.gms.drive.Drive.SCOPE_FILE).build())
                            .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
                } else if (!googleApiClient.isConnectionCallbacksRegistered(this)) {
                    googleApiClient.registerConnectionCallbacks(this);
                    googleApiClient.registerConnectionFailedListener(this);
                }
                googleApiClient.connect();
                break;
            case R.id.linearAspetto:

                break;
            case R.id.linearStampa:
                showPrintPreview();
                break;
            case R.id.linearWidget:
                // Relies on the dateFormat field, which onResume sets through updateWidgetText.
                String oggi1 = formatTimestamp(getDateMillis(0,dateFormat), "dd MMMM yyyy");
                String domani1= formatTimestamp(getDateMillis(1,dateFormat), "dd MMMM yyyy");

                // The order must match widget states 0, 1 and 2, since the tapped position is
                // stored as the state.
                String[] widgetDaysArray =  new String []{
                        getActivity().getResources().getString(R.string.oggi2, oggi1),
                        getActivity().getResources().getString(R.string.domani2,domani1),
                        getActivity().getResources().getString(R.string.day_infinite2)
                };

                showSelectionDialog(widgetDaysArray, "", getActivity(),0);
                break;
            case R.id.linear_sound_notification:
                // Request code 4 is handled in onActivityResult. Passing a null existing URI
                // leaves no current sound highlighted in the picker.
                Intent intentSound = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intentSound.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intentSound.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getResources().getString(R.string.seleziona_tono));
                intentSound.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                startActivityForResult(intentSound, 4);
                break;
            case R.id.linear_schermata_principale:
                // The order must match mainScreenOption in updateSettingsViews, since the tapped
                // position is stored as the main screen index.
                showSelectionDialog(new String[]{
                        getActivity().getResources().getString(R.string.panoramica),
                        getActivity().getResources().getString(R.string.compleanni),
                        getResources().getString(R.string.appunti),
                        getActivity().getResources().getString(R.string.tipologie)
                }, "", getActivity(), 1);
                break;
            case R.id.txt_notifica_compleanni_setting:
                // Each channel row opens the system settings of one channel, identified by an id
                // from the string resources; these rows are shown only on API 26 and above, where
                // notificationChannels exists.
                notificationChannels.openChannelSettings(getResources().getString(R.string.channel_5_id));
                break;
            case R.id.txt_notifica_generali_setting:
                notificationChannels.openChannelSettings(getResources().getString(R.string.channel_3_id));
                break;
            case R.id.txt_notifica_scadenze_setting:
                notificationChannels.openChannelSettings(getResources().getString(R.string.channel_2_id));
                break;
            case R.id.txt_notifica_impegni_setting:
                notificationChannels.openChannelSettings(getResources().getString(R.string.channel_1_id));
                break;
            case R.id.txt_notifica_note_setting:
                notificationChannels.openChannelSettings(getResources().getString(R.string.channel_4_id));
                break;
            case R.id.linearRipristinoFinestre:
                String[] priorityList ={"priority_low","priority_normal","priority_high"};

                // Sets each of the three flags to false in the default SharedPreferences, so code
                // that reads them finds them off.
                for (String aPriorityList : priorityList) {
                    setBooleanPref(aPriorityList, false, getActivity());
                }

                makeColoredSnackbar(getView(), getResources().getString(R.string.menu_scadenza_fatto2), 1000, getResources().getColor(R.color.md_blue_800), Color.WHITE).show();
                break;
            case R.id.imageDefault:
                // Indices follow the swatch order; saveSetting type 5 lets anyone apply 0 to 5 and
                // requires pro above that.
                colorIndex = 0;
                saveSetting(5,colorIndex);
                break;
            case R.id.imagePink:
                colorIndex = 1;
                saveSetting(5,colorIndex);
                break;
            case R.id.imageBlack:
                colorIndex = 2;
                saveSetting(5,colorIndex);
                break;
            case R.id.imageRed:
                colorIndex = 3;
                saveSetting(5,colorIndex);
                break;
            case R.id.imageBlue:
                colorIndex = 4;
                saveSetting(5,colorIndex);
                break;
            case R.id.imagedeep_purple:
                colorIndex = 5;
                saveSetting(5,colorIndex);
                break;
            case R.id.imageOrange:
                colorIndex = 6;
                saveSetting(5,colorIndex);
                break;
            case R.id.imageAmber:
                colorIndex = 7;
                saveSetting(5,colorIndex);
                break;
            case R.id.imageLime:
                colorIndex = 8;
                saveSetting(5,colorIndex);
                break;
            case R.id.imageLightGreen:
                colorIndex = 9;
                saveSetting(5,colorIndex);
                break;
            case R.id.imageLightBlue:
                colorIndex = 10;
                saveSetting(5,colorIndex);
                break;
            case R.id.imageLightCyan:
                colorIndex = 11;
                saveSetting(5,colorIndex);
                break;
            case R.id.imageLightPurple:
                colorIndex = 12;
                saveSetting(5,colorIndex);
                break;
            case R.id.linear_bug:
                sendToDevelopersIntent.setType("message/rfc822");
                sendToDevelopersIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.email_sviluppatore)});
                sendToDevelopersIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_oggetto_bug));
                sendToDevelopersIntent.putExtra(Intent.EXTRA_TEXT, "");

                try {
                    startActivity(Intent.createChooser(sendToDevelopersIntent, getResources().getString(R.string.email_invia)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.email_errore_utente), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.linear_suggerimenti:
                sendToDevelopersIntent.setType("message/rfc822");
                sendToDevelopersIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.email_sviluppatore)});
                sendToDevelopersIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_oggetto));
                sendToDevelopersIntent.putExtra(Intent.EXTRA_TEXT, "");

                try {
                    startActivity(Intent.createChooser(sendToDevelopersIntent, getResources().getString(R.string.email_invia)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.email_errore_utente), Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    private boolean hasStoragePermission() {
        int permissionState = androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return  permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Splits a number stored in hundredths into value / 100 and the remainder. For example, 123456
     * gives [1234, 56]. Java division truncates toward zero, so -150 gives [-1, -50].
     */
    public long[] splitHourMinute(int value) {
        long[] array = new long[2];
        long hour = value / 100;
        int minute = (int) (value - (hour * 100));
        array[0] = hour;
        array[1] = minute;
        return array;
    }

    /**
     * Opens a 24-hour time picker preset to the current time and passes the choice as "HH:mm" to
     * saveNotificationSetting with the given type code. For example, 7:05 becomes "07:05" and 0:00
     * becomes "00:00".
     */
    public void showTimePicker(final int event) {
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                String minute = Integer.toString(selectedMinute);
                if(minute.trim().length() == 1) {
                    boolean equals = minute.equals("0");
                    if (equals){
                        minute += minute;
                    }else{
                        minute = "0" + minute;
                    }
                }
                String hour = Integer.toString(selectedHour);
                if(hour.trim().length() == 1) {
                    boolean equals = hour.equals("0");
                    if (equals){
                        hour += hour;
                    }else{
                        hour = "0" + hour;
                    }
                }
                String time = hour + ":" + minute;
                saveNotificationSetting(event, time);
            }
        }, hour, minute, true);
        mTimePicker.setTitle("Select Time");
        mTimePicker.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Both permission request codes only log the result; no action waits on them.
        switch (requestCode) {
            case 112:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
            }
            case 113:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
            }
            default:
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("ok","requestCode="+requestCode);
        switch (requestCode) {
            // The cached picker is cleared first, so the next connection builds a new one.
            // "response_drive_id" is the extra in which the Drive picker returns the chosen
            // folder.
            case REQUEST_CODE_ADD_CONTENTS:
                //upload to drive
                driveIntentSender = null;

                Log.d("Google Drive Activity","uploadToDrive null");
                if (resultCode == Activity.RESULT_OK) {
                    DriveId driveId = data
                            .getParcelableExtra("response_drive_id");
                    Log.d("Google Drive Activity","uploadToDrive");
                    uploadToDrive(driveId);
                }
                break;
            // Any result other than OK for the download picker shows the failure toast.
            case REQUEST_CODE_OPENER:
                //download from drive
                if (resultCode == Activity.RESULT_OK) {
                    DriveId driveId = data
                            .getParcelableExtra("response_drive_id");
                    com.google.android.gms.drive.DriveFile file = driveId.asDriveFile();
                    Log.d("Google Drive Activity","downloadFromDrive");
                    downloadFromDrive(file);
                }else{
                    showDriveFailedToast();
                }
                break;
            case REQUEST_CODE_RESOLUTION:
                break;

            case 4:
                if (resultCode == Activity.RESULT_OK && requestCode == 4) {
                    // A null picked URI is how the ringtone picker reports "Silent"; that case
                    // shows "no ringtone" and saves nothing.
                    Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    if (uri != null) {
                        String movementTone = uri.toString();
                        // Media URIs end in the numeric id. For example,
                        // ".../internal/audio/media/27" gives 27, which loadRingtoneTitle matches
                        // against the ID column. Any other URI is stored as 0, the default sound.
                        if (movementTone.contains("content://media/internal/audio/media/")) {
                            ringtoneId = Integer.parseInt(movementTone.replace("content://media/internal/audio/media/", ""));
                            Log.d("SOUND","content://media/internal/audio/media/");
                        }else if (movementTone.contains("content://media/external/audio/media/")) {
                            ringtoneId = Integer.parseInt(movementTone.replace("content://media/external/audio/media/", ""));
                            Log.d("SOUND","content://media/external/audio/media/");
                        }else{
                            ringtoneId = 0;
                            Log.d("SOUND","default");

                        }

                        Log.d ("SOUND", uri.toString());
                        // Type 11 writes the new ringtoneId, then reloads it and the sound label
                        // through updateNotificationSettings.
                        saveNotificationSetting(11,"");

                        // For id 0, the database sound is also reset explicitly and the default
                        // label shown.
                        if(ringtoneId != 0){
                            loadRingtoneTitle();
                        }else{
                            Log.d("RIPRISTINO_SUONO",""+ringtoneId);
                            soundText.setText(getResources().getString(R.string.sound_default));
                            database.setNotificationSound(1,0);
                        }


                    } else {
                        soundText.setText("no ringtone");
                    }
                }
                break;

        }
    }
}

/*
 * Drives a daily reminder cycle for deadlines due today (eventi extra 0) or tomorrow (eventi 1).
 * Each delivery queries fragment_oggi with today's midnight or domani with tomorrow's midnight and
 * shows an inbox-style notification listing the deadline titles. It then calls scheduleReminder,
 * which sets an exact alarm that fires this receiver again at the user's configured reminder time
 * on the next day. Today mode also schedules EventiScaduti under request code -2, after an offset
 * read from the timestamp_appuntamento array. Times are built as strings in the user's date and
 * time formats and parsed back into epoch milliseconds. The fields dateFormat and use12HourFormat
 * carry those choices between methods, so scheduleReminder sets them before calling formatTime.
 */
package com.melrenix.memospeo.NotificationEventTodayAndTomorrow;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.storage.DatabaseHelper;
import app.model.deadline.EventRecord;
import app.model.settings.Config;
import app.model.settings.DisplayPreference;

import com.melrenix.memospeo.R;
import com.melrenix.memospeo.layout.MainActivity;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ReceiverEventDay extends BroadcastReceiver {
    /**
     * Set in onReceive and read by scheduleReminder and showEventNotification, so those methods
     * must run after onReceive on the same instance.
     */
    NotificationManager notificationManager;
    DatabaseHelper database;
    String dateFormat;
    /**
     * 0 means 24-hour and 1 means 12-hour; scheduleReminder writes it before calling formatTime,
     * which reads it.
     */
    int use12HourFormat;
    public ReceiverEventDay() {

    }

    /**
     * Targets EventiScaduti with request code -2 and FLAG_UPDATE_CURRENT, so a later call replaces
     * the pending expired-check alarm instead of adding a second one. The timestamp is in epoch
     * milliseconds.
     */
    public void scheduleAlarm(Context context,boolean uncomplete, long timestamp){
        Intent intent2 = new Intent(context, EventiScaduti.class);
        intent2.putExtra("rimanda",uncomplete);
        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, -2, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager2 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager2.setExact(AlarmManager.RTC_WAKEUP, timestamp, pendingIntent2);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        database = new DatabaseHelper(context);

        Bundle bundle = intent.getExtras();
        boolean rimanda = false;
        // A missing eventi extra leaves flag at 0, which is today mode.
        int flag = 0;
        if (bundle != null) {
            rimanda = bundle.getBoolean("rimanda");
            flag = bundle.getInt("eventi");
        }
        //getdateformat from global settings
        int format_config = 0;
        for (DisplayPreference ds : database.listGeneralSettings()) {
            format_config = ds.getDateFormat();
        }

        if (format_config == 0) {
            //0 european format, SimpleDateFormat needs in this case = dd-MM-yyyy formate
            dateFormat = "dd-MM-yyyy";
        }else {
            //otherwise year first, SimpleDateFormat needs in this case = yyyy-MM-dd formate
            dateFormat = "yyyy-MM-dd";
        }
        // Only flags 0 and 1 are handled; any other value shows nothing and schedules no further
        // reminder.
        if (flag == 0) {
            long[] date = {getDayTimestamp(0, dateFormat)};
            // The same query runs twice: once to size the array and once to fill it with titles.
            String[] listaversioni2 = new String[database.listDeadlinesByMode("fragment_oggi", date, 0).size()];
            int i2 = 0;
            for (EventRecord rec : database.listDeadlinesByMode("fragment_oggi", date, 0)) {
                listaversioni2[i2++] = rec.getTitle();
            }
            // Element 4 of this array is added to the current time as a millisecond offset, so the
            // array needs at least five entries.
            final int[]  mAlarmSequence = context.getResources().getIntArray(R.array.timestamp_appuntamento);


            if (listaversioni2.length != 0) {
                if (listaversioni2.length == 1) {
                    showEventNotification(context, context.getResources().getString(R.string.promemoria_evento_oggi), listaversioni2, rimanda,flag);
                    // In today mode the expired check is scheduled in every branch, with or
                    // without events.
                    scheduleAlarm(context,rimanda, System.currentTimeMillis() + mAlarmSequence[4]);

                    // dayMode becomes the PendingIntent request code, so the today (0) and
                    // tomorrow (1) alarms stay separate and each replaces only its own earlier
                    // alarm.
                    scheduleReminder(context, flag, flag);
                } else {
                    showEventNotification(context, context.getResources().getString(R.string.promemoria_eventi_oggi, "" + listaversioni2.length), listaversioni2, rimanda,flag);
                    scheduleAlarm(context,rimanda, System.currentTimeMillis() + mAlarmSequence[4]);

                    scheduleReminder(context, flag, flag);
                }
            } else {

                scheduleReminder(context, flag, flag);
                scheduleAlarm(context,rimanda, System.currentTimeMillis() + mAlarmSequence[4]);

            }
        }else if (flag == 1){
            // Tomorrow mode queries tomorrow's midnight and never schedules the expired check.
            long[] date1 = {getDayTimestamp(1, dateFormat)};//tomorrow date
            final String[] listaversioni_domani = new String[database.listDeadlinesByMode("domani", date1, 0).size()];
            int i1 = 0;
            for (EventRecord rec : database.listDeadlinesByMode("domani", date1, 0)) {
                listaversioni_domani[i1++] = rec.getTitle();
            }
            if (listaversioni_domani.length != 0) {
                if (listaversioni_domani.length == 1) {
                    showEventNotification(context, context.getResources().getString(R.string.promemoria_evento_domani), listaversioni_domani, rimanda,flag);
                    scheduleReminder(context, flag, flag);
                } else {
                    showEventNotification(context, context.getResources().getString(R.string.promemoria_eventi_domani, "" + listaversioni_domani.length), listaversioni_domani, rimanda,flag);
                    scheduleReminder(context,flag, flag);
                }
            } else {
                scheduleReminder(context, flag,flag);
            }
        }

    }
    /**
     * schedules the next reminder for today's or tomorrow's events
     */
    public void scheduleReminder(Context context, int dayMode,int flag){
        Intent intent = new Intent(context, ReceiverEventDay.class);

        int format_config = 0;
        for (DisplayPreference ds : database.listGeneralSettings()) {
            format_config = ds.getDateFormat();
        }

        if (format_config == 0) {
            //0 european format, SimpleDateFormat needs in this case = dd-MM-yyyy formate
            dateFormat = "dd-MM-yyyy";
        }else {
            //otherwise year first, SimpleDateFormat needs in this case = yyyy-MM-dd formate
            dateFormat = "yyyy-MM-dd";
        }
        // Both modes fire next on the following day, so tomorrow's midnight in seconds supplies
        // the date part of the new alarm.
        long tomorrow = getDayTimestamp(1,dateFormat);
        String deliveryday_reminder = "";
        String tomorrow_reminder = "";

        // The last row wins. With no rows both times stay empty, formatTime returns null, parsing
        // fails and no alarm is set.
        for (Config conf : database.listNotificationSettings()){
           deliveryday_reminder= conf.getTodayReminderTime();
           tomorrow_reminder = conf.getTomorrowReminderTime();

        }
        String time_format = "";
        // format_config is reused here for the time format.
        for (DisplayPreference ds : database.listGeneralSettings()) {
            format_config = ds.getTimeFormat();
        }

        if (format_config == 0){
            //24 hours format user

            time_format = "HH:mm";
            use12HourFormat = 0;
        }else {
            //12 hour  format  user
            time_format = "hh:mm a";
            use12HourFormat = 1;
        }
        long timestamp_new = 0;
        if (flag == 0) {

            // For example, the day-first pattern, 24-hour format and a today time of 08:00 give
            // "<tomorrow's date> 08:00", which is parsed with "dd-MM-yyyy HH:mm" into epoch
            // milliseconds.
            timestamp_new = parseTimestamp(formatTimestamp(tomorrow,dateFormat)+ " "+formatTime(context, deliveryday_reminder), dateFormat + " " + time_format);

        }else if (flag == 1){

            timestamp_new = parseTimestamp(formatTimestamp(tomorrow,dateFormat) + " "+formatTime(context, tomorrow_reminder), dateFormat + " " +time_format);

        }
        intent.putExtra("eventi", flag);
        // rimanda is true only when the new time lies in the future; a false value makes the next
        // delivery skip both the sound and the posting.
        if (timestamp_new > System.currentTimeMillis()) {
            intent.putExtra("rimanda",true);
        }else {
            intent.putExtra("rimanda",false);
        }

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, dayMode, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        // A value of 0 signals a parse failure, so no alarm is set and this mode's cycle stops.
        if (timestamp_new == 0) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP with an exact time wakes the device at the reminder time.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, timestamp_new, pendingIntent);

    }
    /**
     * formats a time to the user's 12 or 24 hour format
     */
    public String formatTime(Context context, String time_nowFormat) {
        SimpleDateFormat data24 = new SimpleDateFormat("HH:mm");
        SimpleDateFormat data12 = new SimpleDateFormat("hh:mm a");
        String day_date = null;
        try {
            // The input is treated as 12-hour when it contains the localized am or pm string, and
            // as 24-hour otherwise. For example, "08:30 PM" with use12HourFormat 0 becomes
            // "20:30", and "20:30" with 1 becomes "08:30 PM".
            if (time_nowFormat.contains(context.getResources().getString(R.string.am)) || time_nowFormat.contains(context.getResources().getString(R.string.pm))) {

                Date timestamp = data12.parse(time_nowFormat);
                if (use12HourFormat == 0) {

                    day_date = data24.format(timestamp);
                } else {

                    day_date = time_nowFormat;
                }
            } else {

                Date timestamp2 = data24.parse(time_nowFormat);
                if (use12HourFormat == 0) {

                    day_date = time_nowFormat;
                } else {

                    day_date = data12.format(timestamp2);
                }

            }

        } catch (Exception e) {
            Log.d("exception:", "eccezione conversione ora format" + e.getStackTrace());

            // A null result makes the caller's combined string unparseable, so parseTimestamp
            // returns 0.
            return null;
        }

        return day_date;
    }
    /**
     *Format timestamp to string
     */
    public String formatTimestamp(long timestamp, String data_format){
        // creating Date from seconds
        java.util.Date currentDate = new java.util.Date(timestamp * 1000);

        // Expects seconds, as returned by getDayTimestamp, and prints only the date part, which
        // scheduleReminder joins with the time.
        SimpleDateFormat data = new SimpleDateFormat(data_format);

        String day_date = data.format(currentDate);
        return day_date;
    }
    /**
     * Same computation as in EventiScaduti: local midnight of today plus day, in seconds, or 0 on
     * a parse failure.
     */
    public  long getDayTimestamp(int day, String data_format){
        try {
            SimpleDateFormat data = new SimpleDateFormat(data_format);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, day);
            Date calendarTime = calendar.getTime();
            String day_date = data.format(calendarTime);
            Date timestamp = data.parse(day_date);
            return (new Timestamp(timestamp.getTime() / 1000)).getTime();

        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }

    }

    /**
     * Unlike getDayTimestamp, this returns milliseconds, ready for AlarmManager and for comparison
     * with currentTimeMillis. It returns 0 when the string does not match the pattern.
     */
    public static long parseTimestamp(String string, String formate) {
        try {
            SimpleDateFormat data = new SimpleDateFormat(formate);
            Date converted_date = null;
            converted_date = data.parse(string);
            return (new Timestamp(converted_date.getTime())).getTime();

        } catch (ParseException e) {
            Log.d("Exception :", e.getMessage());
            return 0;
        }


    }

    /**
     * showes the extended notification
     *
     * @param context
     * @param title   title
     * @param lista   list of text lines of option tile
     * @param rimanda plays the sound and posts the notification when true
     * @param count   notification id
     */
    public void showEventNotification(Context context, String title, String[] lista, boolean rimanda, int count) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        int vibrate = 0;
        int audio = 0;
        // The last row wins; with no rows vibration is off and the default sound plays.
        for (Config conf : database.listNotificationSettings()) {
            vibrate = conf.getVibrate();
            audio = conf.getSound();
        }
        mBuilder.setContentTitle(title);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher_notification);
        // The collapsed notification shows only the title; the expanded one lists each deadline
        // title on its own line.
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        // Sets a title for the Inbox in expanded layout
        inboxStyle.setBigContentTitle(title);
        for (String s : lista) {
            inboxStyle.addLine(s);
        }
        mBuilder.setStyle(inboxStyle);
// Moves events into the expanded layout



        Intent notifyIntent = new Intent(context, MainActivity.class);

        // Tapping opens MainActivity, and auto-cancel removes the notification.
        PendingIntent resIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resIntent);
        mBuilder.setAutoCancel(true);


        mBuilder.setLights(Color.GREEN, 3000, 3000);
        // vibrazione
        if (vibrate == 1) {
            // Off and on alternate in 1000 ms steps after a one-second delay.
            long[] mVibratePattern = new long[]{1000, 1000, 1000, 1000, 1000};
            mBuilder.setVibrate(mVibratePattern);
        }
        // fine vibrazione
        if (rimanda) {
            if (audio == 0) {
                // for notification alarm default
                try {
                    RingtoneManager.getRingtone(context, Settings.System.DEFAULT_NOTIFICATION_URI).play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                RingtoneManager mo = new RingtoneManager(context);
                mo.setType(RingtoneManager.TYPE_NOTIFICATION);
                // Column 0 is the ringtone id and column 2 its base URI. The row matching the
                // stored audio id yields that URI plus /id; if no row matches, the default sound
                // plays instead.
                Cursor mCursor = mo.getCursor();
                String uri_sound = null;
                int check_audio = 0;
                while (mCursor.moveToNext()) {
                    String id = mCursor.getString(0);
                    String uri = mCursor.getString(2);
                    if (Integer.parseInt(id) == audio) {
                        check_audio++;
                        uri_sound = uri + "/" + audio;

                    }
                }
                mCursor.close();
                if (check_audio != 0) {
                    try {
                        RingtoneManager.getRingtone(context, Uri.parse(uri_sound)).play();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d("SOUNDDEFAULT", audio + "");

                    try {
                        RingtoneManager.getRingtone(context, Settings.System.DEFAULT_NOTIFICATION_URI).play();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    database.setNotificationSound(1, 0);
                }
            }
            // count is the mode flag, so today's (0) and tomorrow's (1) notifications each replace
            // only their own predecessor and stay apart from EventiScaduti's -2.
            notificationManager.notify(count, mBuilder.build());
        }
    }
}

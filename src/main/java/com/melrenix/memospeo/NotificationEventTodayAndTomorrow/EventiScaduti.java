/*
 * Counts the deadlines listed as expired as of today and, when there is at least one, builds a
 * reminder notification. onReceive reads the rimanda extra, picks the date pattern from the
 * general settings and computes today's local midnight in seconds with getDayTimestamp. It then
 * queries listDeadlinesByMode with mode fragment_scaduti. showExpiredNotification applies the
 * stored vibration and sound settings; only when rimanda is true does it play a sound and post the
 * notification under id -2.
 */
package com.melrenix.memospeo.NotificationEventTodayAndTomorrow;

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
import android.text.Html;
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
import java.util.List;

public class EventiScaduti extends BroadcastReceiver {
    /**
     * These fields are set at the start of onReceive and read by showExpiredNotification, so that
     * method only works after onReceive has run on this instance.
     */
    NotificationManager notificationManager;
    DatabaseHelper database;
    String dateFormat;
    public EventiScaduti() {

    }

    /**
     * Formatting and reparsing with a date-only pattern drops the time of day. For example, at
     * 15:30 with day 1 the string holds just tomorrow's date, which parses back to tomorrow's
     * local midnight. The milliseconds are divided by 1000, so the result is in seconds, and a
     * parse failure returns 0.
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
    @Override
    public void onReceive(Context context, Intent intent) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        database = new DatabaseHelper(context);
        Bundle bundle = intent.getExtras();
        boolean rimanda = false;
        if (bundle != null) {
            rimanda = bundle.getBoolean("rimanda");
        }
        int format_config = 0;
        // The last settings row wins; with no rows format_config stays 0 and the day-first pattern
        // is used.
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
        long[] date = {getDayTimestamp(0, dateFormat)};
        // The query receives today's midnight, in seconds, as a one-element array.
        List<EventRecord>events_expired = database.listDeadlinesByMode("fragment_scaduti", date, 0);
        int events_count = events_expired.size();
        // With no expired deadlines nothing is built or shown; with more than one, the count is
        // formatted into the plural message.
        if (events_count == 1) {
            showExpiredNotification(context, context.getResources().getString(R.string.scaduti_remember_message),context.getResources().getString(R.string.scaduti_remember), rimanda);
        }else if (events_count > 1){
            showExpiredNotification(context, context.getResources().getString(R.string.scaduti_remember_message),context.getResources().getString(R.string.scaduti_remembers, ""+events_count), rimanda);
        }
    }
    public void showExpiredNotification(Context context,String title, String notifyMessage, boolean rimanda){
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        int vibrate = 0;
        int audio = 0;
        // The last row wins; with no rows vibration is off and audio 0 selects the default
        // notification sound.
        for (Config conf : database.listNotificationSettings()) {
            vibrate = conf.getVibrate();
            audio = conf.getSound();
        }
        mBuilder.setContentTitle((Html.fromHtml("<font color=#CF0000>" + title + "</font>")));
        mBuilder.setContentText(notifyMessage);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher_notification);



        Intent notifyIntent = new Intent(context, MainActivity.class);

        // Tapping opens MainActivity, and auto-cancel dismisses the notification.
        PendingIntent resIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resIntent);
        mBuilder.setAutoCancel(true);


        mBuilder.setLights(Color.GREEN, 3000, 3000);
        // vibrazione
        if (vibrate == 1) {
            // The pattern alternates off and on in 1000 ms steps, starting with a one-second
            // delay.
            long[] mVibratePattern = new long[]{1000, 1000, 1000, 1000, 1000};
            mBuilder.setVibrate(mVibratePattern);
        }
        // fine vibrazione
        if (rimanda) {
            // When rimanda is false, no sound plays and the built notification is never posted.
            if (audio == 0) {
                // for notification alarm default
                try {
                    // The sound is played directly through a Ringtone rather than attached to the
                    // notification.
                    RingtoneManager.getRingtone(context, Settings.System.DEFAULT_NOTIFICATION_URI).play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                RingtoneManager mo = new RingtoneManager(context);
                mo.setType(RingtoneManager.TYPE_NOTIFICATION);
                // Column 0 is the ringtone id and column 2 its base URI. A row whose id equals the
                // stored audio value yields that URI plus /id; for example, audio 7 gives the base
                // URI followed by /7.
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
                // If no row matches, the stored id is not among the device's notification
                // ringtones, and the default sound plays instead.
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
            // Because the id is fixed at -2, each new expired reminder replaces the previous one.
            notificationManager.notify(-2, mBuilder.build());
        }
        }


}

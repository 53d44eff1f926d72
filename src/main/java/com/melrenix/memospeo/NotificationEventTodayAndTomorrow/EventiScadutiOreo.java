/*
 * Counts the deadlines expired as of today, like EventiScaduti, but hands building and posting to
 * NotificationBuilder instead of NotificationCompat. onReceive reads the rimanda extra, picks the
 * date pattern from the settings, computes today's midnight in seconds and queries mode
 * fragment_scaduti. One or more results produce a single-line message. showExpiredNotification
 * asks the helper for a Notification.Builder and posts it under id 3 only when rimanda, passed on
 * as isExpired, is true.
 */
package com.melrenix.memospeo.NotificationEventTodayAndTomorrow;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.storage.DatabaseHelper;
import app.model.deadline.EventRecord;
import app.model.settings.DisplayPreference;

import com.melrenix.memospeo.R;

import java.io.File;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EventiScadutiOreo extends BroadcastReceiver {
/**
 * Created anew in each onReceive; showExpiredNotification relies on it being set before it is
 * called.
 */
private com.melrenix.memospeo.NotificationManagment.NotificationBuilder notificationHelper;
    DatabaseHelper database;
    String dateFormat;

    public EventiScadutiOreo() {

    }

    /**
     * Same computation as in EventiScaduti: local midnight of today plus day, in seconds, or 0 on
     * a parse failure.
     */
    public long getDayTimestamp(int day, String data_format){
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
        NotificationManager notification =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        database = new DatabaseHelper(context);

        // helper that builds and posts the notification
        notificationHelper = new com.melrenix.memospeo.NotificationManagment.NotificationBuilder(context);


        Bundle bundle = intent.getExtras();
        boolean rimanda = false;
        if (bundle != null) {
            rimanda = bundle.getBoolean("rimanda");
        }
        //getdateformat from global settings
        int format_config = 0;
        // The last row wins; with no rows the day-first pattern is used.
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
        // Today's midnight in seconds, passed as a one-element array.
        List<EventRecord> events_expired = database.listDeadlinesByMode("fragment_scaduti", date, 0);
        int events_count = events_expired.size();
        // One or more expired deadlines produce a single text line; zero produces nothing.
        if (events_count == 1) {
            String[] single_sentence = {context.getResources().getString(R.string.scaduti_remember)};
            showExpiredNotification(3, context.getResources().getString(R.string.scaduti_remember_message), single_sentence, rimanda, null);
        } else if (events_count > 1) {
            String[] list = {context.getResources().getString(R.string.scaduti_remembers, "" + events_count)};
            // No large icon is passed.
            showExpiredNotification(3, context.getResources().getString(R.string.scaduti_remember_message), list, rimanda, null);

        }

    }


    /**
     * builds the notification for expired deadlines and posts it when isExpired is true
     *
     * @param id        notification id
     * @param title     title notification
     * @param lista     text lines of the notification
     * @param isExpired whether the notification is posted
     * @param largeicon large icon file
     */

    public void showExpiredNotification(int id, String title, String[] lista, boolean isExpired, File largeicon) {

        // The notification is always built; only posting depends on isExpired.
        Notification.Builder notification =
                notificationHelper.buildMessageNotification(title, lista, id, isExpired, largeicon);

        if (isExpired) {

            notificationHelper.showNotification(id, notification);

        }

    }
}

/*
 * Runs as a dispatcher job for one stored birthday or anniversary whose id arrives in the "index"
 * extra, counting the whole days until the next occurrence of its dd/MM/yyyy date. When
 * notifications are enabled and its notification row is matured, it posts an HTML reminder. The
 * wording depends on the days left, on the entry type (0 selects the birthday texts) and on the
 * configured lead-time level. It then arms an exact alarm to
 * NotificationCompleannoBroadcastReceiver one day nearer the next anniversary. daysUntil sets the
 * days field that computeAge adds, so it must run first, and both alarms and notifications use the
 * id plus 1000000.
 */
package com.melrenix.memospeo.NotificationManagment;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.melrenix.memospeo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.storage.DatabaseHelper;
import app.model.birthday.Birthday;
import app.model.birthday.BirthdayNotification;
import app.model.settings.Config;

public class ServiceSendNotificationCompleanno extends JobService {

    // 1 when the next occurrence falls in the following year, added to the computed age
    private  int days = 0;
    /**
     * Set at job start; showNotification uses it, so it is null before a job runs.
     */
    private NotificationBuilder notificationBuilder;
    DatabaseHelper database;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {

        Intent i = new Intent( this, NotificationCompleannoBroadcastReceiver.class ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Log.d("JOB_RE_SCHEDULE", "NotificationCompleannoBroadcastReceiver");

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        database  = new DatabaseHelper(this);
        notificationBuilder = new NotificationBuilder(this);

        Bundle bundle = jobParameters.getExtras();
        // Stays 0 when the job carries no extras.
        int id_anniversario = 0;
        if (bundle != null) {
            id_anniversario = bundle.getInt("index");
            Log.d("ID_arrivatoCOMPLEANNO",""+id_anniversario);
        }

        String nome = "";
        String data_compleanno = null;
        boolean exists = false;
        String notification_date = null;
        int number_of_days = 0;
        boolean istipocompleanno = false;
        int setting = 0;
        int setting_days = 0;
        int matured = 0;


        // The last matching row wins, and daysUntil also sets the days field used by computeAge;
        // with no row, exists stays false and nothing is shown.
        for (Birthday compleanno : database.listBirthdays(1, id_anniversario))
        {
            nome = compleanno.getName();
            // daysUntil returns "0" when parsing fails, which lands in the same-day case below.
            number_of_days = Integer.parseInt(daysUntil(compleanno.getDate()));
            if (compleanno.getType() == 0) {
                istipocompleanno = true;
            } else
                istipocompleanno = false;

            data_compleanno = compleanno.getDate();
            exists = true;
        }


        // setting_days is the lead-time level: 3 allows reminders at 7 and 6 days, 2 or more at 5
        // to 3 days, 1 or more at 2 days, and any non-negative level at 1 day; the day itself is
        // always shown.
        for (Config data : database.listNotificationSettings()) {
            setting = data.getNotificationsEnabled();
            setting_days = data.getBirthdayReminderDays();
        }


        // notification_date holds epoch seconds: it is multiplied by 1000 before scheduling, so it
        // must parse as a long.
        for (BirthdayNotification notifica : database.listBirthdayNotifications(1, id_anniversario))
        {

            matured = notifica.getMatured();
            notification_date = notifica.getTimestamp();

        }

        // Only matured rows with notifications enabled are handled; otherwise the job just removes
        // itself.
        if (setting == 1 && matured == 1) {

            String[] textToShow = new String[1];

            if (exists) {

                // More than 7 days left matches no case, so nothing is shown and no alarm is
                // armed.
                switch (number_of_days) {
                    case 7:
                    case 6:
                        if (setting_days == 3) {
                            if (istipocompleanno) {
                                textToShow[0] = getResources().getString(R.string.reminder_compleanno_remaning, "<font color=#e68a00><b>" + number_of_days + "</b></font>", "<font color=#009933><b>" + nome + "</b></font>");
                            } else {
                                textToShow[0] = getResources().getString(R.string.reminder_anniversario_remaning, "<font color=#e68a00><b>" + number_of_days + "</b></font>", "<font color=#cc00cc><b>" + nome + "</b></font>");

                            }
                            showNotification(id_anniversario, (istipocompleanno ? getResources().getString(R.string.reminder_compleanno_title_prossimamente) : getResources().getString(R.string.reminder_anniversario_title_prossimamente)), textToShow);
                            // Arms the next run number_of_days - 1 days before the next
                            // anniversary, so that run sees one day fewer. Example: with 6 days
                            // left the alarm is set 5 days before it.
                            scheduleAlarm(id_anniversario, Long.parseLong(notification_date) * 1000, number_of_days - 1);

                        }
                        break;
                    case 5:
                    case 4:
                    case 3:
                        if (setting_days >= 2) {

                            if (istipocompleanno) {
                                textToShow[0] = getResources().getString(R.string.reminder_compleanno_remaning, "<font color=#e68a00><b>" + number_of_days + "</b></font>", "<font color=#009933><b>" + nome + "</b></font>");
                            } else {
                                textToShow[0] = getResources().getString(R.string.reminder_anniversario_remaning, "<font color=#e68a00><b>" + number_of_days + "</b></font>", "<font color=#cc00cc><b>" + nome + "</b></font>");

                            }
                            showNotification(id_anniversario, (istipocompleanno ? getResources().getString(R.string.reminder_compleanno_title_prossimamente) : getResources().getString(R.string.reminder_anniversario_title_prossimamente)), textToShow);
                            scheduleAlarm(id_anniversario, Long.parseLong(notification_date) * 1000, number_of_days - 1);

                        }
                        break;
                    case 2: // due giorni
                        if (setting_days >= 1) {

                            if (istipocompleanno) {
                                textToShow[0] = getResources().getString(R.string.reminder_compleanno_remaning, "<font color=#e68a00><b>" + number_of_days + "</b></font>", "<font color=#009933><b>" + nome + "</b></font>");
                            } else {
                                textToShow[0] = getResources().getString(R.string.reminder_anniversario_remaning, "<font color=#e68a00><b>" + number_of_days + "</b></font>", "<font color=#cc00cc><b>" + nome + "</b></font>");

                            }
                            showNotification(id_anniversario , (istipocompleanno ? getResources().getString(R.string.reminder_compleanno_title_prossimamente) : getResources().getString(R.string.reminder_anniversario_title_prossimamente)), textToShow);
                            scheduleAlarm(id_anniversario, Long.parseLong(notification_date) * 1000, number_of_days - 1);
                        }
                        break;
                    case 1: // un giorno
                        if (setting_days >= 0) {

                            if (istipocompleanno) {
                                // computeAge adds the days field, so a birthday tomorrow that
                                // falls in next year still shows the age it will reach.
                                textToShow[0] = getResources().getString(R.string.reminder_compleanno_tomorrow, "<font color=#009933><b>" + nome + "</b></font>", "<b>" + computeAge(data_compleanno) + "</b>");

                            } else {
                                textToShow[0] = getResources().getString(R.string.reminder_anniversario_tomorrow, "<font color=#cc00cc><b>" + nome + "</b></font>");
                            }
                            showNotification(id_anniversario, (istipocompleanno ? getResources().getString(R.string.reminder_compleanno_title_domani) : getResources().getString(R.string.reminder_anniversario_title_domani)), textToShow);
                            scheduleAlarm(id_anniversario, Long.parseLong(notification_date) * 1000, number_of_days - 1);
                        }
                        break;

                    // On the day itself no further alarm is armed.
                    case 0: // oggi
                        if (istipocompleanno) {
                            textToShow[0] = getResources().getString(R.string.reminder_compleanno_today, "<font color=#009933><b>" + nome + "</b></font>", "<b>" + computeAge(data_compleanno) + "</b>");
                        } else {
                            textToShow[0] = getResources().getString(R.string.reminder_anniversario_today, "<font color=#cc00cc><b>" + nome + "</b></font>");
                        }

                        showNotification(id_anniversario, (istipocompleanno ? getResources().getString(R.string.reminder_compleanno_title) : getResources().getString(R.string.reminder_anniversario_title)), textToShow);
                        break;

                }
            }
        }


        // Removes the dispatcher job tagged with this id once the work is done.
        FirebaseJobDispatcher jobManager = new FirebaseJobDispatcher(new GooglePlayDriver(getApplicationContext()));
        jobManager.cancel("JOB_SEND_NOTIFICATION_COMPLEANNO"+id_anniversario);
        return false;
    }



    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }

    /**
     * Returns the current year shifted by differenza years, as text; 1 gives next year.
     */
    public String formatYear(int differenza) {
        Calendar cal = Calendar.getInstance();
        if (differenza!=0)
            cal.add(Calendar.YEAR, differenza);

        return ""+cal.get(Calendar.YEAR);

    }

    /**
     * Reads the last four characters of both dd/MM/yyyy strings as years and adds days, which is 1
     * when the next occurrence falls next year. Example: birth year Y and current year Y + 30 give
     * 30, or 31 when the date has already passed this year.
     */
    public int computeAge(String birth) {
        String today = todayDate();
        today = today.substring(today.length() - 4);
        birth = birth.substring(birth.length() - 4);
        int age= Integer.parseInt(today) - Integer.parseInt(birth)+days;
        return age;
    }

    /**
     * Puts this year on the stored day and month. If that date is today or later, it counts to it
     * and sets days to 0; otherwise it counts to the same date next year and sets days to 1.
     * Example: a day and month three days ago count to next year's date, 362 or 363 days away. Any
     * exception, including a string shorter than six characters, gives "0".
     */
    public String daysUntil(String birthday) {
        try
        {
            String date1 = todayDate();
            String planned = birthday.substring(0, 6) + formatYear(0);
            String planned2 = birthday.substring(0, 6) + formatYear(1);
            SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy");
            Date d1, d2 ;
            if(parseDateMillis(planned)>=parseDateMillis(date1))
            {
                d1 = myFormat.parse(date1);
                d2 = myFormat.parse(planned);
                days = 0;

            }
            else
            {
                d1 = myFormat.parse(date1);
                d2 = myFormat.parse(planned2);
                days = 1;
            }
            // The local days declared below shadows the field, so the field keeps the 0 or 1 set
            // above.
            long diff = d1.getTime() - d2.getTime();
            // Rounded to whole days: across a daylight-saving change a 23- or 25-hour day still
            // counts as one.
            long days = Math.abs(Math.round(diff / (double) (1000 * 60 * 60 * 24)));
            String dif = Long.toString(days);
            return dif;
        }

        catch (Exception exp)
        {
            Log.e("DIDN'T WORK", "exception " + exp);
        }

        return "0";
    }

    /**
     * Request code 1000000 + id is the one showNotification cancels, and FLAG_UPDATE_CURRENT
     * replaces an earlier alarm under that code.
     */
    public void scheduleAlarm(int id, long time, int days) {
        Intent i = new Intent(this, NotificationCompleannoBroadcastReceiver.class);
        i.putExtra("index",id);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pintent = PendingIntent.getBroadcast(this, 1000000+id, i, PendingIntent.FLAG_UPDATE_CURRENT );
        AlarmManager alarm = (AlarmManager)getSystemService(ALARM_SERVICE);
        // The stored time is the birth date; it is moved on to the next anniversary.
        time = nextAnniversary(time);
        // Example: days 4 subtracts 345600000 ms from the next anniversary time.
        alarm.setExact(AlarmManager.RTC_WAKEUP, time - days*(24 * 60 * 60 * 1000), pintent );

    }



    /**
     * Moves a stored birth date (epoch milliseconds) on by whole years to its first anniversary
     * after now, keeping the time of day.
     */
    public static long nextAnniversary(long time) {
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(time);
        // A time equal to now still moves on a year, so the result is strictly in the future.
        while (when.getTimeInMillis() <= System.currentTimeMillis()) {
            when.add(Calendar.YEAR, 1);
        }
        return when.getTimeInMillis();
    }

    /**
     * Parses dd/MM/yyyy as local midnight and returns 0 when parsing fails.
     */
    public long parseDateMillis (String strDate) {
        long milliseconds = 0;
        SimpleDateFormat f = new SimpleDateFormat ("dd/MM/yyyy");
        Date d = null;
        try {
            d = f.parse (strDate);
            milliseconds = d.getTime ();
        }
        catch (ParseException e) {
            e.printStackTrace ();
        }
        return milliseconds;
    }

    /**
     * Today's date as dd/MM/yyyy in the default time zone, also printed to standard output.
     */
    public String todayDate() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        System.out.println(sdf.format(cal.getTime()));
        return sdf.format(cal.getTime());
    }

    /**
     * Matches alarms by target class and request code; showNotification passes id + 1000000, the
     * code that scheduleAlarm arms.
     */
    public void cancelAlarm(int id)
    {
        Intent intent = new Intent(this, NotificationCompleannoBroadcastReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager)getSystemService(this.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    /**
     * Posts under cod_ann + 1000000 and cancels the pending alarm with that code; each caller
     * except the same-day case then arms a fresh one.
     */
    public void showNotification(int cod_ann, String title, String[] text)
    {
            Notification.Builder nb = notificationBuilder.buildHtmlNotification(title, text[0], cod_ann);
            notificationBuilder.showNotification(cod_ann + 1000000, nb);
            cancelAlarm(cod_ann+ 1000000);

    }

}

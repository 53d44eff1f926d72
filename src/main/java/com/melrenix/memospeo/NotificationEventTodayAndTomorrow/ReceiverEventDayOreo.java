/*
 * Runs daily reminders for events due today or tomorrow: each broadcast reads the day type from
 * its extras, loads that day's deadlines from the database, posts a notification listing their
 * titles and re-arms itself through scheduleEventAlarm. A third type only posts a notification
 * built from a passed path and file. Date and time display preferences are re-read from the
 * database on each run and kept in the dateFormat and hourFormat fields, which formatTime reads,
 * so scheduleEventAlarm must set hourFormat before it formats the configured time. Day timestamps
 * travel in seconds, while parsed alarm times are in milliseconds.
 */
package com.melrenix.memospeo.NotificationEventTodayAndTomorrow;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.model.deadline.EventRecord;
import app.model.settings.Config;
import app.model.settings.DisplayPreference;
import app.storage.DatabaseHelper;

import com.melrenix.memospeo.NotificationManagment.NotificationBuilder;
import com.melrenix.memospeo.R;

import java.io.File;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ReceiverEventDayOreo extends BroadcastReceiver {
    /**
     * Pattern for day strings, set from the stored date preference in onReceive and again in
     * scheduleEventAlarm; 0 selects dd-MM-yyyy, anything else yyyy-MM-dd.
     */
    String dateFormat ;
    /**
     * 0 for 24-hour, 1 for 12-hour display; formatTime reads it, so it only reflects the current
     * preference after scheduleEventAlarm has set it.
     */
    int hourFormat ;
    /**
     * Created in onReceive; scheduleEventAlarm and showNotification rely on these fields, so they
     * only work after onReceive has run on the same instance.
     */
    DatabaseHelper database;
    private NotificationBuilder notificationHelper;

    /**
     * Arms an exact wake-up alarm for the EventiScadutiOreo receiver at AlarmDay, an absolute time
     * in milliseconds. The fixed request code -2 with FLAG_UPDATE_CURRENT means each call replaces
     * the pending alarm of this kind instead of adding another, and the new repeat flag overwrites
     * the old extra.
     */
    public void scheduleAlarm(Context context, boolean repeat, long AlarmDay)
    {
        Intent intent = new Intent(context, EventiScadutiOreo.class);
        intent.putExtra("rimanda", repeat);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, -2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setExact(AlarmManager.RTC_WAKEUP, AlarmDay, pendingIntent);

    }
    @Override
    public void onReceive(final Context context, Intent intent) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        database = new DatabaseHelper(context);
        notificationHelper = new NotificationBuilder(context);
        File prontuario_file =null;
        int tipo_eventi =0;
        boolean rimanda =false;
        String path_prontuario =null;

        // Missing extras leave the defaults: type 0 (today), no repeat, no path and no file.
        Bundle b = intent.getExtras();
        if(b!=null)
        {
            rimanda = b.getBoolean("rimanda");
            tipo_eventi = b.getInt("eventi");// je recupere les valeurs stocké dans des bundle puis je les instate
            path_prontuario = b.getString("path_prontuario");

            prontuario_file = (File) b.get("prontuario_file");}


        // When several settings rows exist the last one's date format wins; with none the value
        // stays 0 and dd-MM-yyyy is used.
        int date_format=0 ; for(DisplayPreference preference : database.listGeneralSettings()) { date_format= preference.getDateFormat();}
        if (date_format==0) dateFormat="dd-MM-yyyy"; else dateFormat ="yyyy-MM-dd";

        if (tipo_eventi==0)
        {
            // scelgo gli allarmi che iniziano con oggi

            long[] dataOdierna = {getDayTimestamp(0,dateFormat)} ;// questo vuol dire che prendo tutte le scadenze di oggi
            // The query runs twice, once to size the array and once to fill it with titles in the
            // returned order.
            String contenuto[] = new String [database.listDeadlinesByMode("fragment_oggi",dataOdierna,0).size()];

            {
                int i=0;
                for(EventRecord record : database.listDeadlinesByMode("fragment_oggi",dataOdierna,0))
                {
                  contenuto[i]=record.getTitle();
                  i++;
                }
            }
            // Entry 4 of this resource array is added to the current time in milliseconds as the
            // delay of the EventiScadutiOreo alarm in every case below.
            int[] timestamp = context.getResources().getIntArray(R.array.timestamp_appuntamento);

                // The count chooses the wording: none posts nothing, one uses the singular string,
                // more pass the count into the plural string. Every case re-arms both the today
                // reminder under request code 0 and the delayed EventiScadutiOreo alarm.
                switch (contenuto.length)
                {
                    case 0 :
                        // ripeti allarme
                        scheduleEventAlarm(context, 0, tipo_eventi);
                        scheduleAlarm(context,rimanda,System.currentTimeMillis()+timestamp[4]);
                        break;
                    case 1 : // mostra notifica evento
                        // ripeti allarme
                        showNotification(tipo_eventi,
                                context.getString(R.string.promemoria_evento_oggi),
                                contenuto,
                                rimanda,null);
                        scheduleAlarm(context,rimanda,System.currentTimeMillis()+timestamp[4]);
                        scheduleEventAlarm(context, 0, tipo_eventi);
                        break;
                    default: // mostra notifica eventi
                        showNotification(tipo_eventi,
                                context.getString(R.string.promemoria_eventi_oggi,""+contenuto.length),
                                contenuto,
                                rimanda,null);
                        scheduleAlarm(context,rimanda,System.currentTimeMillis()+timestamp[4]);
                        scheduleEventAlarm(context, 0, tipo_eventi);
                        break;
                }

        }
        else if (tipo_eventi==1) // eventi del domani
        {
            // scelgo gli allarmi che iniziano con domani
            long[] dataDomani = {getDayTimestamp(1,dateFormat)} ; // questo vuol dire che prendo tutte le scadenze di domani
            String contenuto[] = new String [database.listDeadlinesByMode("domani",dataDomani,0).size()];
            {
                int i=0;
                for(EventRecord record : database.listDeadlinesByMode("domani",dataDomani,0))
                {
                    contenuto[i]=record.getTitle();
                    i++;
                }
            }
            // Same choice as for today, but only the tomorrow reminder under request code 1 is
            // re-armed; no EventiScadutiOreo alarm is set for this type.
            switch (contenuto.length)
            {
                case 0 :
                    // ripeti allarme el della prossima data : Selezionare data +1
                    scheduleEventAlarm(context, 1, tipo_eventi);
                    break;
                case 1 : // mostra notifica evento
                    // ripeti allarme el della prossima data : Selezionare data +1
                    showNotification(tipo_eventi,
                            context.getString(R.string.promemoria_evento_domani),
                            contenuto,
                            rimanda,null);
                    scheduleEventAlarm(context, 1, tipo_eventi);
                    break;
                default: // mostra notifica eventi
                    // ripeti allarme el della prossima data : Selezionare data +1
                    showNotification(tipo_eventi,
                            context.getString(R.string.promemoria_eventi_domani,""+contenuto.length),
                            contenuto,
                            rimanda,null);
                    scheduleEventAlarm(context, 1, tipo_eventi);
                    break;
            }

        }
        else if (tipo_eventi==2)
        {
            // The path becomes the single body line and repeat is forced to true, so this
            // notification is always posted with the file handed to the builder; nothing is
            // rescheduled.
            String contenuto[] = {path_prontuario};
            showNotification(tipo_eventi,
                context.getResources().getString(R.string.channel_3_info),
                                contenuto,
                                true,prontuario_file);
        }
    }


    /**
     * The notification is built in every case but handed to the helper for display only when
     * repeat is true; with repeat false the call shows nothing.
     */
    public void showNotification(int indice_alarme, String title, String[] body, boolean repeat, File prontuario_file)
    {
        Notification.Builder nb = notificationHelper.buildMessageNotification(title, body, indice_alarme,repeat,prontuario_file);
      if(repeat) notificationHelper.showNotification(indice_alarme,nb);
    }



    /**
     * Re-arms this receiver for the next reminder. AlarmId is the PendingIntent request code, so
     * today (0) and tomorrow (1) reminders are separate alarms and each call replaces only its
     * own. AlarmDay becomes the eventi extra of the next broadcast and picks which configured time
     * of day is used.
     */
    public void scheduleEventAlarm (Context context, int AlarmId, int AlarmDay)
    {
        Intent intent = new Intent(context, ReceiverEventDayOreo.class);
        //recupero le preferenze generali per date format
        int display=0;
        for(DisplayPreference preference : database.listGeneralSettings())
        {
            display=preference.getDateFormat();
        }
        if (display==0) dateFormat="dd-MM-yyyy"; else dateFormat ="yyyy-MM-dd";

        // Despite the name this is the start of tomorrow in seconds, and both branches below
        // combine it with their time, so the next run falls on the following day. Example: at
        // 15:00 with today's reminder set to 09:00, the alarm lands at 09:00 tomorrow.
        long today = getDayTimestamp(1, dateFormat);
        String tempo_orario_domani = ""; String tempo_orario_oggi = "";
        // The last settings row wins; with no rows both times stay empty, formatTime returns null,
        // the text "null" is appended and the parse below fails.
        for(Config settings : database.listNotificationSettings())
        {
            tempo_orario_oggi = settings.getTodayTime();
            tempo_orario_domani = settings.getTomorrowTime();
        }
        int display_orario=0;
        for(DisplayPreference preference : database.listGeneralSettings())
        {
            display_orario = preference.getTimeFormat();
        }
        String hf;
        // hourFormat has to be set here, before formatTime runs, because formatTime converts the
        // stored time to the style this field selects, and hf must describe that same style for
        // the parse to succeed.
        if(display_orario==0)
        {
            hourFormat =0;
            hf = "HH:mm";
        }
        else {
            hourFormat =1;
            hf ="hh:mm a";
        }
        long orario = 0;
        if(AlarmDay==0)
        {
            String data_oggi_orario = formatDate(today, dateFormat)+" " +formatTime(context,tempo_orario_oggi);
            orario = parseTimestamp( data_oggi_orario,dateFormat+" " +hf);
        }

        else if(AlarmDay==1)
        {
            String data_domani_orario = formatDate(today, dateFormat)+" " +formatTime(context,tempo_orario_domani);
            orario = parseTimestamp(data_domani_orario,dateFormat+" " +hf);
        }
        intent.putExtra("eventi", AlarmDay);
        // rimanda tells the next run whether to post its notification; it is true only when the
        // target time lies in the future.
        if(orario>System.currentTimeMillis())   intent.putExtra("rimanda", true);
        else intent.putExtra("rimanda", false);
        // A failed parse or an AlarmDay other than 0 or 1 leaves orario at 0; the alarm then fires
        // one day from now with rimanda false.
        if (orario == 0) orario = System.currentTimeMillis() + AlarmManager.INTERVAL_DAY;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, AlarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am=(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setExact(AlarmManager.RTC_WAKEUP, orario, pendingIntent);
    }



    /**
     * Converts a stored time string to the style in hourFormat. Text containing the localized am
     * or pm string is read as hh:mm a, anything else as HH:mm, and the input is returned unchanged
     * when it already has the wanted style. Example: "14:30" with hourFormat 1 becomes "02:30 PM"
     * in an English locale. Parse failures are logged and null is returned.
     */
    public String formatTime(Context context, String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mm a");
        String h = null;
        try {
            if (time.contains(context.getResources().getString(R.string.am)) || time.contains(context.getResources().getString(R.string.pm))) //hhmma
            {
                java.util.Date date = displayFormat.parse(time);

                if(hourFormat==0 ) h = sdf.format(date);
                else h=time;
            }
            else
            {
                java.util.Date date = sdf.parse(time);
                if (hourFormat==0) h =time;
                else h =displayFormat.format(date);

            }
        }
        catch (Exception e)
        {Log.d("exception:","eccezione conversione ora format"+ e.getStackTrace());}
        return h;
    }

    public String formatDate(long timestamp, String date) {

        // Expects seconds, as produced by getDayTimestamp, and scales them to milliseconds.
        Date re = new java.util.Date(timestamp * 1000); // timestamp in seconds
        String myFormat = date;

        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        return sdf.format(re);
    }

    /**
     * Returns local midnight of the day indice days from now, in seconds, or 0 on a parse error.
     * Formatting with a date-only pattern and parsing back drops the time of day; example: indice
     * 1 at 15:00 on the 4th yields 00:00 on the 5th. The Timestamp wrapper hands back the same
     * number it was given.
     */
    public long getDayTimestamp(int indice, String dateFormat)
{
    long today = 0;
    try {
        SimpleDateFormat todayFormat = new SimpleDateFormat(dateFormat);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, indice);

        Date date = todayFormat.parse(todayFormat.format(c.getTime()));
        // ora devo creare un timestamp con il tempo alle 00:00 di oggi.
        Timestamp ts = new Timestamp(date.getTime() / 1000);
        today =ts.getTime();
    } catch (ParseException e) {
        e.printStackTrace();
    }
    return today;
}


    /**
     * Unlike getDayTimestamp this returns milliseconds, the unit AlarmManager expects, and 0 when
     * the text does not match the pattern.
     */
    public static long parseTimestamp(String timestamp, String dataFormat)
    {
        long risultato=0;
        try {
            SimpleDateFormat todayFormat = new SimpleDateFormat(dataFormat); Date date = todayFormat.parse(timestamp);
            Timestamp ts = new Timestamp(date.getTime());
            risultato=ts.getTime();
        } catch (ParseException ex) {
            Log.d("Exception :",ex.getMessage());
        }

        return risultato;

    }

}

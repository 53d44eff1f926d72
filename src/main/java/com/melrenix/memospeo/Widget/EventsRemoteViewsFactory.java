/*
 * Turns stored deadlines into the text rows of a home-screen widget list, and pushes matching
 * header text and an expired-events count into the widget layout. The constructor reads the day
 * filter from the widget counters. loadItems then picks the today, tomorrow or upcoming builder,
 * each of which reads the date-format setting into dateFormatPattern, updates the header and
 * formats one row per deadline. countExpired and refreshWidget rely on dateFormatPattern already
 * being set, which loadItems or refreshDatabase does first. The widget host reads the cached items
 * list through getCount and getViewAt, and onDataSetChanged rebuilds it with the same filter.
 */
package com.melrenix.memospeo.Widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.storage.DatabaseHelper;
import app.model.counter.Counter;
import app.model.deadline.EventDetail;
import app.model.deadline.EventRecord;
import app.model.settings.DisplayPreference;

import com.melrenix.memospeo.R;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EventsRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    // Gui
    List<String> items = new ArrayList<String>();
    private Context context = null;
    // Impostazioni
    String dateFormatPattern;
    int clockMode;
    // Database
    DatabaseHelper db;
    // Day
    int dayFilter;

    public EventsRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
        // Get widget id
        intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

        // Database
        db= new DatabaseHelper(context);

        // Get dayFilter
        dayFilter = 0;
        // Only the last counter's value survives the loop; with no counters the filter stays 0,
        // meaning today.
        List<Counter> widgets = db.listWidgets();
        for(Counter widget: widgets){
            dayFilter = widget.getValue();
        }

        // Load items
        loadItems(dayFilter);
    }

    // Load items
    private void loadItems(int dayFilter) {
        String[] entries=null;
        // 0 selects today, 1 selects tomorrow, and any other value, including 2, selects the
        // upcoming range.
        switch (dayFilter){
            case 0:
                // get app Strings
                entries = buildTodayItems(context);
                break;
            case 1:
                entries = buildTomorrowItems(context);
                break;
            default:
                entries=buildUpcomingItems(context);
                break;
        }
        // Copied into a resizable list that getCount and getViewAt read from; every builder
        // returns at least one row, so the list is never empty.
        items=new ArrayList<>(Arrays.asList(entries));
    }

    // Refresh widget
    // * Set visible scaduti -Header- + Items *
    public void refreshWidget(){
        // Gli serve un AppWidgetManager
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // Carichiamo un layout
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget);
        // Targets every placed instance of the widget provider rather than the single widget id
        // carried by the intent.
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        // Change header
        if(countExpired(context) == 0){
            // hide
            rv.setViewVisibility(R.id.text_scaduti, View.INVISIBLE);
        }else if (countExpired(context) == 1){
            // set visible
            rv.setViewVisibility(R.id.text_scaduti, View.VISIBLE);
            // Zero hides the expired label, exactly one uses the singular string and more than one
            // the plural, each filled with the count; every comparison runs its own database
            // query.
            rv.setTextViewText(R.id.text_scaduti, context.getResources().getString(R.string.widget_eventi_scaduto, countExpired(context)));
        }else if (countExpired(context) > 1){
            // set visible
            rv.setViewVisibility(R.id.text_scaduti, View.VISIBLE);
            rv.setTextViewText(R.id.text_scaduti, context.getResources().getString(R.string.widget_eventi_scaduti, countExpired(context)));
        }

        // The header is chosen from the same filter as loadItems, and 2 and unknown values share
        // the open-ended upcoming text.
        switch (dayFilter){
            //DayOffset == Today
            case 0:
                // prepare header text
                String date3 = formatTimestamp(getTimestampForDay(0,dateFormatPattern),"dd MMMM");
                // The header date is today's local midnight, rendered as day number and month
                // name.
                updateHeaderText(context.getResources().getString(R.string.oggi1,date3));
                break;
            //DayOffset == Tomorrow
            case 1:
                // prepare header text
                String date2 = formatTimestamp(getTimestampForDay(1,dateFormatPattern),"dd MMMM");
                updateHeaderText(context.getResources().getString(R.string.domani1,date2));
                break;
            //DayOffset == upcoming
            case 2:
                // prepare header text
                updateHeaderText(context.getResources().getString(R.string.day_infinite2));
                break;
            default:
                updateHeaderText(context.getResources().getString(R.string.day_infinite2));
                break;
        }
        // A partial update merges only the views changed in rv into the existing layout, leaving
        // the list and the other views as they are.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName),rv);
    }

    public String[] buildUpcomingItems(Context context) {

        // Stays 0 (day-first) when no settings row exists; with several rows the last one wins.
        int dateFormat=0;

        // get App Settings
        for(DisplayPreference pref : db.listGeneralSettings()){
            dateFormat=pref.getDateFormat();
        }

        // set date format
        if (dateFormat == 0) {
            dateFormatPattern ="dd-MM-yyyy";
        } else {
            dateFormatPattern ="yyyy-MM-dd";
        }

        // get upcoming events
        long[] dates = getDateRange(2, 50000, dateFormatPattern);

        // prepare header text
        updateHeaderText(context.getResources().getString(R.string.day_infinite2));

        // prepare List Items
        String[] entries = new String[db.listDeadlinesByMode("prossimamente", dates, 0).size()];

        int counter = 0;

        // The queried range runs from two days ahead to 50002 days ahead, because getDateRange
        // adds two to the end offset; both bounds are local-midnight Unix seconds.
        for (EventRecord el : db.listDeadlinesByMode("prossimamente", dates, 0)) {
            String time = "";
            // Only the last notification's time is kept. With no notifications, time stays empty
            // and formatTime returns an empty string.
            for(EventDetail ev: db.listNotificationsByDeadline(el.getId())){
                time = ev.getTime();
            }
            if(el.getStatus()==1){
                // Each row begins with a bullet and a space, so the year-first date fills
                // characters 2 to 11; the sort and the later date rewrite both rely on this fixed
                // position.
                entries[counter] = "• " +formatTimestamp(el.getDueDate(),"yyyy-MM-dd") + " " + context.getResources().getString(R.string.widget_ore) +" "+ formatTime(time,context) + " " + el.getTitle() + " " + context.getResources().getString(R.string.widget_completo);
            }else{
                entries[counter] = "• " +formatTimestamp(el.getDueDate(),"yyyy-MM-dd") + " " + context.getResources().getString(R.string.widget_ore) +" "+ formatTime(time,context) + " " + el.getTitle();
            }
            counter++;
        }

        // sorting array
        String[] temp=new String[1];
        // temp refers to the same array as entries, so both names see the sort and the rewritten
        // rows.
        temp= entries;
        // Because the yyyy-MM-dd date leads each row, string order is date order, and rows on the
        // same day fall back to comparing the rest of their text.
        Arrays.sort(entries);

        // Sorting has to happen while dates are still year-first; only afterwards are they
        // switched to day-first when that setting is active.
        if(dateFormat==0){
            // Cambio formato data
            SimpleDateFormat formatIn = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat formatOut =new SimpleDateFormat("dd-MM-yyyy");

            // parsing
            Date tempDate;

            // recupero le date
            try{
                for(int x=0; x <=entries.length-1; ++x){
                    // Characters 2 to 11 of a row are parsed as yyyy-MM-dd, and that substring is
                    // replaced by the same date in dd-MM-yyyy order; a parse failure ends the
                    // loop, so the remaining rows keep the year-first form.
                    tempDate = formatIn.parse(temp[x].substring(2,12));
                    temp[x] = entries[x].replace(entries[x].substring(2,12),formatOut.format(tempDate));
                }
            }catch (ParseException e){
                Log.d("Provider_error", e.getMessage());
            }

        }

        // Carico Items
        if(entries.length==0){
            // la lista risulta vuota
            String[] emptyList = new String[1];
            // An empty result becomes a single placeholder row so the list still shows text; all
            // three builders use this same empty-today string.
            emptyList[0]= context.getResources().getString(R.string.lista_vuota_oggi);
            return emptyList;
        }else {
            return  entries;
        }
    }

    public int countExpired(Context context){
        // Uses today's local midnight, so dateFormatPattern must already be set; the count is the
        // size of the list returned for the "fragment_scaduti" mode.
        long date = getTimestampForDay(0,dateFormatPattern);
        long[] datee = {date};
        return db.listDeadlinesByMode("fragment_scaduti",datee,0).size();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, and hasStableIds returning true tells the host these
        // ids stay fixed.
        return position;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public RemoteViews getLoadingView() {
        // Re-creates the helper and re-reads the date pattern before refreshWidget, which needs
        // that pattern for its expired count and header dates; returning null lets the host use
        // its default loading view.
        refreshDatabase();
        refreshWidget();
        return null;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews row=new RemoteViews(context.getPackageName(),
                R.layout.widget_list_row);

        try{
            Log.d(position+"",items.get(position));
            row.setTextViewText(R.id.heading, items.get(position));
        }catch (IndexOutOfBoundsException ex){
                // A position past the end of the current list, for example after items shrank,
                // shows an error row instead of throwing.
                row.setTextViewText(R.id.heading,context.getString(R.string.widget_error));
        }
        return(row);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onDataSetChanged() {
        // Reuses the filter read in the constructor, so a changed widget counter is only picked up
        // by a new factory.
        loadItems(dayFilter);
    }

    @Override
    public void onDestroy() {
    }

    public void updateHeaderText(String message) {
        // Per usare la veste grafica
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Carichiamo un layout
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget);
        // Uses the same targeting as refreshWidget, but this partial update only sends the header
        // text view.
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        // Cambio l'intestazione del widget
        rv.setTextViewText(R.id.text_eventi_widget, message);
        // Update
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName),rv);
    }

    public String[] buildTomorrowItems(Context context) {

        int dateFormat=0;

        // get App settings
        for(DisplayPreference pref : db.listGeneralSettings()){
            dateFormat=pref.getDateFormat();
        }

        // set date format
        if (dateFormat == 0) {
            dateFormatPattern="dd-MM-yyyy";
        } else {
            dateFormatPattern="yyyy-MM-dd";
        }

        // prepare header text
        String date2 = formatTimestamp(getTimestampForDay(1, dateFormatPattern),"dd MMMM");
        updateHeaderText(context.getResources().getString(R.string.domani1,date2));

        // Get timestamp and event list for tomorrow
        long[] dates = {getTimestampForDay(1,dateFormatPattern)};
        // The query date is tomorrow's local midnight in seconds, passed with the "domani" mode.
        String[] entries = new String[db.listDeadlinesByMode("domani", dates, 0).size()];

        int counter = 0;

        for (EventRecord el : db.listDeadlinesByMode("domani", dates, 0)) {
            String time = "";
            // As in the upcoming builder, only the last notification's time is kept, and with none
            // the time part ends up empty.
            for(EventDetail ev: db.listNotificationsByDeadline(el.getId())){
                time = ev.getTime();
            }
            // control event status
            if (el.getStatus() == 1) {
                // Status 1 appends the completed label after the title; these rows carry no date
                // because they all fall on one day.
                entries[counter]= "• " +formatTime(time,context) + " " + el.getTitle() + " " + context.getResources().getString(R.string.widget_completo);
            } else {
                entries[counter]= "• " +formatTime(time,context) + " " + el.getTitle();
            }
            counter++;
        }

        // loading items
        if(entries.length==0){
            // la lista risulta vuota
            String[] emptyList = new String[1];
            emptyList[0]= context.getResources().getString(R.string.lista_vuota_oggi);
            return emptyList;
        }else {
            return  entries;
        }
    }

    public String[] buildTodayItems(Context context) {

        int dateFormat=0;

        // get App settings
        for(DisplayPreference pref : db.listGeneralSettings()){
            dateFormat=pref.getDateFormat();
        }

        // set date format
        if (dateFormat == 0) {
            dateFormatPattern="dd-MM-yyyy";
        } else {
            dateFormatPattern="yyyy-MM-dd";
        }

        // prepare header text
        String date3 = formatTimestamp(getTimestampForDay(0,dateFormatPattern),"dd MMMM");
        updateHeaderText(context.getResources().getString(R.string.oggi1,date3));

        // Get timestamp and event list for today
        long[] dates = {getTimestampForDay(0,dateFormatPattern)};
        // Same pattern as tomorrow, but for today's local midnight with the "fragment_oggi" mode.
        String[] entries = new String[db.listDeadlinesByMode("fragment_oggi", dates, 0).size()];

        int counter = 0;

        for (EventRecord el : db.listDeadlinesByMode("fragment_oggi", dates, 0)) {
            String time = "";
            for(EventDetail ev: db.listNotificationsByDeadline(el.getId())){
                time = ev.getTime();
            }
            // control event status
            if (el.getStatus() == 1) {
                entries[counter]= "• " +formatTime(time,context) + " " + el.getTitle() + " " + context.getResources().getString(R.string.widget_completo);
            } else {
                entries[counter]= "• " +formatTime(time,context) + " " + el.getTitle();
            }
            counter++;
        }

        // loading items
        if(entries.length==0){
            // la lista risulta vuota
            String[] emptyList = new String[1];
            emptyList[0]= context.getResources().getString(R.string.lista_vuota_oggi);
            return emptyList;
        }else {
            return  entries;
        }
    }

    public long[] getDateRange(int startDays, int endDays,String format) {
        try {
            // dates[0] holds the start and dates[1] the end, both in Unix seconds.
            long[] dates = new long[2];
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            Date date;
            Timestamp ts;
            Calendar firstDay = Calendar.getInstance();
            Calendar lastDay = Calendar.getInstance();
            firstDay.add(Calendar.DATE, startDays);
            // The end is pushed two days beyond endDays.
            lastDay.add(Calendar.DATE, endDays + 2);
            String s = sdf.format(firstDay.getTime());
            String end = sdf.format(lastDay.getTime());
            // Formatting to a date-only pattern and parsing it back drops the time of day, so each
            // bound lands on local midnight; both accepted patterns give the same result.
            date = sdf.parse(s);
            Date endDate = sdf.parse(end);
            // Dividing by 1000 turns milliseconds into seconds, and wrapping the value in
            // Timestamp and calling getTime returns that same number.
            ts = new Timestamp(date.getTime() / 1000);
            Timestamp endTs = new Timestamp(endDate.getTime() / 1000);
            dates[0] = ts.getTime();
            dates[1] = endTs.getTime();

            return dates;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // On a parse failure the caller gets a one-element array holding 0 instead of a start and
        // end pair.
        return new long[] {0};
    }

    public long getTimestampForDay(int daysToAdvance, String format) {

        try{
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            Date date;
            Timestamp ts;
            Calendar firstDay = Calendar.getInstance();
            // For example, 1 moves to the same clock time tomorrow, and the format-and-parse step
            // then truncates it to tomorrow's local midnight, returned in seconds.
            firstDay.add(Calendar.DATE,daysToAdvance);
            String s= sdf.format(firstDay.getTime());
            date= sdf.parse(s);
            ts = new Timestamp(date.getTime() / 1000);
            return ts.getTime();
        }catch(ParseException e){
            e.printStackTrace();
        }
        // Zero is returned only when parsing fails.
        return 0;
    }

    /**
     * Converts a stored time between 24-hour "HH:mm" and 12-hour "hh:mm a" to match the clock
     * setting. Returns an empty string if the time cannot be parsed.
     */
    public String formatTime(String hour, Context ctx){
        SimpleDateFormat date24H = new SimpleDateFormat("HH:mm");
        SimpleDateFormat date12H = new SimpleDateFormat("hh:mm a");
        Date date;
        int clockFormat = 0;

        // The last settings row wins, and without one the clock stays 24-hour; the choice is also
        // stored in clockMode.
        for(DisplayPreference pref : db.listGeneralSettings()){
            clockFormat = pref.getClockFormat();
        }
        if(clockFormat==0){
            clockMode=0;
        }else{
            clockMode=1;
        }


        try {
            // A stored time counts as 12-hour when it contains the localized AM or PM string;
            // otherwise it is parsed as HH:mm.
            if (hour.contains(ctx.getString(R.string.am)) || hour.contains(ctx.getString(R.string.pm))) {
                date = date12H.parse(hour);
                if(clockMode==0){
                    return date24H.format(date);
                }else{
                    return hour;
                }
            } else {
                date = date24H.parse(hour);
                if(clockMode==0){
                    return hour;
                }else{
                    // For example, "14:30" under the 12-hour setting becomes "02:30" followed by
                    // the locale's PM marker; a time already in the wanted form is returned
                    // unchanged.
                    return date12H.format(date);
                }
            }
        }catch (Exception ex){
            Log.d("exception:","eccezione conversione ora format"+ex.getStackTrace());
            // An empty or unparseable time, including the empty default from the builders, yields
            // an empty string.
            return "";
        }
    }

    public void refreshDatabase(){
        // Replaces the helper with a fresh one, then derives dateFormatPattern with the same rule
        // the builders use.
        db = new DatabaseHelper(context);
        // get App Settings
        int date = 0;
        for(DisplayPreference pref : db.listGeneralSettings()){
            date = pref.getDateFormat();
        }
        // set date format
        if (date == 0) {
            dateFormatPattern ="dd-MM-yyyy";
        } else {
            dateFormatPattern ="yyyy-MM-dd";
        }
    }

    public String formatTimestamp(long timestamp, String format){
        // The input is Unix seconds, so multiplying by 1000 gives the milliseconds Date expects;
        // the text uses the device's default time zone.
        Date date = new Date(timestamp*1000L);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }
}

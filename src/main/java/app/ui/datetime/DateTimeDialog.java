/*
 * Dialog that lets the user pick a date and time for one stored deadline row and, on Done,
 * schedules its notification. The constructor loads display preferences from the database, and
 * these fix datePattern and the 12- or 24-hour mode. getDateText and getTimeText then read the
 * pickers and format their values to match those preferences. onClick parses those strings into an
 * event timestamp and an alarm time and subtracts the row's reminder offset. If the alarm would
 * fall in the past it shows a toast; otherwise it updates the database, sets an exact AlarmManager
 * alarm and refreshes the home-screen widgets.
 */
package app.ui.datetime;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import app.model.deadline.EventDetail;
import app.model.settings.DisplayPreference;
import app.storage.DatabaseHelper;

import com.melrenix.memospeo.NotificationManagment.NotificationBarAlarm;
import com.melrenix.memospeo.R;
import com.melrenix.memospeo.Widget.WidgetProvider;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateTimeDialog extends Dialog implements View.OnClickListener {

    private TimePicker timePicker;
    private DatePicker datePicker;
    /**
     * Database row the dialog edits; it also serves as the alarm's request code and as the "index"
     * extra.
     */
    int rowIndex;
    DatabaseHelper db;
    /**
     * Last text produced by getTimeText; onClick saves it with setNotificationTime, so getTimeText
     * must run before that call.
     */
    String result;
    String formattedDate;
    /**
     * 0 gives 24-hour output and 1 gives 12-hour output with an AM/PM marker; set by loadSettings
     * and passed to formatTime.
     */
    int amOrPm;

    private Toast mToast;

    /**
     * Keeps the toast on screen for about timeVisible milliseconds by showing it again on every
     * one-second tick and cancelling it when the timer ends.
     */
    public void showToast(int timeVisible, String message) {

        mToast =  Toast.makeText(getContext(), message, Toast.LENGTH_LONG);

        CountDownTimer toastCountDown = new CountDownTimer(timeVisible, 1000 /*Tick duration*/) {
            public void onTick(long millisUntilFinished) {
                mToast.show();
            }
            public void onFinish() {
                mToast.cancel();
            }
        };
        // Show the toast and starts the countdown
        mToast.show();
        toastCountDown.start();

    }

    public DateTimeDialog(Context context, int rowIndex) {
        super(context);
        // The layout must be set before findViewById, or the pickers and buttons would not be
        // found.
        setContentView(R.layout.date_time);

        timePicker = (TimePicker) findViewById(R.id.timePicker);
        datePicker = (DatePicker) findViewById(R.id.datePicker);

        this.rowIndex = rowIndex;

        ((Button) findViewById(R.id.done)).setOnClickListener(this);
        ((Button) findViewById(R.id.cancel)).setOnClickListener(this);

        db = new DatabaseHelper(context);

        // Runs after db is created because it queries it, and it must run before getDateText,
        // which needs datePattern.
        loadSettings();

    }



    public String getTimeText() {

        int hour, minute;
        String _hour, _minute;

        // getHour and getMinute exist only from API 23, so older devices use getCurrentHour and
        // getCurrentMinute.
        if (Build.VERSION.SDK_INT >= 23) {
            hour = timePicker.getHour();
            minute = timePicker.getMinute();

        } else{
            hour = timePicker.getCurrentHour();
            minute = timePicker.getCurrentMinute();
        }

        _minute = Integer.toString(minute);

        // Pads to two digits so formatTime can parse HH:mm: 0 becomes 00 and 7 becomes 07.
        if (_minute.trim().length()==1) {
            if (_minute.equals("0")) {
                _minute += _minute;

            } else {
                _minute =  "0" + _minute;
            }

        }

        _hour = Integer.toString(hour);
        if (_hour.trim().length()==1) {
            if (_hour.equals("0")) {
                _hour += _hour;
            } else {
                _hour =  "0" + _hour;
            }
        }

        // Stores the text in result as well as returning it; in 12-hour mode 14:05 becomes 02:05
        // followed by the locale's PM marker.
        result = formatTime(amOrPm, _hour + ":" + _minute);

        return result;
    }

    /**
     * Date pattern chosen by loadSettings, dd-MM-yyyy or yyyy-MM-dd, used both to build the picker
     * text and to parse it in onClick.
     */
    String datePattern;
    public void loadSettings() {

        int dateOrder = 0;
        int timeFormat = 0;

        // The last settings row wins; with no rows both values stay 0, which gives dd-MM-yyyy and
        // 24-hour time.
        List<DisplayPreference> settings = db.listGeneralSettings();
        for (DisplayPreference ds : settings) {

            timeFormat = ds.getTimeFormat();
            dateOrder = ds.getDateOrder();

        }

        if (dateOrder == 0) {

            datePattern = "dd-MM-yyyy";

        } else {
            datePattern = "yyyy-MM-dd";
        }


        if (timeFormat == 0) {

            amOrPm = 0;

        } else {

            amOrPm = 1;

        }

    }

    @Override
    public void onClick(View v) {
        // Cancel closes without saving; Done saves and schedules only when the alarm time is still
        // in the future.
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.done:

                String timeFormat = "";

                int timePref = 0;

                // The chosen pattern must match what getTimeText produced: HH:mm for 24-hour text
                // and hh:mm a for text with an AM/PM marker.
                List<DisplayPreference> settings = db.listGeneralSettings();
                for (DisplayPreference ds : settings) {

                    timePref = ds.getTimeFormat();

                }

                if (timePref == 0) {

                    timeFormat = "HH:mm";

                } else {

                    timeFormat = "hh:mm a";

                }

                // Parses the date alone, so this is the start of the chosen day, in the unit that
                // parseTimestamp produces.
                long timestampEvent = parseTimestamp(getDateText(), datePattern).getTime();
                // Full date and time in milliseconds; calling getTimeText here also refreshes
                // result for the save below.
                Long timestampAlarm = parseTimestampMillis(getDateText() + " " + getTimeText(), datePattern + " " + timeFormat).getTime();

                // Stays 0 when the row has no events; otherwise the last listed event decides the
                // offset.
                int reminderTimeId = 0;

                List<EventDetail> event = db.listNotificationsByDeadline(rowIndex);
                for (EventDetail ed : event) {

                    reminderTimeId = ed.getReminderTimeId();

                }

                // The reminder setting selects an entry of an integer resource array, and that
                // entry is subtracted from the chosen time; an entry of 900000 would make the
                // alarm fire 15 minutes before the chosen time.
                long reminderMilliseconds = getContext().getResources().getIntArray(R.array.timestamp_appuntamento)[reminderTimeId];
                long alarmMilliseconds = timestampAlarm - reminderMilliseconds;

                // A past alarm time only shows a toast and leaves the dialog open, with nothing
                // saved.
                if (alarmMilliseconds < System.currentTimeMillis()) {

                    showToast(4000, getContext().getResources().getString(R.string.toast_snack_notifica_non_inviata_dialog));

                } else {

                    db.updateDeadlineStatusWithFrequency(0, rowIndex, timestampEvent, 0L, 0);

                    db.updateEventTimestampAndType(rowIndex, Long.toString(timestampAlarm), 0, 1);

                    // Uses result, which relies on getTimeText having run in the timestamp step
                    // above.
                    db.setNotificationTime(rowIndex, result);
                    db.setEventNotified(rowIndex, 0);

                    Intent intent = new Intent(getContext(), NotificationBarAlarm.class);

                    intent.putExtra("index", rowIndex);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Using rowIndex as the request code gives each row its own PendingIntent;
                    // scheduling the same row again updates its extras, and AlarmManager replaces
                    // that row's earlier alarm.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), rowIndex, intent,PendingIntent.FLAG_UPDATE_CURRENT);

                    AlarmManager alarmManager = (AlarmManager)getContext().getSystemService(Context.ALARM_SERVICE);

                    // RTC_WAKEUP fires at the wall-clock time even while the device sleeps; the
                    // trigger is the offset time, not the chosen time.
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmMilliseconds, pendingIntent);

                    dismiss();
                    showToast(1500, getContext().getString(R.string.toast_snack_effettuata));
                    refreshWidgets();

                }

                break;
        }

    }

    /**
     * Tells every placed WidgetProvider instance that the data behind listViewWidget changed, so
     * the widget reloads it; nothing happens when no widget is placed.
     */
    public void refreshWidgets() {

        int[] appWidgetIds = AppWidgetManager.getInstance(getContext()).getAppWidgetIds(new ComponentName(getContext(), WidgetProvider.class));


        Log.d("WIDGET_ACTIVE", "Number of widgets: " + appWidgetIds.length);

        if(appWidgetIds.length != 0)
        {
            // We now have some widgets, let the AppWidgetManager know that data has changed.

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getContext());

            if(appWidgetManager != null)
                {
                ComponentName componentName = new ComponentName(getContext(), WidgetProvider.class);

                int [] _appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
                appWidgetManager.notifyAppWidgetViewDataChanged(_appWidgetIds, R.id.listViewWidget);
            }

        }



    }

    /**
     * Builds a dd-MM-yyyy string from the pickers, then reformats it for datePattern. getMonth is
     * zero-based, which is why the code uses month + 1 and tests month < 9: day 5 with month index
     * 2 yields 05-03- followed by the year.
     */
    public String getDateText () {

        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year =  datePicker.getYear();


        String date = "";

        if (day < 10 && month < 9) {

            date = "0" + day + "-" + "0" + (month + 1) + "-" + year;

        }

        else if (day < 10) {

            date = "0" + day + "-" + (month + 1) + "-" + year;

        }


        else if (month < 9) {

            date = day + "-0" + (month + 1) + "-" + year;

        }

        else {

            date = day + "-" + (month + 1) + "-" + year;

        }

        Date d = null;
        // Parsing and formatting with the same pattern normalizes the text; a ParseException
        // leaves d null.
        if (datePattern.equals("dd-MM-yyyy")) {

            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            try {

                d = sdf.parse(date);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            formattedDate = sdf.format(d);

        } else {

            // Parses the built dd-MM-yyyy text, then writes it out as yyyy-MM-dd.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

            try {

                d = sdf.parse(date);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            formattedDate = format.format(d);


        }

        return formattedDate;
    }

    public void setTimeChangedListener(TimePicker.OnTimeChangedListener timeChangedListener) {
        timePicker.setOnTimeChangedListener(timeChangedListener);
    }

    public void initDatePicker(int year, int month, int dayOfMonth, DatePicker.OnDateChangedListener onDateChangedListener) {
        datePicker.init(year, month, dayOfMonth, onDateChangedListener);
    }

    // The returned Timestamp holds the parsed time in seconds, not milliseconds.
    public static Timestamp parseTimestamp(String dateTime, String formatString) {

        // Logs the error and returns null when dateTime does not match formatString.
        SimpleDateFormat sdf = null;
        Date date = null;
        Timestamp timestamp = null;
        try {
            sdf = new SimpleDateFormat(formatString);
            date = sdf.parse(dateTime);
            timestamp = new Timestamp(date.getTime()/1000);
        } catch (ParseException ex) {
            Log.d("Exception :",ex.getMessage());

        }
        return timestamp;
    }

    /**
     * Same as parseTimestamp but keeps milliseconds, the unit that AlarmManager and
     * System.currentTimeMillis use; returns null when the text does not match.
     */
    public static Timestamp parseTimestampMillis(String dateTime, String formatString) {

        SimpleDateFormat sdf = null;
        Date date = null;
        Timestamp timestamp = null;
        try {
            sdf = new SimpleDateFormat(formatString);
            date = sdf.parse(dateTime);
            timestamp = new Timestamp(date.getTime());
        } catch (ParseException ex) {
            Log.d("Exception :",ex.getMessage());

        }
        return timestamp;
    }

    /**
     * In mode 0 returns passedTime as given; in any other mode returns it reformatted to hh:mm a.
     * An empty passedTime is replaced by the current time as zero-padded HH:mm, and null is
     * returned if the text cannot be parsed.
     */
    public String formatTime(int mode, String passedTime) {

        final Calendar c = Calendar.getInstance();
        int _hour = c.get(Calendar.HOUR_OF_DAY);
        String _minute = Integer.toString(c.get(Calendar.MINUTE));

        if (_minute.trim().length()==1) {
            if (_minute.equals("0")) {
                _minute += _minute;

            } else {
                _minute =  "0" + _minute;
            }

        }

        String _hourString = Integer.toString(_hour);
        if (_hourString.trim().length()==1) {
            if (_hourString.equals("0")) {
                _hourString += _hourString;
            } else {
                _hourString =  "0" + _hourString;
            }
        }

        if (passedTime.equals("")) {

            passedTime = _hourString + ":" + _minute;
        }

        Date dateObj = null;
        try {

            // The input is read as 24-hour HH:mm, so callers must pass 24-hour text even in
            // 12-hour mode.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            SimpleDateFormat curFormater = new SimpleDateFormat("hh:mm a");
            dateObj = sdf.parse(passedTime);

            String compareValue = passedTime;
            if (mode != 0) {

                compareValue = curFormater.format(dateObj);
            }



            return compareValue;

        } catch (Exception ex) {
            Log.d("exception:", "eccezione conversione ora format" + ex.getStackTrace());
        }

        return null;

    }
}

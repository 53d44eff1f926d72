/*
 * Lists agenda deadlines and lets the user act on each row: postpone or close it through a date
 * picker, mark it special, share its card, and read status messages from its icons. Each row
 * holder keeps per-event fields that its click listeners read when tapped. The listeners then
 * query DatabaseHelper for settings and notification records, and usually keep the value from the
 * last record a list returns. Postponing rebuilds the notice timestamp from the picked date and
 * the default notification time, schedules an exact alarm for NotificationBarAlarm and writes the
 * new state back. Closing cancels a pending alarm, records the closing and may start
 * ServiceDuplicate for repeating events.
 */
package com.melrenix.memospeo.layout;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import com.melrenix.memospeo.NotificationManagment.NotificationBarAlarm;
import com.melrenix.memospeo.NotificationManagment.ServiceDuplicate;
import com.melrenix.memospeo.R;
import app.callback.Callback;
import lib.agenda.core.data.model.deadline.EventDetail;
import lib.agenda.core.data.model.notification.EventNotification;
import lib.agenda.core.data.model.settings.Config;
import lib.agenda.core.data.model.settings.DisplayPreference;
import app.storage.DatabaseHelper;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AgendaFragment extends Fragment implements c.b.a.a.h.c_2, View.OnClickListener, c.b.a.a.h.d {

    /**
     * Used by the repeat prompt to start ServiceDuplicate, so it must be set before a repeating
     * event is closed.
     */
    Context context;

    int selectedTextColor;

    View rootView;

    RecyclerView recyclerView;

    DatabaseHelper database;

    ArrayList<Integer> eventIds;
    ArrayList<Integer> eventIds2;

    /**
     * Played on the star icon each time the special flag is toggled.
     */
    Animation starAnimation;

    TextView emptyText;

    /**
     * Pattern string used to parse and format every event date here. handleDateSelected treats
     * "dd-MM-yyyy" specially and produces yyyy-MM-dd text for any other value.
     */
    String dateFormat;

    String[] monthNames;

    TextView emptyText2;

    int[] categoryFlags;
    int[] categoryTaskCounts;

    LinearLayoutCompat emptyLayout;

    LinearLayoutCompat actionBar;

    LinearLayoutCompat contentBar;

    LinearLayoutCompat filterBar;

    LinearLayoutCompat filterLayout;
    NavigationView navigationView;

    EventAdapter eventAdapter;


    /**
     * Holds selectedDate, which the nested picker fragment writes while it turns the picked day
     * into text in the fragment's date pattern.
     */
    class EventRowHandler extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DatePickerDialog.OnDateSetListener {

        /**
         * Written by handleDateSelected; after normalisation it is the picked day in the
         * fragment's date pattern, and the postpone path reads it back to build the timestamp.
         */
        String selectedDate;
        private boolean expanded;

        private int pageSize;
        private int accentColor;
        private int maxItems = 5;
        int dayOffset;

        String headerSubtitle;
        private Callback preferences;

        /**
         * Date picker used both to postpone a deadline and to close it. The bundle read in
         * onCreateDialog tells the two cases apart.
         */
        @SuppressLint("ValidFragment")
        public class PostponeDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{

            /**
             * Set from the dialog arguments: rowPosition is the event index used for every
             * database call, alarm and intent, and evasionType 0 means postpone while any other
             * value is the closing type passed to updateDeadlineStatus.
             */
            int rowPosition, evasionType;
            String dueDate;

            /**
             * Runs the whole postpone or close action for the picked day; month is zero-based, as
             * DatePicker supplies it.
             */
            public void handleDateSelected(int year, int month, int day) {

                // Pads day and month to two digits by hand; month < 9 is tested because month + 1
                // must stay below 10. For example, day 7 with zero-based month 2 gives "07-03-"
                // followed by the year.
                if (day < 10 && month < 9)
                    selectedDate = "0" + day + "-" + "0" + (month + 1) + "-" + year;
                else if (day < 10)
                    selectedDate = "0" + day + "-" + (month + 1) + "-" + year;
                else if (month < 9)
                    selectedDate = day + "-" + "0" + (month + 1) + "-" + year;
                else
                    selectedDate = day + "-" + (month + 1) + "-" + year;

                Timestamp date = null;
                java.text.DateFormat originalFormat = null;
                java.text.DateFormat targetFormat = null;
                Date date2 = null;
                // Only two patterns are handled: in both branches selectedDate is re-read as
                // dd-MM-yyyy, then formatted either back to the same pattern or to yyyy-MM-dd, and
                // date gets the start of that day from parseTimestamp2.
                if (outerFragment().dateFormat.equals("dd-MM-yyyy")){

                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                    try {
                        date2 = dateFormat.parse(selectedDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    selectedDate = dateFormat.format(date2);
                    date = parseTimestamp2(selectedDate, outerFragment().dateFormat);
                }

                else{
                    originalFormat = new SimpleDateFormat("dd-MM-yyyy");
                    targetFormat = new SimpleDateFormat("yyyy-MM-dd");

                    try {
                        date2 = originalFormat.parse(selectedDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    selectedDate = targetFormat.format(date2);
                    date = parseTimestamp2(selectedDate, outerFragment().dateFormat);
                }


                // Postpone path. Each loop keeps the last record's value, so an empty list leaves
                // the 0 or null default.
                if (evasionType == 0){

                    int checkPreferences = 0, timeNotification = 0;
                    String time = null;
                    for(DisplayPreference pref : database.listGeneralSettings()){
                        checkPreferences = pref.getTimeFormat();
                    }
                    // timeNotification is used as an index into the advance array below, so it
                    // must lie within that array's bounds.
                    for(EventDetail pref : database.listNotificationsByDeadline(rowPosition)){
                        timeNotification = pref.getNotificationAdvance();
                    }

                    Calendar cal = Calendar.getInstance();

                    int[] durataNotifica = getResources().getIntArray(R.array.inizia_notifica_giorni_scadenza_timestamp);

                    for(Config categoria : database.listNotificationSettings()){
                        time = categoria.getDefaultNotificationTime();
                    }

                    // The default notification time is joined to the picked date to give the due
                    // moment.
                    String dataString = selectedDate + " " + convertTimeFormat(time);

                    long timestamp = 0, scadenzaTimestamp= 0;

                    // dateFormat here is the fragment's pattern string, because the
                    // SimpleDateFormat local with that name only existed inside the earlier if
                    // block. The time part follows the user's setting: 0 selects 24-hour "HH:mm",
                    // any other value selects "hh:mm a".
                    timestamp = parseTimestamp(dataString, dateFormat + " " + (checkPreferences == 0 ? "HH:mm" : "hh:mm a"));
                    // The notice fires ahead of the due moment by the advance taken from the
                    // resource array, so an advance of one day moves it back by a full day's worth
                    // of the array's value.
                    scadenzaTimestamp = timestamp - durataNotifica[timeNotification];

                    // A notice that would already be in the past is refused with a toast, and
                    // nothing is saved or scheduled.
                    if (scadenzaTimestamp < System.currentTimeMillis()){
                        Toast.makeText(h(), getResources().getString(R.string.toast_snack_notifica_non_inviata_dialog), Toast.LENGTH_LONG).show();
                    }
                    else{
                        Intent notificationIntent = new Intent(h(), NotificationBarAlarm.class);

                        notificationIntent.putExtra("index", rowPosition);
                        // The row index doubles as the request code, and FLAG_CANCEL_CURRENT drops
                        // any earlier pending intent with that code. As a result, each event has
                        // at most one alarm of this kind, and postponing again replaces it.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(h(), rowPosition
                                , notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                        AlarmManager alarmManager = (AlarmManager) h().getSystemService(Context.ALARM_SERVICE);
                        // setExact with RTC_WAKEUP fires at the wall-clock time even if the device
                        // is asleep.
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, scadenzaTimestamp, pendingIntent);

                        AgendaFragment.EventRowHandler.this.outerFragment().refreshData(selectedDate);

                        // Stores the picked day as the new deadline, the full timestamp, the
                        // normalised notification time and a cleared notified flag, so the event
                        // can be notified again at the new time.
                        database.updateDeadlineStatusWithFrequency(0, rowPosition, date.getTime(), 0, 0);
                        database.updateEventTimestampAndType(rowPosition, Long.toString(timestamp), 0, 1);
                        database.setNotificationTime(rowPosition, convertTimeFormat(time));
                        database.setEventNotified(rowPosition, 0);

                        Toast.makeText(h(),
                                getResources().getString(R.string.toast_snack_effettuata), Toast.LENGTH_LONG).show();
                        refreshWidgets();

                    }
                }

                else{
                    // Close path. Notification status 2 means an alarm is still scheduled, so it
                    // is cancelled before the event is made inactive.
                    int tipologia = 0, frequenza = 0;
                    for (EventNotification notifica : database.listEventNotifications("index", rowPosition)){
                        tipologia = notifica.getNotificationStatus();
                        frequenza = notifica.getFrequency();
                    }
                    if (tipologia == 2)
                        cancelAlarm(rowPosition);
                    database.setEventActive(rowPosition, 0);
                    // dueDate is the original deadline and date is the picked closing day; both go
                    // in as epoch milliseconds.
                    database.updateDeadlineStatus(evasionType, rowPosition, parseTimestamp2(dueDate, outerFragment().dateFormat).getTime(), date.getTime());

                    // Frequency 1 marks a repeating event, so the user is asked whether to create
                    // the next occurrence. Choosing yes starts ServiceDuplicate with the same
                    // index, and choosing no does nothing.
                    if (frequenza == 1){
                        AlertDialog.Builder builder = new AlertDialog.Builder(h());
                        builder.a(getResources().getString(R.string.toast_snack_ripeti));
                        builder.b(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent serviceIntent = new Intent(context, ServiceDuplicate.class);
                                serviceIntent.putExtra("index", rowPosition);
                                context.startService(serviceIntent);
                                refreshWidgets();
                            }
                        });

                        builder.a(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.a(android.R.drawable.ic_dialog_alert);
                        builder.c();
                    }
                }

                // Runs after both paths, including a refused postpone, so the list reloads around
                // the original deadline date.
                refreshData(dueDate);
            }

            /**
             * The picker opens on today's date rather than on the event's deadline.
             */
            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                // Use the current date as the default date in the picker
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                // Create a new instance of DatePickerDialog and return it
                Bundle bundle = m();
                // All three arguments must be present, because handleDateSelected relies on
                // rowPosition, dueDate and evasionType. A missing int reads as 0, which would
                // select the postpone path.
                rowPosition = bundle.getInt("INDEX_ROW");
                dueDate = bundle.getString("DATA_SCADENZA");
                evasionType = bundle.getInt("EVASIONE");
                return new DatePickerDialog(h(), this, year, month, day);
            }

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                handleDateSelected(year, month, day);
            }
        }

        /**
         * Gives nested classes an explicit route to the enclosing fragment's fields and methods.
         */
        final AgendaFragment outerFragment() {
            return AgendaFragment.this;
        }
    }

    /**
     * Caches the views of one event card and wires their click listeners once. The event fields
     * below must be filled before any tap, since the listeners read them only when clicked.
     */
    class ToolbarHolder extends RecyclerView.ViewHolder {

        LinearLayoutCompat rightLayout;
        LinearLayoutCompat leftLayout;
        public TextView titleView;
        public CardView cardView;
        public TextView typeView;
        public RelativeLayout contactsLayout;
        public TextView contactsView;
        public TextView placeView;
        public RelativeLayout eventLayout;
        public TextView dueDateView;
        public TextView timeView;
        public TextView notifyView;
        public TextView monthView;
        public TextView dayNameView;
        public TextView yearView;
        public ImageView neutralIcon;
        public ImageView doneIcon;
        public ImageView overdueIcon;
        public TextView notesView;
        public TextView frequencyView;
        public ImageView specialIcon;
        public ImageView priorityIcon;
        TextView priorityView;

        public long dueTime;
        public ImageView shareIcon;
        public Toolbar cardToolbar;

        public ImageView postponedIcon;
        /**
         * eventDate must be in the fragment's date pattern, because it is parsed and concatenated
         * with that pattern when the icons are tapped.
         */
        public String eventTitle, eventDate, eventPlace, eventContacts, frequency ;

        /**
         * starState holds a drawable id, either the filled or the border star, and the special
         * toggle switches on it.
         */
        public int starState, rowIndex, eventType, priority;
        public String timeFormat;
        public ImageView firstIcon;
        public LinearLayoutCompat notesRow;

        public ToolbarHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.textview_item_title);
            typeView = (TextView) view.findViewById(R.id.textview_tipologia);
            dueDateView = (TextView) view.findViewById(R.id.textview_scadenza);
            priorityIcon = (ImageView) view.findViewById(R.id.image_priority);
            timeView = (TextView) view.findViewById(R.id.textview_orario);
            notifyView = (TextView) view.findViewById(R.id.textview_notifica);
            contactsView = (TextView) view.findViewById(R.id.textview_contatti);
            placeView = (TextView) view.findViewById(R.id.textview_luogo);
            leftLayout = (LinearLayoutCompat) view.findViewById(R.id.linear_data_left);
            rightLayout = (LinearLayoutCompat) view.findViewById(R.id.linear_data_right);
            monthView = (TextView) view.findViewById(R.id.textview_scadenza_mese);
            dayNameView = (TextView) view.findViewById(R.id.textview_name_day);
            yearView = (TextView) view.findViewById(R.id.textview_scadenza_anno);
            frequencyView = (TextView) view.findViewById(R.id.textview_frequenza);
            priorityView = (TextView) view.findViewById(R.id.textview_priorita);
            notesView = (TextView) view.findViewById(R.id.textview_note);

            specialIcon = (ImageView) view.findViewById(R.id.imageSpecial);
            cardToolbar = (Toolbar) view.findViewById(R.id.card_toolbar);
            cardView = (CardView) view.findViewById(R.id.card_view_tipologia);
            doneIcon =(ImageView) view.findViewById(R.id.image_notifica_evasa);
            overdueIcon =(ImageView) view.findViewById(R.id.image_notifica_scadenza);
            neutralIcon =(ImageView) view.findViewById(R.id.image_notifica_neutro);
            shareIcon =(ImageView) view.findViewById(R.id.image_share);
            eventLayout = (RelativeLayout) view.findViewById(R.id.rl_event);
            postponedIcon =(ImageView) view.findViewById(R.id.image_notifica_posposto);
            firstIcon = (ImageView) view.findViewById(R.id.ImageFirst);

            contactsLayout = (RelativeLayout) view.findViewById(R.id.rl_contatti);

            notesRow = (LinearLayoutCompat) view.findViewById(R.id.row_note);
            priorityIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runtime storage permission only exists from API 23. Below that level the
                    // card is shared directly.
                    if (Build.VERSION.SDK_INT >= 23){
                        // Request code 112 identifies this permission request in the result
                        // callback.
                        int permission = ContextCompat.checkSelfPermission(AgendaFragment.this.h(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        boolean hasWriteStoragePermission = (permission == PackageManager.PERMISSION_GRANTED);
                        if (!hasWriteStoragePermission)
                            ActivityCompat.requestPermissions(AgendaFragment.this.h(),new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    112);

                        if (hasStoragePermission()){
                            AgendaFragment.ToolbarHolder.this.outerFragment().shareCardImage(cardView);
                        }

                        else
                            requestStoragePermission();

                    }
                    else{
                        AgendaFragment.ToolbarHolder.this.outerFragment().shareCardImage(cardView);
                    }
                }
            });
            // Shows when the first notice for this event fires, or a red message if no
            // notification is pending.
            neutralIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String scadenza = null, orarioNotifica = null;

                    for(EventDetail scadenzaEvento : outerFragment().database.listNotificationsByDeadline(rowIndex)){
                        orarioNotifica = scadenzaEvento.getNotificationTime();
                    }

                    int preferenze = 0;
                    int frequency = 0;

                    int timeNotification = 0;

                    for(DisplayPreference pref : database.listGeneralSettings()){
                        preferenze = pref.getTimeFormat();
                    }

                    for (EventNotification notifica : database.listEventNotifications("index", rowIndex)){
                        frequency= notifica.getEventType();
                    }
                    for(EventDetail scadenzaEvento : outerFragment().database.listNotificationsByDeadline(rowIndex)){
                        timeNotification = scadenzaEvento.getNotificationAdvance();
                    }

                    for (Config categories : database.listNotificationSettings()){
                        scadenza = categories.getDefaultNotificationTime();
                    }
                    long timestamp;
                    // Event type 2 uses the event's own notification time and the appointment
                    // advance array. Other types use the global default time and the day-based
                    // advance array, so the same index can mean different offsets.
                    if (frequency == 2)
                        timestamp = parseTimestamp(eventDate + " " +
                                convertTimeFormat(orarioNotifica), dateFormat + " " + (preferenze == 0 ? "HH:mm" : "hh:mm a"));
                    else
                        timestamp = parseTimestamp(eventDate + " " +
                                convertTimeFormat(scadenza), dateFormat + " " + (preferenze == 0 ? "HH:mm" : "hh:mm a"));

                    int[] durataAppuntamento = getResources().getIntArray(R.array.timestamp_appuntamento);
                    int[] durataNotifica = getResources().getIntArray(R.array.inizia_notifica_giorni_scadenza_timestamp);


                    long timestampAvviso = (frequency == 2) ?  timestamp - durataAppuntamento[timeNotification] :
                            timestamp - durataNotifica[timeNotification];

                    SimpleDateFormat sdf = new SimpleDateFormat((preferenze == 0 ? "HH:mm" : "hh:mm a"));
                    Date resultdate = new Date(timestampAvviso);

                    String newToast = sdf.format(resultdate);

                    // formatTimestamp is given seconds, hence the division by 1000; for example,
                    // 90,000 ms becomes 90.
                    String firstNotification = formatTimestamp((timestampAvviso / 1000), dateFormat);

                    int notificationStatus = 0;
                    for (EventNotification notifica : outerFragment().database.listEventNotifications("index", rowIndex)){
                        notificationStatus = notifica.getNotificationStatus();
                    }
                    // Status 0 means no notification is pending, and only then is the red message
                    // shown. For type 2 the message pairs the event date with the notice's clock
                    // time. Otherwise it pairs the notice's date with the default time.
                    if (notificationStatus != 0){
                        if (frequency == 2)
                            makeColoredSnackbar(rootView, getResources().
                                    getString(R.string.row_dashboard_in_scadenza, eventDate,
                                                        convertTimeFormat(newToast)), 10000,
                                            getResources().getColor(R.color.md_teal_700), getResources().getColor(R.color.white))
                                    .l();


                        else
                            makeColoredSnackbar(rootView, getResources().
                                    getString(R.string.row_dashboard_in_scadenza, firstNotification,
                                                        convertTimeFormat(scadenza)), 10000,
                                            getResources().getColor(R.color.md_teal_700), getResources().getColor(R.color.white))
                                    .l();

                    }

                    else
                        makeColoredSnackbar(rootView, getResources().getString(R.string.row_dashboard_scaduto_no_chiuso), 10000,
                                getResources().getColor(R.color.md_red_900), getResources().getColor(R.color.white)).l();

                }
            });
            overdueIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Today is formatted in the same pattern as eventDate, so daysBetween can
                    // parse both strings.
                    String firstTime = new SimpleDateFormat(dateFormat).format(new Date());
                    makeColoredSnackbar(rootView, getResources().getString(R.string.row_dashboard_scaduto, daysBetween(firstTime, eventDate))
                            , 10000, getResources().getColor(R.color.md_red_900), getResources().getColor(R.color.white)).l();
                }
            });
            doneIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeColoredSnackbar(rootView, getResources().getString(R.string.row_dashboard_effettuato, eventPlace)
                            , 10000, getResources().getColor(R.color.md_teal_700), getResources().getColor(R.color.white)).l();
                }
            });
            // Shows the date and time the event was postponed to, taken from the last notification
            // record; with no record the timestamp stays 0.
            postponedIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long newTimestamp = 0;
                    for (EventNotification notifica : outerFragment().database.listEventNotifications("index", rowIndex)){
                        newTimestamp = Long.parseLong(notifica.getPostponedTimestamp());
                    }

                    int formatoOrario = 0;
                    for(DisplayPreference pref : database.listGeneralSettings()){
                        formatoOrario = pref.getTimeFormat();
                    }

                    // The combined pattern puts one space between date and time, and a 12-hour
                    // time adds another before the marker. For example, "07-03-Y 09:30 AM" splits
                    // into three parts.
                    String dateTime = formatTimestamp(newTimestamp / 1000, dateFormat + " " + (formatoOrario == 0 ? "HH:mm" : "hh:mm a"));
                    String[] parts = dateTime.split(" ");

                    // A 12-hour time carries an am/pm marker as a third part
                    if (dateTime.contains(getResources().getString(R.string.am)) || dateTime.contains(getResources().
                            getString(R.string.pm)))
                        makeColoredSnackbar(rootView, getResources().getString(R.string.row_dashboard_posposto, parts[0], parts[1] + " " + parts[2]), 5000,
                                getResources().getColor(R.color.md_teal_700), getResources().getColor(R.color.white))
                                .l();

                    else
                        makeColoredSnackbar(rootView, getResources().getString(R.string.row_dashboard_posposto, parts[0], parts[1]), 5000,
                                getResources().getColor(R.color.md_teal_700), getResources().getColor(R.color.white))
                                .l();
                }
            });

            // Toggles the special flag. The new drawable id is stored as the tag and then read
            // back into starState, so the next tap takes the other branch. A starState matching
            // neither id leaves the icon unchanged.
            specialIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Image resources are looked up by name at run time, while the tags and switch
                    // cases use the compiled R.drawable ids for the same names.
                    int tick = getResources().getIdentifier("ic_star_black_36dp",
                            "drawable", AgendaFragment.this.h().getPackageName());
                    int untick = getResources().getIdentifier("ic_star_border_black_36dp",
                            "drawable", AgendaFragment.this.h().getPackageName());
                    switch (starState) {
                        case R.drawable.ic_star_black_36dp: {
                            specialIcon.setImageResource(untick);
                            specialIcon.setTag(R.drawable.ic_star_border_black_36dp);
                            starState = (int) specialIcon.getTag();
                            specialIcon.startAnimation(outerFragment().starAnimation);
                            makeColoredSnackbar(rootView, getResources().
                                    getString(R.string.special_off), 1000,
                                    getResources().getColor(R.color.md_red_900), Color.WHITE)
                                    .l();
                                    specialIcon.setColorFilter(AgendaFragment.ToolbarHolder.this.outerFragment().getResources().getColor(R.color.md_grey_300));

                                    // Turning the star off greys it and stores 0, and turning it
                                    // on below colours it yellow and stores 1.
                                    outerFragment().database.setDeadlineSpecial(rowIndex, 0);
                        }break;
                        case R.drawable.ic_star_border_black_36dp:{

                                    specialIcon.setImageResource(tick);
                                    specialIcon.setTag(R.drawable.ic_star_black_36dp);
                                    starState = (int) specialIcon.getTag();
                                    specialIcon.startAnimation(outerFragment().starAnimation);
                                    makeColoredSnackbar(rootView, getResources().
                                            getString(R.string.special_on), 1000,
                                            getResources().getColor(R.color.md_teal_700), Color.WHITE)
                                            .l();
                                    specialIcon.setColorFilter(AgendaFragment.ToolbarHolder.this.outerFragment().getResources().getColor(R.color.md_yellow_600));

                                    outerFragment().database.setDeadlineSpecial(rowIndex, 1);
                            }break;

                        }
                    }
            });
                }

        /**
         * Parses both dates with the fragment's pattern and divides the absolute millisecond
         * difference by 86,400,000, truncating. The order of the arguments does not matter, and 36
         * hours apart gives 1. If either string fails to parse, the exception is logged and 0 is
         * returned.
         */
        public long daysBetween(String firstDate, String secondDate){

            long daysBetween = 0, differenceInMillis = 0;
            Date firstDate2 = new Date();
            Date secondDate2 = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat(AgendaFragment.this.dateFormat);
            try {
                firstDate2 = dateFormat.parse(firstDate);
                secondDate2 = dateFormat.parse(secondDate);
                differenceInMillis = Math.abs(firstDate2.getTime() - secondDate2.getTime());
                daysBetween = (differenceInMillis / (1000 * 60 * 60 * 24));


            } catch (Exception ex) {
                Log.d("exception:", "Errore durante la formattazione della data" + ex.getStackTrace());
            }

            return daysBetween;

        }

        /**
         * Lets listener code reach the enclosing fragment's members from inside this holder.
         */
        final AgendaFragment outerFragment() {
            return AgendaFragment.this;
        }

    }

    /**
     * Holder with no bound views, so its layout is shown as it is inflated.
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View view) {
            super(view);
        }
    }

}

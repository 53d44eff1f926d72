/*
 * Shows the agenda list of events and lets the user postpone an event's due date through a date
 * picker. EventRowHandler is a RecyclerView adapter over the shared events list. In that list a
 * null entry renders as a loading row, and scrolling near the end asks a Callback for more items.
 * Confirming a status change stores the chosen event's id, due date and mode in handler fields, or
 * in a fragment argument bundle on older platforms. The picked date then either schedules an exact
 * alarm and writes notification records, or updates the stored record and may offer to start
 * ServiceDuplicate. Both paths format the date according to the fragment's dateFormat field and
 * finish by calling refreshData.
 */
package com.melrenix.memospeo.layout;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.storage.DatabaseHelper;
import app.shared.core.data.model.event.EventDetail;
import app.shared.core.data.model.event.EventRecord;
import app.shared.core.data.model.notification.EventNotification;
import app.shared.core.data.model.settings.Config;
import app.shared.core.data.model.settings.DisplayPreference;
import app.callback.Callback;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.melrenix.memospeo.NotificationManagment.NotificationBarAlarm;
import com.melrenix.memospeo.NotificationManagment.ServiceDuplicate;
import com.melrenix.memospeo.R;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Fragment that owns the event list, the database helper and the display settings that the inner
 * adapters and picker read directly as enclosing-instance state.
 */
public class AgendaFragment extends Fragment implements View.OnClickListener, c.b.a.a.h.c_2, c.b.a.a.h.d {
    /**
     * Shared by the adapters: getItemCount, getItemViewType, removeEvent and confirmStatusChange
     * all index into this same list, so positions must match what the adapter last displayed.
     */
    private List<EventRecord> events = new ArrayList<>();
    Context context;
    EventItemAdapter adapter;
    View rootView;
    // Variables
    String dateFormat;
    // Widgets
    RelativeLayout emptyStateLayout;
    NavigationView navigationView;
    LinearLayoutCompat emptyLayout;
    LinearLayoutCompat filterBar;
    LinearLayoutCompat actionBar;
    LinearLayoutCompat filterLayout;
    LinearLayoutCompat contentBar;
    TextView filterProText;
    TextView emptyText;
    //Database Related
    DatabaseHelper database;
    String [] monthNames;
    //Other Variables
    int selectedTextColor;
    HorizontalScrollView scrollView;

    //this class is responsible for showing the loading item at the end of the recyclerview
    class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View view) {
            super(view);
        }
    }

    //this class is responsible for showing a menu where the user can select a new date for the event
    class RepeatDateHandler extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DatePickerDialog.OnDateSetListener {
        /**
         * These fields belong to the enclosing handler; the nested picker fragment writes the
         * formatted date into eventTitle, so it is shared state rather than a picker local.
         */
        int mode;
        String eventTitle;
        String dueDate;
        String pendingDate;
        private Callback dataSource;
        private boolean loading;
        /**
         * Number of rows from the end at which more data would be requested, matching the
         * threshold used by EventRowHandler.
         */
        private int visibleThreshold = 5;
        private int firstVisibleItem, firstVisible;

        //this class is responsible for showing a date picker dialog
        @SuppressLint("ValidFragment")
        public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
            /**
             * The next three fields are filled from the argument bundle in onCreateDialog and read
             * later in applyPickedDate, so the bundle must be set before the dialog is created.
             */
            String expiryDate;
            int rowIndex;
            int evasione;

            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                // Use the current date as the default date in the picker
                final Calendar calendar = Calendar.getInstance();
                // The picker opens on today's date; Calendar.MONTH is zero-based, which is why
                // applyPickedDate adds one.
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // getArguments() must return a bundle holding INDEX_ROW, DATA_SCADENZA and
                // EVASIONE; absent int keys read as 0, which would select the notification-only
                // path.
                rowIndex = (getArguments().getInt("INDEX_ROW"));
                expiryDate = getArguments().getString("DATA_SCADENZA");
                evasione = getArguments().getInt("EVASIONE");

                return new DatePickerDialog(getActivity(), this, year, month, day);
            }

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Delegates so the same date handling can be run without going through the dialog
                // callback.
                applyPickedDate(year, month, day);
            }

            /**
             * Builds a zero-padded dd-MM-yyyy string from picker values, then reformats it to the
             * display pattern and converts it to a timestamp. For example, day 5 with month 2
             * yields "05-03-" plus the year, because month is zero-based and month < 9 means a
             * single-digit calendar month.
             */
            public void applyPickedDate(int year, int month, int day){
                if(day < 10 && month < 9) {
                    eventTitle = "0" + day + "-0" + (month + 1) + "-" + year;
                }else if(day < 10){
                    eventTitle = "0" + day + "-" + (month + 1) + "-" + year;
                }else if(month < 9){
                    eventTitle = "" + day + "-0" + (month + 1) +"-" + year;
                }else{
                    eventTitle = "" + day + "-" + (month + 1) + "-" + year;
                }

                long newDate = 0;
                //if the device has a language setted on dd-MM-yyyy format we will notify the user in this format; elsewhere we use yyyy-MM-dd format
                if(dateFormat.equals("dd-MM-yyyy")){
                    DateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy");
                    DateFormat targetFormat = new SimpleDateFormat("dd-MM-yyyy");
                    Date date = null;
                    try {
                        date = originalFormat.parse(eventTitle);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    eventTitle = targetFormat.format(date);
                    newDate = parseTimestamp2(eventTitle, dateFormat).getTime();
                }else{
                    DateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy");
                    DateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = null;
                    try {
                        date = originalFormat.parse(eventTitle);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    eventTitle = targetFormat.format(date);
                    newDate = parseTimestamp2(eventTitle, dateFormat).getTime();
                }

                //a postpone of type 0 only schedules a new notification; otherwise the event record is updated
                if(evasione == 0){
                    int formatValue = 0;
                    // Each of these loops keeps the value from the last row returned, and leaves
                    // the 0 or null default when the query is empty.
                    for (DisplayPreference displayPreference : database.getDisplayPreferences()){
                        formatValue = displayPreference.getTimeFormat();
                    }
                    int fromWhen = 0;
                    for (EventDetail eventDetail : database.getEventDetails(rowIndex)){
                        fromWhen = eventDetail.getNotifyFrom();
                    }
                    String dateFormatInput = "";
                    // Time format preference 0 selects a 24-hour pattern, any other value a
                    // 12-hour pattern with AM/PM marker; this must match how convertTimeFormat
                    // renders the configured notification time.
                    if(formatValue == 0){
                        dateFormatInput = "HH:mm";
                    }else{
                        dateFormatInput = "hh:mm a";
                    }
                    Calendar calendar2 = Calendar.getInstance();
                    // fromWhen indexes this resource array of lead times, so the stored
                    // notify-from value must be within the array's bounds.
                    int[] notificationDurate = getResources().getIntArray(R.array.inizia_notifica_giorni_scadenza_timestamp);
                    String notificationTime = null;
                    for(Config config : database.getConfigs()){
                        notificationTime = config.getNotificationTime();
                    }
                    String stringDate = eventTitle + " " + convertTimeFormat(notificationTime);
                    // Combines the picked date and the configured notification time, parsed with
                    // the matching combined pattern, into the instant the event is due to be
                    // notified.
                    long preInnerDate = parseTimestamp(stringDate, dateFormat + " " + dateFormatInput);

                    // Subtracting the lead time gives when the alarm should fire; if that instant
                    // is already past, only a toast is shown and nothing is scheduled or stored.
                    long dummyDate = preInnerDate - notificationDurate[fromWhen];

                    if(dummyDate < System.currentTimeMillis()){
                        Toast.makeText(getActivity(), getResources().getString(R.string.toast_snack_notifica_non_inviata_dialog), Toast.LENGTH_LONG).show();
                    }else{
                        Intent notificationIntent = new Intent(getActivity(), NotificationBarAlarm.class);
                        notificationIntent.putExtra("index", rowIndex);
                        // The event's row index serves both as the broadcast request code and as
                        // the "index" extra; FLAG_CANCEL_CURRENT replaces any pending alarm intent
                        // previously made for the same event.
                        PendingIntent broadcast = PendingIntent.getBroadcast(getActivity(), rowIndex, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager http = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                        http.setExact(0, dummyDate, broadcast);

                        refreshData(eventTitle);

                        // The alarm is set before these writes, so a failing write leaves a
                        // scheduled alarm behind. The notification row stores the pre-offset due
                        // instant, not the alarm time.
                        database.insertRecord(0, rowIndex, newDate, 0, 0);
                        database.addNotification(rowIndex, Long.toString(preInnerDate), 0, 1);
                        database.updateNotificationTime(rowIndex, convertTimeFormat(notificationTime));
                        database.updateNotificationFlag(rowIndex, 0);

                        Toast.makeText(getActivity(), getResources().getString(R.string.toast_snack_effettuata), Toast.LENGTH_LONG).show();
                        refreshWidgets();
                    }
                }else{
                    //getting the records to perform operation on them when needed
                    int type = 0;
                    int duplicate = 0;
                    // Only the last notification row's type and duplicate flag are used; with no
                    // rows both stay 0, so no alarm is cancelled and no repeat is offered.
                    for (EventNotification eventNotification : database.getNotifications("index", rowIndex)){
                        type = eventNotification.getType();
                        duplicate = eventNotification.getDuplicate();
                    }
                    // Type 2 notifications have an alarm that cancelAlarm clears before the record
                    // moves to the new date.
                    if(type == 2){
                        cancelAlarm(rowIndex);
                    }
                    database.updateEventState(rowIndex, 0);
                    // The old due date is the DATA_SCADENZA string parsed with dateFormat, so it
                    // must have been formatted with the same pattern when the bundle was built.
                    database.updateRecord(evasione, rowIndex, parseTimestamp2(expiryDate, dateFormat).getTime(), newDate);
                    // A duplicate flag of 1 asks the user whether to repeat the event. Yes starts
                    // ServiceDuplicate for this index and refreshes widgets; No does nothing.
                    if(duplicate == 1){
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                        builder2.setMessage(getResources().getString(R.string.toast_snack_ripeti)).setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(context, ServiceDuplicate.class);
                                intent.putExtra("index", rowIndex);
                                context.startService(intent);
                                refreshWidgets();
                            }
                        }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
                    }
                }
                // Runs on every path, including when the reminder was rejected as already past.
                refreshData(expiryDate);
            }

        }
    }

    //this class is responsible for showing a menu where the user can select a new date for the event
    class EventRowHandler extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DatePickerDialog.OnDateSetListener {
        /**
         * Receives onLoadMore when scrolling nears the end; it may be null, in which case the
         * scroll check still marks loading as expanded.
         */
        private Callback preferences;
        int pageSize;
        String label;
        String dueDate;
        /**
         * pageSize, dueDate, selectedDate and evasione are handler-wide state. confirmStatusChange
         * sets pageSize to an event id, and onDateSet reads them, so the last confirmed event is
         * the one a later date pick acts on.
         */
        String selectedDate;
        int evasione;
        private boolean expanded;
        private int visibleThreshold = 5;
        private int accentColor, dayOffset;
        int position;

        /**
         * Attaches a scroll listener that needs the RecyclerView to already use a
         * LinearLayoutManager, since the cast happens here in the constructor.
         */
        public EventRowHandler(RecyclerView view, int index){
            position = index;
            final LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
            view.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Despite their names, accentColor holds the total item count and dayOffset
                    // the last visible position. With 20 items and the last visible at 15, 20 <=
                    // 15 + 5 triggers a load.
                    accentColor = layoutManager.getItemCount();
                    dayOffset = layoutManager.findLastVisibleItemPosition();

                    if (!expanded && (accentColor <= (dayOffset + visibleThreshold))) {
                        if (preferences != null)
                            preferences.onLoadMore();
                        // Set even when no callback is registered; while true, this listener
                        // requests no further loads.
                        expanded = true;
                    }
                }
            });
        }

        /**
         * Reads the id before removing the entry from the shared list, and returns it so the
         * caller can act on the stored record.
         */
        private int removeEvent(int position) {
            EventRecord forecast = events.get(position);

            int id = forecast.getId();
            events.remove(position);

            return id;
        }

        /**
         * Same date handling as applyPickedDate, but driven by handler fields: pageSize as the
         * event id, dueDate as the old due date and evasione as the mode. confirmStatusChange must
         * set these before showing the dialog.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            if(day < 10 && month < 9) {
                selectedDate = "0" + day + "-0" + (month + 1) + "-" + year;
            }else if(day < 10){
                selectedDate = "0" + day + "-" + (month + 1) + "-" + year;
            }else if(month < 9){
                selectedDate = "" + day + "-0" + (month + 1) +"-" + year;
            }else{
                selectedDate = "" + day + "-" + (month + 1) + "-" + year;
            }

            long newDate = 0;
            //if the device has a language setted on dd-MM-yyyy format we will notify the user in this format; elsewhere we use yyyy-MM-dd format
            if(dateFormat.equals("dd-MM-yyyy")){
                DateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy");
                DateFormat targetFormat = new SimpleDateFormat("dd-MM-yyyy");
                Date date = null;
                try {
                    date = originalFormat.parse(selectedDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                selectedDate = targetFormat.format(date);
                newDate = parseTimestamp2(selectedDate, dateFormat).getTime();
            }else{
                DateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy");
                DateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;
                try {
                    date = originalFormat.parse(selectedDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                selectedDate = targetFormat.format(date);
                newDate = parseTimestamp2(selectedDate, dateFormat).getTime();
            }

            //a postpone of type 0 only schedules a new notification; otherwise the event record is updated
            if(evasione == 0){
                int formatValue = 0;
                for (DisplayPreference displayPreference : database.getDisplayPreferences()){
                    formatValue = displayPreference.getTimeFormat();
                }
                int fromWhen = 0;
                for (EventDetail eventDetail : database.getEventDetails(pageSize)){
                    fromWhen = eventDetail.getNotifyFrom();
                }
                String dateFormatInput = "";
                if(formatValue == 0){
                    dateFormatInput = "HH:mm";
                }else{
                    dateFormatInput = "hh:mm a";
                }
                Calendar calendar = Calendar.getInstance();
                int[] notificationDurate = getResources().getIntArray(R.array.inizia_notifica_giorni_scadenza_timestamp);
                String notificationTime = null;
                for(Config config : database.getConfigs()){
                    notificationTime = config.getNotificationTime();
                }
                String stringDate = selectedDate + " " + convertTimeFormat(notificationTime);
                // Date and configured time parsed with the combined pattern give the due instant;
                // the lead time from notificationDurate[fromWhen] is subtracted to get the alarm
                // time.
                long preInnerDate = parseTimestamp(stringDate, dateFormat + " " + dateFormatInput);

                long dummyDate = preInnerDate - notificationDurate[fromWhen];

                if(dummyDate < System.currentTimeMillis()){
                    Toast.makeText(getActivity(), getResources().getString(R.string.toast_snack_notifica_non_inviata_dialog), Toast.LENGTH_LONG).show();
                }else{
                    Intent notificationIntent = new Intent(getActivity(), NotificationBarAlarm.class);
                    notificationIntent.putExtra("index", pageSize);
                    // The event id is the request code, so a new alarm for the same event replaces
                    // the previous pending broadcast.
                    PendingIntent broadcast = PendingIntent.getBroadcast(getActivity(), pageSize, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager http = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                    http.setExact(0, dummyDate, broadcast);

                    refreshData(selectedDate);

                    database.insertRecord(0, pageSize, newDate, 0, 0);
                    database.addNotification(pageSize, Long.toString(preInnerDate), 0, 1);
                    database.updateNotificationTime(pageSize, convertTimeFormat(notificationTime));
                    database.updateNotificationFlag(pageSize, 0);

                    Toast.makeText(getActivity(), getResources().getString(R.string.toast_snack_effettuata), Toast.LENGTH_LONG).show();
                    refreshWidgets();
                }
            }else{
                int type = 0;
                int duplicate = 0;
                //getting the records to perform operation on them when needed
                for (EventNotification eventNotification : database.getNotifications("index", pageSize)){
                    type = eventNotification.getType();
                    duplicate = eventNotification.getDuplicate();
                }
                if(type == 2){
                    cancelAlarm(pageSize);
                }
                database.updateEventState(pageSize, 0);
                // The previous due date is recovered by parsing the dueDate string that
                // confirmStatusChange formatted with the same dateFormat.
                database.updateRecord(evasione, pageSize, parseTimestamp2(dueDate, dateFormat).getTime(), newDate);
                if(duplicate == 1){
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                    builder2.setMessage(getResources().getString(R.string.toast_snack_ripeti)).setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(context, ServiceDuplicate.class);
                            intent.putExtra("index", pageSize);
                            context.startService(intent);
                            refreshWidgets();
                        }
                    }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
                }
            }
            // Always refreshes using the old due date string, whichever branch ran.
            refreshData(dueDate);
        }

        private int getEventId(int position) {
            EventRecord forecast = events.get(position);

            return forecast.getId();
        }

        //asks the user whether the event should be postponed and opens a date picker on confirmation
        private int confirmStatusChange(int position, final int completed) {
            // The due date is formatted once here and captured by the dialog listener, so the
            // picker later receives the value as it was when the dialog opened.
            final EventRecord forecast = events.get(position);
            final String dueDate = formatTimestamp(forecast.getDueDate(), dateFormat);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(R.string.toast_snack_modifica_stato_evento, forecast.getTitle(), formatTimestamp(forecast.getDueDate(), dateFormat))).setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PostponeDatePickerFragment pickerFragment = new PostponeDatePickerFragment();
                    // On API 26 and later the handler itself is the date listener, with state
                    // passed through fields. On older versions the same values travel in an
                    // argument bundle to PostponeDatePickerFragment instead.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        final Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
                        // Initialize a new date picker dialog fragment
                        DatePickerDialog dpd = new DatePickerDialog(getContext(), EventRowHandler.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                        // These assignments must happen before show(), because onDateSet reads
                        // them when the user picks a date.
                        pageSize = forecast.getId();
                        EventRowHandler.this.dueDate = dueDate;
                        evasione = 1;
                        dpd.show();
                    }else{
                        Bundle args = new Bundle();
                        args.putInt("INDEX_ROW", forecast.getId());
                        args.putString("DATA_SCADENZA", dueDate);
                        args.putInt("EVASIONE", 1);
                        pickerFragment.setArguments(args);
                        pickerFragment.show(getFragmentManager(), "DatePicker");
                        getActivity().showDialog(0);
                    }
                }
            }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining only shows a red snackbar; no record or alarm is touched.
                    makeColoredSnackbar(rootView, getResources().getString(R.string.toast_snack_operazione_annullata), Snackbar.LENGTH_LONG, getResources().getColor(R.color.md_red_900), Color.WHITE).l();
                }
            }).setIcon(android.R.drawable.ic_dialog_alert).show();

            // Returns as soon as the dialog is shown, before the user answers, so the id does not
            // reflect the choice made.
            return events.get(position).getId();
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty rather than failing.
            return events == null ? 0 : events.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Null entries mark the loading placeholder (type 1); every real event is type 0.
            return events.get(position) == null ? 1 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 inflates the event row into a ToolbarHolder and type 1 the loading layout;
            // any other type returns null.
            if (viewType == 0) {
                View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.row_panoramica_new, parent, false);
                return new ToolbarHolder(itemView);
            } else if (viewType == 1) {
                View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_loading_item, parent, false);
                return new LoadingViewHolder(itemView);
            }

            return null;
        }
    }
}

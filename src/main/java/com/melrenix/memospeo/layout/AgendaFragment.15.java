/*
 * Shows an agenda of deadline cards and lets the user act on each one through its icons and a date
 * picker. The nested adapter's view holder reads settings, notification details and event
 * notifications from DatabaseHelper. Its click handlers build date and time strings with the
 * shared dateFormat pattern and show colored snackbars on rootView. The date picker's arguments
 * choose between two paths: rescheduling a deadline with a new exact alarm for
 * NotificationBarAlarm, or closing the event and optionally asking ServiceDuplicate for its next
 * occurrence. Each loop over database rows keeps only the last row's value. Every alarm time is a
 * deadline date plus a time of day, minus an offset taken from an integer resource array indexed
 * by the stored interval.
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
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.storage.DatabaseHelper;
import com.data.app.core.model.event.EventDetail;
import com.data.app.core.model.event.EventRecord;
import com.data.app.core.model.notification.EventNotification;
import com.data.app.core.model.settings.Config;
import com.data.app.core.model.settings.DisplayPreference;
import com.melrenix.memospeo.NotificationManagment.NotificationBarAlarm;
import com.melrenix.memospeo.NotificationManagment.ServiceDuplicate;
import com.melrenix.memospeo.R;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Hosts the card adapter; the nested classes reach the fragment's fields (database, dateFormat,
 * rootView, context, starAnimation) directly, so those must be set before any card is bound or
 * clicked.
 */
public class AgendaFragment extends Fragment implements View.OnClickListener, c.b.a.a.h.c_2, c.b.a.a.h.d {

    int[] primaryValues;
    int[] secondaryValues;
    Context context;
    /**
     * Played on the star icon each time the special flag is toggled.
     */
    Animation starAnimation;
    TextView dayCountLabel;
    HorizontalScrollView scrollView;
    LinearLayoutCompat filterLayout;
    /**
     * Anchor view for every snackbar the card icons show; a null value here would break all of
     * those handlers.
     */
    LinearLayoutCompat linearData;
    EventItemAdapter adapter;
    DatabaseHelper database;
    TextView emptyText;
    /**
     * Pattern used to parse and format every stored deadline date; the date picker only recognises
     * "dd-MM-yyyy" and treats any other value as a yyyy-MM-dd layout.
     */
    String dateFormat;
    String[] monthNames;
    LinearLayoutCompat filterBar, filterValue;
    ArrayList<Integer> eventIds, eventIds2;
    View rootView;

    /**
     * Custom adapter for the dashboard card.
     */
    public class EventItemAdapter extends RecyclerView.Adapter<EventItemAdapter.ItemViewHolder> implements DatePickerDialog.OnDateSetListener {
        /**
         * Date text written by the date picker, first padded as dd-MM-yyyy and then rewritten in
         * the layout that dateFormat expects.
         */
        String label;
        String secondLabel;
        int firstNumber;
        int secondNumber;
        String thirdLabel;
        ArrayList<EventRecord> listItems;
        boolean isLarge;

        @SuppressLint("ValidFragment")
        public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
            /**
             * Taken from the dialog arguments in onCreateDialog, so they are only valid once the
             * dialog has been created; onDateSelected relies on them.
             */
            int rowIndex;
            String scadenzaDate;
            /**
             * Zero means reschedule; any other value means close the event, and the value is
             * stored as the closing status.
             */
            int evasioneTipo;

            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {

                // The picker always opens on today's date, not on the deadline being edited.
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                // Reads the row id, the current deadline text and the action type by key; all
                // three must be present in the arguments.
                rowIndex = m().getInt("INDEX_ROW");
                scadenzaDate = m().getString("DATA_SCADENZA");
                evasioneTipo = m().getInt("EVASIONE");

                return new DatePickerDialog(h(), this, year, month, day);
            }

            // Stores the picked date, then either reschedules the notification or closes the event
            public void onDateSelected(int year, int month, int day) {

                // Pads day and month to two digits; month is zero-based, so month < 9 means the
                // shown month (month + 1) is a single digit. Example: day 5, month 2 gives
                // "05-03-" followed by the year, while month 9 gives "10".
                if (day < 10 && month < 9) {
                    label = "0" + day + "-" + "0" + (month + 1) + "-" + "" + year;
                } else if (day < 10) {
                    label = "0" + day + "-" + (month + 1) + "-" + "" + year;
                } else if (month < 9) {
                    label = day + "-" + "0" + (month + 1) + "-" + "" + year;
                } else {
                    label = day + "-" + (month + 1) + "-" + "" + year;
                }

                long milliseconds;

                // Both branches round-trip the label through SimpleDateFormat. The dd-MM-yyyy
                // branch keeps the layout; the other rewrites it as yyyy-MM-dd before parsing with
                // dateFormat. milliseconds is that day at midnight in the default time zone.
                if (dateFormat.equals("dd-MM-yyyy")) {
                    SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");
                    Date date;
                    try {
                        date = inputFormat.parse(label);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        date = null;
                    }
                    label = inputFormat.format(date);
                    milliseconds = parseTimestamp2(label, dateFormat).getTime();
                } else {
                    SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");
                    SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date date;
                    try {
                        date = inputFormat.parse(label);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        date = null;
                    }
                    label = outputFormat.format(date);
                    milliseconds = parseTimestamp2(label, dateFormat).getTime();
                }

                // Reschedule path: recomputes the notification time for the new date and arms a
                // new alarm.
                if (evasioneTipo == 0) {
                    int hour = 0;

                    // A time-format setting of 0 selects 24-hour "HH:mm"; any other value selects
                    // 12-hour "hh:mm a". When several settings rows exist, the last one wins.
                    for (DisplayPreference pref : database.listGeneralSettings()) {
                        hour = pref.getTimeFormat();
                    }
                    int notificaIntervallo = 0;

                    // The stored interval is an index into the offset array below and must lie
                    // within its bounds, or the lookup throws ArrayIndexOutOfBoundsException.
                    for (EventDetail detail : database.listNotificationsByDeadline(rowIndex)) {
                        notificaIntervallo = detail.getNotificationInterval();
                    }
                    String formatoOrario;
                    String orario = null;

                    if (hour == 0) {
                        formatoOrario = "HH:mm";
                    } else {
                        formatoOrario = "hh:mm a";
                    }
                    Calendar.getInstance();

                    int timestamp[] = getResources().getIntArray(R.array.inizia_notifica_giorni_scadenza_timestamp);

                    // The global notification time of day comes from the last
                    // notification-settings row; it stays null when there are none.
                    for (Config config : database.listNotificationSettings()) {
                        orario = config.getNotificationTime();
                    }
                    final String scadenzaTime = orario;
                    // Joins the new date and the time of day, then parses them with the matching
                    // combined pattern, for example "dd-MM-yyyy HH:mm".
                    final String selectedScadenza = label + " " + convertTimeFormat(scadenzaTime);
                    final long tempestampScadenza = parseToMillis(selectedScadenza, dateFormat + " " + formatoOrario);
                    // The alarm fires before the deadline by the offset entry; if that entry were
                    // 3600000, the alarm would fire one hour early. Entries come from an int
                    // array, so no offset can exceed Integer.MAX_VALUE ms, about 24.8 days.
                    final long tempestampSelected = tempestampScadenza - timestamp[notificaIntervallo];

                    // An alarm time already in the past arms nothing and persists nothing; only
                    // the toast is shown. refreshForDate at the end still runs.
                    if (tempestampSelected < System.currentTimeMillis()) {
                        Toast.makeText(h(), getResources().getString(R.string.toast_snack_notifica_non_inviata_dialog), Toast.LENGTH_LONG).show();
                    } else {
                        Intent notificationIntent = new Intent(h(), NotificationBarAlarm.class);
                        notificationIntent.putExtra("index", rowIndex);
                        // The request code is the row id and the flag is FLAG_CANCEL_CURRENT, so a
                        // pending broadcast with the same request code and intent is replaced
                        // rather than duplicated.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(h(), rowIndex, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager alarmManager = (AlarmManager) h().getSystemService(Context.ALARM_SERVICE);
                        // RTC_WAKEUP uses wall-clock time and wakes the device, so the value must
                        // be absolute epoch milliseconds.
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, tempestampSelected, pendingIntent);

                        // The database writes follow the alarm: the new deadline day, the full
                        // deadline timestamp as a string, the normalised time of day and a reset
                        // notified flag of 0.
                        refreshForDate(label);
                        database.updateDeadlineStatusWithFrequency(0, rowIndex, milliseconds, 0L, 0);
                        database.updateEventTimestampAndType(rowIndex, Long.toString(tempestampScadenza), 0, 1);
                        database.setNotificationTime(rowIndex, convertTimeFormat(scadenzaTime));
                        database.setEventNotified(rowIndex, 0);

                        Toast.makeText(h(), getResources().getString(R.string.toast_snack_effettuata), Toast.LENGTH_LONG).show();
                        refreshWidget();
                    }

                } else {
                    // Close path: marks the event inactive and records the closing date; a
                    // repeating event can then ask for a new copy.
                    int notificationType = 0, repeatType = 0;

                    // Here notificationType comes from getStatus(), and a status of 2 marks an
                    // alarm that must be cancelled. The neutral icon handler reads getType()
                    // instead.
                    for (EventNotification notification : database.listEventNotifications("index", rowIndex)) {
                        notificationType = notification.getStatus();
                        repeatType = notification.getRepeatMode();
                    }

                    if (notificationType == 2) {
                        // cancel the pending appointment alarm
                        cancelAlarm(rowIndex);
                    }

                    database.setEventActive(rowIndex, 0);

                    // The original deadline is parsed from the argument text. Both that deadline
                    // and the picked date are stored together with the closing type.
                    long evasioneDate = parseTimestamp2(scadenzaDate, dateFormat).getTime();
                    database.updateDeadlineStatus(evasioneTipo, rowIndex, evasioneDate, milliseconds);

                    // Repeat mode 1 builds an AlertDialog whose si listener sends the row id to
                    // ServiceDuplicate and then refreshes the widget; the no listener is empty.
                    if (repeatType == 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(h());
                        builder.a(getResources().getString(R.string.toast_snack_ripeti));
                        builder.b(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int i) {
                                // Uses the fragment's context field rather than the host activity,
                                // so the service start depends on that field being set.
                                Intent intent = new Intent(context, ServiceDuplicate.class);
                                intent.putExtra("index", rowIndex);
                                context.startService(intent);
                                refreshWidget();
                            }
                        });

                        builder.a(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int i) {
                            }
                        });
                        builder.a(android.R.drawable.ic_dialog_alert);
                        builder.c();
                    }
                }

                // Runs on every path, including the too-early reschedule, and refreshes by the
                // original deadline text rather than the new label.
                refreshForDate(scadenzaDate);
            }

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                onDateSelected(year, month, day);
            }
        }

        /**
         * Holds one card's views plus its row state. The click listeners read that state at click
         * time, so it must match the row the holder currently shows.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            int itemPosition;
            String eventTitle;
            String eventType;
            String completedLabel;
            /**
             * Deadline text in the dateFormat layout; the neutral and expired handlers concatenate
             * or compare it directly.
             */
            String dueDate;
            long eventTimestamp;
            /**
             * Database row id that every handler passes to DatabaseHelper.
             */
            public int rowId;
            /**
             * Holds a drawable resource id (the full or the empty star), not a boolean. The
             * special toggle compares it against those two ids.
             */
            int starState;
            String eventNote;
            String eventPlace;
            int eventFrequency;
            public TextView titleView;
            public TextView typeView;
            public TextView dueDayView;
            public TextView dueMonthView;
            public TextView dueWeekdayView;
            public TextView dueYearView;
            LinearLayoutCompat leftDataLayout;
            LinearLayoutCompat rightDataLayout;
            TextView priorityView;
            public TextView timeView;
            public TextView notifyView;
            public TextView contactsView;
            public TextView placeView;
            public TextView notesView;
            public TextView frequencyView;
            ImageView specialIcon;
            Toolbar cardToolbar;
            CardView typeCard;
            ImageView evadedIcon;
            ImageView expiredIcon;
            ImageView neutralIcon;
            ImageView shareIcon;
            ImageView priorityIcon;
            RelativeLayout eventLayout;
            ImageView postponedIcon;
            ImageView firstImage;
            RelativeLayout contactsLayout;
            LinearLayoutCompat notesLayout;

            /**
             * Every id below must exist in the item layout; a missing view returns null, and the
             * listener setup further down would then throw NullPointerException.
             */
            public ItemViewHolder(View itemView) {
                super(itemView);

                titleView = (TextView) itemView.findViewById(R.id.textview_item_title);
                typeView = (TextView) itemView.findViewById(R.id.textview_tipologia);
                dueDayView = (TextView) itemView.findViewById(R.id.textview_scadenza);
                dueMonthView = (TextView) itemView.findViewById(R.id.textview_scadenza_mese);
                dueWeekdayView = (TextView) itemView.findViewById(R.id.textview_name_day);
                dueYearView = (TextView) itemView.findViewById(R.id.textview_scadenza_anno);
                leftDataLayout = (LinearLayoutCompat) itemView.findViewById(R.id.linear_data_left);
                rightDataLayout = (LinearLayoutCompat) itemView.findViewById(R.id.linear_data_right);
                priorityView = (TextView) itemView.findViewById(R.id.textview_priorita);
                timeView = (TextView) itemView.findViewById(R.id.textview_orario);
                notifyView = (TextView) itemView.findViewById(R.id.textview_notifica);
                contactsView = (TextView) itemView.findViewById(R.id.textview_contatti);
                placeView = (TextView) itemView.findViewById(R.id.textview_luogo);
                notesView = (TextView) itemView.findViewById(R.id.textview_note);
                frequencyView = (TextView) itemView.findViewById(R.id.textview_frequenza);
                specialIcon = (ImageView) itemView.findViewById(R.id.imageSpecial);
                cardToolbar = (Toolbar) itemView.findViewById(R.id.card_toolbar);
                typeCard = (CardView) itemView.findViewById(R.id.card_view_tipologia);
                evadedIcon = (ImageView) itemView.findViewById(R.id.image_notifica_evasa);
                expiredIcon = (ImageView) itemView.findViewById(R.id.image_notifica_scadenza);
                neutralIcon = (ImageView) itemView.findViewById(R.id.image_notifica_neutro);
                shareIcon = (ImageView) itemView.findViewById(R.id.image_share);
                priorityIcon = (ImageView) itemView.findViewById(R.id.image_priority);
                eventLayout = (RelativeLayout) itemView.findViewById(R.id.rl_event);
                postponedIcon = (ImageView) itemView.findViewById(R.id.image_notifica_posposto);
                firstImage = (ImageView) itemView.findViewById(R.id.ImageFirst);
                contactsLayout = (RelativeLayout) itemView.findViewById(R.id.rl_contatti);
                notesLayout = (LinearLayoutCompat) itemView.findViewById(R.id.row_note);

                priorityIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                //CARD SHARE
                shareIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Runtime storage permission applies only from Android M on; older
                        // versions share immediately because the permission was granted at
                        // install.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Request code 112 identifies this permission request in the host's
                            // result callback.
                            boolean hasStoragePermission = (androidx.core.content.a_2.a(h(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                            if (!hasStoragePermission) {
                                ActivityCompat.requestPermissions(h(), new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                }, 112);
                            }
                            if (hasStoragePermission()) {
                                shareCardImage(typeCard);
                            } else {
                                requestStoragePermission();
                            }
                        } else {
                            shareCardImage(typeCard);
                        }
                    }
                });

                //CARD NOTIZIA (NOTIFICA E APPUNTAMENTO)
                neutralIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Several lookups each scan the full row list and keep the last value.
                        // With no rows, the strings stay null and the ints stay 0.
                        String notificationTimeSelected = null;
                        for (EventDetail detail : database.listNotificationsByDeadline(rowId)) {
                            notificationTimeSelected = detail.getNotificationTime();
                        }

                        int formatTyime = 0;
                        for (DisplayPreference pref : database.listGeneralSettings()) {
                            formatTyime = pref.getTimeFormat();
                        }

                        String timeformatType;
                        if (formatTyime == 0) {
                            timeformatType = "HH:mm";
                        } else {
                            timeformatType = "hh:mm a";
                        }

                        int notificationType = 0;
                        for (EventNotification notification : database.listEventNotifications("index", rowId)) {
                            notificationType = notification.getType();
                        }

                        int notificaIntervallo = 0;
                        for (EventDetail detail : database.listNotificationsByDeadline(rowId)) {
                            notificaIntervallo = detail.getNotificationInterval();
                        }

                        String timeNow2 = null;
                        for (Config config : database.listNotificationSettings()) {
                            timeNow2 = config.getNotificationTime();
                        }

                        String selectedScadenza;
                        long tempestampScadenza;
                        // Type 2 (appointment) uses the event's own notification time; every other
                        // type uses the global time of day from the settings.
                        if (notificationType == 2) {
                            selectedScadenza = dueDate + " " + convertTimeFormat(notificationTimeSelected);
                            tempestampScadenza = parseToMillis(selectedScadenza, dateFormat + " " + timeformatType);
                        } else {
                            selectedScadenza = dueDate + " " + convertTimeFormat(timeNow2);
                            tempestampScadenza = parseToMillis(selectedScadenza, dateFormat + " " + timeformatType);
                        }

                        // Appointments and deadline notifications use separate offset arrays, both
                        // indexed by the same stored interval.
                        final int timestampAppuntamento[] = getResources().getIntArray(R.array.timestamp_appuntamento);
                        final int timestampNotifica[] = getResources().getIntArray(R.array.inizia_notifica_giorni_scadenza_timestamp);

                        long tempestampSelected;
                        if (notificationType == 2) {
                            tempestampSelected = tempestampScadenza - timestampAppuntamento[notificaIntervallo];
                        } else {
                            tempestampSelected = tempestampScadenza - timestampNotifica[notificaIntervallo];
                        }

                        // The time of day uses the display time pattern. The date uses
                        // formatTimestamp, which is passed seconds, so the milliseconds are
                        // divided by 1000.
                        String notificaSelez = new SimpleDateFormat(timeformatType).format(new Date(tempestampSelected));
                        String notificaSelezDate = formatTimestamp(tempestampSelected / 1000, dateFormat);

                        // A status of 0 means no notification is pending, so the red overdue
                        // message is shown instead of a time.
                        int notifyOrNot = 0;
                        for (EventNotification notification : database.listEventNotifications("index", rowId)) {
                            notifyOrNot = notification.getStatus();
                        }

                        if (notifyOrNot == 0) {//TIPO 0
                            makeColoredSnackbar(rootView, getResources().getString(R.string.row_dashboard_scaduto_no_chiuso), 10000, getResources().getColor(R.color.md_red_900), getResources().getColor(R.color.white)).l();
                        } else {
                            if (notificationType == 2) {//TIPO NOTIFICA APPUNTAMENTO
                                makeColoredSnackbar(rootView, getResources().getString(R.string.row_dashboard_in_scadenza, dueDate, convertTimeFormat(notificaSelez)), 10000, getResources().getColor(R.color.md_teal_700), getResources().getColor(R.color.white)).l();
                            } else { // TIPO NOTIFICA SCADENZA
                                // For deadline notifications the date shifts back by the offset,
                                // while the time shown remains the configured time of day.
                                makeColoredSnackbar(rootView, getResources().getString(R.string.row_dashboard_in_scadenza, notificaSelezDate, convertTimeFormat(timeNow2)), 10000, getResources().getColor(R.color.md_teal_700), getResources().getColor(R.color.white)).l();
                            }
                        }
                    }
                });
                //CARD NOTIZIA (NOTIFICA SCADENZA)
                expiredIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Today's date is formatted with the same pattern as dueDate, so
                        // daysBetween compares two strings in one layout.
                        String stringDate = new SimpleDateFormat(dateFormat).format(new Date());

                        makeColoredSnackbar(rootView, getResources().getString(R.string.row_dashboard_scaduto, daysBetween(stringDate, dueDate)), 10000, getResources().getColor(R.color.md_red_900), getResources().getColor(R.color.white)).l();
                    }
                });

                //CARD NOTIZIA (NOTIFICA EVASA)
                evadedIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // completedLabel supplies the completion text for this message.
                        makeColoredSnackbar(rootView, getResources().getString(R.string.row_dashboard_effettuato, completedLabel), 10000, getResources().getColor(R.color.md_teal_700), getResources().getColor(R.color.white)).l();
                    }
                });

                //CARD NOTIZIA (NOTIFICA POSPOSTA)
                postponedIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Stays 0 when the row has no event notifications. Long.parseLong throws
                        // NumberFormatException if the stored postponed time is null or not
                        // numeric.
                        long nuovoTimestamp = 0;
                        for (EventNotification not : database.listEventNotifications("index", rowId)) {
                            nuovoTimestamp = Long.parseLong(not.getPostponedTime());
                        }

                        int hour = 0;
                        for (DisplayPreference pref : database.listGeneralSettings()) {
                            hour = pref.getTimeFormat();
                        }

                        String formatoOrario;
                        if (hour == 0) {
                            formatoOrario = "HH:mm";
                        } else {
                            formatoOrario = "hh:mm a";
                        }
                        // Divided by 1000 because formatTimestamp is passed seconds.
                        String notificaTempoSelez = formatTimestamp(nuovoTimestamp / 1000, dateFormat + " " + formatoOrario);
                        // Splitting on spaces gives the date, the time and, in 12-hour format, a
                        // third part with the day-period marker. For example, a date followed by
                        // "09:30 PM" yields three parts.
                        String string[] = notificaTempoSelez.split(" ");

                        // The localized am/pm strings decide whether the third part exists and
                        // must be appended to the time.
                        if (notificaTempoSelez.contains(getResources().getString(R.string.am)) || notificaTempoSelez.contains(getResources().getString(R.string.pm))) {
                            makeColoredSnackbar(rootView, getResources().getString(R.string.row_dashboard_posposto, string[0], string[1] + " " + string[2]), 5000, getResources().getColor(R.color.md_teal_700), getResources().getColor(R.color.white)).l();
                        } else {
                            makeColoredSnackbar(rootView, getResources().getString(R.string.row_dashboard_posposto, string[0], string[1]), 5000, getResources().getColor(R.color.md_teal_700), getResources().getColor(R.color.white)).l();
                        }
                    }
                });

                //MARK SPECIAL
                specialIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // IDs from strings
                        int fullStarId = getResources().getIdentifier("ic_star_black_36dp", "drawable", h().getPackageName());
                        int emptyStarId = getResources().getIdentifier("ic_star_border_black_36dp", "drawable", h().getPackageName());

                        // Flips between full and empty star. The tag records the shown drawable
                        // id, and starState is refreshed from it so the next tap toggles back. If
                        // starState matches neither id, nothing happens.
                        if (starState == R.drawable.ic_star_black_36dp) {
                            specialIcon.setImageResource(emptyStarId);
                            specialIcon.setTag(R.drawable.ic_star_border_black_36dp);
                            starState = (int) specialIcon.getTag();
                            specialIcon.startAnimation(starAnimation);
                            makeColoredSnackbar(rootView, getResources().getString(R.string.special_off), 1000, getResources().getColor(R.color.md_red_900), -1).l();
                            specialIcon.setColorFilter(getResources().getColor(R.color.md_grey_300));
                            // Special flag 0 clears the mark in the database; 1 below sets it.
                            database.setDeadlineSpecial(rowId, 0);

                        } else if (starState == R.drawable.ic_star_border_black_36dp) {
                            specialIcon.setImageResource(fullStarId);
                            specialIcon.setTag(R.drawable.ic_star_black_36dp);
                            starState = (int) specialIcon.getTag();
                            specialIcon.startAnimation(starAnimation);
                            makeColoredSnackbar(rootView, getResources().getString(R.string.special_on), 1000, getResources().getColor(R.color.md_teal_700), -1).l();
                            specialIcon.setColorFilter(getResources().getColor(R.color.md_yellow_600));
                            database.setDeadlineSpecial(rowId, 1);
                        }
                    }
                });
            }
        }
    }

}

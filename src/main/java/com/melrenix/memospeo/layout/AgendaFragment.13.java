/*
 * Shows an agenda screen's category list and event rows, and lets the user move an event to a new
 * date picked in a date dialog. showStateDialog asks for confirmation, then stores the event id,
 * its old date string and mode 1 in adapter fields and opens a DatePickerDialog whose listener is
 * the adapter itself. onDateSet normalizes the picked day and then branches on mode. It either
 * schedules an exact reminder alarm and stores the new time, or marks the event inactive, records
 * the date move and may offer duplication. Both adapters share the fragment's database, context,
 * dateFormat and categoryIcons, and finish by refreshing the home-screen widget.
 */
package com.melrenix.memospeo.layout;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.storage.DatabaseHelper;
import com.app.data.local.model.category.ColorOption;
import com.app.data.local.model.settings.Config;
import com.app.data.local.model.settings.DisplayPreference;
import com.app.data.local.model.notification.EventNotification;
import com.app.data.local.model.event.EventDetail;
import com.app.data.local.model.event.EventRecord;
import com.melrenix.memospeo.NotificationManagment.NotificationBarAlarm;
import com.melrenix.memospeo.NotificationManagment.ServiceDuplicate;
import com.melrenix.memospeo.R;
import com.melrenix.memospeo.Widget.WidgetProvider;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The inner adapters read database, context, dateFormat, categoryIcons and rootView from this
 * fragment, so these must be set before either adapter is used.
 */
public class AgendaFragment extends Fragment implements View.OnClickListener, c.b.a.a.h.c_2, c.b.a.a.h.d {

    LinearLayoutCompat filterBar, filterPanelFive, filterLayout;
    FrameLayout frameContainer;
    TextView dayCountLabel, completedTabCount, emptyText, endText;
    DatabaseHelper database;
    Context context;
    /**
     * Compared against the literal dd-MM-yyyy in onDateSet; any other value makes the picked date
     * be rewritten as yyyy-MM-dd before it is parsed with this pattern.
     */
    String dateFormat;
    /**
     * Drawable resource ids indexed by each ColorOption's iconIndex, so every iconIndex must lie
     * inside this array.
     */
    int[] categoryIcons;
    View rootView;

    /**
     * The resource id 0 passed to super is never used for layout, because getView inflates
     * row_lista itself.
     */
    public class CategoryAdapter extends ArrayAdapter<ColorOption> {

        public CategoryAdapter(Context context, List<ColorOption> categories) {
            super(context, 0, categories);
        }

            //////////////// INIZIO creazione delle righe della lista ///////////////////
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Controllo per verificare se stiamo ricevendo l'oggetto o no

            if (convertView == null) {
                // Inflation happens only without a recycled row; a recycled view keeps its old
                // children, so every field below must be rewritten on each call or values from
                // another category would remain.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_lista, parent, false);
            }
            final ColorOption tint = getItem(position);
            TextView catTitle;
            catTitle = convertView.findViewById(R.id.text_category);

            TextView catCount;
            catCount = convertView.findViewById(R.id.text_category_count);

            ImageView catImage;
            catImage = convertView.findViewById(R.id.ImageFirst);

            ImageView imageviewBack;
            imageviewBack = convertView.findViewById(R.id.imageview_ico_back);

            catImage.setImageResource(categoryIcons[tint.iconIndex]);

            catImage.setColorFilter(tint.tintColor);

            // A fresh circle is built per row; all three gradient stops share tint.color, so the
            // radial gradient renders as one solid disc of that color, 200 by 200 with a 2-pixel
            // transparent stroke.
            GradientDrawable gradientDrawable = new GradientDrawable();

            // setColors needs API 16, so older devices skip it and the disc gets no tint color.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                gradientDrawable.setColors(new int[]{tint.color, tint.color, tint.color});
            }
            gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            gradientDrawable.setGradientRadius(100f);
            gradientDrawable.setShape(GradientDrawable.OVAL);
            gradientDrawable.setStroke(2, Color.TRANSPARENT);
            gradientDrawable.setSize(200, 200);
            // The md_white_1000 color is multiplied into the disc; with a pure white value every
            // channel stays unchanged.
            gradientDrawable.setColorFilter(ContextCompat.getColor(AgendaFragment.this.h(), R.color.md_white_1000), PorterDuff.Mode.MULTIPLY);

            imageviewBack.setImageDrawable(gradientDrawable);

            catTitle.setText(tint.label);
            // Concatenating with an empty string passes text; setText(int) would instead treat the
            // count as a string resource id.
            catCount.setText("" + tint.count);

            return convertView;
        }

            /////////////// FINE delle righe della lista  ///////////////////////////////////
    }

    public class EventItemAdapter extends RecyclerView.Adapter<EventItemAdapter.ItemViewHolder> implements DatePickerDialog.OnDateSetListener {

        ArrayList<EventRecord> items;
        boolean selectionMode;
        /**
         * filterType holds the event id set by showStateDialog; onDateSet uses it as the database
         * key and as the alarm request code.
         */
        int filterType;
        /**
         * dateFormatPattern holds the picked date string as it is normalized; pendingDate holds
         * the daysBetween string for the event's previous date, parsed back with dateFormat in
         * onDateSet.
         */
        String label, dateFormatPattern, pendingDate;
        /**
         * Selects the branch in onDateSet: 0 schedules a reminder, any other value deactivates the
         * event and moves its date; showStateDialog sets it to 1.
         */
        int mode;

        private int getEventId(int position) {
            return items.get(position).getId();
        }

        public EventItemAdapter(ArrayList<EventRecord> itemsList, boolean isSelectionMode) {

            items = itemsList;
            selectionMode = isSelectionMode;
        }

        /**
         * Removes the row from the backing list and returns its id; change notification to the
         * RecyclerView is left to the caller.
         */
        private int removeItem(int position) {
            int temp = items.get(position).getId();
            items.remove(position);

            return temp;

        }

        /**
         * When no widget is placed, no update is sent; otherwise listViewWidget is notified so
         * each widget's collection reloads its data.
         */
        public void refreshWidget() {
            ComponentName comp = new ComponentName(AgendaFragment.this.h(), WidgetProvider.class);
            int[] ids = AppWidgetManager.getInstance(AgendaFragment.this.h()).getAppWidgetIds(comp);
            Log.d("WIDGET_ACTIVE", "Number of widgets: " + ids.length);
            if (ids.length != 0) {
                // Obtenir l'instance de l'AppWidgetManager
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

                if (appWidgetManager != null) {
                    ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
                    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

                    // Notifica il cambiamento dei dati per la ListView del widget
                    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.listViewWidget);
                }
            }
        }
        /**
         * Rebuilds a broadcast PendingIntent with the same target class and request code as the
         * one registered in onDateSet; extras are not part of PendingIntent matching, so leaving
         * out the index extra still matches that alarm.
         */
        public void cancelAlarm(int eventIdx) {
            // Effettuare il recupero della PendingIntent
            PendingIntent pendingIntent;
            Intent customIntent = new Intent(AgendaFragment.this.h(), NotificationBarAlarm.class);
            pendingIntent = PendingIntent.getBroadcast(AgendaFragment.this.h(), eventIdx, customIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            // Recupero dell'AlarmManager
            AlarmManager alarmManager = (AlarmManager) AgendaFragment.this.h().getSystemService(Context.ALARM_SERVICE);
            // Annullare l'allarme
            alarmManager.cancel(pendingIntent);

        }

        /**
         * Splits a time packed as hours*100+minutes: 1430 gives 1430/100 = 14 hours and 1430 -
         * 1400 = 30 minutes, returned as {14, 30}.
         */
        public long[] toHourMinute(int timeDigits) {

            long hours = (long)(timeDigits / 100);
            long minutes = (int)(timeDigits - (hours * 100L));

            return new long[]{hours, minutes};
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

            // Formatta la data selezionata
            int eventYear = year;
            int eventMonth = month;
            int eventDay = dayOfMonth;

            // DatePicker months are zero-based, so month < 9 means displayed months 1 to 9, which
            // need a leading zero; day 5 with month 2 gives 05-03- followed by the year.
            if (eventDay < 10 && eventMonth < 9) {
                dateFormatPattern = "0" + eventDay + "-" + "0" + (eventMonth + 1) + "-" + eventYear;
            } else if (eventDay < 10) {
                dateFormatPattern = "0" + eventDay + "-" + (eventMonth + 1) + "-" + eventYear;
            } else if (eventMonth < 9) {
                dateFormatPattern = "" + eventDay + "-" + "0" + (eventMonth + 1) + "-" + eventYear;
            } else {
                dateFormatPattern = "" + eventDay + "-" + (eventMonth + 1) + "-" + eventYear;
            }

            long indexAdapter = 0;
            long dateIn0 = 0;
            // Round-trips through SimpleDateFormat so the string matches dd-MM-yyyy exactly before
            // parseTimestamp2 reads it; dateIn0 becomes the chosen day in milliseconds, which both
            // branches store.
            if (dateFormat.equals("dd-MM-yyyy")) {
                String inputDatePattern = "dd-MM-yyyy";
                SimpleDateFormat inputDateFormat = new SimpleDateFormat(inputDatePattern);
                Date inputDate;
                try {
                    inputDate = inputDateFormat.parse(dateFormatPattern);
                } catch (ParseException e) {
                    e.printStackTrace();
                    inputDate = null;
                }
                dateFormatPattern = inputDateFormat.format(inputDate);
                Date date0 = parseTimestamp2(dateFormatPattern, dateFormat);
                dateIn0 = date0.getTime();

            } else {
                // For any other configured format, the same dd-MM-yyyy input is rewritten as
                // yyyy-MM-dd, the form handed to parseTimestamp2 and later to refreshForDate.
                String inputDatePattern = "dd-MM-yyyy";
                String outputDatePattern = "yyyy-MM-dd";
                SimpleDateFormat inputDateFormat = new SimpleDateFormat(inputDatePattern);
                SimpleDateFormat outputDateFormat = new SimpleDateFormat(outputDatePattern);
                Date inputDate;
                try {
                    inputDate = inputDateFormat.parse(dateFormatPattern);
                } catch (ParseException e) {
                    e.printStackTrace();
                    inputDate = null;
                }
                dateFormatPattern = outputDateFormat.format(inputDate);
                Date date0 = parseTimestamp2(dateFormatPattern, dateFormat);
                dateIn0 = date0.getTime();

            }

            if(mode==0) {

                int index0 = 0;
                int index;
                // Only the last row of each loop is kept: the last general setting picks the hour
                // format, and the last notification row for this event supplies the reminder
                // index.
                final ArrayList<DisplayPreference> settings = database.listGeneralSettings();
                for (DisplayPreference setting : settings) {
                    index0 = setting.getHourFormat();
                }
                final ArrayList<EventDetail> allEventNotifications = database.listNotificationsByDeadline(filterType);
                for (EventDetail note : allEventNotifications) {
                    index = note.getReminderIndex();
                    indexAdapter = index;
                }
                String strFormat;
                // Hour format 0 means 24-hour HH:mm; any other value uses 12-hour hh:mm a.
                if (index0 == 0)
                    strFormat = "HH:mm";
                else strFormat = "hh:mm a";
                Calendar calendar = Calendar.getInstance();
                // Offsets subtracted from the event timestamp m; indexAdapter selects one, so the
                // stored reminder index must fall within this array.
                int[] daysDiff = getResources().getIntArray(R.array.inizia_notifica_giorni_scadenza_timestamp);

                //Inizio prendo ora selezionata dall'utente ///////
                String ora0 = null;
                final ArrayList<Config> allNotifications = database.listNotificationSettings();
                for (Config note : allNotifications) {
                    ora0 = note.getReminderTime();
                }

                // Joins the picked date with the configured reminder time and parses both with
                // dateFormat plus the chosen hour pattern, for example a dd-MM-yyyy date followed
                // by 09:00 under dd-MM-yyyy HH:mm.
                long m = parseToMillis(dateFormatPattern + " " + convertTimeFormat(ora0), dateFormat + " " + strFormat);

                //////////////// fine ora utente scelta  ////////////////
                long notifyAt = m - daysDiff[(int) indexAdapter];

                long oggi = System.currentTimeMillis();
                long differenza = notifyAt - oggi;
                // A reminder moment already in the past is rejected with a toast, and nothing is
                // scheduled or saved.
                if (differenza < 0) { /// se differenza <0 mo puoi scegleri una data precedente
                    Toast.makeText(AgendaFragment.this.h(), getResources().getString(R.string.toast_snack_notifica_non_inviata_dialog), Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(AgendaFragment.this.h(), NotificationBarAlarm.class);
                    int eventIdx = filterType;
                    intent.putExtra("index", eventIdx);
                    // Using the event id as request code keeps one alarm per event;
                    // FLAG_CANCEL_CURRENT drops an earlier PendingIntent for the same id, so a
                    // reschedule carries the new extras.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(AgendaFragment.this.h(), eventIdx, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                    AlarmManager amAlarm = (AlarmManager) AgendaFragment.this.h().getSystemService(Context.ALARM_SERVICE);

                    // RTC_WAKEUP fires at wall-clock time notifyAt even while the device sleeps.
                    amAlarm.setExact(AlarmManager.RTC_WAKEUP, notifyAt, pendingIntent);

                    refreshForDate(dateFormatPattern);
                    // Database writes happen only after the alarm is set: the new day dateIn0, the
                    // event time m as a string, the notification time, and the notified flag reset
                    // to 0.
                    database.updateDeadlineStatusWithFrequency(0, filterType, dateIn0, 0L, 0);

                    database.updateEventTimestampAndType(filterType, Long.toString(m), 0, 1);

                    database.setNotificationTime(filterType, convertTimeFormat(ora0));
                    database.setEventNotified(filterType, 0);

                    Toast.makeText(AgendaFragment.this.h(), getResources().getString(R.string.toast_snack_effettuata), Toast.LENGTH_LONG).show();
                    refreshWidget();
                }

            }else {

                // The last notification row for the event decides: type 2 cancels the pending
                // alarm for this id, and repeat flag 1 triggers the duplicate prompt.
                int tipoNotifica=0;
                int repeat=0;
                final ArrayList<EventNotification> allEventNotifications = database.listEventNotifications("index", filterType);
                for (EventNotification note : allEventNotifications) {
                    tipoNotifica = note.getType();
                    repeat=note.getRepeatFlag();

                }

                if(tipoNotifica==2)
                    cancelAlarm(filterType);
                database.setEventActive(filterType, 0);
                // Records the move from the old date (pendingDate parsed with dateFormat) to the
                // new dateIn0.
                database.updateDeadlineStatus(mode, filterType, parseTimestamp2(pendingDate, dateFormat).getTime(), dateIn0);

                if(repeat==1){
                    // The dialog does not block, so onDateSet goes on to refreshForDate before the
                    // user answers, and only Yes starts ServiceDuplicate.
                    AlertDialog.Builder builder = new AlertDialog.Builder(AgendaFragment.this.h());
                    builder.setMessage(getResources().getString(R.string.toast_snack_ripeti));

                    // definisco il pulsante OK
                    builder.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            Intent intentService = new Intent(context, ServiceDuplicate.class);
                            // The service receives the event id under the same index key that the
                            // alarm intent uses.
                            intentService.putExtra("index", filterType);
                            context.startService(intentService);
                            refreshWidget();

                        }
                    });
                    //  definisco il pulsante ANNULLA
                    builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

                    builder.setIcon(android.R.drawable.ic_dialog_alert);//alert icon
                    builder.show();}}

                // Runs after either branch, including the mode 0 path and a rejected reminder.
                refreshForDate(pendingDate);

        }

        /**
         * Asks whether to change the event's state; the returned id is computed right away, before
         * the user answers, so it does not reflect the choice.
         */
        private int showStateDialog(final int index,final int mode) {
            String dateRiposa = daysBetween(items.get(index).getDate(), dateFormat);
            final String dateRiposa1=dateRiposa;
            AlertDialog.Builder builder = new AlertDialog.Builder(AgendaFragment.this.h());
            builder.setMessage(getResources().getString(R.string.toast_snack_modifica_stato_evento, items.get(index).getTitle(), daysBetween(items.get(index).getDate(), dateFormat)));

            // definisco il pulsante OK
            builder.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // Creare un'istanza del DatePickerFragment
                    DatePickerFragment datePickerFragment = new DatePickerFragment();

                    // Utilizzare la TimeZone di default
                    final Calendar calendarInstance = Calendar.getInstance(TimeZone.getDefault());

                    // The adapter itself is the listener, so the picked date arrives in onDateSet;
                    // the picker starts on today in the default time zone.
                    DatePickerDialog datePickerDialog = new DatePickerDialog(AgendaFragment.this.o(), EventItemAdapter.this, calendarInstance.get(Calendar.YEAR), calendarInstance.get(Calendar.MONTH), calendarInstance.get(Calendar.DAY_OF_MONTH));
                    // These fields must be set before show(), since onDateSet reads them; mode 1
                    // sends it down the deactivate-and-move branch.
                    filterType = getEventId(index);
                    pendingDate = dateRiposa1;
                    EventItemAdapter.this.mode=1;
                    datePickerDialog.show();

                }
            });
            //  definisco il pulsante ANNULLA
            builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // Cancelling only shows a red snackbar on rootView; no adapter fields change
                    // and no picker opens.
                    makeColoredSnackbar(rootView, getResources().getString(R.string.toast_snack_operazione_annullata), 0, getResources().getColor(R.color.md_red_900), -1).l();

                }
            });

            builder.setIcon(android.R.drawable.ic_dialog_alert);//alert icon
            builder.show();

            return getEventId(index);

        }
    }
}

/*
 * Handles the two action buttons of an event notification, whose event is identified by the index
 * extra. Before acting it reads the event's recurring flag and the deadline's status and due time
 * from the database, and only an open deadline (status 0) is changed. POSPONI re-arms the
 * NotificationBarAlarm for that index after a delay chosen in settings and stores the new time;
 * EFFETTUATO closes the deadline, cancels its alarm and, for recurring events, starts
 * ServiceDuplicate. Widgets showing the list are then told to reload their data.
 */
package com.melrenix.memospeo.NotificationManagment;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import app.model.deadline.EventRecord;
import app.model.notification.EventNotification;
import app.model.settings.Config;
import app.storage.DatabaseHelper;

import com.melrenix.memospeo.R;
import com.melrenix.memospeo.Widget.WidgetProvider;

public class ActionReceiver extends BroadcastReceiver {
    DatabaseHelper database;
    /**
     * Tells every placed WidgetProvider instance that its list data changed; returns early when
     * none are on screen, so no notify call is made with an empty id list.
     */
    public void updateWidgets(Context context)
    {
        //get and update widget
        ComponentName thisWidget = new ComponentName(context, WidgetProvider.class); // now get a reference to the AppWidget Manager
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // get all widgets active
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        Log.d("WIDGET_ACTIVE", "Number of widgets: " + appWidgetIds.length);

        if (appWidgetIds.length == 0)
        {
            return;
        }

        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        if (widgetManager != null) {
            int[] ids = widgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
            widgetManager.notifyAppWidgetViewDataChanged(ids, R.id.listViewWidget);
        }
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        //receive the index of the selected alarm
        int indice_orologio=0; Bundle b = intent.getExtras();
        // Without extras the index stays 0 and the lookups below use that index.
        if(b!=null) {indice_orologio = b.getInt("index");}

        database = new DatabaseHelper(context);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int dictionary=0;
        int tipo_allarme =0;
        long scadenza=0;
        int ricorrente=0;
        // If several rows match, the last one's values are kept; if none match, recurring stays 0.
        for(EventNotification notification : database.listEventNotifications("index",indice_orologio))
        {
            tipo_allarme = notification.getAlarmType();
            ricorrente = notification.getRecurring();
        }
        long[] timestamp = {0};
        // A zero timestamp array is passed along with the index; when no deadline matches, status
        // and due time stay 0, so a missing record is handled as still open.
        for(EventRecord record : database.listDeadlinesByMode("with index",timestamp,indice_orologio))
        {
            dictionary= record.getStatus();
            scadenza = record.getDeadline();
        }
        if ("POSPONI".equals(action))
        {
            int scelta_posticipo = 0;
            for(Config settings : database.listNotificationSettings())
            { scelta_posticipo = settings.getPostponeChoice();}

            if(dictionary==0)//non ho ancora dato completato
            {
                // Delays and labels are parallel arrays read at the same postpone choice, so the
                // toast names the delay actually applied; the stored choice must be a valid index
                // into both.
                int[] posticipa_int = context.getResources().getIntArray(R.array.posponi_integer);
                String posticipa_string[] ;
                posticipa_string = context.getResources().getStringArray(R.array.posponi_testo);

                Intent intent2 = new Intent(context, NotificationBarAlarm.class);

                intent2.putExtra("index", indice_orologio);
                // Request code equal to the event index matches the alarm removed in
                // cancelNotificationAlarm, and FLAG_CANCEL_CURRENT drops any earlier PendingIntent
                // for it so only this index extra is delivered.
                PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context,indice_orologio, intent2, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                nm.cancel(indice_orologio);

                // The stored postpone time is now plus the chosen delay in milliseconds, saved as
                // text, the same sum used for the alarm below.
                database.updateEventPostpone(indice_orologio,Long.toString(System.currentTimeMillis()+posticipa_int[scelta_posticipo]),2,0,scelta_posticipo);
                am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+posticipa_int[scelta_posticipo], pendingIntent1);
                Toast.makeText(context,context.getResources().getString(R.string.ActionNotification_posponi,posticipa_string[scelta_posticipo]), Toast.LENGTH_LONG).show();
                updateWidgets(context);
            }
            else { Toast.makeText(context,context.getResources().getString(R.string.ActionNotification_posponi_chiuso), Toast.LENGTH_LONG).show();}
        }
        else if ("EFFETTUATO".equals(action))
        {
            if(dictionary==0) {
                nm.cancel(indice_orologio);// cancello la notifica
                cancelNotificationAlarm(context, indice_orologio); //cancello l'alarmagent precedentemente creato

                //metodo per disattiver l'evento ma rendere possibile la modifica
                database.setEventActive(indice_orologio,0);
                // The completion time is stored in seconds, while the postpone time above is in
                // milliseconds.
                database.updateDeadlineStatus(1,indice_orologio,scadenza,System.currentTimeMillis()/1000);
                if (ricorrente == 1) {
                    Intent serviceIntent = new Intent(context, ServiceDuplicate.class);
                    serviceIntent.putExtra("index", indice_orologio);
                    context.startService(serviceIntent);
                    Toast.makeText(context, context.getResources().getString(R.string.ActionNotification_close_auto_repeat),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.ActionNotification_close),
                            Toast.LENGTH_LONG).show();
                }
            }
            else Toast.makeText(context,context.getResources().getString(R.string.ActionNotification_gia_chiuso), Toast.LENGTH_LONG).show();
            // Runs whether or not the deadline was closed by this action.
            updateWidgets(context);
        }

    }
    /**
     * Rebuilds an intent for the same receiver class with the same request code as the POSPONI
     * branch, which is what AlarmManager.cancel matches on to remove the pending alarm for this
     * index; extras play no part in that match.
     */
    public void cancelNotificationAlarm(Context context, int indice_orologio) {
        Intent i = new Intent(context, NotificationBarAlarm.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, indice_orologio, i, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
}

/*
 * Checks the home-screen widget against rows in a Robolectric database: its list factory shows
 * only today's deadlines or an empty-day message, and its header text survives a full update
 * followed by partial ones. Helpers insert deadlines with one notification detail each, build a
 * fresh list factory from WidgetService and inflate single rows. ShadowLauncher stands in for
 * AppWidgetManager and records the RemoteViews each update sends in the static list kept.
 */
package com.melrenix.memospeo.Widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import com.melrenix.memospeo.R;

import app.model.deadline.EventDetail;
import app.model.deadline.EventRecord;
import app.storage.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventsRemoteViewsFactoryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Midnight of the day daysFromToday away, in local time, as epoch seconds: dayInSeconds(1) is
     * tomorrow at 00:00:00.000 divided by 1000.
     */
    private static int dayInSeconds(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysFromToday);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return (int) (day.getTimeInMillis() / 1000);
    }

    /**
     * The detail row carries the time the widget row shows; it is tied to the id of the first row
     * the "ultimo_id" listing returns, so the deadline insert must already be stored.
     */
    private static void insert(DatabaseHelper database, String title, int dueDate, String time) {
        EventRecord deadline = new EventRecord();
        deadline.setCategory("");
        deadline.setSubcategory(title);
        deadline.setNotes("");
        deadline.setPlace("");
        deadline.setDueDate(dueDate);
        database.insertDeadline(deadline);
        EventDetail detail = new EventDetail();
        detail.setDeadlineId(database.listDeadlinesByMode("ultimo_id", null, 0).get(0).getId());
        detail.setMemo("");
        detail.setTime(time);
        database.insertDeadlineNotification(detail);
    }

    /**
     * Every call creates a new WidgetService and asks it for a factory, so a factory built after
     * an insert is the one the assertions read.
     */
    private RemoteViewsService.RemoteViewsFactory widgetFactory() {
        return Robolectric.buildService(WidgetService.class).create().get()
                .onGetViewFactory(new Intent());
    }

    /**
     * Inflates the RemoteViews for that position into a throwaway FrameLayout and reads the
     * R.id.heading text.
     */
    private String rowText(RemoteViewsService.RemoteViewsFactory factory, int position) {
        RemoteViews views = factory.getViewAt(position);
        return ((TextView) views.apply(context, new FrameLayout(context))
                .findViewById(R.id.heading)).getText().toString();
    }

    @Test
    public void widgetListsTodaysDeadlinesOrTheEmptyListMessage() {
        DatabaseHelper database = new DatabaseHelper(context);
        // The default widget row is stored before any factory is built.
        database.insertDefaultWidget();
        insert(database, "Dentista", dayInSeconds(1), "10:00");

        // Only tomorrow's deadline exists here, so the single row must be the lista_vuota_oggi
        // message rather than an empty list.
        RemoteViewsService.RemoteViewsFactory emptyDay = widgetFactory();
        assertEquals(1, emptyDay.getCount());
        assertEquals(context.getString(R.string.lista_vuota_oggi), rowText(emptyDay, 0));

        insert(database, "Bollo auto", dayInSeconds(0), "09:30");
        // A new factory is built after today's insert instead of reusing emptyDay; tomorrow's
        // Dentista still stays out, leaving one row with today's title and its 09:30 time.
        RemoteViewsService.RemoteViewsFactory today = widgetFactory();
        assertEquals(1, today.getCount());
        String row = rowText(today, 0);
        assertTrue(row, row.contains("Bollo auto"));
        assertTrue(row, row.contains("09:30"));
    }

    /** The launcher's copy of the one widget: a full update replaces it, a partial one adds to it. */
    @Implements(AppWidgetManager.class)
    public static class ShadowLauncher extends ShadowAppWidgetManager {
        /**
         * Static because Robolectric creates the shadow instance itself; the test reads the
         * recorded views through the class.
         */
        static final List<RemoteViews> kept = new ArrayList<>();

        @Implementation
        protected void updateAppWidget(int id, RemoteViews views) {
            // A full update replaces what the launcher holds, so index 0 is the latest full
            // layout.
            kept.clear();
            kept.add(views);
        }

        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // A provider-wide update is recorded the same way as a full update of one widget.
            updateAppWidget(0, views);
        }

        @Implementation
        protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
            // One copy is added per id, so a partial update sent to two ids would be recorded
            // twice.
            for (int id : ids) {
                kept.add(views);
            }
        }
    }

    @Test
    @Config(shadows = ShadowLauncher.class)
    public void headerSurvivesTheLaunchersRedraw() {
        // Binds widget id 7 to WidgetProvider so the refresh has a widget to update.
        shadowOf(AppWidgetManager.getInstance(context)).bindAppWidgetId(7, new ComponentName(context, WidgetProvider.class));
        WidgetProvider.refreshWidgetList(context);
        // Building a factory and asking for its loading view is part of the sequence whose updates
        // are replayed below.
        widgetFactory().getLoadingView();

        // The full layout is inflated once and each later partial update is reapplied on top of it
        // in order, as a launcher redraw would; the header must still read oggi1 filled with
        // today's "dd MMMM" date.
        View widget = ShadowLauncher.kept.get(0).apply(context, new FrameLayout(context));
        for (RemoteViews views : ShadowLauncher.kept.subList(1, ShadowLauncher.kept.size())) {
            views.reapply(context, widget);
        }
        assertEquals(context.getString(R.string.oggi1, new SimpleDateFormat("dd MMMM").format(new Date())),
                ((TextView) widget.findViewById(R.id.text_eventi_widget)).getText().toString());
    }
}

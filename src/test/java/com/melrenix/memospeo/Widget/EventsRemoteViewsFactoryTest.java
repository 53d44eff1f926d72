package com.melrenix.memospeo.Widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.melrenix.memospeo.R;

import app.model.deadline.EventDetail;
import app.model.deadline.EventRecord;
import app.storage.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class EventsRemoteViewsFactoryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static int dayInSeconds(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysFromToday);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return (int) (day.getTimeInMillis() / 1000);
    }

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

    private RemoteViewsService.RemoteViewsFactory widgetFactory() {
        return Robolectric.buildService(WidgetService.class).create().get()
                .onGetViewFactory(new Intent());
    }

    private String rowText(RemoteViewsService.RemoteViewsFactory factory, int position) {
        RemoteViews views = factory.getViewAt(position);
        return ((TextView) views.apply(context, new FrameLayout(context))
                .findViewById(R.id.heading)).getText().toString();
    }

    @Test
    public void widgetListsTodaysDeadlinesOrTheEmptyListMessage() {
        DatabaseHelper database = new DatabaseHelper(context);
        database.insertDefaultWidget();
        insert(database, "Dentista", dayInSeconds(1), "10:00");

        RemoteViewsService.RemoteViewsFactory emptyDay = widgetFactory();
        assertEquals(1, emptyDay.getCount());
        assertEquals(context.getString(R.string.lista_vuota_oggi), rowText(emptyDay, 0));

        insert(database, "Bollo auto", dayInSeconds(0), "09:30");
        RemoteViewsService.RemoteViewsFactory today = widgetFactory();
        assertEquals(1, today.getCount());
        String row = rowText(today, 0);
        assertTrue(row, row.contains("Bollo auto"));
        assertTrue(row, row.contains("09:30"));
    }
}

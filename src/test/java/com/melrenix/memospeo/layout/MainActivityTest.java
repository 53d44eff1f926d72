package com.melrenix.memospeo.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import android.view.Menu;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.storage.DatabaseHelper;

import com.google.android.material.navigation.NavigationView;
import com.melrenix.memospeo.NotificationEventTodayAndTomorrow.ReceiverEventDayOreo;
import com.melrenix.memospeo.NotificationManagment.JobServiceReScheduleAlarm;
import com.melrenix.memospeo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithDrawerOfScreensAndDefaultRows() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        int[] screens = {R.id.nav_dashboard, R.id.nav_notes, R.id.nav_speciali, R.id.nav_compleanni,
                R.id.nav_manage, R.id.nav_settings, R.id.nav_info, R.id.nav_remove_ads};
        for (int id : screens) {
            assertNotNull(menu.findItem(id));
        }
        assertNotNull(activity.findViewById(R.id.frame_container));

        DatabaseHelper database = new DatabaseHelper(RuntimeEnvironment.getApplication());
        assertEquals(1, database.listGeneralSettings().size());
        assertEquals(1, database.listNotificationSettings().size());
        assertEquals(1, database.listDashboardSettings().size());
        assertEquals(1, database.listFilters().size());
        assertEquals(1, database.listWidgets().size());
        assertEquals(0, database.listPurchases().get(0).getProVersion());

        // the billing stand-in answers unpaid
        menu.performIdentifierAction(R.id.nav_remove_ads, 0);
        assertEquals(0, database.listPurchases().get(0).getProVersion());

        // a second start writes no second row
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, database.listGeneralSettings().size());
    }

    @Test
    public void firstStartSetsTheDailySummariesAsABootDoes() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent job = shadowOf(app).getNextStartedService();
        assertEquals(JobServiceReScheduleAlarm.class.getName(), job.getComponent().getClassName());
        Robolectric.buildService(JobServiceReScheduleAlarm.class, job).create().startCommand(0, 1);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(2, alarms.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            assertEquals(ReceiverEventDayOreo.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }

        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedService());
    }
}

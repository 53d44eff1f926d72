/*
 * Robolectric tests of the settings screen and of the screens it leads to: about, print list,
 * theme colours, language, backups and notification times. Each test starts MainActivity and opens
 * a drawer item through open(), which returns the fragment tagged "fragment"; then it clicks rows
 * and answers the dialogs that follow with chooseItem(), pickTime() or confirm(). Results are
 * checked in the DatabaseHelper rows, in started activities and services, in scheduled alarms, and
 * in toasts, snackbars and view colours. A system property that changes how Robolectric reports
 * spinner selection is set before each test and removed after it.
 */
package com.melrenix.memospeo.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.melrenix.memospeo.GoogleDriveCloud.SignInActivity;
import com.melrenix.memospeo.R;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.ViewGroup;

import app.model.deadline.EventDetail;
import app.model.deadline.EventRecord;
import app.storage.DatabaseHelper;

import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveId;
import com.melrenix.memospeo.NotificationEventTodayAndTomorrow.ReceiverEventDayOreo;
import com.melrenix.memospeo.NotificationManagment.ServiceEditOraScadenza;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    // Android reports a spinner selection only when it changes, at layout; so does Robolectric with this.
    @Before
    public void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void clearSpinnerSelection() {
        // System properties are shared by the whole JVM, so clearing the property keeps it from
        // affecting later test classes.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Replaced on every call to open(), so later view lookups use the newest activity.
     */
    private MainActivity activity;

    /** Opens a drawer item, as a user does. */
    private Fragment open(int item) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clearing it means getNextStartedService later returns only services started by the
        // test's own actions.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // the first start's alarm job
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Every screen shown in the frame is added with the tag "fragment", so this finds
        // whichever screen the drawer opened.
        return activity.getSupportFragmentManager().findFragmentByTag("fragment");
    }

    /**
     * JUnit builds a new test instance for each test, so each test gets its own helper.
     */
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    private int deadline(String title) {
        EventRecord record = new EventRecord();
        record.setCategory("");
        record.setSubcategory(title);
        record.setNotes("");
        record.setPlace("");
        // Due date in seconds: now plus 86400 × 3 = 259200 s, that is three days ahead.
        record.setDueDate((int) (System.currentTimeMillis() / 1000 + 86400 * 3));
        db.insertDeadline(record);
        // The newest deadline comes first in the "ultimo_id" listing, so this returns the id just
        // inserted.
        return db.listDeadlinesByMode("ultimo_id", new long[1], 0).get(0).getId();
    }

    private void click(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void chooseItem(int position) {
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking through the dialog's list view fires the same item listener a user's tap would.
        shadowOf(dialog.getListView()).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pickTime(Fragment fragment, int row, int hour, int minute) {
        click(fragment, row);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The time set here is saved only once the positive button is clicked.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void confirm() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aboutShowsVersionHistoryAndLinks() {
        Fragment info = open(R.id.nav_info);
        assertTrue(info instanceof InfoFragment);
        // The version line is read from the about screen's txt_versione view.
        assertEquals("Versione 1.0", ((TextView) info.getView().findViewById(R.id.txt_versione)).getText().toString());

        info.getView().findViewById(R.id.text_cronologia_versioni).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        info.getView().findViewById(R.id.linear_site).performClick();
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        // The site row opens the sito_web address with ACTION_VIEW.
        assertEquals(activity.getString(R.string.sito_web), site.getDataString());
    }

    @Test
    public void driveSignInEndsWhenGoogleSignInIsRefused() {
        Fragment settings = open(R.id.nav_settings);
        click(settings, R.id.linearSalvaDrive);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The drive row starts SignInActivity, which in turn starts the Google Play services
        // sign-in activity.
        assertEquals(SignInActivity.class.getName(), started.getComponent().getClassName());

        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, started).setup().get();
        Intent google = shadowOf(signIn).getNextStartedActivity();
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", google.getComponent().getClassName());
        shadowOf(signIn).receiveResult(google, Activity.RESULT_CANCELED, null);
        // A cancelled sign-in result makes SignInActivity finish.
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void displayChoicesAreSavedAndTheMainScreenOpensFirst() {
        Fragment settings = open(R.id.nav_settings);
        click(settings, R.id.linear_valuta);
        chooseItem(1);
        // List position 1 is stored as currency 1 and shown with the setting_valuta2 label.
        assertEquals(1, db.listGeneralSettings().get(0).getCurrency());
        assertEquals(activity.getString(R.string.setting_valuta2), ((TextView) settings.getView().findViewById(R.id.txt_valuta)).getText().toString());

        click(settings, R.id.linear_schermata_principale);
        chooseItem(2);
        // Main screen 2 is stored, and a freshly built activity then opens the notes screen first.
        assertEquals(2, db.listGeneralSettings().get(0).getMainScreen());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("fragment") instanceof NotesFragment);
    }

    @Test
    public void proColoursAndDarkBackgroundAreRefusedUnpaid() {
        Fragment settings = open(R.id.nav_settings);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        click(settings, R.id.imageOrange);
        // Without the pro flag, orange is not saved, the colour stays 0 and the drawer switches to
        // the remove-ads item.
        assertEquals(0, db.listGeneralSettings().get(0).getColor());
        assertEquals(R.id.nav_remove_ads, nav.getCheckedItem().getItemId());

        // The checked item is reset, so the next check shows a second redirect rather than the
        // first one still showing.
        nav.setCheckedItem(R.id.nav_settings);
        click(settings, R.id.checkBox_sfondo_scuro);
        assertEquals(0, db.listGeneralSettings().get(0).getDarkBackground());
        assertEquals(R.id.nav_remove_ads, nav.getCheckedItem().getItemId());

        // Setting the purchase flag directly in ACQUISTI makes the app treat the pro version as
        // bought; orange is then saved as colour 6.
        db.getWritableDatabase().execSQL("UPDATE ACQUISTI SET version_pro=1");
        click(settings, R.id.imageOrange);
        assertEquals(6, db.listGeneralSettings().get(0).getColor());
    }

    @Test
    public void notificationTimesMoveDeadlinesAndArmTheSummaries() {
        Fragment settings = open(R.id.nav_settings);
        pickTime(settings, R.id.linear_notifica_scadenza, 18, 45);
        // Times are stored zero-padded as "HH:mm", so 18:45 stays "18:45" and 7:05 becomes
        // "07:05".
        assertEquals("18:45", db.listNotificationSettings().get(0).getDeadlineTime());
        assertEquals(ServiceEditOraScadenza.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        pickTime(settings, R.id.linear_per_oggi, 7, 5);
        assertEquals("07:05", db.listNotificationSettings().get(0).getTodayTime());
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // Changing the today time schedules an alarm whose PendingIntent targets
        // ReceiverEventDayOreo.
        assertEquals(ReceiverEventDayOreo.class.getName(),
                shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

        click(settings, R.id.txt_notifica_scadenze_setting);
        Intent channel = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, channel.getAction());
        // The text opens the system settings of the notification channel named by channel_2_id.
        assertEquals(activity.getString(R.string.channel_2_id), channel.getStringExtra(Settings.EXTRA_CHANNEL_ID));
    }

    @Test
    public void databaseIsBackedUpToExternalStorageAndRestored() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        deadline("Assicurazione");
        Fragment settings = open(R.id.nav_settings);
        click(settings, R.id.linearSalvaSD);
        // The backup asks for one confirmation and writes DB_MEMOSPEO to external storage.
        confirm();
        File backup = new File(Environment.getExternalStorageDirectory(), "DB_MEMOSPEO");
        assertTrue(backup.exists());

        // The saved deadline is deleted and another is added, so finding the old title after the
        // restore shows the file replaced the current data.
        db.deleteDeadline(db.listDeadlinesByMode("max_size", new long[1], 0).get(0).getId());
        deadline("Altro");
        click(settings, R.id.linearRestoreSD);
        confirm();
        // The restore asks for two confirmations in a row.
        confirm();
        assertEquals("Assicurazione", db.listDeadlinesByMode("max_size", new long[1], 0).get(0).getTitle());
    }

    @Test
    public void restoreWithoutBackupFileSaysSo() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Fragment settings = open(R.id.nav_settings);
        click(settings, R.id.linearRestoreSD);
        confirm();
        TextView message = activity.findViewById(R.id.snackbar_text);
        // With no backup file, the restore reports import_database_sd_3 in a snackbar.
        assertEquals(activity.getString(R.string.import_database_sd_3), message.getText().toString());
    }

    @Test
    public void driveBackupEndsInConnectionFailedWithoutPlayServicesAndUploadsThroughTheStandIn() throws InterruptedException {
        deadline("Mutuo");
        Fragment settings = open(R.id.nav_settings);
        click(settings, R.id.linearAddAccount);
        // The connection attempt reports back off the main thread, so the loop polls for its log
        // line up to 50 times, sleeping 50 ms and advancing the looper 100 ms each time.
        for (int i = 0; i < 50 && ShadowLog.getLogsForTag("Google Drive Activity").isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Without Play services the client logs a failed connection, and the screen shows a
        // dialog.
        assertTrue(ShadowLog.getLogsForTag("Google Drive Activity").get(0).msg.startsWith("GoogleApiClient connection failed"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        DriveId root = Drive.getDriveResourceClient(activity, null).getRootFolder().getResult().getDriveId();
        // Request code 2 with a response_drive_id extra hands the screen a chosen folder, here the
        // root, which starts the upload.
        settings.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("response_drive_id", root));
        File uploaded = new File(activity.getFilesDir(), "drive/Database");
        for (int i = 0; i < 50 && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The uploaded file under drive/Database has the same length as the app's database file,
        // and a success toast is shown.
        assertEquals(activity.getDatabasePath("DB_MEMOSPEO.db").length(), uploaded.length());
        assertEquals(activity.getString(R.string.activity_backup_drive_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void printScreenListsEventsSavesCopiesAndShares() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int id = deadline("Canone");
        // The amount is set with SQL because the record used here is created with none.
        db.getWritableDatabase().execSQL("UPDATE SCADENZA SET importo = 90 WHERE id = ?", new Object[] {id});
        Fragment settings = open(R.id.nav_settings);
        click(settings, R.id.linearStampa);
        Fragment print = activity.getSupportFragmentManager().findFragmentByTag("fragment");
        assertTrue(print instanceof PrintListFragment);
        String text = ((TextView) print.getView().findViewById(R.id.textElencoStampa)).getText().toString();
        assertTrue(text.contains("Canone"));
        // The stored 90 must appear in the print text as "importo -0,90 "; the message shows the
        // whole text when it does not.
        assertTrue(text, text.contains("importo -0,90 "));

        ViewGroup fabs = activity.findViewById(R.id.menu_red);
        File sdcard = new File("sdcard");
        // created records whether this test made the relative sdcard folder, so the cleanup
        // removes only what it created.
        boolean created = sdcard.mkdir();
        File saved = new File(sdcard, activity.getString(R.string.path_file_text) + ".txt");
        try {
            saved.mkdir(); // a folder where the file goes: the write fails and says so
            fabs.getChildAt(0).performClick();
            // The first button saves the list as a text file; the failure toast names the path it
            // tried to write.
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(saved.getPath()));
            saved.delete();
            fabs.getChildAt(0).performClick();
            assertTrue(saved.exists());
            Intent notify = shadowOf(shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation).getSavedIntent();
            // A successful save schedules an alarm whose intent carries "eventi" equal to 2.
            assertEquals(2, notify.getIntExtra("eventi", 0));
        } finally {
            saved.delete();
            if (created) {
                sdcard.delete();
            }
        }
        fabs.getChildAt(1).performClick();
        // The second button copies the whole print text to the clipboard, and the third shares it
        // through a chooser.
        assertEquals(text, activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        fabs.getChildAt(2).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void printShowsNoTimeForAnEventWithoutNotification() {
        EventDetail detail = new EventDetail();
        // Only this deadline gets a notification detail with a 10:00 time; "Gas" gets none.
        detail.setDeadlineId(deadline("Canone"));
        detail.setNotifyOn(1);
        detail.setMemo("");
        detail.setTime("10:00");
        db.insertDeadlineNotification(detail);
        deadline("Gas");
        Fragment settings = open(R.id.nav_settings);
        click(settings, R.id.linearStampa);
        Fragment print = activity.getSupportFragmentManager().findFragmentByTag("fragment");
        String text = ((TextView) print.getView().findViewById(R.id.textElencoStampa)).getText().toString();

        // The text is split at "Gas": the time appears before it and not after it, which relies on
        // the first deadline being printed first.
        assertTrue(text, text.substring(0, text.indexOf("Gas")).contains("10:00"));
        assertFalse(text, text.substring(text.indexOf("Gas")).contains("10:00"));
    }

    @Test
    public void widgetRangeIsSavedAndTipWindowsReset() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("priority_low", true).commit();
        Fragment settings = open(R.id.nav_settings);
        click(settings, R.id.linearWidget);
        chooseItem(2);
        assertEquals(2, db.listWidgets().get(0).getValue());
        click(settings, R.id.linearRipristinoFinestre);
        // The default true is returned only when the key is missing, so reading false shows the
        // reset wrote false instead of removing the key.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("priority_low", true));
    }

    private int background(int id) {
        Drawable background = activity.findViewById(id).getBackground();
        // Material bars carry a MaterialShapeDrawable and plain views a ColorDrawable; any other
        // background makes the cast throw.
        return background instanceof MaterialShapeDrawable ? ((MaterialShapeDrawable) background).getFillColor().getDefaultColor()
                : ((ColorDrawable) background).getColor();
    }

    @Test
    public void aFreeColourRecoloursTheBarsOverALightBackground() {
        // Red can be saved without the pro flag, and the next screen opened takes it as
        // colorPrimary.
        click(open(R.id.nav_settings), R.id.imageRed);
        open(R.id.nav_dashboard);
        TypedValue primary = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(activity.getColor(R.color.swatch_red), primary.data);
        assertEquals(activity.getColor(R.color.md_white_1000), background(R.id.relative_first));
        // the screens write the toolbar's title in dark grey on the light background, in white on the dark one
        assertEquals(activity.getColor(R.color.md_grey_200), background(R.id.app_bar));
        open(R.id.nav_compleanni);
        // The birthdays screen uses light grey for its background, where the dashboard uses white.
        assertEquals(activity.getColor(R.color.md_grey_200), background(R.id.relative_first));

        db.getWritableDatabase().execSQL("UPDATE ACQUISTI SET version_pro=1");
        click(open(R.id.nav_settings), R.id.checkBox_sfondo_scuro);
        open(R.id.nav_dashboard);
        // Once pro is on, the dark background turns the bar near-black and the content black.
        assertEquals(activity.getColor(R.color.md_grey_950), background(R.id.app_bar));
        assertEquals(activity.getColor(R.color.md_black_1000), background(R.id.relative_first));
    }

    @Test
    public void englishShowsFromTheNextStart() {
        click(open(R.id.nav_settings), R.id.linear_lingua);
        chooseItem(1);
        // Picking English restarts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        open(R.id.nav_dashboard);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The drawer and screen texts of the newly built activity are in English.
        assertEquals("Overview", nav.getMenu().findItem(R.id.nav_dashboard).getTitle().toString());
        assertEquals("Overdue", ((TextView) activity.findViewById(R.id.text_calendar_scaduti)).getText().toString());
    }
}

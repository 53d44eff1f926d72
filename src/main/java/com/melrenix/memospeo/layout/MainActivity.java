/*
 * Before inflating the layout, sets the theme, the dark bars and the language from the general
 * settings row. It then wires the drawer, creates any missing settings rows and, on a fresh start,
 * opens the chosen start screen. Drawer picks go through openScreen, which swaps one fragment into
 * frame_container without a back stack entry, and the starred badge is counted again at start and
 * each time the drawer opens.
 */
package com.melrenix.memospeo.layout;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.core.base.helper.ActionHelper;
import app.model.settings.Config;
import app.model.settings.DashboardSettings;
import app.model.settings.DisplayPreference;
import app.storage.DatabaseHelper;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.melrenix.memospeo.NotificationManagment.Autostart;
import com.melrenix.memospeo.R;

/**
 * Hosts the app's screens in frame_container and opens them from the drawer.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Opened in onCreate and used by every method below, so none of them may run before onCreate
     * does.
     */
    DatabaseHelper database;

    /** The themes of the settings screen's colour swatches, in the order of tema. */
    static final int[] THEMES = {R.style.AppTheme, R.style.AppTheme_Pink, R.style.AppTheme_Black,
            R.style.AppTheme_Red, R.style.AppTheme_Blue, R.style.AppTheme_DeepPurple,
            R.style.AppTheme_Orange, R.style.AppTheme_Amber, R.style.AppTheme_Lime,
            R.style.AppTheme_LightGreen, R.style.AppTheme_LightBlue, R.style.AppTheme_Cyan,
            R.style.AppTheme_LightPurple};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved colour, dark background and language apply before the layout is inflated;
        // the language (0, as on the first start, is Italian) as the settings screen applies it.
        database = new DatabaseHelper(this);
        String language = "it";
        // On first start no row exists yet, so no setTheme call is made and the language stays
        // Italian; the defaults are inserted further down.
        for (DisplayPreference preference : database.listGeneralSettings()) {
            // getColor indexes THEMES, so a stored value outside 0 to 12 throws here.
            setTheme(THEMES[preference.getColor()]);
            if (preference.getDarkBackground() == 1) {
                // The overlay is forced onto the theme just set, so its attributes win over those
                // of the colour theme.
                getTheme().applyStyle(R.style.DarkBars, true);
            }
            language = preference.getLanguage() == 1 ? "en" : "it";
        }
        SettingsFragment.setLocale(this, language);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.app_name, R.string.app_name);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                updateStarredBadge();
            }
        });
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Runs before the start screen is read, so a first start finds the default row with start
        // screen 0.
        insertDefaultRows();
        updateStarredBadge();

        // After a recreation the fragment manager restores the last screen, so only a fresh start
        // opens one.
        if (savedInstanceState == null) {
            int mainScreen = 0;
            for (DisplayPreference preference : database.listGeneralSettings()) {
                mainScreen = preference.getMainScreen();
            }
            int[] screens = {R.id.nav_dashboard, R.id.nav_compleanni, R.id.nav_notes, R.id.nav_manage};
            // A stored value of 4 or more falls back to the dashboard.
            int first = screens[mainScreen < screens.length ? mainScreen : 0];
            navigationView.setCheckedItem(first);
            openScreen(first);
        }
    }

    /**
     * On first start, writes the single settings rows that the screens read.
     */
    void insertDefaultRows() {
        // Each table is checked separately, so a database that lacks only some rows gets only
        // those rows.
        if (database.listGeneralSettings().isEmpty()) {
            DisplayPreference preference = new DisplayPreference();
            database.insertGeneralSettings(preference);
        }
        if (database.listNotificationSettings().isEmpty()) {
            Config config = new Config();
            config.setActive(1);
            // Times are kept as "HH:mm", the form that ServiceEditOraScadenza and the editor's
            // setTime parse.
            config.setDeadlineTime("09:00");
            config.setTodayTime("08:00");
            config.setTomorrowTime("20:00");
            config.setVibration(1);
            config.setBirthdayTime("09:00");
            database.insertNotificationSettings(config);
            // the daily summaries, set at boot by Autostart, are set the same way on first start
            sendBroadcast(new Intent(this, Autostart.class));
        }
        if (database.listDashboardSettings().isEmpty()) {
            DashboardSettings dashboard = new DashboardSettings();
            dashboard.setExpiredPanel(1);
            dashboard.setTodayPanel(1);
            dashboard.setTomorrowPanel(1);
            dashboard.setUpcomingPanel(1);
            dashboard.setCompletedPanel(1);
            database.insertDashboardSettings(dashboard);
        }
        if (database.listFilters().isEmpty()) {
            database.insertDefaultFilter();
        }
        if (database.listWidgets().isEmpty()) {
            database.insertDefaultWidget();
        }
        if (database.listPurchases().isEmpty()) {
            database.insertDefaultPurchase();
        }
    }

    /**
     * Writes the number of starred events on the badge of the drawer item nav_speciali.
     */
    void updateStarredBadge() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        // The nav_speciali item must carry a TextView action view, or the cast fails.
        TextView badge = (TextView) navigationView.getMenu().findItem(R.id.nav_speciali).getActionView();
        // The count is the number of rows the "speciali" mode lists, read again on each call.
        badge.setText(String.valueOf(database.listDeadlinesByMode("speciali", new long[1], 0).size()));
    }

    /**
     * Replaces frame_container with the screen of a drawer item; false for an item with no screen.
     */
    boolean openScreen(int itemId) {
        // The checks are independent and at most one id can match; any other id, such as
        // nav_remove_ads, leaves fragment null.
        Fragment fragment = null;
        if (itemId == R.id.nav_dashboard) fragment = new AgendaFragment();
        if (itemId == R.id.nav_manage) fragment = new TipologiaManagerFragment();
        if (itemId == R.id.nav_settings) fragment = new SettingsFragment();
        if (itemId == R.id.nav_info) fragment = new InfoFragment();
        if (itemId == R.id.nav_notes) fragment = new NotesFragment();
        if (itemId == R.id.nav_speciali) fragment = new SpecialiFragment();
        if (itemId == R.id.nav_compleanni) fragment = new BirthdayFragment();
        if (fragment == null) {
            return false;
        }
        // No back stack entry is added, so popping the stack never restores the previous screen,
        // and the editor's goBack falls back to openScreen.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment, "fragment").commit();
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The result of openScreen is returned, so the drawer marks the item checked only when it
        // opened a screen.
        boolean opened = openScreen(item.getItemId());
        if (item.getItemId() == R.id.nav_remove_ads && new ActionHelper().getProStatus() != 1) {
            // the billing service is not rebuilt here: its stand-in answers unpaid
            Snackbar.make(findViewById(R.id.coordlay), R.string.acquisto_non_disponibile, Snackbar.LENGTH_LONG).show();
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return opened;
    }
}

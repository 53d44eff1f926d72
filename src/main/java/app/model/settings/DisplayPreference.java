/*
 * Holds one general settings row as nine ints with plain getters and setters. A set of alias
 * getters returns one of five of those fields: darkMode, timeFormat, dateFormat, dayInterval or
 * startScreen. MainActivity reads the colour index, the dark flag, the language and the start
 * screen from it.
 */
package app.model.settings;

/**
 * One row of IMPOSTAZIONI_GENERALI: the display settings.
 */
public class DisplayPreference {

    int id;
    int language;
    int currency;
    int timeFormat;
    int dateFormat;
    int dayInterval;
    int color;
    int startScreen;
    int darkMode;

    /**
     * Every field starts at 0, and MainActivity stores a row built this way on first start. So the
     * first theme is index 0 of its THEMES, the language is Italian and the start screen is the
     * dashboard.
     */
    public DisplayPreference() {}

    public void setId(int id) {
        this.id = id;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public int getCurrency() {
        return currency;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    public int getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
    }

    public int getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(int dateFormat) {
        this.dateFormat = dateFormat;
    }

    public int getDayInterval() {
        return dayInterval;
    }

    public void setDayInterval(int dayInterval) {
        this.dayInterval = dayInterval;
    }

    /** The theme colour (tema), the index of the settings screen's swatch. */
    public int getColor() {
        // MainActivity uses this value as an index into THEMES, so it must stay between 0 and 12.
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getStartScreen() {
        return startScreen;
    }

    public void setStartScreen(int startScreen) {
        this.startScreen = startScreen;
    }

    public int getDarkMode() {
        // MainActivity applies the DarkBars style only when this value is exactly 1.
        return darkMode;
    }

    public void setDarkMode(int darkMode) {
        this.darkMode = darkMode;
    }

    // Names the callers use for the columns above. The screens read the dark background
    // (tema_chiaro_scuro) under several names; the colour is read only by getColor.
    public int getClockFormat() {
        return timeFormat;
    }

    public int getMainScreen() {
        // MainActivity maps 0 to 3 onto the nav_dashboard, nav_compleanni, nav_notes and
        // nav_manage items, and falls back to the dashboard for larger values.
        return startScreen;
    }

    public int getFirstDay() {
        return dayInterval;
    }

    public int getTheme() {
        return darkMode;
    }

    public int getDarkBackground() {
        return darkMode;
    }

    public int getBackgroundTheme() {
        return darkMode;
    }

    public int getWindowColor() {
        return darkMode;
    }

    public int getThemeMode() {
        return darkMode;
    }

    public int getDateStyle() {
        return dateFormat;
    }

    public int getDateOrder() {
        return dateFormat;
    }

    public int getDateFormatType() {
        return dateFormat;
    }

    public int getTimeFormatType() {
        return timeFormat;
    }

    public int getHourFormat() {
        return timeFormat;
    }

    public int getCalendarTheme() {
        return darkMode;
    }

    public int getDarkTheme() {
        return darkMode;
    }

    public int getDashboardTheme() {
        return darkMode;
    }

    /**
     * Returns the time format value.
     */
    public int getDisplayFlag() {
        return timeFormat;
    }

    /**
     * Returns the day interval, the same value as getFirstDay and getDayInterval.
     */
    public int getSelectedTab() {
        return dayInterval;
    }

    public int getThemeIndex() {
        return darkMode;
    }
}

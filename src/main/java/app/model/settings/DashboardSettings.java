/*
 * Holds one dashboard settings row as five panel ints plus an id. Each panel has a getter and a
 * setter, while the id has only a setter, and two extra getters return the upcoming and today
 * panel values under the names some callers use.
 */
package app.model.settings;

/**
 * One row of IMPOSTAZIONI_DASHBOARD: the panels of the agenda.
 */
public class DashboardSettings {

    int id;
    int expiredPanel;
    int todayPanel;
    int tomorrowPanel;
    int upcomingPanel;
    int completedPanel;

    /**
     * Every field starts at 0, and the first-start row built in MainActivity sets all five panels
     * to 1.
     */
    public DashboardSettings() {}

    public void setId(int id) {
        this.id = id;
    }

    public int getExpiredPanel() {
        return expiredPanel;
    }

    public void setExpiredPanel(int expiredPanel) {
        this.expiredPanel = expiredPanel;
    }

    public int getTodayPanel() {
        return todayPanel;
    }

    public void setTodayPanel(int todayPanel) {
        this.todayPanel = todayPanel;
    }

    public int getTomorrowPanel() {
        return tomorrowPanel;
    }

    public void setTomorrowPanel(int tomorrowPanel) {
        this.tomorrowPanel = tomorrowPanel;
    }

    public int getUpcomingPanel() {
        return upcomingPanel;
    }

    public void setUpcomingPanel(int upcomingPanel) {
        this.upcomingPanel = upcomingPanel;
    }

    public int getCompletedPanel() {
        return completedPanel;
    }

    public void setCompletedPanel(int completedPanel) {
        this.completedPanel = completedPanel;
    }

    // Names the callers use for the columns above.
    public int getUpcomingState() {
        // Returns the same value as getUpcomingPanel.
        return upcomingPanel;
    }

    public int getViewMode() {
        // Returns the same value as getTodayPanel, so setTodayPanel changes both.
        return todayPanel;
    }
}

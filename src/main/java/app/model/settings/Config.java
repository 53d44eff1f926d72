/*
 * Holds the notification settings in ten fields. There is an id, four time strings (deadline,
 * today, tomorrow and birthday) and int fields for active, vibration, snooze, sound and the
 * birthday setting. Plain accessors come first, then getters that read the same fields under other
 * names. active, todayTime and tomorrowTime are each returned by four of these. Every time is kept
 * as an unparsed string.
 */
package app.model.settings;

/**
 * One row of IMPOSTAZIONI_CENTRO_NOTIFICHE: the notification settings.
 */
public class Config {

    int id;
    int active;
    String deadlineTime;
    String todayTime;
    String tomorrowTime;
    int vibration;
    int snooze;
    int sound;
    String birthdayTime;
    int birthdaySetting;

    /**
     * The only constructor is empty, so every setting is 0 or null until set. id has a setter but
     * no getter.
     */
    public Config() {}

    public void setId(int id) {
        this.id = id;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public String getDeadlineTime() {
        return deadlineTime;
    }

    public void setDeadlineTime(String deadlineTime) {
        this.deadlineTime = deadlineTime;
    }

    public String getTodayTime() {
        return todayTime;
    }

    public void setTodayTime(String todayTime) {
        this.todayTime = todayTime;
    }

    public String getTomorrowTime() {
        return tomorrowTime;
    }

    public void setTomorrowTime(String tomorrowTime) {
        this.tomorrowTime = tomorrowTime;
    }

    public int getVibration() {
        return vibration;
    }

    public void setVibration(int vibration) {
        this.vibration = vibration;
    }

    public int getSnooze() {
        return snooze;
    }

    public void setSnooze(int snooze) {
        this.snooze = snooze;
    }

    public int getSound() {
        return sound;
    }

    public void setSound(int sound) {
        this.sound = sound;
    }

    public String getBirthdayTime() {
        return birthdayTime;
    }

    public void setBirthdayTime(String birthdayTime) {
        this.birthdayTime = birthdayTime;
    }

    public int getBirthdaySetting() {
        return birthdaySetting;
    }

    public void setBirthdaySetting(int birthdaySetting) {
        this.birthdaySetting = birthdaySetting;
    }

    // Names the callers use for the columns above.
    public String getReminderTime() {
        // Returns todayTime, not deadlineTime. deadlineTime is read through getNotificationTime
        // and getDefaultNotificationTime.
        return todayTime;
    }

    public String getSummaryTime() {
        return tomorrowTime;
    }

    /**
     * Returns snooze, the same as getPostponeChoice.
     */
    public int getSnoozeInterval() {
        return snooze;
    }

    /**
     * Returns sound, as getSoundId also does.
     */
    public int getRingtoneId() {
        return sound;
    }

    /**
     * Returns birthdaySetting, which getBirthdayReminderDays also reads.
     */
    public int getBirthdaySnooze() {
        return birthdaySetting;
    }

    public int getNotificationBar() {
        return active;
    }

    public String getNotificationTime() {
        return deadlineTime;
    }

    public int getPostponeChoice() {
        return snooze;
    }

    public int getVibrate() {
        return vibration;
    }

    public String getTodayReminderTime() {
        return todayTime;
    }

    public String getNotificationHour() {
        return todayTime;
    }

    public String getStartTime() {
        return todayTime;
    }

    public String getTomorrowReminderTime() {
        return tomorrowTime;
    }

    /**
     * Returns tomorrowTime. The snooze int is read only through getSnooze, getSnoozeInterval and
     * getPostponeChoice.
     */
    public String getPostponeHour() {
        return tomorrowTime;
    }

    public String getStartTimeTomorrow() {
        return tomorrowTime;
    }

    public int getNotificationsEnabled() {
        return active;
    }

    public int getNotificationActive() {
        return active;
    }

    public int getBirthdayReminderDays() {
        return birthdaySetting;
    }

    public int getSoundId() {
        return sound;
    }

    public String getDefaultNotificationTime() {
        return deadlineTime;
    }

    public int getNotificationState() {
        return active;
    }
}

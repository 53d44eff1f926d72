package app.model.reminder;

public class ReminderDetail {

    int index;
    String title;
    int startHour;
    int startMinute;
    String message;
    int repeatCount;
    int snoozeMinutes;

    public ReminderDetail() {}

    public int getSnoozeMinutes() {
        return snoozeMinutes;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Stores the details argument as the message; all seven fields are set exactly as given, with
     * no range checks on hour or minute.
     */
    public ReminderDetail(int index, String title, int startHour, int startMinute, String details, int repeatCount, int snoozeMinutes) {
        this.index = index;
        this.title = title;
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.message = details;
        this.repeatCount = repeatCount;
        this.snoozeMinutes = snoozeMinutes;
    }

    public void setSnoozeMinutes(int snoozeMinutes) {
        this.snoozeMinutes = snoozeMinutes;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public String getMessage() {
        return message;
    }

    public int getIndex() {
        return index;
    }

    public void setStartMinute(int startMinte) {
        this.startMinute = startMinte;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStartHour() {
        return startHour;
    }
    /**
     * Same as the full constructor but leaves index at 0, so callers must call setIndex before
     * relying on it.
     */
    public ReminderDetail(String title, int startHour, int startMinute, String details, int repeatCount, int snoozeMinutes) {
        this.title = title;
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.message = details;
        this.repeatCount = repeatCount;
        this.snoozeMinutes = snoozeMinutes;
    }

    // Names the callers use for the columns above.
    public int getId() {
        return index;
    }

    public String getName() {
        return title;
    }

    public int getBackgroundColor() {
        return startHour;
    }

    public int getIconIndex() {
        return repeatCount;
    }

    public int getTintColor() {
        return snoozeMinutes;
    }

    public int getColor() {
        return startHour;
    }

    public int getIconColor() {
        return snoozeMinutes;
    }
}

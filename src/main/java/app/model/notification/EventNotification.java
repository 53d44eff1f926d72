package app.model.notification;

/**
 * One row of NOTIFICA_EVENTO: the alarm of a deadline or an appointment.
 */
public class EventNotification {

    int id;
    int eventId;
    String dueTimestamp;
    int memoInterval;
    int repeatInterval;
    int notificationType;
    int active;
    int eventType;
    int notified;
    int snoozeIndex;
    String snoozeTimestamp;

    public EventNotification() {}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public String getDueTimestamp() {
        return dueTimestamp;
    }

    public void setDueTimestamp(String dueTimestamp) {
        this.dueTimestamp = dueTimestamp;
    }

    public int getMemoInterval() {
        return memoInterval;
    }

    public void setMemoInterval(int memoInterval) {
        this.memoInterval = memoInterval;
    }

    public int getRepeatInterval() {
        return repeatInterval;
    }

    public void setRepeatInterval(int repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    public int getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public int getNotified() {
        return notified;
    }

    public void setNotified(int notified) {
        this.notified = notified;
    }

    public int getSnoozeIndex() {
        return snoozeIndex;
    }

    public void setSnoozeIndex(int snoozeIndex) {
        this.snoozeIndex = snoozeIndex;
    }

    public String getSnoozeTimestamp() {
        return snoozeTimestamp;
    }

    public void setSnoozeTimestamp(String snoozeTimestamp) {
        this.snoozeTimestamp = snoozeTimestamp;
    }

    // Names the callers use for the columns above.
    public int getState() {
        return active;
    }

    public int getMode() {
        return notificationType;
    }

    public int getClosed() {
        return notified;
    }

    public int getRepeat() {
        return repeatInterval;
    }

    public String getPostponedTime() {
        return snoozeTimestamp;
    }

    public int getAlarmType() {
        return active;
    }

    public int getUsage() {
        return active;
    }

    public int getIndex() {
        return active;
    }

    public int getRecurring() {
        return repeatInterval;
    }

    public String getTimestamp() {
        return dueTimestamp;
    }

    public String getNotificationDate() {
        return dueTimestamp;
    }

    public int getTimeSpaceType() {
        return notificationType;
    }

    public int getType() {
        return notificationType;
    }

    public int getSubtype() {
        return notificationType;
    }

    public int getPostponeIndex() {
        return snoozeIndex;
    }

    public int getPostpone() {
        return snoozeIndex;
    }

    public String getPostponedTimestamp() {
        return snoozeTimestamp;
    }

    public String getPostponeDate() {
        return snoozeTimestamp;
    }

    public int getReminderIndex() {
        return memoInterval;
    }

    public int getAdvanceIndex() {
        return memoInterval;
    }

    public int getMatured() {
        return notified;
    }
}

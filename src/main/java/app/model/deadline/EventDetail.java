/*
 * Holds the notification settings of one deadline in six fields: id, deadlineId, notifyOn, memo,
 * time and memoIndex. A long run of extra getters returns these fields under other names. Seven of
 * them read notifyOn, six read memoIndex, three read memo and three read time. Because the names
 * share storage, one setter call changes every getter tied to that field.
 */
package app.model.deadline;

/**
 * One row of NOTIFICA: the notification settings of a deadline.
 */
public class EventDetail {

    int id;
    int deadlineId;
    int notifyOn;
    String memo;
    String time;
    int memoIndex;

    /**
     * The object starts empty, with every field at 0 or null until its setter runs. id has a
     * setter but no getter.
     */
    public EventDetail() {}

    public void setId(int id) {
        this.id = id;
    }

    public int getDeadlineId() {
        return deadlineId;
    }

    public void setDeadlineId(int deadlineId) {
        this.deadlineId = deadlineId;
    }

    public int getNotifyOn() {
        return notifyOn;
    }

    public void setNotifyOn(int notifyOn) {
        this.notifyOn = notifyOn;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getMemoIndex() {
        return memoIndex;
    }

    public void setMemoIndex(int memoIndex) {
        this.memoIndex = memoIndex;
    }

    // Names the callers use for the columns above.
    public int getNotificationState() {
        // Returns notifyOn. getEnabled, getNotify, getStatus and the other int flag getters below
        // read the same field.
        return notifyOn;
    }

    public int getAdvanceIndex() {
        return memoIndex;
    }

    public String getReminderLabel() {
        return memo;
    }

    /**
     * Returns memoIndex, the same int as getAdvanceIndex, getNotifyFrom and getReminderIndex.
     */
    public int getReminderTimeId() {
        return memoIndex;
    }

    public int getEnabled() {
        return notifyOn;
    }

    public int getDesktopActive() {
        return notifyOn;
    }

    public int getExpiryOption() {
        return notifyOn;
    }

    public String getFrequencyText() {
        return memo;
    }

    public String getModality() {
        return memo;
    }

    public int getNotificationAdvance() {
        return memoIndex;
    }

    /**
     * Returns time, the same string that getNotificationTime and getNotifyText return.
     */
    public String getNotificationDate() {
        return time;
    }

    public int getNotificationInterval() {
        return memoIndex;
    }

    public String getNotificationTime() {
        return time;
    }

    public int getNotify() {
        return notifyOn;
    }

    public int getNotifyFlag() {
        return notifyOn;
    }

    public int getNotifyFrom() {
        return memoIndex;
    }

    public String getNotifyText() {
        return time;
    }

    public int getReminderIndex() {
        return memoIndex;
    }

    public int getStatus() {
        return notifyOn;
    }
}

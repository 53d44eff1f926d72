/*
 * Holds the reminder of one note, linked through noteId, with its time as a string and four int
 * fields. The getters after the plain accessors give other names to existing fields: getStatus and
 * getState read notified, while getAlarmTime, getReminderDate and getTime read timestamp. done and
 * reminderBefore have only their own accessors.
 */
package app.model.note;

/**
 * One row of APPUNTO_NOTIFICA: the reminder of a note.
 */
public class AppuntoReminder {

    int id;
    int noteId;
    String timestamp;
    int repetition;
    int reminderBefore;
    int notified;
    int done;

    /**
     * The only constructor is empty, so each field must be set one at a time. Unset ints read 0
     * and timestamp reads null.
     */
    public AppuntoReminder() {}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNoteId() {
        return noteId;
    }

    public void setNoteId(int noteId) {
        this.noteId = noteId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getRepetition() {
        return repetition;
    }

    public void setRepetition(int repetition) {
        this.repetition = repetition;
    }

    public int getReminderBefore() {
        return reminderBefore;
    }

    public void setReminderBefore(int reminderBefore) {
        this.reminderBefore = reminderBefore;
    }

    public int getNotified() {
        return notified;
    }

    public void setNotified(int notified) {
        this.notified = notified;
    }

    public int getDone() {
        return done;
    }

    public void setDone(int done) {
        this.done = done;
    }

    // Names the callers use for the columns above.
    public int getStatus() {
        // Returns notified, not done; the two flags are stored separately and one does not change
        // the other.
        return notified;
    }

    public int getState() {
        return notified;
    }

    public String getAlarmTime() {
        return timestamp;
    }

    public String getReminderDate() {
        return timestamp;
    }

    public String getTime() {
        return timestamp;
    }
}

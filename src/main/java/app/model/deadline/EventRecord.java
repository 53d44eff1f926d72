/*
 * Holds one deadline record in seventeen plain fields. They can be set one at a time through
 * setters or all at once through the full constructor. Date information is split between the
 * string date and the ints dueDate and doneDate. Flags such as done, special and priority are
 * plain ints with no range checks. After the plain accessors comes a long list of getters that
 * return the same fields under other names; dueDate alone is read by seven of them besides
 * getDueDate. No getter computes anything, so a setter call shows through every name that reads
 * that field.
 */
package app.model.deadline;

/**
 * One row of SCADENZA: a deadline, an appointment or a commitment.
 */
public class EventRecord {

    int id;
    int userId;
    String category;
    String subcategory;
    String notes;
    int amount;
    /**
     * Unlike dueDate and doneDate, this date is a string, and its format is whatever the writer
     * stored.
     */
    String date;
    int dueDate;
    int dueType;
    int frequency;
    int done;
    int doneDate;
    String place;
    int categoryId;
    int special;
    int priority;
    int notificationCount;

    /**
     * Creates an empty instance to be filled field by field; anything not set stays 0 or null.
     */
    public EventRecord() {}

    /**
     * Arguments follow the field order exactly, from id first to notificationCount last. Swapping
     * two neighbouring ints such as dueDate and dueType still compiles, and each value then lands
     * in the other's field.
     */
    public EventRecord(int id, int userId, String category, String subcategory, String notes, int amount, String date,
                       int dueDate, int dueType, int frequency, int done, int doneDate, String place, int categoryId,
                       int special, int priority, int notificationCount) {
        this.id = id;
        this.userId = userId;
        this.category = category;
        this.subcategory = subcategory;
        this.notes = notes;
        this.amount = amount;
        this.date = date;
        this.dueDate = dueDate;
        this.dueType = dueType;
        this.frequency = frequency;
        this.done = done;
        this.doneDate = doneDate;
        this.place = place;
        this.categoryId = categoryId;
        this.special = special;
        this.priority = priority;
        this.notificationCount = notificationCount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getDueDate() {
        return dueDate;
    }

    public void setDueDate(int dueDate) {
        this.dueDate = dueDate;
    }

    public int getDueType() {
        return dueType;
    }

    public void setDueType(int dueType) {
        this.dueType = dueType;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getDone() {
        return done;
    }

    public void setDone(int done) {
        this.done = done;
    }

    public int getDoneDate() {
        return doneDate;
    }

    public void setDoneDate(int doneDate) {
        this.doneDate = doneDate;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getSpecial() {
        return special;
    }

    public void setSpecial(int special) {
        this.special = special;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getNotificationCount() {
        return notificationCount;
    }

    public void setNotificationCount(int notificationCount) {
        this.notificationCount = notificationCount;
    }

    // Names the callers use for the columns above.
    public int getStatus() {
        // Returns done. getNotifyState, getExpireStatus, getState and getClosed read the same
        // field.
        return done;
    }

    /**
     * Returns subcategory, the same string as getName.
     */
    public String getTitle() {
        return subcategory;
    }

    /**
     * Returns userId, as getUserAnnotation and getSuspended also do.
     */
    public int getFilterId() {
        return userId;
    }

    /**
     * Returns category, the same string as getAnnotationText.
     */
    public String getFrequencyMode() {
        return category;
    }

    public String getNote() {
        return notes;
    }

    public int getType() {
        return dueType;
    }

    /**
     * Returns the string field date. amount is read only through getAmount.
     */
    public String getDeadlineAmount() {
        return date;
    }
    /**
     * Returns dueDate, the int that getTimeCount, getTimestamp, getDueTime, getDueTimestamp,
     * getEndTime and getStartTimestamp also return.
     */
    public int getDeadline() {
        return dueDate;
    }

    /**
     * Returns doneDate, which getCompletedDate, getStartDate and getStartTime also read.
     */
    public int getCompletionDate() {
        return doneDate;
    }

    /**
     * Returns notificationCount, the same as getNotifyCount.
     */
    public int getUpdatedAt() {
        return notificationCount;
    }

    public String getName() {
        return subcategory;
    }

    public int getTimeCount() {
        return dueDate;
    }

    /**
     * Returns priority, which getRepeatStatus and getDuration also read.
     */
    public int getKeepNotify() {
        return priority;
    }

    public int getRepeatStatus() {
        return priority;
    }

    public int getDuration() {
        return priority;
    }

    public int getNotifyCount() {
        return notificationCount;
    }

    public int getNotifyState() {
        return done;
    }

    public int getExpireStatus() {
        return done;
    }

    public int getCompletedDate() {
        return doneDate;
    }

    public String getAnnotationText() {
        return category;
    }

    public int getUserAnnotation() {
        return userId;
    }

    public int getSuspended() {
        return userId;
    }

    /**
     * Returns id, the same value as getId.
     */
    public int getIndex() {
        return id;
    }

    public String getDescription() {
        return notes;
    }

    public int getTimestamp() {
        return dueDate;
    }

    public int getDueTime() {
        return dueDate;
    }

    public int getDueTimestamp() {
        return dueDate;
    }

    public int getEndTime() {
        return dueDate;
    }

    public int getStartTimestamp() {
        return dueDate;
    }

    public int getStartDate() {
        return doneDate;
    }

    /**
     * Returns dueType, as getType and getEventType also do.
     */
    public int getKind() {
        return dueType;
    }

    public int getEventType() {
        return dueType;
    }

    /**
     * Returns frequency, the same int as getMonth.
     */
    public int getFrequencyIndex() {
        return frequency;
    }

    public int getMonth() {
        return frequency;
    }

    public int getState() {
        return done;
    }

    public int getClosed() {
        return done;
    }

    public int getStartTime() {
        return doneDate;
    }

    public String getLocation() {
        return place;
    }

    /**
     * Returns categoryId, the same as getCategoryId.
     */
    public int getParentId() {
        return categoryId;
    }

    /**
     * Returns special, the same as getFavorite.
     */
    public int getStarState() {
        return special;
    }

    public int getFavorite() {
        return special;
    }
}

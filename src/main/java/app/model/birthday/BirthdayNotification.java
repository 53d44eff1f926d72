/*
 * Holds the reminder of one birthday, linked through birthdayId, with its date as a string and
 * active and intervals as plain ints. The constructor leaves id at 0, and the class has a setter
 * for id but no getter. The getters at the end give two other names to active (getStatus and
 * getMatured) and one to birthdayDate (getTimestamp).
 */
package app.model.birthday;

/**
 * One row of COMPLEANNO_NOTIFICA: the reminder of a birthday.
 */
public class BirthdayNotification {

    int id;
    int birthdayId;
    String birthdayDate;
    int active;
    int intervals;

    public BirthdayNotification() {}

    /**
     * birthdayDate is stored unparsed, so callers read back exactly the format they passed in.
     */
    public BirthdayNotification(int birthdayId, String birthdayDate, int active, int intervals) {
        this.birthdayId = birthdayId;
        this.birthdayDate = birthdayDate;
        this.active = active;
        this.intervals = intervals;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBirthdayId() {
        return birthdayId;
    }

    public void setBirthdayId(int birthdayId) {
        this.birthdayId = birthdayId;
    }

    public String getBirthdayDate() {
        return birthdayDate;
    }

    public void setBirthdayDate(String birthdayDate) {
        this.birthdayDate = birthdayDate;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getIntervals() {
        return intervals;
    }

    public void setIntervals(int intervals) {
        this.intervals = intervals;
    }

    // Names the callers use for the columns above.
    public int getStatus() {
        // Returns the same field as getActive and getMatured, so setActive changes all three.
        return active;
    }

    public int getMatured() {
        return active;
    }

    public String getTimestamp() {
        return birthdayDate;
    }
}

/*
 * Plain data holder for one reminder: its index, title, start hour and start minute. It is filled
 * either by setters after the empty constructor or by the four-argument constructor, and getId and
 * getName return the index and title under other names.
 */
package app.model.reminder;

public class Reminder {

    int index;
    String title;
    int startHour;
    int startMinute;

    public Reminder() {}

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStartMinute(int startMinte) {
        this.startMinute = startMinte;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The index keeps its default of 0 until setIndex is called.
     */
    public Reminder(String title, int startHour, int startMinute, String detail) {
        this.title = title;
        this.startHour = startHour;
        this.startMinute = startMinute;
    }

    public int getIndex() {
        return index;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public int getStartHour() {

        return startHour;
    }

    // Details are not stored.
    public void setDetails(String details) {}

    // Names the callers use for the columns above.
    public int getId() {
        return index;
    }

    public String getName() {
        return title;
    }
}

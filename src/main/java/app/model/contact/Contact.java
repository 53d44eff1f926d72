package app.model.contact;

/**
 * One row of CONTATTO: a phone contact attached to a deadline.
 */
public class Contact {

    int id;
    int deadlineId;
    String name;
    String number;

    public Contact() {}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDeadlineId() {
        return deadlineId;
    }

    public void setDeadlineId(int deadlineId) {
        this.deadlineId = deadlineId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    // Names the callers use for the columns above.
    public int getContactId() {
        return id;
    }
}

/*
 * Holds one birthday record as plain mutable fields with getters and setters, and it validates or
 * converts nothing. The date and the colour are kept as strings and the avatar as raw bytes, so
 * callers must do any parsing. The longer constructor delegates to the shorter one and then sets
 * id. The shorter one leaves id at 0, as for a record not yet stored. The getters after the plain
 * accessors return the same fields under other names.
 */
package app.model.birthday;

/**
 * One row of COMPLEANNO: a birthday or an anniversary.
 */
public class Birthday {

    int id;
    int userId;
    String name;
    String notes;
    String birthDate;
    String color;
    int type;
    int daysRemaining;
    byte[] avatar;

    public Birthday() {}

    /**
     * this(...) has to come first, so id is assigned afterwards, because the shorter constructor
     * does not take it.
     */
    public Birthday(int id, int userId, String name, String notes, String birthDate, String color, byte[] avatar, int type, int daysRemaining) {
        this(userId, name, notes, birthDate, color, avatar, type, daysRemaining);
        this.id = id;
    }

    /**
     * avatar comes before type and daysRemaining in the parameter list, which differs from the
     * field order. Callers must pass the arguments in this order.
     */
    public Birthday(int userId, String name, String notes, String birthDate, String color, byte[] avatar, int type, int daysRemaining) {
        this.userId = userId;
        this.name = name;
        this.notes = notes;
        this.birthDate = birthDate;
        this.color = color;
        this.avatar = avatar;
        this.type = type;
        this.daysRemaining = daysRemaining;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDaysRemaining() {
        return daysRemaining;
    }

    public void setDaysRemaining(int daysRemaining) {
        this.daysRemaining = daysRemaining;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it also change this object.
     */
    public byte[] getAvatar() {
        return avatar;
    }

    public void setAvatar(byte[] avatar) {
        this.avatar = avatar;
    }

    // Names the callers use for the columns above.
    public int getSurname() {
        // Returns userId, the same int that getUserId gives.
        return userId;
    }

    public String getDate() {
        return birthDate;
    }

    /**
     * Returns the colour string, the same value as getColor.
     */
    public String getTime() {
        return color;
    }

    public byte[] getImage() {
        return avatar;
    }
}

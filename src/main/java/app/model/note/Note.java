/*
 * Holds one note: an owner id, a title, the text, a date-time string and the photo bytes. The
 * short constructor passes id 0 to the full one, so a note built without an id keeps 0 until setId
 * runs. The getters at the end read existing fields under other names.
 */
package app.model.note;

/**
 * One row of APPUNTO: a note.
 */
public class Note {

    int id;
    int userId;
    String title;
    String text;
    String dateTime;
    byte[] photo;

    public Note() {}

    /**
     * Delegates with id 0 and passes every other argument through unchanged.
     */
    public Note(int userId, String title, String text, String dateTime, byte[] photo) {
        this(0, userId, title, text, dateTime, photo);
    }

    public Note(int id, int userId, String title, String text, String dateTime, byte[] photo) {
        this.id = id;
        this.userId = userId;
        this.title = title;
        this.text = text;
        this.dateTime = dateTime;
        this.photo = photo;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * Returns the stored array itself, so edits made by the caller change this note's photo.
     */
    public byte[] getPhoto() {
        return photo;
    }

    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }

    // Names the callers use for the columns above.
    public String getName() {
        return title;
    }

    /**
     * Returns userId, the same int as getUserId.
     */
    public int getLabel() {
        return userId;
    }

    /**
     * Returns dateTime, the same value as getDateTime.
     */
    public String getTimestamp() {
        return dateTime;
    }
}

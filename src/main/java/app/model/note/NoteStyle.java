/*
 * Holds the text style of one note, keyed by noteId. The text colour, background colour and size
 * are ints, and bold, italic and underline are int flags. It has only plain accessors, with no
 * getter for id and no other names for its fields. The value constructor leaves id at 0.
 */
package app.model.note;

/**
 * One row of IMPOSTAZIONI_EDITOR_APPUNTO: the text style of a note.
 */
public class NoteStyle {

    int id;
    int noteId;
    int textColor;
    int backgroundColor;
    int textSize;
    int bold;
    int italic;
    int underline;

    public NoteStyle() {}

    /**
     * Takes every field except id. The three style flags are ints, so any value, not only 0 or 1,
     * is stored as given.
     */
    public NoteStyle(int noteId, int textColor, int backgroundColor, int textSize, int bold, int italic, int underline) {
        this.noteId = noteId;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.textSize = textSize;
        this.bold = bold;
        this.italic = italic;
        this.underline = underline;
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

    /**
     * Returns the colour int exactly as stored; the class does no colour conversion.
     */
    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Returns textSize exactly as it was set, without scaling or unit conversion.
     */
    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getBold() {
        return bold;
    }

    public void setBold(int bold) {
        this.bold = bold;
    }

    public int getItalic() {
        return italic;
    }

    public void setItalic(int italic) {
        this.italic = italic;
    }

    public int getUnderline() {
        return underline;
    }

    public void setUnderline(int underline) {
        this.underline = underline;
    }
}

package app.model.color;

/**
 * One row of a list picker: a list's name, its item count, its circle colour, icon and tint.
 * name holds the same text as label.
 */
public class ColorOption {

    public String label;
    public String name;
    public int count;
    public int color;
    public int iconIndex;
    public int tintColor;

    public ColorOption(String label, int count, int color, int iconIndex, int tintColor) {
        this.label = label;
        this.name = label;
        this.count = count;
        this.color = color;
        this.iconIndex = iconIndex;
        this.tintColor = tintColor;
    }
}

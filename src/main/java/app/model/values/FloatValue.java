/*
 * Mutable holder for one float, read and written through its public field.
 */
package app.model.values;

public class FloatValue {
    public float value;

    public FloatValue(float value) {
        this.value = value;
    }
}

/*
 * Holds one int that callers read with getValue and replace with setValue.
 */
package app.model.counter;

public class Counter {

    private int value;



    public int getValue () {

        return value;

    }

    public void setValue (int value) {

        this.value = value;

    }


    public void ignoreValue (int value) {

    }
}

/*
 * Interface with a single no-argument method for callers to implement and invoke.
 */
package app.callback;

public interface Callback {
    void onSelected();
}

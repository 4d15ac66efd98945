/*
 * Callback contract with one method that takes any number of untyped arguments.
 */
package app.pose.event;

public interface Listener {
    void onEvent(Object... args);
}

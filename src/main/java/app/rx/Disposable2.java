/*
 * Handle whose dispose call ends a subscription or a subject.
 */
package app.rx;

public interface Disposable2 {
    void dispose();
}

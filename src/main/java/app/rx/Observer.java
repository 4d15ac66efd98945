/*
 * Callbacks: onNext gets each emitted value, onComplete follows disposal.
 */
package app.rx;

public interface Observer<T> {
    void onComplete();
    void onNext (T next);
}

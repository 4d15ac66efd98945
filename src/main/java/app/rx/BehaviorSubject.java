/*
 * Keeps the latest value and replays it to each new subscriber. setValue stores the value, then
 * emits it to current observers. dispose clears the value, so later subscribers get no replay.
 */
package app.rx;

/**
 * Subject that hands its latest value to every new observer.
 */
public class BehaviorSubject<T> extends Subject<T> {
    public boolean hasValue = false;
    public T value = null;

    public BehaviorSubject () {

    }

    public BehaviorSubject(T value) {
        hasValue = true;
        this.value = value;
    }

    @Override
    public void subscribeActual(Observer<T> observer) {
        // The hasValue flag, not a null check, decides replay, so a stored null is still
        // delivered.
        if (hasValue)
            observer.onNext(value);
    }

    public void setValue(T value) {
        this.value = value;
        hasValue = true;
        emit(value);
    }

    @Override
    public void dispose() {
        super.dispose();
        this.value = null;
        hasValue = false;
    }
}

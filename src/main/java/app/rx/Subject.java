/*
 * Base for subjects that fan values out to a copy-on-write observer list. emit walks whatever list
 * reference it started with, so subscribing or unsubscribing during a callback swaps in a new list
 * and leaves that loop untouched. subscribe adds the observer, runs the subclass replay hook, then
 * completes it at once if the subject is already disposed.
 */
package app.rx;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public abstract class Subject<T> implements ObservableSource<T>, Disposable2 {

    public boolean disposed;
    public List<Observer<T>> observers = new ArrayList<>();

    public void emit(T value) {
        // Guava checkState throws IllegalStateException once the subject is disposed.
        Preconditions.checkState(!disposed);
        for (Observer<T> observer : observers) {
            observer.onNext(value);
        }

    }


    public abstract void subscribeActual(Observer<T> observer);


    public Disposable2 subscribe(Observer<T> observer) {
        //Anti-ConcurrentModificationException measure: the list is copied, never changed in place
        List<Observer<T>> list = Lists.newArrayList(observers);
        list.add(observer);
        observers = list;



        subscribeActual(observer);

        // The observer is still appended to the fresh empty list, but only receives onComplete.
        if (disposed)
            observer.onComplete();

        return new Disposable2() {
            @Override
            public void dispose() {
                //Anti-ConcurrentModificationException measure
                Subject<T> subject = Subject.this;
                Observer<T> removed = observer;

                List<Observer<T>> list = Lists.newArrayList(subject.observers);
                // Removes the first element equal to this observer; calling dispose again finds
                // none and changes nothing.
                list.remove(removed);
                subject.observers = list;
            }
        };
    }

    @Override
    public void dispose() {
        Preconditions.checkState(!disposed);
        disposed = true;
        // The list is replaced rather than cleared, so an emit loop already running is not disturbed.
        List<Observer<T>> list = observers;
        observers = new ArrayList<>();
        for (Observer<T> observer : list) {
            observer.onComplete();
        }
    }
}

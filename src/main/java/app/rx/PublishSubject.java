/*
 * Subject without replay: observers only get values emitted after subscribing.
 */
package app.rx;

public class PublishSubject<T> extends Subject<T> {
    @Override
    public void subscribeActual(Observer<T> observer) {

    }
}

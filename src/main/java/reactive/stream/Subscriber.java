/*
 * Consumer callbacks for the subscription handle, each item, an error and completion.
 */
package reactive.stream;

/**
 * The consumer.
 */
public interface Subscriber<T> {
    void onComplete();

    void onError(Throwable t);

    void onNext(T t);

    void onSubscribe(Subscription s);
}

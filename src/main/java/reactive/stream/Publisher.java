package reactive.stream;

/**
 * Source of items for subscribers.
 */
public interface Publisher<T> {
    /**
     * Registers a subscriber to receive this publisher's items.
     */
    void subscribe(Subscriber<? super T> s);
}

package reactive.stream;

/**
 * Lets a subscriber request items or cancel.
 */
public interface Subscription {
    void cancel();
    /**
     * Asks for up to n more items to be delivered.
     */
    void request(long n);
}

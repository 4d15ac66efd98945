package furniture.exception;

import app.rx.BehaviorSubject;

/**
 * Exception Reporter : Used to have a way to signal caught exceptions throughout the application.
 */
public class ExceptionReporter {

    /** Instance of the event reporter */
    public static ExceptionReporter instance;
    /** Subject the reporter will emit */
    public final BehaviorSubject<Exception> errorSignal = new BehaviorSubject<>();

    /**
     * Dispatch the current exception to all the subscribers. The global instance is created on first use.
     * 
     * @param exception
     *            the exception to report
     */
    public static void report(final Exception exception) {
        // The instance is created lazily on first report, with no locking, so reports are expected
        // from one thread.
        if (instance == null) {
            instance = new ExceptionReporter();
        }
        final BehaviorSubject<Exception> signal = instance.errorSignal;
        // Stores the value and flag before emitting so that subscribers joining later still
        // receive the last reported exception.
        signal.value = exception;
        signal.hasValue = true;
        signal.emit(exception);
    }

}

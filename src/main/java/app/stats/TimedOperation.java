/*
 * tick stores a start time and tock measures the time since it, so each tock must follow a tick.
 * Averaged constants sum durations and calls; on the first tock after over one second in a window,
 * mean becomes sum / (calls × 1E09), the previous window's average in seconds: 50 calls totalling
 * 0.5E09 ns give 0.01. The loading constant instead stores the last duration in raw nanoseconds.
 */
package app.stats;

/** Type of data to check. */
public enum TimedOperation {
    // CHECKSTYLE:OFF
    RENDER_PERIOD("Render elapsed Time", true),
    UPDATE_PERIOD("Update elapsed Time", true),
    LAST_LOADING_PERIOD("Last loading elapsed Time", false);
    // CHECKSTYLE:ON

    private final String name;
    private final boolean useMean;
    private double mean;
    private long lastCall = System.nanoTime();
    private long elapsedTime;
    private long firstCall;
    private int nbCall;

    /**
     * Constructor
     */
    TimedOperation(final String name, final boolean useMean) {
        this.name = name;
        this.useMean = useMean;
    }

    public double getElapsedTime() {
        return mean;
    }

    public String getFancyName() {
        return name;
    }

    /**
     * Save the initial time.
     */
    public void tick() {
        lastCall = System.nanoTime();
    }

    /**
     * Compute the operation's elapsed time.
     */
    public void tock() {
        if (useMean) {
            // The average uses the closed window's totals before they are reset; the current
            // duration then opens the new window.
            if (System.nanoTime() - firstCall > 1E09) {
                mean = elapsedTime / (nbCall * 1E09);
                firstCall = System.nanoTime();
                elapsedTime = 0;
                nbCall = 0;
            }
            elapsedTime += System.nanoTime() - lastCall;
            nbCall++;
        } else {
            // Without averaging the value stays in nanoseconds, not seconds.
            mean = System.nanoTime() - lastCall;
        }
    }

}

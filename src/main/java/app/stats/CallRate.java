/*
 * Counts calls to tick per event and publishes the count of each finished window of more than one
 * second as that event's rate; every constant keeps its own counter.
 */
package app.stats;

/** Type of data to check. */
public enum CallRate {
    // CHECKSTYLE:OFF
    CALL_3D_UPDATE("3D update per second"),
    CALL_AR_UPDATE("AR update per second");
    // CHECKSTYLE:ON

    private final String name;
    private long nbCall;
    private double frequency;
    private long lastCall = System.nanoTime();

    /**
     * Constructor
     */
    CallRate(final String name) {
        this.name = name;
    }

    public String getFancyName() {
        return name;
    }

    public double getUpdateFrequency() {
        return frequency;
    }

    /**
     * Tick the clock.
     */
    public void tick() {
        // A window closes on the first tick after over a second; with 60 ticks before it,
        // frequency becomes 60 and this tick starts the new count at 1.
        if (System.nanoTime() - lastCall > 1E09) {
            lastCall = System.nanoTime();
            frequency = nbCall;
            nbCall = 0;
        }
        nbCall++;
    }

}

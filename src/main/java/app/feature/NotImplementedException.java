/*
 * Unchecked exception naming the given class as a not yet implemented feature.
 */
package app.feature;

public class NotImplementedException extends RuntimeException {

    public NotImplementedException(Class<?> feature) {
        super("[ " + feature.getName() + " ] : This feature is not implemented yet");
    }
}

/*
 * Unchecked exception naming the expected class and reporting a non-ref argument.
 */
package app.feature;

public class TypeMismatchException extends RuntimeException {

    public TypeMismatchException(Class<?> expected, Class<?> ref) {
        super("[ " + expected.getName() + " ] : Non " + ref.getName() + " passed argument");
    }
}

/*
 * Unchecked exception type that adds nothing to RuntimeException.
 */
package geometry.errors;

public class GeometryException extends RuntimeException {

}

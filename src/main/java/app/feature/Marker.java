/*
 * Declares an empty interface that adds no methods or state.
 */
package app.feature;

public interface Marker {


}

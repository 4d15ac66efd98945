/*
 * A marker interface with no methods, implemented by the model data classes in this package.
 */
package gfx.model;

public interface Component {

}

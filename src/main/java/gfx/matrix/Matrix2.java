/*
 * Empty generic base for matrix types, parameterised by the subclass type.
 */
package gfx.matrix;

public abstract class Matrix2<T> {

}

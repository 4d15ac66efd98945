/*
 * Maps a value to another value of the same type.
 */
package app.collections.functions;

public interface Transformer<DataType> {

    DataType apply(DataType sourceData);
}

/*
 * A callback that receives one value and returns nothing.
 */
package app.collections.functions;

public interface Sink<DataType> {

    void accept(DataType data);
}
